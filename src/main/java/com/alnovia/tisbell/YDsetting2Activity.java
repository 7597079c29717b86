/*
 * Second screen of the guided setup sequence: its Next button opens YDsetting3Activity and its
 * back button finishes this screen. Both buttons vibrate for 20 ms first. Like the first screen,
 * it registers in onCreate for ADD_KEY_EXIT and finishes when that broadcast arrives. The receiver
 * is removed again in onDestroy.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.VibratorUtil;

public class YDsetting2Activity extends BaseActivity {
	private static final String LOG_TAG = "YDsetting2Activity";
	private Button btnBack;
	private Button btn_next;
	private MyBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "YDsetting2Activity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_yd2);
		// Listening starts in onCreate, so this screen can still be closed by ADD_KEY_EXIT while
		// later steps are in front.
		receiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ADD_KEY_EXIT);
		registerReceiver(receiver, filter);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(YDsetting2Activity.this, 20L);
				YDsetting2Activity.this.finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(YDsetting2Activity.this, 20L);
				// This screen is not finished when moving forward, so back from the next step
				// returns here.
				Intent intent = new Intent(YDsetting2Activity.this,
						YDsetting3Activity.class);
				YDsetting2Activity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	};

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing here on ADD_KEY_EXIT closes this step together with the rest of the
			// sequence after a successful Wi-Fi setup.
			if (intent.getAction().equals(BroadcastAction.ADD_KEY_EXIT)) {
				YDsetting2Activity.this.finish();
			}
		}

	}

}
