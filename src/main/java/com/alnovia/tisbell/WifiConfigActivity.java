/*
 * Collects the Wi-Fi name and password a camera should join and hands them to WifiConfig, which
 * reports its progress back through the handler. Camera details from the launching intent become a
 * CameraParamsBean that init passes to WifiConfig, so getData must run before init. Each time the
 * screen becomes visible, onStart fills in the current network name and opens the system Wi-Fi
 * picker if no usable network is found. Next shows a progress dialog and starts testWifiPwd.
 * Handler messages then update or close the dialog, ask for an admin password in a popup, or
 * broadcast ADD_KEY_EXIT and finish on success.
 */
package com.alnovia.tisbell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.WifiConfig;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.utils.WifiSetting;

/**
 * 
 * 
 * 配置wifi
 * 
 */
public class WifiConfigActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {

	/**
	 * True from onStart until onStop; the timeout case uses it so a toast is only shown while the
	 * screen is in front.
	 */
	private boolean activityIsVisible = true;
	private Button back;
	private Button btn_next;
	private Button btn_create;

	private Button btn_cancel;
	private EditText editText_GroupName;
	private ProgressDialog wifi_dialog_msg;
	private PopupWindow popupWindow_group;
	private View popv_group;


	/**
	 * Created once in init with this activity's handler and the bean; every later step (password
	 * test, admin password, close, unregister) goes through this one instance.
	 */
	private WifiConfig wifiConfig;
	private WifiSetting wifiSetting;
	private EditText et_ssid, et_pwd;
	private String ssid, pwd;
	private TextView title;
	private TextView title_show;
	private EditText editText_GroupName_pass;

	/**
	 * Messages from WifiConfig drive this dialog: WIFI_PWD_CORRECT, START_SEARCH_DWIFI,
	 * START_SEARCH_DID and ADD_CAM_SUCCEED only change the progress text, and the other handled
	 * codes end the wait.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The popup is reused here for the admin password alone, so the name field is hidden
			// and only the password field stays visible. showAtLocation needs a view attached to
			// this window for its token; back serves only as that anchor, and Gravity.CENTER with
			// zero offsets centres the popup.
			case WifiConfig.ADMIN_PWD_ERROR:
				wifi_dialog_msg.dismiss();
				editText_GroupName.setVisibility(View.GONE);
				title.setText(R.string.wifi_config_hint_input_admin_pwd);
				title_show.setText(R.string.wifi_config_admin_pwd);
				popupWindow_group.showAtLocation(back, Gravity.CENTER, 0, 0);// 显示窗口

				break;

			case WifiConfig.DEVICE_STATUS_EXCEPTION:
				wifi_dialog_msg.dismiss();
				showToastLong(R.string.wifi_config_hint_msg_9);
				break;
			case 9:
				wifi_dialog_msg.dismiss();
				showToast(R.string.wifi_config_hint_msg_8);
				break;
			case WifiConfig.WIFI_PWD_CORRECT:
				wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_1));

				break;
			case WifiConfig.WIFI_PWD_ERROR: {
				wifi_dialog_msg.dismiss();
				Toast.makeText(WifiConfigActivity.this, returnString(R.string.verify_fail), Toast.LENGTH_SHORT).show();
				// close is called here and in the timeout case, but not after success or a device
				// status exception.
				if (wifiConfig != null) {
					wifiConfig.close(WifiConfigActivity.this);
				}
				break;
			}
			case WifiConfig.START_SEARCH_DWIFI:
				wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_1));

				break;
			case WifiConfig.START_SEARCH_DID:
				wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_2));

				break;
			case WifiConfig.ADD_CAM_SUCCEED:
				wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_3));

				break;
			case WifiConfig.WIFI_SETTING_SUCCESS: {
				wifi_dialog_msg.dismiss();
				Toast.makeText(WifiConfigActivity.this, returnString(R.string.wifi_config_hint_msg_4), Toast.LENGTH_SHORT).show();
				// YDsetting1Activity and YDsetting2Activity register for this action and finish
				// themselves when it arrives, so the whole setup chain closes along with this
				// screen.
				Intent intent = new Intent(BroadcastAction.ADD_KEY_EXIT);
				sendBroadcast(intent);
				finish();
				break;
			}
			case WifiConfig.SEARCH_DWIFI_TIMEOUT:
				wifi_dialog_msg.dismiss();
				// The dialog is dismissed whether or not the screen is visible; only the toast is
				// skipped after onStop.
				if (activityIsVisible)
					Toast.makeText(WifiConfigActivity.this, returnString(R.string.wifi_config_hint_msg_7), Toast.LENGTH_LONG).show();
				if (wifiConfig != null) {
					wifiConfig.close(WifiConfigActivity.this);
				}
				break;
			default:
				break;
			}

		};
	};

	private CameraParamsBean bean;

	/**
	 * getStringExtra yields null for any missing extra, so the bean can hold null fields. The bean
	 * has to exist before init builds WifiConfig from it.
	 */
	private void getData() {
		Intent intent = getIntent();
		// 构造摄像机参数对象
		bean = new CameraParamsBean();
		bean.setName(intent.getStringExtra("camera_name"));// 摄像机名称
		bean.setDid(intent.getStringExtra("cameraid"));// 摄像机did
		bean.setUser(intent.getStringExtra("camera_user"));// 摄像机用户名
		bean.setPwd(intent.getStringExtra("camera_pwd"));// 摄像机密码
	}

	private int tag = 0;

	/**
	 * requestWindowFeature must come before setContentView. findView runs before init because the
	 * handler shows the popup anchored on back and writes to its title views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_config);
		getData();
		findView();
		init();
	}

	/**
	 * The progress dialog is not cancelable, so it stays up until a handler case or the popup
	 * dismisses it.
	 */
	private void init() {
		wifiConfig = new WifiConfig(this, handler, bean);
		wifiSetting = new WifiSetting(this);
		wifi_dialog_msg = new ProgressDialog(this);
		wifi_dialog_msg.setCancelable(false);
		initExitPopupWindow_Group();

	}

	private void findView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		et_ssid = (EditText) findViewById(R.id.et_ssid);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		back = (Button) findViewById(R.id.back);
		cbxShowPwd = (CheckBox)findViewById(R.id.wifi_cbox_show_pwd);
		cbxShowPwd.setOnCheckedChangeListener(this);
		btn_next.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	private WifiInfo wifiInfo;
	private CheckBox cbxShowPwd;

	/**
	 * Runs again after returning from the system Wi-Fi picker, so the field is refreshed. getSSID
	 * wraps the name in quotes: "\"HomeNet\"" becomes HomeNet. The value "<unknown ssid>" is
	 * copied into the field before the picker is opened.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		activityIsVisible = true;
		wifiInfo = wifiSetting.getCurrentWifiInfo(this);
		ssid = wifiInfo.getSSID();
		if (ssid != null) {
			et_ssid.setText(ssid.replace("\"", ""));
		}

		if (!WifiSetting.isWiFiActive(this) || ssid == null
				|| ssid.equals("<unknown ssid>")) {
			Toast.makeText(this, returnString(R.string.wifi_config_hint_msg_5), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			break;
		// Both fields are trimmed, so "  Home " is sent as "Home", and a password's outer spaces
		// are dropped too.
		case R.id.btn_next:
			ssid = et_ssid.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			if ("".equals(pwd)) {
				//如果用户什么信息也没输入，就不做任何操作（未输入任何内容就点保存）
				break;
			}
			// An empty SSID with a non-empty password shows a toast and stops before any dialog or
			// network call.
			if ("".equals(ssid) || pwd == null) {
				Toast.makeText(this, returnString(R.string.ssid_empty), Toast.LENGTH_SHORT).show();
				break;
			}
			wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_6));
			wifi_dialog_msg.show();
			wifiConfig.testWifiPwd(ssid, pwd);
			
			break;
		// The cancel and create buttons live in the popup, but their clicks arrive here because
		// initExitPopupWindow_Group registers this activity as their listener.
		case R.id.popup_create_group_cancel:
			popupWindow_group.dismiss();
			if (wifiConfig != null) {
				wifiConfig.close(this);
				wifiConfig.switchOldWifi();
			}
			break;
		// The progress dialog is reopened showing whatever message it last had. The trimmed admin
		// password goes to setUserPwd, and the handler takes over again from its next message.
		case R.id.popup_create_group_create:
			popupWindow_group.dismiss();
			wifi_dialog_msg.show();
			String userPwd = editText_GroupName_pass.getText().toString().trim();
			wifiConfig.setUserPwd(userPwd);
			break;

		}

	}

	/**
	 * Unregisters the receivers WifiConfig set up; wifiConfig is always non-null here because init
	 * creates it in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wifiConfig.unregBroadCast();
	};

	@Override
	protected void onStop() {
		super.onStop();
		activityIsVisible = false;
	}

	private void hideSof(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard opened for the password field before the screen loses focus.
	 */
	@Override
	protected void onPause() {
		
		hideSof(et_pwd);
		super.onPause();
	}

	/**
	 * Checked shows the password as plain text; unchecked masks it. In both cases the cursor is
	 * put back at the end of the text after the switch.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			et_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			et_pwd.setSelection(et_pwd.getText().length());
		} else {
			et_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			et_pwd.setSelection(et_pwd.getText().length());
		}
	}

	/**
	 * Builds the full-screen popup once. Being focusable lets its text fields take the keyboard,
	 * and ADJUST_RESIZE shrinks the popup instead of covering it. The title, title_show and
	 * editText_GroupName views found here are later rewritten by the handler.
	 */
	public void initExitPopupWindow_Group() {

		popv_group = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group, null);

		title = (TextView) popv_group.findViewById(R.id.title);
		title_show = (TextView) popv_group.findViewById(R.id.title_show);
		btn_create = (Button) popv_group.findViewById(R.id.popup_create_group_create);
		btn_cancel = (Button) popv_group.findViewById(R.id.popup_create_group_cancel);
		editText_GroupName = (EditText) popv_group
				.findViewById(R.id.popup_create_group_edittext);
		editText_GroupName_pass = (EditText) popv_group
				.findViewById(R.id.popup_create_group_edittext_pass);
		btn_create.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Creating the PopupWindow
		popupWindow_group = new PopupWindow(popv_group, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow_group.setFocusable(true);
		popupWindow_group
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group.setOutsideTouchable(true);
	}

}
