/*
 * Starts GogoCoreService on device boot, on the app's own GOGOSERVICE_START action and on several
 * system events, but only while GogoAppInfo's run flag reads false. Each non-boot action is first
 * logged if recognised. It then goes through the same run-flag check, so screen, unlock,
 * connectivity and package broadcasts all act as chances to restart the service.
 */
package object.p2pipcam.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import object.p2pipcam.system.GogoAppInfo;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.tools.L;

public class BootBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "BootBroadcastReceiver";
	private static final Object OS_BOOT = Intent.ACTION_BOOT_COMPLETED;
	
	/**启动服务*/
	@SuppressLint("InlinedApi")
	private void startAppService(Context context){
	
		if(!GogoAppInfo.getAppRunStatus()){
			Intent service = new Intent(context, GogoCoreService.class);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ){
				service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); 
			}
			context.startService(service);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// This action is not the boot action, so such an intent also falls into the else branch
		// below and repeats the run-flag check there.
		if(intent.getAction().equals(BroadcastAction.GOGOSERVICE_START)){
			startAppService(context);
		}
		
		if ( Intent.ACTION_BOOT_COMPLETED.equals(action) ){				// 开机启动
			startAppService(context);
		}else {
			if ( Intent.ACTION_SCREEN_ON.equals(action) ){			// 屏幕变亮
				L.d(TAG, "screen on");
			}else if ( Intent.ACTION_SCREEN_OFF.equals(action)){		// 屏幕变暗
				L.d(TAG, "screen off");
			}else if ( Intent.ACTION_USER_PRESENT.equals(action) ){
				L.d(TAG, "screen unlock");
			}else if ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
				L.i(TAG," receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");	
			}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){		// 网络环境变化
				L.d(TAG, "network change.");
			}else if(Intent.ACTION_PACKAGE_ADDED.equals(action)){	// 安装了:
				String packageName = intent.getDataString();
				L.d(TAG, "安装了 :" + packageName);
			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){	// 卸载了:
				String packageName = intent.getDataString();
				L.i(TAG, "卸载了 :" + packageName);
			}

			// Runs for every non-boot action, including actions that match none of the branches
			// above.
			if (!GogoAppInfo.getAppRunStatus()) {
				L.d(TAG, "SystemValue.ISRUN: false, startAppService");
				startAppService(context);
			}
			else {
				L.d(TAG, "network change: true.");
			}
		}
	}
	
}
