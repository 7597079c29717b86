/*
 * Reads a DID and passes it to AddCamera2Activity as the "cameraid" extra; back only closes the
 * screen. A receiver for BroadcastAction.ADD_KEY_EXIT finishes this screen, so a later step of the
 * add flow can close it.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.VibratorUtil;

/**
 * First add-camera step: the DID of the doorbell.
 */
public class AddCamera1Activity extends BaseActivity implements View.OnClickListener {

	private EditText didEdit;
	private MyBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera1);
		didEdit = (EditText) findViewById(R.id.editDid);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		receiver = new MyBroadCast();
		// Registered in onCreate rather than onResume so the broadcast still closes this screen
		// while a later step is on top of it.
		registerReceiver(receiver, new IntentFilter(BroadcastAction.ADD_KEY_EXIT));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.btn_next:
			// Trimmed, so a DID of only spaces counts as empty and the screen stays open with a
			// toast.
			String did = didEdit.getText().toString().trim();
			if (did.length() == 0) {
				showToast(R.string.input_camera_id);
				break;
			}
			Intent intent = new Intent(this, AddCamera2Activity.class);
			intent.putExtra("cameraid", did);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
