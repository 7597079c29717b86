/*
 * Date settings: the device's values are shown, but saving sends the phone's clock and time zone
 * rather than the "now" and "tz" fields, plus the NTP switch and server.
 */
package com.alnovia.tisbell;

import java.util.TimeZone;

import object.p2pipcam.nativecaller.Command;

/**
 * 时间设置：设备时钟设为手机的时间和时区，NTP 开关和服务器
 */
public class SettingDateActivity extends SettingParamsActivity {

	/** 设备时间参数的类型 */
	static final int PARAMS_DATETIME = 2;

	@Override
	protected String[] keys() {
		return new String[] { "now", "tz", "ntp_enable", "ntp_svr" };
	}

	@Override
	protected void getDeviceParams() {
		Command.getSystemParams(strDID, PARAMS_DATETIME);
	}

	@Override
	protected void saveParams() {
		long now = System.currentTimeMillis();
		// Seconds since the epoch, and the zone offset in seconds at this moment; UTC+8 gives
		// 28800000 / 1000 = 28800.
		Command.dateTimeSetting(strDID, (int) (now / 1000), TimeZone.getDefault().getOffset(now) / 1000,
				number("ntp_enable"), text("ntp_svr"));
	}
}
