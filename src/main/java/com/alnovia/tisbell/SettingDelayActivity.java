/*
 * Lock settings read with two requests whose replies fill one screen, and saved with two matching
 * commands; the password goes as trimmed text, the rest as numbers.
 */
package com.alnovia.tisbell;

import object.p2pipcam.nativecaller.Command;

/**
 * 开锁设置：锁类型、延时和开锁密码
 */
public class SettingDelayActivity extends SettingParamsActivity {

	@Override
	protected String[] keys() {
		return new String[] { "lock_type", "lock_delay", "enable", "password" };
	}

	@Override
	protected void getDeviceParams() {
		Command.get_lock_config(strDID);
		Command.get_lock_config_ex(strDID);
	}

	@Override
	protected void saveParams() {
		Command.set_lock_config(strDID, number("lock_type"), number("lock_delay"));
		Command.set_lock_config_ex(strDID, number("enable"), text("password"));
	}
}
