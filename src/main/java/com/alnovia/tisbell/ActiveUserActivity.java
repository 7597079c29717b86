/*
 * Activates a newly registered user account by sending the code typed into the edit box to the
 * native layer, then stores the account's user name and password on success. The login button
 * shows a popup and starts a worker thread that calls NativeCaller.BZUserActive with
 * SystemValue.LogUserDid and posts the result to mHandler, while a second thread counts down from
 * 61 as long as isRegist stays true. The handler clears isRegist, saves the credentials or shows
 * an error text, and dismisses the popup. Both success and the back button open StartActivity when
 * the intent carried an email longer than three characters, and otherwise just finish.
 */
package com.alnovia.tisbell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

public class ActiveUserActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_active;
	private Button back, btn_login;
	private TextView tv_show;

	private View popv;
	private PopupWindow showWindow;
	private TextView tv_showtext;

	/**
	 * Message codes shared by the worker threads and mHandler; COUNTTIMNE ticks are sent every
	 * second but fall to the handler's default branch.
	 */
	private final int NEWUSERRESULT = 0x71;
	private final int TIMEOUT = 0x72;
	private final int COUNTTIMNE = 0x73;
	
	/**
	 * True from the start of an activation attempt until a result arrives or the countdown ends;
	 * it keeps the countdown loop running and skips the explicit finish in onKeyDown.
	 */
	private boolean isRegist=false;
	/**
	 * Seconds left, reset to 61 per attempt; the loop decrements before it sleeps, so count
	 * reaches 0 and TIMEOUT is sent after 61 ticks, about 61 seconds.
	 */
	private int count=61;

	private String strActive, ActiveUser, ActivePwd;

	private SharedPreferences preuser;
	private String email = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activeuser);

		// The "user" and "pwd" keys of this preference file are written on successful activation.
		preuser = getSharedPreferences("shix_zhao_user",
				Context.MODE_PRIVATE);

		Intent intent = getIntent();
		if (intent != null) {
			ActiveUser = intent
					.getStringExtra("ActiveUser");
			ActivePwd = intent
					.getStringExtra("ActivePwd");
			// email later picks the exit route: more than three characters leads to StartActivity.
			// Missing extras leave these fields null.
			email = intent.getStringExtra("email");
		}

		edit_active = (EditText) findViewById(R.id.edit_active);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setText(email);
		
		initExitPopupWindow2();
	}

	@Override
	public void onClick(View v) {
		CommonUtil.Vibrate(this, 20);
		switch (v.getId()) {
		case R.id.back:
			if (email != null && email.length() > 3) {
				Intent intent = new Intent(ActiveUserActivity.this,
						StartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				finish();
			} else {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
			break;
		case R.id.btn_login:
			strActive = edit_active.getText().toString().trim();
			// An empty or whitespace-only code shows a hint and nothing is sent.
			if (strActive.length() == 0) {
				showToast(R.string.login_user_regist_active_hint);
				break;
			}
			// The popup is shown before the thread starts and is closed by either the result
			// message or the timeout message.
			showWindow.showAtLocation(tv_show, Gravity.TOP, 0, 50);
			new Thread() {
				@Override
				public void run() {
					// Set on the worker thread before the countdown thread starts, so the
					// countdown loop sees true on its first check.
					isRegist=true;
					count=61;
					MyTimeThread myTimeThread=new MyTimeThread();
					myTimeThread.start();
					// Blocks this worker thread until the native call returns; the integer result
					// travels in arg1, where 0 means success.
					int res = NativeCaller.BZUserActive(
							SystemValue.LogUserDid, strActive); 
					Message msg = new Message();
					msg.what = NEWUSERRESULT;
					msg.arg1 = res;
					mHandler.sendMessage(msg);
				}
			}.start();
			Log.e("test", "+++++kemo-----");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While isRegist is true this method does not call finish, but the key is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&&!isRegist) {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEWUSERRESULT:
				// Clearing the flag ends the countdown loop at its next check.
				isRegist = false;
				// A nonzero result is turned into text by CommonUtil.CommonErrerString, and the
				// credentials are not saved.
				if (msg.arg1==0) {
					SharedPreferences.Editor editor = preuser.edit();
					editor.putString("user", ActiveUser);
					editor.putString("pwd", ActivePwd);
					editor.commit();
					if (email != null && email.length() > 3) {
						Intent intent = new Intent(ActiveUserActivity.this,
								StartActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						finish();
					} else {
						finish();
						overridePendingTransition(R.anim.out_to_right,
								R.anim.in_from_left);
					}
				}else{
					showToastLong(CommonUtil.CommonErrerString(getApplicationContext(),
							msg.arg1));
				}
				// Runs after both outcomes; the null and isShowing checks cover the case where a
				// timeout already closed the popup.
				if (showWindow != null && showWindow.isShowing()) {
					showWindow.dismiss();
				}
				break;
			case TIMEOUT:
				// A timeout only closes the popup; a later NEWUSERRESULT is still handled in full.
				if (showWindow != null && showWindow.isShowing()) {
					showWindow.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds the progress popup once in onCreate so that onClick can show it; it is made
	 * focusable.
	 */
	public void initExitPopupWindow2() {
		popv = LayoutInflater.from(this).inflate(R.layout.popup_show, null);
		tv_showtext = (TextView) popv.findViewById(R.id.textView1);
		showWindow = new PopupWindow(popv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showWindow.setAnimationStyle(R.style.AnimationPreview);
		showWindow.setFocusable(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Same countdown pattern as MyTimeThread, but driven by isGet and without sending TIMEOUT at
	 * zero.
	 */
	class MyTime1Thread extends Thread{
		@Override
		public void run() {
			while (isGet) {
				mHandler.sendEmptyMessage(COUNTTIMNE);
				count--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (count==0) {
					isGet=false;
				}
			}
			super.run();
		}
	}
	private boolean isGet = false;
	
	// Counts down while activation is pending and reports a timeout at zero
	class MyTimeThread extends Thread{
		@Override
		public void run() {
			// count is reset in onClick before this thread starts; the loop stops at zero or when
			// the handler clears isRegist.
			while (isRegist) {
				mHandler.sendEmptyMessage(COUNTTIMNE);
				count--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (count==0) {
					isRegist=false;
					mHandler.sendEmptyMessage(TIMEOUT);
				}
			}
			super.run();
		}
	}
}
