/*
 * Sends a network name and password to the device in strDID and waits for its answer. A receiver
 * for WIFI_SETTING_RESULT checks the DID on each broadcast, toasts success or failure, and on
 * success calls onWifiSet, which subclasses override. The SSID field starts with the phone's
 * current network when one is known, and the checkbox shows or hides the password.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.VibratorUtil;
import object.p2pipcam.utils.WifiSetting;

/**
 * 设备 WIFI 设置：把网络名称和密码发送到在线的设备
 */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener {

	protected String strDID;
	private EditText et_ssid, et_pwd;
	private ResultReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_config);
		strDID = getIntent().getStringExtra("cameraid");
		et_ssid = (EditText) findViewById(R.id.et_ssid);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		String ssid = new WifiSetting(this).getCurrentWifiInfo(this).getSSID();
		// Android reports "<unknown ssid>" when the name is not available; otherwise surrounding
		// quotes are removed, so "\"Home\"" becomes Home.
		if (ssid != null && !ssid.equals("<unknown ssid>"))
			et_ssid.setText(ssid.replace("\"", ""));
		((CheckBox) findViewById(R.id.wifi_cbox_show_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et_pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		receiver = new ResultReceiver();
		registerReceiver(receiver, new IntentFilter(BroadcastAction.WIFI_SETTING_RESULT));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		if (v.getId() == R.id.back) {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return;
		}
		String ssid = et_ssid.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		// Both fields are required and share one toast; trimming makes spaces-only count as empty
		// and also removes leading and trailing spaces from a real password.
		if (ssid.length() == 0 || pwd.length() == 0) {
			showToast(R.string.ssid_empty);
			return;
		}
		try {
			// Only the SSID is URL-encoded, so "My Net" is sent as "My+Net"; the password is sent
			// as typed. UTF-8 is always supported, so the catch does not run in practice.
			ssid = URLEncoder.encode(ssid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 与 WifiConfig.initWifiBean 相同的参数
		Command.wifiSetting(strDID, 1, ssid, 1, 0, 4, 0, 0, 0, "", "", "", "", 0, 0, 0, 0, pwd);
	}

	/** 设备接受了新网络 */
	protected void onWifiSet() {
		// The screen stays open after sending and closes only here, when a success result arrives.
		finish();
	}

	private class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other devices are ignored.
			if (!strDID.equals(intent.getStringExtra("cameraid")))
				return;
			// 1 means success; any other value, or a missing extra read as 0, is a failure and
			// leaves the screen open.
			if (intent.getIntExtra("wifi_setTing_result", 0) == 1) {
				showToast(R.string.wifi_setting_ok);
				onWifiSet();
			} else {
				showToast(R.string.wifi_setting_fail);
			}
		}
	}
}
