/*
 * Tests the firmware check and upgrade started from a camera's settings screen, against a local
 * UpdateServer on port 8629 that holds a version and an image per device ID. yes starts the check
 * and confirms its popup. toast waits for a given message because the check, download and upload
 * run off the main thread. The server is closed after each test, and the second test reuses one
 * settings screen for several outcomes.
 */
package com.alnovia.tisbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends AppHost {

	private static final String DID = SettingActivityTest.DID;
	private UpdateServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.close();
	}

	private static void toast(int resId, long millis) throws Exception {
		String text = app().getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), millis);
	}

	private static void yes(SettingActivity setting) throws Exception {
		setting.findViewById(R.id.check_ver).performClick();
		PopupWindow popup = (PopupWindow) field(setting, "popupWindow_more_funtion");
		waitFor(() -> popup.isShowing(), 6000);
		popup.getContentView().findViewById(R.id.btn_yes).performClick();
	}

	@Test
	public void aNewerFirmwareIsMarkedDownloadedUploadedAndReported() throws Exception {
		server = new UpdateServer(8629);
		// 150 KiB filled with 7 lets the test compare the exact bytes that reach the device, and
		// the progress total of 153600.
		byte[] firmware = new byte[150 * 1024];
		Arrays.fill(firmware, (byte) 7);
		server.hold(DID, "1.0.1.0", firmware);
		SettingActivity setting = SettingActivityTest.openSettings();
		// The newer-version mark appears on its own once the background check ends.
		waitFor(() -> setting.findViewById(R.id.tv_new_ver).getVisibility() == View.VISIBLE, 8000);
		// a&b is set on both the device and the app, so a password containing & must pass through
		// the upgrade.
		NativeCaller.device(DID).users.put("admin", "a&b");
		SystemValue.doorBellPass = "a&b";

		yes(setting);
		toast(R.string.updata_ok, 10000);
		assertArrayEquals(firmware, NativeCaller.device(DID).firmware);
		assertEquals(Arrays.asList(DID), server.reports());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(firmware.length, progress.getProgress());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void noNewerFirmwareASilentServerAndADeviceOffTheLanEachTellTheUser() throws Exception {
		server = new UpdateServer(8629);
		server.hold(DID, "1.0.0.1", new byte[10]);
		SettingActivity setting = SettingActivityTest.openSettings();
		yes(setting);
		toast(R.string.update_titl_update_no_show, 10000);
		assertEquals(View.GONE, setting.findViewById(R.id.tv_new_ver).getVisibility());

		// A newer version without an image fails the download, and a closed server fails the
		// connection. Both must show update_error.
		server.hold(DID, "1.0.1.0", null);
		yes(setting);
		toast(R.string.update_error, 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		server.close();
		server = null;
		yes(setting);
		toast(R.string.update_error, 15000);

		setting.finish();
		// Off the LAN, the check answers with update_titl_update_show.
		NativeCaller.device(DID).onLan = false;
		setting = SettingActivityTest.openSettings();
		setting.findViewById(R.id.check_ver).performClick();
		toast(R.string.update_titl_update_show, 6000);
	}
}
