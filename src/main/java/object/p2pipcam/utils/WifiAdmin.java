/*
 * Inherits everything; its constructor passes the context straight to WifiSetting, which keeps
 * only the application-wide WifiManager.
 */
package object.p2pipcam.utils;

import android.content.Context;

/**
 * Joins Wi-Fi networks; the work is WifiSetting's.
 */
public class WifiAdmin extends WifiSetting {

	public WifiAdmin(Context context) {
		super(context);
	}
}
