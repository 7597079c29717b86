/*
 * First screen of a guided setup sequence: it asks for Wi-Fi to be turned on when it is created,
 * and Next opens YDsetting2Activity. A receiver registered in onCreate listens for ADD_KEY_EXIT,
 * which WifiConfigActivity sends after a successful setup, and finishes this screen. That way it
 * does not remain in the back stack. Both buttons vibrate for 20 ms before acting.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.VibratorUtil;

public class YDsetting1Activity extends BaseActivity {
	private static final String LOG_TAG = "YDsetting1Activity";
	private Button btnBack;
	private Button btn_next;
	private MyBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "YDsetting1Activity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_yd1);
		btnBack = (Button) findViewById(R.id.back);
		receiver = new MyBroadCast();
		// Registered in onCreate and unregistered in onDestroy, so it keeps listening while this
		// screen sits behind later steps.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ADD_KEY_EXIT);
		registerReceiver(receiver, filter);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(YDsetting1Activity.this, 20L);
				YDsetting1Activity.this.finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(YDsetting1Activity.this, 20L);
				Intent intent = new Intent(YDsetting1Activity.this,
						YDsetting2Activity.class);
				YDsetting1Activity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// Wi-Fi is switched on each time this screen is created, without checking its current
		// state.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the single registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	};

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ADD_KEY_EXIT was added to the filter; the action check still guards the finish
			// call.
			if (intent.getAction().equals(BroadcastAction.ADD_KEY_EXIT)) {
				YDsetting1Activity.this.finish();
			}
		}

	}

}
