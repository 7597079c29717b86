/*
 * Alarm settings on the shared parameter screen: nine keys are shown, one request reads them, and
 * saveParams sends all nine back through number, so a field the device never sent goes as 0.
 */
package com.alnovia.tisbell;

import object.p2pipcam.nativecaller.Command;

/**
 * 报警设置
 */
public class SettingAlarmActivity extends SettingParamsActivity {

	@Override
	protected String[] keys() {
		return new String[] { "alarm_on", "alarm_type", "alarm_level", "alarm_delay", "alarm_start_hour",
				"alarm_start_minute", "alarm_stop_hour", "alarm_stop_minute", "fangchai" };
	}

	@Override
	protected void getDeviceParams() {
		Command.get_alarm_config(strDID);
	}

	@Override
	protected void saveParams() {
		Command.set_alarm_config(strDID, number("alarm_on"), number("alarm_type"), number("alarm_level"),
				number("alarm_delay"), number("alarm_start_hour"), number("alarm_start_minute"),
				number("alarm_stop_hour"), number("alarm_stop_minute"), number("fangchai"));
	}
}
