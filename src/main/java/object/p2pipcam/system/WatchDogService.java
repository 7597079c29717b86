/*
 * Keeps GogoCoreService running. Each start command checks by class name whether that service is
 * active and starts it if not. Each GOGOCORESERVICE_STOP broadcast also restarts it. The service
 * cannot be bound. On destruction it broadcasts WATCHDOGSERVICE_STOP and then drops its receiver.
 */
package object.p2pipcam.system;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.tools.AppUtils;
import object.p2pipcam.tools.L;

public class WatchDogService extends Service {

	private final String TAG = "WatchDogService";
	
	private BroadcastReceiver mBR;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mBR = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Starts the core service on every matching broadcast, without checking the run
				// flag or whether the service is already active.
				Intent mIntent = new Intent(WatchDogService.this,
						GogoCoreService.class);
				startService(mIntent);
			}
			
		};
		IntentFilter mIF = new IntentFilter();
		mIF.addAction(BroadcastAction.GOGOCORESERVICE_STOP);
		registerReceiver(mBR, mIF);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.WATCHDOGSERVICE_STOP);
		// Sent before the receiver is unregistered, so the stop notice goes out while this service
		// can still react to GOGOCORESERVICE_STOP.
		sendBroadcast(intent);
		unregisterReceiver(mBR);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String status = "0";
		// The name must equal GogoCoreService's fully qualified class name. If it differs, the
		// check always fails and every start command starts the service.
		boolean isRunning = AppUtils.isServiceWork(this, "object.p2pipcam.system.GogoCoreService");
		if (isRunning) {
			status = "1";
			L.d(TAG, "GogoCoreService 正在运行--> " + status);
		} else {
			status = "0";
			L.d(TAG, "GogoCoreService 未运行，马上开启--> " + status);
		}

		if (!isRunning) {
			Intent mIntent = new Intent(WatchDogService.this,
					GogoCoreService.class);
			startService(mIntent);
		}

		flags = Service.START_STICKY;
		// The returned mode comes from Service.onStartCommand. For apps targeting API 5 or later
		// that is START_STICKY, so the system recreates this service after killing it.
		return super.onStartCommand(intent, flags, startId);
		
	}
}
