/*
 * Holds an in-memory doorbell for each DID and answers from that state instead of a network.
 * StartPPPP marks a doorbell online only when it is reachable and the user and password match; the
 * session commands then return -1 unless it is online. TransferMessage splits a CGI request into
 * its name and query, and reads or overwrites the named setting group. Starting a stream or audio
 * starts a new thread that pushes up to five generated YUV frames or 440 Hz PCM blocks, 40 ms
 * apart, and stops early when the stream's flag clears. Recording writes the incoming bytes
 * unchanged to the opened file.
 */
package object.p2pipcam.nativecaller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the vendor's native P2P library (a JNI library that this machine lacks) and for
 * the doorbells it reaches. It keeps one simulated doorbell per DID, made at first contact with
 * the factory account admin and an empty password, holding what the set calls leave. It answers
 * as the native library does, by calling the callback context's methods by name.
 */
public class NativeCaller {

	/** The frames of the simulated camera: raw YUV420 of this size. */
	public static final int FRAME_WIDTH = 64;
	public static final int FRAME_HEIGHT = 48;
	private static final int FRAME_COUNT = 5;
	private static final int PCM_SIZE = 640;

	private static Object callbackContext;
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static String activeCode;

	/** One simulated doorbell. */
	public static class Device {
		public final String did;
		public final LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
		/** The settings, by the name of their CGI group, e.g. "alarm_config". */
		public final Map<String, LinkedHashMap<String, String>> groups = new HashMap<String, LinkedHashMap<String, String>>();
		public boolean online;
		/** Whether it is powered and reachable; an unreachable one reports status 6. */
		public boolean reachable = true;
		/** Whether a LAN search finds it. */
		public boolean onLan = true;
		public boolean streaming;
		public boolean listening;
		public boolean talking;
		public int talkBytes;
		public int unlocks;
		public int reboots;
		public int hangUps;
		public String sysver = "1.0.0.1";
		public byte[] firmware;
		private HttpServer httpServer;
		private OutputStream record;
		private byte[] lastFrame;

		Device(String did) {
			this.did = did;
			users.put("admin", "");
			resetAlarm();
			group("lock_config", "lock_type", "0", "lock_delay", "5");
			group("lock_config_ex", "enable", "0", "password", "");
			group("bell_config", "bell_on", "1", "bell_audio", "1", "bell_mode", "0", "max_watch", "120", "max_talk", "60", "max_wait", "30");
			group("pin_config", "pin", "0", "pin_bind", "0", "pout", "0", "pout_bind", "0");
			group("datetime", "now", "0", "tz", "0", "ntp_enable", "0", "ntp_svr", "");
			group("wifi", "ssid", "", "wpa_psk", "");
		}

		void resetAlarm() {
			group("alarm_config", "alarm_on", "0", "alarm_type", "0", "alarm_level", "3", "alarm_delay", "10",
					"alarm_start_hour", "0", "alarm_start_minute", "0", "alarm_stop_hour", "23", "alarm_stop_minute", "59", "fangchai", "0");
		}

		void group(String name, String... keyValues) {
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			for (int i = 0; i < keyValues.length; i += 2)
				values.put(keyValues[i], keyValues[i + 1]);
			groups.put(name, values);
		}

		public String get(String group, String key) {
			return groups.get(group).get(key);
		}

		boolean login(String user, String pwd) {
			return user != null && pwd != null && pwd.equals(users.get(user));
		}

		/** The loopback address of the device's own upgrade_firmware.cgi. */
		synchronized int httpPort() {
			if (httpServer == null) {
				try {
					httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				httpServer.createContext("/upgrade_firmware.cgi", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
						byte[] body = readAll(exchange.getRequestBody());
						int code = 401;
						if (login(query.get("user"), query.get("pwd")) && body.length > 0) {
							firmware = body;
							code = 200;
						}
						byte[] answer = (code == 200 ? "ok" : "unauthorized").getBytes("UTF-8");
						exchange.sendResponseHeaders(code, answer.length);
						exchange.getResponseBody().write(answer);
						exchange.close();
					}
				});
				httpServer.start();
			}
			return httpServer.getAddress().getPort();
		}
	}

	/** The simulated doorbell of a DID, made at first contact. */
	public static synchronized Device device(String did) {
		Device device = devices.get(did);
		if (device == null) {
			device = new Device(did);
			devices.put(did, device);
		}
		return device;
	}

	/** Forgets every simulated doorbell, as a new set of devices. */
	public static synchronized void reset() {
		for (Device device : devices.values()) {
			if (device.httpServer != null)
				device.httpServer.stop(0);
		}
		devices.clear();
		activeCode = null;
	}

	/** The account service accepts only this code; a test sets it. */
	public static void setActiveCode(String code) {
		activeCode = code;
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		return out.toByteArray();
	}

	/** Calls the callback context's method of that name, as the native library does through JNI. */
	private static void callback(String name, Object... args) {
		Object context = callbackContext;
		if (context == null)
			return;
		for (Method method : context.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					method.invoke(context, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}
	}

	private static Device session(String did) {
		Device device = did == null ? null : devices.get(did);
		return device != null && device.online ? device : null;
	}

	/* ---------- library ---------- */

	public static void PPPPInitial(String server) {
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static void Init() {
	}

	public static void Free() {
	}

	public static void PPPPSetCallbackContext(Object context) {
		callbackContext = context;
	}

	/* ---------- sessions ---------- */

	public static int StartPPPP(String did, String user, String pwd, String server) {
		Device device = device(did);
		callback("CallBackPPPPMsgNotify", did, 0, 0);
		device.online = device.reachable && device.login(user, pwd);
		callback("CallBackPPPPMsgNotify", did, 0, device.online ? 2 : (device.reachable ? 10 : 6));
		if (device.online)
			callback("CallBackPPPPMsgNotify", did, 1, 1);
		return 0;
	}

	public static int StopPPPP(String did) {
		Device device = devices.get(did);
		if (device != null) {
			device.online = false;
			device.streaming = false;
			device.listening = false;
			device.talking = false;
		}
		return 0;
	}

	public static void StartSearch() {
		ArrayList<Device> known;
		synchronized (NativeCaller.class) {
			known = new ArrayList<Device>(devices.values());
		}
		for (Device device : known) {
			if (!device.onLan)
				continue;
			String mac = String.format("00:11:22:%02X:%02X:%02X", device.did.length(), device.did.hashCode() & 0xFF, (device.did.hashCode() >> 8) & 0xFF);
			callback("CallBackSearchResult", 0, mac, device.did, device.did, "127.0.0.1", device.httpPort());
		}
	}

	public static void StopSearch() {
	}

	/* ---------- commands ---------- */

	public static int TransferMessage(String did, String msg, int len) {
		Device device = session(did);
		if (device == null)
			return -1;
		int mark = msg.indexOf('?');
		String cgi = mark < 0 ? msg : msg.substring(0, mark);
		Map<String, String> query = parseQuery(mark < 0 ? null : msg.substring(mark + 1));
		String user = query.containsKey("loginuse") ? query.get("loginuse") : query.get("user");
		String pwd = query.containsKey("loginpas") ? query.get("loginpas") : query.get("pwd");
		if (!device.login(user, pwd)) {
			callback("CallBackCGIResult", did, cgi, "var result=-1;");
			return 0;
		}
		String name = cgi.replace(".cgi", "");
		StringBuilder answer = new StringBuilder();
		if (name.equals("get_user_config")) {
			int i = 1;
			for (Map.Entry<String, String> entry : device.users.entrySet()) {
				answer.append(line("user" + i, entry.getKey())).append(line("pwd" + i, entry.getValue()));
				i++;
			}
		} else if (name.equals("set_user_config")) {
			answer.append(line("result", setUser(device, query) ? "0" : "-1"));
		} else if (name.equals("reset_alarm_config")) {
			device.resetAlarm();
			answer.append(line("result", "0"));
		} else if (name.equals("doorbell_control")) {
			device.unlocks++;
			answer.append(line("result", "0"));
		} else if (name.equals("check_session_state")) {
			answer.append(line("result", "0"));
		} else if (name.startsWith("get_") && device.groups.containsKey(name.substring(4))) {
			for (Map.Entry<String, String> entry : device.groups.get(name.substring(4)).entrySet())
				answer.append(line(entry.getKey(), entry.getValue()));
		} else if (name.startsWith("set_") && device.groups.containsKey(name.substring(4))) {
			LinkedHashMap<String, String> values = device.groups.get(name.substring(4));
			for (Map.Entry<String, String> entry : query.entrySet()) {
				if (values.containsKey(entry.getKey()))
					values.put(entry.getKey(), entry.getValue());
			}
			answer.append(line("result", "0"));
		} else {
			answer.append(line("result", "-1"));
		}
		callback("CallBackCGIResult", did, cgi, answer.toString());
		return 0;
	}

	private static String line(String key, String value) {
		return "var " + key + "=\"" + value + "\";\n";
	}

	/** mod 0 adds an account, 1 deletes it, 4 changes its password. */
	private static boolean setUser(Device device, Map<String, String> query) {
		String mod = query.get("mod");
		String newUser = query.get("newuser");
		String newPwd = query.get("newpwd");
		if (newUser == null || newUser.length() == 0)
			return false;
		if ("0".equals(mod)) {
			if (device.users.containsKey(newUser) || device.users.size() >= 8)
				return false;
			device.users.put(newUser, newPwd == null ? "" : newPwd);
		} else if ("1".equals(mod)) {
			if (newUser.equals(device.users.keySet().iterator().next()))
				return false;
			return device.users.remove(newUser) != null;
		} else if ("4".equals(mod)) {
			if (!device.users.containsKey(newUser))
				return false;
			device.users.put(newUser, newPwd == null ? "" : newPwd);
		} else {
			return false;
		}
		return true;
	}

	public static int PPPPGetSystemParams(String did, int paramType) {
		Device device = session(did);
		if (device == null)
			return -1;
		if (paramType == 13) {
			callback("CallBackCGIResult", did, "get_status.cgi", line("sys_ver", device.sysver) + line("deviceid", device.did));
		} else {
			StringBuilder answer = new StringBuilder();
			for (Map.Entry<String, String> entry : device.groups.get("datetime").entrySet())
				answer.append(line(entry.getKey(), entry.getValue()));
			callback("CallBackCGIResult", did, "get_datetime.cgi", answer.toString());
		}
		return 0;
	}

	public static int PPPPRebootDevice(String did) {
		Device device = session(did);
		if (device == null)
			return -1;
		device.reboots++;
		return 0;
	}

	public static int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode, int authType,
			int encrypType, int keyFormat, int defKey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
		Device device = session(did);
		if (device == null)
			return -1;
		boolean ok = ssid != null && ssid.length() > 0 && (authType == 0 || (wpa_psk != null && wpa_psk.length() > 0));
		if (ok) {
			String plain = ssid;
			try {
				plain = URLDecoder.decode(ssid, "UTF-8");
			} catch (Exception e) {
			}
			device.group("wifi", "ssid", plain, "wpa_psk", wpa_psk, "authtype", String.valueOf(authType));
		}
		callback("CallBackWifiSettingResult", did, ok ? 1 : 0);
		return 0;
	}

	public static int PPPPDatetimeSetting(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		Device device = session(did);
		if (device == null)
			return -1;
		device.group("datetime", "now", String.valueOf(now), "tz", String.valueOf(tz), "ntp_enable", String.valueOf(ntp_enable), "ntp_svr", ntp_svr);
		return 0;
	}

	/* ---------- account service ---------- */

	/** Stands for the account service: 0 for the code that a test set, else error 1. */
	public static int BZUserActive(String did, String code) {
		return activeCode != null && activeCode.equals(code) ? 0 : 1;
	}

	/* ---------- video and sound ---------- */

	/** A frame of the simulated camera: a gradient that moves with n. */
	public static byte[] frame(int n) {
		int ySize = FRAME_WIDTH * FRAME_HEIGHT;
		byte[] yuv = new byte[ySize * 3 / 2];
		for (int y = 0; y < FRAME_HEIGHT; y++)
			for (int x = 0; x < FRAME_WIDTH; x++)
				yuv[y * FRAME_WIDTH + x] = (byte) (16 + ((x * 3 + y + n * 8) & 0xBF));
		for (int i = ySize; i < yuv.length; i++)
			yuv[i] = (byte) 128;
		return yuv;
	}

	public static int StartPPPPLivestream(String did, int streamid, String filePath) {
		final Device device = session(did);
		if (device == null)
			return -1;
		switch (streamid) {
		case Command.LIVESTREAM_CALL_START:
		case Command.LIVESTREAM_ALARM_VIDEO_START:
			device.streaming = true;
			sendFrames(device);
			break;
		case Command.LIVESTREAM_AUDIO_START:
			startAudio(device);
			break;
		case Command.LIVESTREAM_AUDIO_STOP:
			device.listening = false;
			break;
		case Command.LIVESTREAM_UNLOCK_1:
		case Command.LIVESTREAM_UNLOCK_2:
			device.unlocks++;
			break;
		case Command.LIVESTREAM_CALL_STOP:
		case Command.LIVESTREAM_CLOSE:
		case Command.LIVESTREAM_ALARM_VIDEO_STOP:
			device.streaming = false;
			device.listening = false;
			device.hangUps++;
			break;
		default:
			break;
		}
		return 0;
	}

	private static void sendFrames(final Device device) {
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < FRAME_COUNT && device.streaming; i++) {
					byte[] data = frame(i);
					device.lastFrame = data;
					callback("CallBackVideoData", device.did, data, i == 0 ? 1 : 0, data.length, FRAME_WIDTH, FRAME_HEIGHT);
					pause();
				}
			}
		}.start();
	}

	private static void startAudio(final Device device) {
		device.listening = true;
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < FRAME_COUNT && device.listening; i++) {
					byte[] pcm = new byte[PCM_SIZE];
					for (int j = 0; j < PCM_SIZE; j += 2) {
						short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i * PCM_SIZE / 2 + j / 2) / 8000.0));
						pcm[j] = (byte) sample;
						pcm[j + 1] = (byte) (sample >> 8);
					}
					callback("CallBackAudioData", device.did, pcm, PCM_SIZE);
					pause();
				}
			}
		}.start();
	}

	private static void pause() {
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static int PPPPStartAudio(String did) {
		Device device = session(did);
		if (device == null)
			return -1;
		startAudio(device);
		return 0;
	}

	public static int PPPPStopAudio(String did) {
		Device device = session(did);
		if (device != null)
			device.listening = false;
		return 0;
	}

	public static int PPPPStartTalk(String did) {
		Device device = session(did);
		if (device == null)
			return -1;
		device.talking = true;
		return 0;
	}

	public static int PPPPStopTalk(String did) {
		Device device = session(did);
		if (device != null)
			device.talking = false;
		return 0;
	}

	public static int PPPPTalkAudioData(String did, byte[] data, int length) {
		Device device = session(did);
		if (device == null || !device.talking)
			return -1;
		device.talkBytes += length;
		return 0;
	}

	/** Stands for the H.264 decoder: the simulated camera's frames are raw YUV420 already. */
	public static int DecodeH264Frame(byte[] h264frame, int bIFrame, byte[] yuvbuf, int length, int[] size) {
		if (length != FRAME_WIDTH * FRAME_HEIGHT * 3 / 2 || yuvbuf.length < length)
			return 0;
		System.arraycopy(h264frame, 0, yuvbuf, 0, length);
		size[0] = FRAME_WIDTH;
		size[1] = FRAME_HEIGHT;
		return length;
	}

	/** YUV420 planar to RGB565, two bytes a pixel, low byte first. */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int ySize = width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int Y = (yuv[y * width + x] & 0xFF) - 16;
				int uv = (y / 2) * (width / 2) + x / 2;
				int U = (yuv[ySize + uv] & 0xFF) - 128;
				int V = (yuv[ySize + ySize / 4 + uv] & 0xFF) - 128;
				int r = clamp((298 * Y + 409 * V + 128) >> 8);
				int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
				int b = clamp((298 * Y + 516 * U + 128) >> 8);
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = (y * width + x) * 2;
				rgb[i] = (byte) pixel;
				rgb[i + 1] = (byte) (pixel >> 8);
			}
		}
		return 0;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	/** Writes the device's last frame, as YUV420, to filePath. */
	public static int SnapShot(String did, String filePath) {
		Device device = session(did);
		if (device == null || device.lastFrame == null)
			return -1;
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			out.write(device.lastFrame);
			out.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/* ---------- recording: the stream's data written as it comes ---------- */

	public static int OpenAviFileName(String did, String filename, String forcc, int height, int width, int framerate) {
		Device device = device(did);
		try {
			device.record = new FileOutputStream(filename);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public static int WriteData(String did, byte[] data, int length, int keyframe) {
		return write(did, data, length);
	}

	public static int WriteAudioData(String did, byte[] data, int length) {
		return write(did, data, length);
	}

	private static int write(String did, byte[] data, int length) {
		Device device = devices.get(did);
		if (device == null || device.record == null)
			return -1;
		try {
			device.record.write(data, 0, length);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public static int CloseAvi(String did) {
		Device device = devices.get(did);
		if (device == null || device.record == null)
			return -1;
		try {
			device.record.close();
		} catch (IOException e) {
			return -1;
		}
		device.record = null;
		return 0;
	}
}
