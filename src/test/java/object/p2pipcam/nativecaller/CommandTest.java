/*
 * Drives Command's setting, query, sound, picture and recording calls against the doorbell that
 * NativeCaller keeps for one DID, then checks what lands on the device and what comes back as
 * broadcasts or callbacks. Each test first starts the app and adds the camera with admin and an
 * empty password, the account every new device has, so the session is online before any call.
 */
package object.p2pipcam.nativecaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnovia.tisbell.AppHost;
import com.alnovia.tisbell.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class CommandTest extends AppHost {

	private static final String DID = "GBELL-000010-ABCDE";

	private NativeCaller.Device online() throws Exception {
		startApp();
		addCamera(DID, "Front", "admin", "");
		return NativeCaller.device(DID);
	}

	/**
	 * Only the newest CMD_SESSION_REPS broadcast counts; -1 means it lacked cmd_reps_status, and
	 * if none was sent the get throws IndexOutOfBoundsException instead of failing an assertion.
	 */
	private int lastReply() {
		Launch.idle();
		List<Intent> reps = sent(BroadcastAction.CMD_SESSION_REPS);
		return reps.get(reps.size() - 1).getIntExtra("cmd_reps_status", -1);
	}

	@Test
	public void settingCallsChangeTheDeviceAndEncodedValuesArriveWhole() throws Exception {
		NativeCaller.Device device = online();
		Command.set_alarm_config(DID, 1, 2, 3, 4, 5, 6, 7, 8, 1);
		assertEquals(0, lastReply());
		assertEquals("3", device.get("alarm_config", "alarm_level"));
		assertEquals("1", device.get("alarm_config", "fangchai"));
		Command.reset_alarm_config(DID);
		assertEquals("0", device.get("alarm_config", "alarm_on"));

		Command.set_lock_config(DID, 1, 9);
		// The device splits the query on & and the first =, so this value only arrives whole if
		// Command encodes it.
		Command.set_lock_config_ex(DID, 1, "1&2=3");
		Command.set_bell_config(DID, 0, 1, 2, 30, 40, 50);
		Command.set_pin_config(DID, -1, 1, 0, 1);
		assertEquals("9", device.get("lock_config", "lock_delay"));
		assertEquals("1&2=3", device.get("lock_config_ex", "password"));
		assertEquals("50", device.get("bell_config", "max_wait"));
		assertEquals("-1", device.get("pin_config", "pin"));

		Command.add_user_config(DID, "guest", "p&q=r");
		assertEquals("p&q=r", device.users.get("guest"));
		Command.set_user_config(DID, "guest", "x y", "guest", "p&q=r");
		assertEquals("x y", device.users.get("guest"));
		Command.del_user_config(DID, "guest", "", "admin", "");
		assertFalse(device.users.containsKey("guest"));
		Command.set_admin_config(DID, "admin", "s=1&t");
		assertEquals("s=1&t", device.users.get("admin"));
		// The test expects Command to log in with SystemValue.doorBellPass, which still holds the
		// old admin password, so the device refuses and the reply status is 3; once it holds the
		// new password the same call gives 0.
		Command.set_bell_config(DID, 1, 1, 1, 1, 1, 1);
		assertEquals(3, lastReply());
		SystemValue.doorBellPass = "s=1&t";
		Command.set_bell_config(DID, 1, 1, 1, 1, 1, 1);
		assertEquals(0, lastReply());

		// The SSID arrives URL-encoded and the device decodes + to a space; authType 4 with a
		// non-empty WPA key is accepted, so the result broadcast carries 1.
		Command.wifiSetting(DID, 1, "Home+Net", 1, 0, 4, 0, 0, 0, "", "", "", "", 0, 0, 0, 0, "secret");
		assertEquals("Home Net", device.get("wifi", "ssid"));
		Launch.idle();
		assertEquals(1, sent(BroadcastAction.WIFI_SETTING_RESULT).get(0).getIntExtra("wifi_setTing_result", 0));
		Command.dateTimeSetting(DID, 1700000000, -3600, 1, "pool.ntp.org");
		assertEquals("-3600", device.get("datetime", "tz"));
		Command.rebootDevice(DID);
		assertEquals(1, device.reboots);
	}

	@Test
	public void getCallsAnswerWithWhatTheDeviceHolds() throws Exception {
		NativeCaller.Device device = online();
		// Put in after admin, so the device lists guest second and the reply fills user2 and pwd2;
		// only two accounts exist, so user3 stays null.
		device.users.put("guest", "a&b");
		final String[] users = new String[4];
		// The listeners are set through static setters and cleared again before the asserts so
		// they cannot reach later tests; the asserts rely on the callbacks having run before each
		// Command call returns, as no idle step comes between.
		GogoCoreService.setDoorBellUserInterface(new GogoCoreService.DoorBellUserInterface() {
			@Override
			public void CallBackUserParms(String did, String user1, String pwd1, String user2, String pwd2, String user3,
					String pwd3, String user4, String pwd4, String user5, String pwd5, String user6, String pwd6,
					String user7, String pwd7, String user8, String pwd8, String camera_name, int db_time, int is_ir,
					int is_email, int is_mirror, int ap_ssid, int is_bell_ring_send_email, int is_motion_mail,
					int last_time, int bell_ring_number) {
				users[0] = user1;
				users[1] = user2;
				users[2] = pwd2;
				users[3] = user3;
			}
		});
		final String[] status = new String[2];
		GogoCoreService.setDoorBellGETSTATU(new GogoCoreService.DoorBellGETSTATU() {
			@Override
			public void CallBackStatu(String sysver, String devid) {
				status[0] = sysver;
				status[1] = devid;
			}
		});
		Command.get_user_config(DID, "admin", "");
		Command.getSystemParams(DID, 13);
		GogoCoreService.setDoorBellUserInterface(null);
		GogoCoreService.setDoorBellGETSTATU(null);
		assertArrayEquals(new String[] { "admin", "guest", "a&b", null }, users);
		assertArrayEquals(new String[] { device.sysver, DID }, status);
	}

	@Test
	public void soundPicturesAndRecordingGoThroughTheNativeLayer() throws Exception {
		NativeCaller.Device device = online();
		// Talk data counts only between start and stop talk, so the second 320 bytes are refused
		// and the total stays 320; code 99 matches no audio action and only must not throw.
		Command.audio(Command.AUDIO_PPPP_START_TALK, DID);
		Command.audio(DID, new byte[320], 320);
		Command.audio(Command.AUDIO_PPPP_STOP_TALK, DID);
		Command.audio(DID, new byte[320], 320);
		assertEquals(320, device.talkBytes);
		Command.audio(99, DID);

		byte[] frame = NativeCaller.frame(0);
		byte[] yuv = new byte[frame.length];
		int[] size = new int[2];
		assertEquals(frame.length, Command.decodeFrame(frame, 1, yuv, frame.length, size));
		assertArrayEquals(new int[] { NativeCaller.FRAME_WIDTH, NativeCaller.FRAME_HEIGHT }, size);
		// A 4 by 4 YUV420 image has 16 luma bytes plus 4 U and 4 V; luma 235 with chroma 128 is
		// white, since (298*219+128)>>8 = 255 in each channel, so RGB565 0xFFFF fills both bytes
		// of the first pixel.
		byte[] gray = new byte[4 * 4 * 3 / 2];
		java.util.Arrays.fill(gray, (byte) 128);
		java.util.Arrays.fill(gray, 0, 16, (byte) 235);
		byte[] rgb = new byte[4 * 4 * 2];
		Command.takePicture(gray, rgb, 4, 4);
		assertEquals((byte) 0xFF, rgb[0]);
		assertEquals((byte) 0xFF, rgb[1]);

		// The recording writes the data as it comes, with no header, so the file is exactly the
		// video bytes then the audio byte; type 0 is neither kind and adds nothing.
		File file = File.createTempFile("rec", ".avi");
		Command.openAviFileName(DID, file.getPath(), "h264", 48, 64, 15);
		Command.writeData(Command.WRITEDATA_VIDEO, DID, new byte[] { 1, 2, 3 }, 3, 1);
		Command.writeData(Command.WRITEDATA_AUDIO, DID, new byte[] { 4 }, 1, 0);
		Command.writeData(0, DID, new byte[] { 9 }, 1, 0);
		Command.closeAvi(DID);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(file.toPath()));

		Command.stopPPPP(DID);
		assertFalse(device.online);
		Command.rebootDevice(DID);
		assertEquals(0, device.reboots);
		Command.startPPPP(DID, "admin", "", SystemValue.SystemSerVer);
		assertTrue(device.online);
	}
}
