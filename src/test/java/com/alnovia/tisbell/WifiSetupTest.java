package com.alnovia.tisbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest extends AppHost {

	static final String DID = "GBELL000001ABCDE";
	static final String HOTSPOT = "GBELL-000001";
	private HttpServer internet;

	/** The internet that WifiConfig checks, on this machine through the tests' hosts file. */
	@Before
	public void startInternet() throws Exception {
		// Replies 200 with no body to any path, which the setup's check takes as a working
		// internet connection.
		internet = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		internet.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		internet.start();
	}

	@After
	public void stopInternet() {
		internet.stop(0);
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone joins a network, as the system reports it. */
	static void joined(String ssid, Context... screens) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is given in quotes, as Android reports it. The et_ssid checks show the app
		// removes them.
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Each screen reads Wi-Fi state through its own context, so every screen passed in gets
		// the connected Wi-Fi info.
		for (Context context : screens) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		}
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Launch.idle();
	}

	static void hotspotInScan(String ssid) {
		shadowOf(wifi()).setScanResults(ssid == null ? Collections.emptyList()
				: Arrays.asList(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2437)));
	}

	static String lastJoined() {
		// The SSID of the network the app enabled last, quoted as stored, or an empty string when
		// it enabled none.
		android.util.Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		return last == null ? "" : shadowOf(wifi()).getWifiConfiguration(last.first).SSID;
	}

	static void toast(int resId, long millis) throws Exception {
		String text = app().getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), millis);
	}

	/** From the list to the third add step, as the admin. */
	static Activity addStep3(IpcamClientActivity list, String pwd) {
		// Goes through steps one and two with the admin user and the given password. The screen
		// returned is the one offering the automatic and manual setup.
		Activity add1 = CameraListTest.click(list, R.id.addvidicon_listitem);
		CameraListTest.type(add1, R.id.editDid, DID);
		Activity add2 = CameraListTest.click(add1, R.id.btn_next);
		CameraListTest.type(add2, R.id.editUser, "admin");
		CameraListTest.type(add2, R.id.editPwd, pwd);
		return CameraListTest.click(add2, R.id.btn_next);
	}

	private WifiConfigActivity autoSetup(String pwd) throws Exception {
		IpcamClientActivity list = startApp();
		// The phone is on Home Net before setup, so the automatic screen fills in Home Net without
		// quotes.
		joined("\"Home Net\"", list);
		WifiConfigActivity config = (WifiConfigActivity) CameraListTest.click(addStep3(list, pwd), R.id.btn_auto);
		assertEquals("Home Net", ((EditText) config.findViewById(R.id.et_ssid)).getText().toString());
		CameraListTest.type(config, R.id.et_pwd, "home&pass");
		// Once the setup drops it, the phone first rejoins another saved network.
		joined("\"Office\"", config);
		config.findViewById(R.id.btn_next).performClick();
		// The pause lets the setup thread run while the phone is on Office, before Home Net
		// returns.
		Thread.sleep(1500);
		joined("\"Home Net\"", config);
		return config;
	}

	private static String progressText(WifiConfigActivity config) throws Exception {
		return String.valueOf(shadowOf((ProgressDialog) field(config, "wifi_dialog_msg")).getMessage());
	}

	@Test
	public void automaticSetupAddsTheCameraSendsTheHomeNetworkRebootsItAndReturnsHome() throws Exception {
		NativeCaller.Device device = NativeCaller.device(DID);
		WifiConfigActivity config = autoSetup("");
		// wifi_config_hint_msg_1 shows while the setup waits for the hotspot. Once the scan finds
		// it, the app joins it. After the phone reports being on it, the camera is added with the
		// app name plus 1, sent the home SSID and password, and rebooted. The phone then returns
		// to Home Net.
		waitFor(() -> progressText(config).equals(app().getString(R.string.wifi_config_hint_msg_1)), 5000);
		hotspotInScan(HOTSPOT);
		waitFor(() -> lastJoined().equals("\"" + HOTSPOT + "\""), 5000);
		joined("\"" + HOTSPOT + "\"", config);
		assertEquals(app().getString(R.string.app_name) + 1, SystemValue.getCameraParamsBean(DID).getName());
		assertEquals("Home Net", device.get("wifi", "ssid"));
		assertEquals("home&pass", device.get("wifi", "wpa_psk"));
		toast(R.string.wifi_config_hint_msg_4, 8000);
		assertTrue(device.reboots >= 1);
		assertTrue(config.isFinishing());
		waitFor(() -> lastJoined().equals("\"Home Net\""), 8000);
	}

	@Test
	public void aWrongHomePasswordAndAMissingHotspotEndTheWait() throws Exception {
		// With the HTTP server stopped, the check of the home network fails with verify_fail.
		internet.stop(0);
		WifiConfigActivity config = autoSetup("");
		toast(R.string.verify_fail, 5000);

		internet = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		internet.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		internet.start();
		// On retry with the server back, no hotspot appears. Advancing the main looper 61 s ends
		// the wait with wifi_config_hint_msg_7.
		config.findViewById(R.id.btn_next).performClick();
		waitFor(() -> progressText(config).equals(app().getString(R.string.wifi_config_hint_msg_1)), 5000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		toast(R.string.wifi_config_hint_msg_7, 2000);
	}

	@Test
	public void theAdminPasswordPromptReAddsTheCameraAndAnUnreachableOneIsReported() throws Exception {
		NativeCaller.Device device = NativeCaller.device(DID);
		// The device's admin password differs from the empty one entered, so after joining the
		// hotspot the app asks for it. Entering secret saves it on the camera entry, and then the
		// home network is sent.
		device.users.put("admin", "secret");
		WifiConfigActivity config = autoSetup("");
		// TOP-000001 is also accepted as this camera's hotspot.
		hotspotInScan("TOP-000001");
		waitFor(() -> lastJoined().equals("\"TOP-000001\""), 5000);
		joined("\"TOP-000001\"", config);
		PopupWindow prompt = (PopupWindow) field(config, "popupWindow_group");
		assertTrue(prompt.isShowing());
		assertEquals(app().getString(R.string.wifi_config_hint_input_admin_pwd),
				((TextView) prompt.getContentView().findViewById(R.id.title)).getText().toString());
		((EditText) prompt.getContentView().findViewById(R.id.popup_create_group_edittext_pass)).setText("secret");
		prompt.getContentView().findViewById(R.id.popup_create_group_create).performClick();
		Launch.idle();
		assertEquals("secret", SystemValue.getCameraParamsBean(DID).getPwd());
		assertEquals("Home Net", device.get("wifi", "ssid"));

		// An unreachable device asked to refresh makes the app show wifi_config_hint_msg_9.
		device.reachable = false;
		app().sendBroadcast(new Intent(object.p2pipcam.receiver.BroadcastAction.REFRESH_ONE_DEVICE).putExtra("cameraid", DID));
		Launch.idle();
		assertEquals(app().getString(R.string.wifi_config_hint_msg_9), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theManualGuideJoinsTheHotspotAndSendsTheHomeNetwork() throws Exception {
		NativeCaller.Device device = NativeCaller.device(DID);
		IpcamClientActivity list = startApp();
		// In the manual guide, step three joins the hotspot found in the scan, and once the phone
		// is on it, step four opens by itself.
		Activity add3 = addStep3(list, "");
		Activity yd1 = CameraListTest.click(add3, R.id.btn_manual);
		assertTrue(yd1 instanceof YDsetting1Activity);
		Activity yd2 = CameraListTest.click(yd1, R.id.btn_next);
		hotspotInScan(HOTSPOT);
		Activity yd3 = CameraListTest.click(yd2, R.id.btn_next);
		waitFor(() -> lastJoined().equals("\"" + HOTSPOT + "\""), 5000);
		joined("\"" + HOTSPOT + "\"", yd3);
		waitFor(() -> shadowOf(yd3).peekNextStartedActivity() != null, 8000);
		Activity yd4 = Launch.follow(yd3);
		assertTrue(yd4 instanceof YDsetting4Activity);
		// An empty SSID is refused with ssid_empty. A filled one is written with its password, and
		// every guide and add screen finishes.
		CameraListTest.type(yd4, R.id.et_ssid, "");
		CameraListTest.click(yd4, R.id.btn_next);
		assertEquals(app().getString(R.string.ssid_empty), ShadowToast.getTextOfLatestToast());
		CameraListTest.type(yd4, R.id.et_ssid, "Home Net");
		CameraListTest.type(yd4, R.id.et_pwd, "pw=1");
		CameraListTest.click(yd4, R.id.btn_next);
		assertEquals("Home Net", device.get("wifi", "ssid"));
		assertEquals("pw=1", device.get("wifi", "wpa_psk"));
		assertTrue(yd4.isFinishing() && yd3.isFinishing() && yd2.isFinishing() && yd1.isFinishing() && add3.isFinishing());

		// With status 10, the Wi-Fi button opens the manual guide instead of SettingWifiActivity,
		// which the last test shows opening for an online camera.
		SystemValue.getCameraParamsBean(DID).setStatus(10);
		CameraListTest.item(list, 0).findViewById(R.id.item_edit).performClick();
		((PopupWindow) field(list, "popupWindow_more_funtion_edit")).getContentView().findViewById(R.id.btn_wifi).performClick();
		Activity guide = Launch.follow(list);
		assertTrue(guide instanceof YDsetting1Activity);
		// With no hotspot in the scan, step three fails with yd3_faild_show.
		hotspotInScan(null);
		CameraListTest.click(CameraListTest.click(guide, R.id.btn_next), R.id.btn_next);
		toast(R.string.yd3_faild_show, 8000);

		hotspotInScan(HOTSPOT);
		YDsetting3Activity left = (YDsetting3Activity) CameraListTest.click(CameraListTest.click(guide, R.id.btn_next), R.id.btn_next);
		// Wi-Fi is marked disconnected so step three keeps a CheckThread running. Leaving with
		// back and destroying the screen must end every such thread within 5 s.
		shadowOf((ConnectivityManager) left.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof YDsetting3Activity.CheckThread), 8000);
		left.findViewById(R.id.back).performClick();
		left.onDestroy(); // as the system does with a finished screen
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof YDsetting3Activity.CheckThread) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
	}

	@Test
	public void cameraWifiSettingsReachAnOnlineCamera() throws Exception {
		NativeCaller.Device device = NativeCaller.device(DID);
		IpcamClientActivity list = startApp();
		// The phone's SSID fills the form, and a password containing & must reach the device
		// unchanged.
		joined("\"HomeNet\"", list);
		addCamera(DID, "Front", "admin", "");
		CameraListTest.item(list, 0).findViewById(R.id.item_edit).performClick();
		((PopupWindow) field(list, "popupWindow_more_funtion_edit")).getContentView().findViewById(R.id.btn_wifi).performClick();
		Activity wifi = Launch.follow(list);
		assertTrue(wifi instanceof SettingWifiActivity);
		assertEquals("HomeNet", ((EditText) wifi.findViewById(R.id.et_ssid)).getText().toString());
		CameraListTest.type(wifi, R.id.et_pwd, "a&b");
		CameraListTest.click(wifi, R.id.btn_next);
		assertEquals("a&b", device.get("wifi", "wpa_psk"));
		assertEquals(app().getString(R.string.wifi_setting_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(wifi.isFinishing());

		// The same Wi-Fi screen also opens from the settings' Wi-Fi row and can change the SSID.
		CameraListTest.item(list, 0).findViewById(R.id.item_setting).performClick();
		SettingActivity setting = (SettingActivity) Launch.follow(list);
		Activity fromSettings = SettingActivityTest.entry(setting, R.id.setting_wifi);
		CameraListTest.type(fromSettings, R.id.et_ssid, "Office");
		CameraListTest.type(fromSettings, R.id.et_pwd, "x");
		CameraListTest.click(fromSettings, R.id.btn_next);
		assertEquals("Office", device.get("wifi", "ssid"));
	}
}
