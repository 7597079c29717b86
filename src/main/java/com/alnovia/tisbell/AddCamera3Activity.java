/*
 * Third step of adding a camera, reached for an admin user: the ID, name, user and password arrive
 * as intent extras, and the screen offers three ways on. Auto passes the ID, user and password to
 * WifiConfigActivity. Manual first saves the camera through done1 and then opens
 * YDsetting1Activity. No saves the camera, broadcasts ADD_KEY_EXIT and finishes. The ADD_KEY_EXIT
 * receiver registered in onCreate finishes this screen when a later step ends the flow.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.VibratorUtil;

public class AddCamera3Activity extends BaseActivity implements
		View.OnClickListener {

	private Button back, done, btn_auto, btn_manual, btn_no;

	private String strName = "", strUser = "", strPwd = "", strOldDID = "";
	private static final int SEARCH_TIME = 3000;
	private MyBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera3);
		findView();

		Intent in = getIntent();
		// Missing extras leave these null; strOldDID must be non-null by the time done1 runs,
		// because replace is called on it.
		strOldDID = in.getStringExtra("cameraid");
		strName = in.getStringExtra("camera_name");
		strUser = in.getStringExtra("camera_user");
		strPwd = in.getStringExtra("camera_pwd");

		InitParams();
		receiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ADD_KEY_EXIT);
		// Removed again in onDestroy, which keeps the register and unregister calls paired.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void hideSof(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void InitParams() {
		back.setOnClickListener(this);
		done.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void findView() {
		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);

		btn_auto = (Button) findViewById(R.id.btn_auto);
		btn_auto.setOnClickListener(this);
		btn_manual = (Button) findViewById(R.id.btn_manual);
		btn_manual.setOnClickListener(this);
		btn_no = (Button) findViewById(R.id.btn_no);
		btn_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.btn_auto:
			Intent wifiIntent = new Intent(AddCamera3Activity.this,
					WifiConfigActivity.class);
			// The camera name is not passed on this route, and done1 is not called here.
			wifiIntent.putExtra("cameraid", strOldDID);
			wifiIntent.putExtra("camera_user", strUser);
			wifiIntent.putExtra("camera_pwd", strPwd);
			startActivity(wifiIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_manual:
			// The camera-info broadcast and the OneKey values are set before the manual setup
			// screen opens.
			done1();
			Intent manualIntent = new Intent(AddCamera3Activity.this,
					YDsetting1Activity.class);
			startActivity(manualIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_no:
			done1();
			// Closes AddCamera2Activity and this screen through their receivers; finish is also
			// called directly.
			Intent exitIntent = new Intent(BroadcastAction.ADD_KEY_EXIT);
			sendBroadcast(exitIntent);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}
	}

	private void hiddenInputMethod() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void done1() {
		// Same broadcast that AddCamera2Activity sends for non-admin users, built from the values
		// this screen received.
		Intent in = new Intent();
		in.setAction(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
		in.setPackage(getPackageName());
		in.putExtra("camera_option", 1);
		in.putExtra("camera_name", strName);
		in.putExtra("cameraid", strOldDID);
		in.putExtra("camera_user", strUser);
		in.putExtra("camera_pwd", strPwd);
		sendBroadcast(in);

		// Dashes are removed only for OneKeyDID; the broadcast carries the ID as received.
		SystemValue.OneKeyDID = strOldDID.replace("-", "");
		SystemValue.OneKeyUSER = strUser;
		SystemValue.OneKeyPWD = strPwd;
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any step of the flow can end this screen by sending ADD_KEY_EXIT.
			if (intent.getAction().equals(BroadcastAction.ADD_KEY_EXIT)) {
				finish();
			}
		}
	}

}
