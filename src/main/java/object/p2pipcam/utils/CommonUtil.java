/*
 * Small helpers. Vibration and logging delegate to VibratorUtil and L, error codes become
 * user-facing text, and getFileFromServer downloads a file over HTTP into the cache while updating
 * a progress dialog.
 */
package object.p2pipcam.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.alnovia.tisbell.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import object.p2pipcam.tools.L;

public class CommonUtil {

	public static void Vibrate(Context context, long milliseconds) {
		VibratorUtil.Vibrate(context, milliseconds);
	}

	public static void Log(int level, String msg) {
		// Level 1 logs at debug and every other level at info, all under one tag.
		if (level == 1)
			L.d("tisbell", msg);
		else
			L.i("tisbell", msg);
	}

	/**
	 * 账户服务错误码的提示
	 */
	public static String CommonErrerString(Context context, int code) {
		// Code 1 has its own message. Other codes are formatted into error_code, e.g. 7 fills that
		// string's placeholder with 7.
		if (code == 1)
			return context.getResources().getString(R.string.active_error);
		return context.getResources().getString(R.string.error_code, code);
	}

	/**
	 * 下载固件，进度显示在 progressDialog 中
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, String did) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The dialog's maximum is the length the server reports, so progress reaches it when total
		// equals that length.
		pd.setMax(conn.getContentLength());
		// There is one file per DID, so a second download for the same device overwrites the
		// first.
		File file = new File(pd.getContext().getCacheDir(), did + "_firmware.bin");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		// These are blocking network reads, so this must be called off the main thread, as Android
		// requires for network I/O.
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
