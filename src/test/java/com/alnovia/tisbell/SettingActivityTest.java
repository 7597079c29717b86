/*
 * Tests the camera settings screen and the screens it opens, each of which reads and writes named
 * parameter groups on the simulated device. openSettings starts the list, adds DID as admin with
 * an empty password and opens settings from the first item. answer presses a button on the latest
 * alert dialog. entry clicks a row and returns the screen it started, or null. FirmwareUpdateTest
 * and WifiSetupTest reuse these helpers.
 */
package com.alnovia.tisbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppHost {

	static final String DID = "GBELL-000001-ABCDE";

	/** Opens the device settings of an online camera from the list, as the admin. */
	static SettingActivity openSettings() throws Exception {
		IpcamClientActivity list = startApp();
		addCamera(DID, "Front", "admin", "");
		CameraListTest.item(list, 0).findViewById(R.id.item_setting).performClick();
		return (SettingActivity) Launch.follow(list);
	}

	static void answer(Activity dialogOwner, int button) {
		// Acts on the most recently shown alert dialog, then idles so the work the button starts
		// has run.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Launch.idle();
	}

	static Activity entry(SettingActivity setting, int id) {
		setting.findViewById(id).performClick();
		return Launch.follow(setting);
	}

	@Test
	public void rebootAndResetReachTheDeviceAfterTheirConfirmation() throws Exception {
		SettingActivity setting = openSettings();
		NativeCaller.Device device = NativeCaller.device(DID);
		// alarm_on is set to 1 so the reset can be seen putting it back to 0.
		device.groups.get("alarm_config").put("alarm_on", "1");
		setting.findViewById(R.id.setting_reboot).performClick();
		// Cancelling must not reboot. Confirming reboots once and closes the settings.
		answer(setting, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, device.reboots);
		setting.findViewById(R.id.setting_reboot).performClick();
		answer(setting, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, device.reboots);
		assertTrue(setting.isFinishing());

		setting = openSettings();
		setting.findViewById(R.id.setting_reset).performClick();
		answer(setting, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", NativeCaller.device(DID).get("alarm_config", "alarm_on"));
	}

	@Test
	public void theSystemEntryIsForTheDevicesAdminOnly() throws Exception {
		SettingActivity setting = openSettings();
		Activity system = entry(setting, R.id.setting_system);
		assertTrue(system instanceof SettingSystemActivity);
		assertEquals(DID, system.getIntent().getStringExtra("cameraid"));

		// With an owner account added alongside admin, the system entry no longer opens for admin
		// and shows setting_admin.
		NativeCaller.device(DID).users.clear();
		NativeCaller.device(DID).users.put("owner", "");
		NativeCaller.device(DID).users.put("admin", "");
		setting = openSettings();
		assertNull(entry(setting, R.id.setting_system));
		assertEquals(setting.getString(R.string.setting_admin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachScreenShowsAndSavesWhatTheDeviceHolds() throws Exception {
		SettingActivity setting = openSettings();
		NativeCaller.Device device = NativeCaller.device(DID);

		// The alarm screen shows level 3 from the device. Saving 5 writes alarm_config, and
		// reopening the screen shows the stored 5.
		SettingParamsActivity alarm = (SettingParamsActivity) entry(setting, R.id.setting_alerm);
		assertEquals("3", alarm.fields.get("alarm_level").getText().toString());
		alarm.fields.get("alarm_level").setText("5");
		alarm.findViewById(R.id.btn_save).performClick();
		Launch.idle();
		assertEquals("5", device.get("alarm_config", "alarm_level"));
		alarm.finish();
		alarm = (SettingParamsActivity) entry(setting, R.id.setting_alerm);
		assertEquals("5", alarm.fields.get("alarm_level").getText().toString());

		SettingParamsActivity lock = (SettingParamsActivity) entry(setting, R.id.setting_lock);
		assertEquals("5", lock.fields.get("lock_delay").getText().toString());
		// The lock screen writes two groups: password to lock_config_ex and lock_delay to
		// lock_config, where an empty delay is sent as 0. The password holds & and =, so it must
		// be sent intact.
		lock.fields.get("password").setText("12&3=4");
		lock.fields.get("lock_delay").setText("");
		lock.findViewById(R.id.btn_save).performClick();
		assertEquals("12&3=4", device.get("lock_config_ex", "password"));
		assertEquals("0", device.get("lock_config", "lock_delay"));

		// The system screen splits its fields between bell_config and pin_config.
		SettingParamsActivity system = (SettingParamsActivity) entry(setting, R.id.setting_system);
		system.fields.get("max_talk").setText("90");
		system.fields.get("pout").setText("1");
		system.findViewById(R.id.btn_save).performClick();
		assertEquals("90", device.get("bell_config", "max_talk"));
		assertEquals("1", device.get("pin_config", "pout"));

		SettingParamsActivity date = (SettingParamsActivity) entry(setting, R.id.setting_time);
		// now starts at 0. Saving with NTP enabled sets it to the phone's current time in seconds,
		// within 60 s, and the screen then shows the stored value.
		assertEquals("0", date.fields.get("now").getText().toString());
		date.fields.get("ntp_enable").setText("1");
		date.fields.get("ntp_svr").setText("time.example.org");
		date.findViewById(R.id.btn_save).performClick();
		Launch.idle();
		long now = Long.parseLong(device.get("datetime", "now"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - now) < 60);
		assertEquals("time.example.org", device.get("datetime", "ntp_svr"));
		assertEquals(String.valueOf(now), date.fields.get("now").getText().toString());
	}

	@Test
	public void theUserScreenAddsChangesAndDeletesAccounts() throws Exception {
		SettingActivity setting = openSettings();
		NativeCaller.Device device = NativeCaller.device(DID);
		Activity users = entry(setting, R.id.setting_use);
		// Accounts are listed one per line. Adding guest with g&1 appends it, btn_set changes its
		// password and btn_del removes it again.
		TextView list = (TextView) users.findViewById(R.id.tv_users);
		assertEquals("admin", list.getText().toString());
		((EditText) users.findViewById(R.id.et_user)).setText("guest");
		((EditText) users.findViewById(R.id.et_pwd)).setText("g&1");
		users.findViewById(R.id.btn_add).performClick();
		Launch.idle();
		assertEquals("admin\nguest", list.getText().toString());
		assertEquals("g&1", device.users.get("guest"));
		((EditText) users.findViewById(R.id.et_pwd)).setText("g=2");
		users.findViewById(R.id.btn_set).performClick();
		assertEquals("g=2", device.users.get("guest"));
		users.findViewById(R.id.btn_del).performClick();
		Launch.idle();
		assertEquals("admin", list.getText().toString());

		((EditText) users.findViewById(R.id.et_user)).setText("admin");
		((EditText) users.findViewById(R.id.et_pwd)).setText("new");
		users.findViewById(R.id.btn_set).performClick();
		assertEquals("new", device.users.get("admin"));
		assertEquals("new", SystemValue.doorBellPass);
	}
}
