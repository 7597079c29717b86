/*
 * Vibrates the phone for the given number of milliseconds and does nothing when no vibrator
 * service is available.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * 震动
	 * @param milliseconds 震动时长
	 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null)
			vib.vibrate(milliseconds);
	}
}
