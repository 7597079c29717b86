/*
 * Manages the device's user list: onCreate registers as GogoCoreService's DoorBellUserInterface
 * and requests the users with the admin name and password held in SystemValue. Each reply for this
 * DID posts the eight user names to the handler, which takes the first as the admin and lists the
 * non-empty ones one per line. Add, delete and set each send one command with the typed user and
 * password and then request the list again; back only closes.
 */
package com.alnovia.tisbell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.VibratorUtil;

/**
 * 设备用户设置：添加、删除用户和修改密码
 */
public class SettingUserActivity extends BaseActivity implements
		GogoCoreService.DoorBellUserInterface, View.OnClickListener {

	private static final int USERS = 1;

	private String strDID;
	private String admin = "";
	private TextView tvUsers;
	private EditText userEdit, pwdEdit;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == USERS) {
				String[] users = (String[]) msg.obj;
				// The first slot is taken as the admin name, which decides the branch taken by the
				// set button.
				admin = users[0];
				StringBuilder text = new StringBuilder();
				for (String user : users) {
					if (user != null && user.length() > 0)
						text.append(user).append('\n');
				}
				tvUsers.setText(text.toString().trim());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_user);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("camera_name"));
		tvUsers = (TextView) findViewById(R.id.tv_users);
		userEdit = (EditText) findViewById(R.id.et_user);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
		GogoCoreService.setDoorBellUserInterface(this);
		getUsers();
	}

	@Override
	protected void onDestroy() {
		GogoCoreService.setDoorBellUserInterface(null);
		super.onDestroy();
	}

	private void getUsers() {
		Command.get_user_config(strDID, SystemValue.doorBellAdmin, SystemValue.doorBellPass);
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		// The user name is trimmed but the password is not, so spaces in a password are kept.
		String user = userEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return;
		case R.id.btn_add:
			Command.add_user_config(strDID, user, pwd);
			break;
		case R.id.btn_del:
			// Deleting is authorized with the admin name and password held in SystemValue.
			Command.del_user_config(strDID, user, "", SystemValue.doorBellAdmin, SystemValue.doorBellPass);
			break;
		case R.id.btn_set:
			// Setting the admin's password also updates SystemValue.doorBellPass before getUsers
			// runs, so the refresh and later commands use the new one.
			if (user.equals(admin)) {
				Command.set_admin_config(strDID, user, pwd);
				SystemValue.doorBellPass = pwd;
			} else {
				// Any other user's password is changed with the admin credentials.
				Command.set_user_config(strDID, user, pwd, SystemValue.doorBellAdmin, SystemValue.doorBellPass);
			}
			break;
		}
		// Runs after every command branch; back returns before it.
		getUsers();
	}

	@Override
	public void CallBackUserParms(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3,
			String user4, String pwd4, String user5, String pwd5,
			String user6, String pwd6, String user7, String pwd7,
			String user8, String pwd8, String camera_name, int db_time, int is_ir, int is_email,
			int is_mirror, int ap_ssid, int is_bell_ring_send_email, int is_motion_mail, int last_time, int bell_ring_number) {
		// Only the eight user names are passed on; passwords and the other fields are ignored
		// here.
		if (did.equals(strDID)) {
			handler.sendMessage(handler.obtainMessage(USERS,
					new String[] { user1, user2, user3, user4, user5, user6, user7, user8 }));
		}
	}
}
