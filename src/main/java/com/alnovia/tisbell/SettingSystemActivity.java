/*
 * Bell and input/output settings: two requests fill one screen, and saving sends six bell fields
 * and four pin fields, each as a number, through two commands.
 */
package com.alnovia.tisbell;

import object.p2pipcam.nativecaller.Command;

/**
 * 门铃和输入输出口设置
 */
public class SettingSystemActivity extends SettingParamsActivity {

	@Override
	protected String[] keys() {
		return new String[] { "bell_on", "bell_audio", "bell_mode", "max_watch", "max_talk", "max_wait",
				"pin", "pin_bind", "pout", "pout_bind" };
	}

	@Override
	protected void getDeviceParams() {
		Command.get_bell_config(strDID);
		Command.get_pin_config(strDID);
	}

	@Override
	protected void saveParams() {
		Command.set_bell_config(strDID, number("bell_on"), number("bell_audio"), number("bell_mode"),
				number("max_watch"), number("max_talk"), number("max_wait"));
		Command.set_pin_config(strDID, number("pin"), number("pin_bind"), number("pout"), number("pout_bind"));
	}
}
