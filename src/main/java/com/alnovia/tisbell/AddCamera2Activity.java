/*
 * Second step of adding a camera: it collects a name, user and password for the camera ID passed
 * in as "cameraid", and prefills the name with the first free default. On next, a user of "admin"
 * in any letter case goes on to AddCamera3Activity with all four values. Any other user is
 * broadcast straight to the camera-info receiver and copied into SystemValue's OneKey fields, and
 * then an ADD_KEY_EXIT broadcast closes the flow. A receiver registered in onCreate and removed in
 * onDestroy finishes this screen when ADD_KEY_EXIT arrives, so a later step can close it.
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

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.VibratorUtil;

public class AddCamera2Activity extends BaseActivity implements
		View.OnClickListener {

	private Button back, done, btn_next;

	private EditText devNameEdit = null;// 设备名称
	private EditText userEdit = null;// 设备用户名
	private EditText pwdEdit = null;// 设备密码

	private String strName = "", strUser = "", strPwd = "", strOldDID = "";
	private static final int SEARCH_TIME = 3000;
	private MyBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera2);
		findView();
		// The ID is passed on unchanged in extras and with dashes removed for OneKeyDID.
		strOldDID = getIntent().getStringExtra("cameraid");
		InitParams();
		receiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ADD_KEY_EXIT);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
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
		// Hides the keyboard using the password field's window token before the screen goes to the
		// background.
		hideSof(pwdEdit);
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
		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		// Prefilled with a name that no saved camera uses; the user can overwrite it.
		devNameEdit.setText(defaultDerName());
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
			done1();
			break;
		}
	}

	private void hiddenInputMethod() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void done1() {
		String strDevName = devNameEdit.getText().toString();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		// Checks run in order, name first and then user; the password may be empty.
		if (strDevName.length() == 0)
			showToast(R.string.input_camera_name);
		else if (strUser.length() == 0)
			showToast(R.string.input_camera_user);
		else if ("admin".equals(strUser.toLowerCase())) {
			Intent intent = new Intent(AddCamera2Activity.this,
					AddCamera3Activity.class);
			intent.putExtra("cameraid", strOldDID);
			intent.putExtra("camera_name", strDevName);
			intent.putExtra("camera_user", strUser);
			intent.putExtra("camera_pwd", strPwd);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			Intent in = new Intent();
			in.setAction(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
			// setPackage limits delivery to receivers inside this app.
			in.setPackage(getPackageName());
			in.putExtra("camera_option", 1);
			in.putExtra("camera_name", strDevName);
			in.putExtra("cameraid", strOldDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", strPwd);
			sendBroadcast(in);

			// For example, "ABCD-123456-XYZ" becomes "ABCD123456XYZ".
			SystemValue.OneKeyDID = strOldDID.replace("-", "");
			SystemValue.OneKeyUSER = strUser;
			SystemValue.OneKeyPWD = strPwd;

			// Earlier screens listening for this action also finish when it arrives; this screen
			// also calls finish directly.
			Intent exitIntent = new Intent(BroadcastAction.ADD_KEY_EXIT);
			sendBroadcast(exitIntent);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.ADD_KEY_EXIT)) {
				finish();
			}
		}
	}

	// Picks the first "<app name>N" (N = 1..10) not used by an existing camera
	private String defaultDerName() {
		// With no saved cameras, the first default name is returned without building the list.
		if (SystemValue.arrayList.size() != 0) {
			String app_Name = getResources().getString(R.string.app_name);
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 1; i <= 10; i++) {
				names.add(app_Name + i);
			}
			for (CameraParamsBean cam : SystemValue.arrayList) {
				String name = cam.getName();
				String defaultName;
				// Only names exactly one character longer than the app name can match, which means
				// suffixes 1 to 9.
				if (name.length() == app_Name.length() + 1) {
					if (name.substring(0, app_Name.length()).equals(app_Name)) {
						for (int i = 1; i <= 10; i++) {
							defaultName = app_Name + i;
							if (name.equals(defaultName)) {
								names.remove(name);
							}
						}
					}
				}
			}
			// Example: with app name "Bell" and saved cameras "Bell1" and "Bell3", the list still
			// starts with "Bell2", so "Bell2" is returned.
			return names.get(0);
		} else {
			return getResources().getString(R.string.app_name) + "1";
		}
	}

}
