/*
 * Gives every screen short and long toast helpers, a string lookup by resource id, and StartPPPP,
 * which starts a P2P connection through Command using the server string in
 * SystemValue.SystemSerVer.
 */
package com.alnovia.tisbell;

import android.app.Activity;
import android.widget.Toast;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.system.SystemValue;

/**
 * 所有界面的基类：提示和 P2P 连接
 */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public String returnString(int resId) {
		return getResources().getString(resId);
	}

	public void StartPPPP(String did, String user, String pwd) {
		Command.startPPPP(did, user, pwd, SystemValue.SystemSerVer);
	}
}
