/*
 * Reuses the wifi screen for the device in SystemValue.OneKeyDID; strDID is replaced after
 * super.onCreate, before any result can be received, and success also broadcasts ADD_KEY_EXIT so
 * AddCamera1Activity closes too.
 */
package com.alnovia.tisbell;

import android.content.Intent;
import android.os.Bundle;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.SystemValue;

/**
 * Last guide screen: sends the home network to the one-key device, then closes the guide.
 */
public class YDsetting4Activity extends SettingWifiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strDID = SystemValue.OneKeyDID;
	}

	@Override
	protected void onWifiSet() {
		sendBroadcast(new Intent(BroadcastAction.ADD_KEY_EXIT));
		finish();
	}
}
