/*
 * Debug and info logging that reaches Log only while isDebug is true. Because the flag is a public
 * static, turning it off silences every call at once.
 */
package object.p2pipcam.tools;

import android.util.Log;

/**
 * 日志
 */
public class L {

	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}
}
