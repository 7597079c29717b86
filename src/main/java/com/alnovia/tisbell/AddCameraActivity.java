/*
 * Shows a saved camera's name, user and password from the intent extras and, on save, broadcasts
 * them with the STR_CAMERA_INFO_RECEIVER action for a receiver in this app to apply; this screen
 * stores nothing itself.
 */
package com.alnovia.tisbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.VibratorUtil;

/**
 * Changes the name, user and password of a saved camera (camera_option 2).
 */
public class AddCameraActivity extends BaseActivity implements View.OnClickListener {

	private EditText devNameEdit, userEdit, pwdEdit;
	private String strDID;
	private int option;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera2);
		Intent in = getIntent();
		// Defaults to 2 when the extra is absent; the value is passed back unchanged in the
		// broadcast.
		option = in.getIntExtra("camera_option", 2);
		strDID = in.getStringExtra("cameraid");
		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		devNameEdit.setText(in.getStringExtra("camera_name"));
		userEdit.setText(in.getStringExtra("camera_user"));
		pwdEdit.setText(in.getStringExtra("camera_pwd"));
		Button save = (Button) findViewById(R.id.btn_next);
		// Reuses the add_camera2 layout and relabels its next button as save.
		save.setText(R.string.save);
		save.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		if (v.getId() == R.id.btn_next) {
			String strName = devNameEdit.getText().toString();
			String strUser = userEdit.getText().toString();
			if (strName.length() == 0) {
				showToast(R.string.input_camera_name);
				return;
			}
			// Name and user are required; an empty password is allowed.
			if (strUser.length() == 0) {
				showToast(R.string.input_camera_user);
				return;
			}
			Intent in = new Intent(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
			// Limits delivery to this app's own receivers.
			in.setPackage(getPackageName());
			in.putExtra("camera_option", option);
			in.putExtra("camera_name", strName);
			in.putExtra("cameraid", strDID);
			// The DID cannot be edited here, so the old and the new id are the same value.
			in.putExtra("camera_old_id", strDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", pwdEdit.getText().toString());
			sendBroadcast(in);
		}
		// Reached on back and after a sent save, but not when a check above returns early.
		finish();
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}
}
