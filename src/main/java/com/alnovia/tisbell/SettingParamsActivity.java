/*
 * Base of the parameter screens: a subclass names its keys and its get and set commands, and this
 * class builds the screen from the device's replies. onCreate registers as GogoCoreService's
 * DoorBellParamsInterface and requests the values; each reply for this DID is posted to the
 * handler, and showParams adds a label and field the first time a listed key appears and updates
 * it later. Saving sends the fields through the subclass and then asks again, so the screen shows
 * what the device holds.
 */
package com.alnovia.tisbell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.utils.VibratorUtil;

/**
 * 设备参数设置界面：显示设备回应的参数，保存时发送修改
 */
public abstract class SettingParamsActivity extends BaseActivity implements
		GogoCoreService.DoorBellParamsInterface, View.OnClickListener {

	private static final int PARAMS = 1;

	protected String strDID;
	private LinearLayout paramsLayout;
	/** 每个参数的输入框 */
	protected final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PARAMS) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				showParams(params);
			}
		}
	};

	/** 读取设备参数 */
	protected abstract void getDeviceParams();

	/** 发送修改 */
	protected abstract void saveParams();

	/** 显示的参数名 */
	protected abstract String[] keys();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_params);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("camera_name"));
		paramsLayout = (LinearLayout) findViewById(R.id.params_layout);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		GogoCoreService.setDoorBellParamsInterface(this);
		getDeviceParams();
	}

	@Override
	protected void onDestroy() {
		GogoCoreService.setDoorBellParamsInterface(null);
		super.onDestroy();
	}

	@Override
	public void CallBackParams(String did, String cgi, HashMap<String, String> params) {
		// Replies for other devices and replies that carry a "result" key are dropped.
		if (did.equals(strDID) && !params.containsKey("result")) {
			handler.sendMessage(handler.obtainMessage(PARAMS, params));
		}
	}

	private void showParams(HashMap<String, String> params) {
		// Only the subclass's keys are shown; fields appear in the order their values first
		// arrive, so replies to two requests can interleave.
		for (String key : keys()) {
			String value = params.get(key);
			if (value == null)
				continue;
			EditText field = fields.get(key);
			if (field == null) {
				TextView label = new TextView(this);
				label.setText(key);
				paramsLayout.addView(label);
				field = new EditText(this);
				// The input type is fixed by the first value seen: "-12" gives a signed number
				// field, "abc" a text field.
				field.setInputType(value.matches("-?\\d+") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						: InputType.TYPE_CLASS_TEXT);
				paramsLayout.addView(field);
				fields.put(key, field);
			}
			field.setText(value);
		}
	}

	protected String text(String key) {
		EditText field = fields.get(key);
		// A key the device never sent reads as an empty string.
		return field == null ? "" : field.getText().toString().trim();
	}

	/** 数字参数，空时为 0 */
	protected int number(String key) {
		String value = text(key);
		// "" and "+5" give 0 and "12" gives 12; digits beyond the int range make parseInt throw.
		return value.matches("-?\\d+") ? Integer.parseInt(value) : 0;
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		if (v.getId() == R.id.btn_save) {
			saveParams();
			// Re-reads at once so the fields show the device's values after the change.
			getDeviceParams();
		} else {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	}
}
