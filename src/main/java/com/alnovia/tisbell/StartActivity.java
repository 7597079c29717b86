/*
 * Starts GogoCoreService, opens IpcamClientActivity and finishes at once, so back from the list
 * does not return here; the host's follow picks up both starts.
 */
package com.alnovia.tisbell;

import android.content.Intent;
import android.os.Bundle;

import object.p2pipcam.system.GogoCoreService;

/**
 * 启动界面：启动服务并打开设备列表
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, GogoCoreService.class));
		startActivity(new Intent(this, IpcamClientActivity.class));
		finish();
	}
}
