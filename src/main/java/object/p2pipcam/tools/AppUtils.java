/*
 * Tells whether a service class is running by matching its full class name against the system's
 * list of running services.
 */
package object.p2pipcam.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class AppUtils {

	/**
	 * 判断服务是否在运行
	 * @param serviceName 服务的完整类名
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 reported services are checked. The match is exact, so the full class
		// name must be passed, not the simple name.
		for (RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
}
