/*
 * Builds device commands for a peer-to-peer doorbell camera and hands them to the static
 * NativeCaller layer, which does the actual work. init must run before the session and media
 * calls, and unInit releases the native side afterwards. Most doorbell settings methods build a
 * CGI query string that carries URL-encoded credentials, then send it to the device named by the
 * did string through TransferMessage. Other methods pass arguments straight through to a native
 * function, or use an int command code to pick one of two to four native calls. No state is kept
 * here; the credentials are read from SystemValue on every call.
 */
package object.p2pipcam.nativecaller;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import object.p2pipcam.system.GogoAppInfo;
import object.p2pipcam.system.SystemValue;

public class Command {
	/**
	 * The command codes below are matched by the switch statements in writeData, searchDev and
	 * audio; any other value passed to those methods does nothing.
	 */
	public final static int WRITEDATA_VIDEO = 9;
	public final static int WRITEDATA_AUDIO = 10;
	public final static int SEARCH_DVE_START = 7;
	public final static int SEARCH_DVE_STOP = 8;
	public final static int AUDIO_PPPP_START = 3;
	public final static int AUDIO_PPPP_STOP = 4;
	public final static int AUDIO_PPPP_START_TALK = 5;
	public final static int AUDIO_PPPP_STOP_TALK = 6;
	
	
	public final static int LIVESTREAM_AUDIO_START = 41;	
	public final static int LIVESTREAM_AUDIO_STOP = 42;
	public final static int LIVESTREAM_ALARM_VIDEO_START = 20;
	public final static int LIVESTREAM_ALARM_VIDEO_STOP = 21;
	public final static int LIVESTREAM_CALL_START = 22;
	public final static int LIVESTREAM_CALL_STOP = 24;
	public final static int LIVESTREAM_UNLOCK_1 = 23;
	public final static int LIVESTREAM_UNLOCK_2 = 61;
	public final static int LIVESTREAM_CLOSE = 25;
	public final static int LIVESTREAM_ALARM_DELAY = 26;
	public final static int LIVESTREAM_CALL_DELAY = 27;
	
	public Command() {
		
	}

	/**
	 * URL-encodes a query value as UTF-8 so that characters such as space or ampersand can't split
	 * the query; for example "a b&c" becomes "a+b%26c". A null value becomes the four-letter text
	 * null rather than an empty field, and if the encoding exception is raised the raw value is
	 * returned unencoded.
	 */
	private static String encodeParam(String value) {
		if (value == null)
			return String.valueOf(value);
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Returns the network-detect result from the native layer. The steps run in a fixed order:
	 * initialise with SystemValue.SystemSerVer, detect the network, run Init, then register the
	 * context for callbacks.
	 */
	public static int init(Context context) {
		NativeCaller.PPPPInitial(SystemValue.SystemSerVer);
		int iRet = NativeCaller.PPPPNetworkDetect();
        NativeCaller.Init();
        NativeCaller.PPPPSetCallbackContext(context);
        return iRet;
	}
	
	/**
	 * Clears the callback context before Free, the reverse of the order in which init set them up.
	 */
	public static void unInit() {
        NativeCaller.PPPPSetCallbackContext(null);
        NativeCaller.Free();
	}
	
	/**
	 * Maps AUDIO_PPPP_START (3) through AUDIO_PPPP_STOP_TALK (6) to the matching native listen or
	 * talk call for one device; codes outside 3 to 6 are ignored.
	 */
	public static void audio(int command, String did) {
		switch (command) {
		case AUDIO_PPPP_START:
			NativeCaller.PPPPStartAudio(did);
			break;
		case AUDIO_PPPP_STOP:
			NativeCaller.PPPPStopAudio(did);
			break;
		case AUDIO_PPPP_START_TALK:
			NativeCaller.PPPPStartTalk(did);
			break;
		case AUDIO_PPPP_STOP_TALK:
			NativeCaller.PPPPStopTalk(did);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Sends length bytes of talk audio from data to the device; this overload takes a buffer
	 * instead of a command code.
	 */
	public static void audio(String DID, byte[] data, int length) {
		NativeCaller.PPPPTalkAudioData(DID, data, length);
	}
	
	/**
	 * Starts or stops the device search for codes 7 and 8; any other code does nothing.
	 */
	public static void searchDev(int command) {
		switch (command) {
		case SEARCH_DVE_START:
	        NativeCaller.StartSearch();
			break;
		case SEARCH_DVE_STOP:
			NativeCaller.StopSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * The filename field is filled from GogoAppInfo.getPushTime() and, unlike the credential
	 * values, is not passed through encodeParam.
	 */
	public static void check_session_state(final String did) {

		// The stored admin name and password appear twice: as loginuse/loginpas and as user/pwd.
		String cmd = "check_session_state.cgi?&filename="+ GogoAppInfo.getPushTime() + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		// When did is null the message is skipped silently and no error reaches the caller; the
		// same guard follows every TransferMessage below.
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void doorbell_control(final String did) {

		// The index and value fields are fixed at 1, so each call sends the same request and only
		// the stored credentials can change it.
		String cmd = "doorbell_control.cgi?index=1&value=1&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	
	public static void reset_alarm_config(final String did) {

		String cmd = "reset_alarm_config.cgi?&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	//APP USER CONFIG
	public static void get_user_config(final String did,final String user,final String pwd) {

		// Authenticates with the user and pwd passed in by the caller, not with the stored admin
		// pair that the other getters use.
		String cmd = "get_user_config.cgi?&loginuse=" + encodeParam(user) + "&loginpas=" + encodeParam(pwd) + "&user=" + encodeParam(user) + "&pwd=" + encodeParam(pwd);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}


	/**
	 * Sends the same set_user_config.cgi as set_user_config and add_user_config; only the mod
	 * field differs (1 here, 4 and 0 there).
	 */
	public static void del_user_config(final String did,final String newUser,final String newPwd,final String user,final String pwd) {

		String cmd = "set_user_config.cgi?&mod=1&newuser=" + encodeParam(newUser) + "&newpwd=" + encodeParam(newPwd) + "&loginuse=" + encodeParam(user) + "&loginpas=" + encodeParam(pwd) + "&user=" + encodeParam(user) + "&pwd=" + encodeParam(pwd);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	public static void set_user_config(final String did,final String newUser,final String newPwd,final String user,final String pwd) {

		String cmd = "set_user_config.cgi?&mod=4&newuser=" + encodeParam(newUser) + "&newpwd=" + encodeParam(newPwd) + "&loginuse=" + encodeParam(user) + "&loginpas=" + encodeParam(pwd) + "&user=" + encodeParam(user) + "&pwd=" + encodeParam(pwd);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	/**
	 * Uses mod=0 and authenticates as the stored admin, so the caller supplies only the new
	 * account's name and password.
	 */
	public static void add_user_config(final String did,final String newUser,final String newPwd) {

		String cmd = "set_user_config.cgi?&mod=0&newuser=" + encodeParam(newUser) + "&newpwd=" + encodeParam(newPwd) + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);
	}

	/**
	 * Sends the same mod=4 request as set_user_config, but authenticates with the stored admin
	 * pair instead of caller credentials.
	 */
	public static void set_admin_config(final String did,final String newUser,final String newPwd) {

		String cmd = "set_user_config.cgi?&mod=4&newuser=" + encodeParam(newUser) + "&newpwd=" + encodeParam(newPwd) + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);
	}

	public static void get_pin_config(final String did) {

		String cmd = "get_pin_config.cgi?&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	/**
	 * The int arguments are written as plain decimal text, for example pin=1 and pout=0 give
	 * "&pin=1&pin_bind=...&pout=0".
	 */
	public static void set_pin_config(final String did,final int pin,final int pin_bind,final int pout,final int pout_bind) {

		String cmd = "set_pin_config.cgi?&pin=" + pin + "&pin_bind=" + pin_bind + "&pout=" + pout + "&pout_bind=" + pout_bind + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void get_bell_config(final String did) {

		String cmd = "get_bell_config.cgi?&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	public static void set_bell_config(final String did,final int bell_on,final int bell_audio,final int bell_mode,final int max_watch,final int max_talk,final int max_wait) {

		// Field order matches the parameter order; for example bell_on=1, bell_audio=0,
		// bell_mode=2 begins the query as "bell_on=1&bell_audio=0&bell_mode=2" before the three
		// max values.
		String cmd = "set_bell_config.cgi?&bell_on=" + bell_on + "&bell_audio=" + bell_audio + "&bell_mode=" + bell_mode + "&max_watch=" + max_watch + "&max_talk=" + max_talk + "&max_wait=" + max_wait + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void get_lock_config(final String did) {

		String cmd = "get_lock_config.cgi?&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void set_lock_config_ex(final String did,final int bPwd,final String password) {

		// Only the user and pwd fields carry credentials here, with no loginuse or loginpas, and
		// the lock password is encoded like the credentials.
		String cmd = "set_lock_config_ex.cgi?enable=" + bPwd + "&password=" + encodeParam(password)  + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		// The log line shows only the enable flag, not the rest of the query.
		Log.d("jk", "set_lock_config_ex.cgi?enable=" + bPwd);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}
	public static void get_lock_config_ex(final String did) {

		// The query has no leading ampersand and holds only the user and pwd fields.
		String cmd = "get_lock_config_ex.cgi?" + "user=" + encodeParam(SystemValue.doorBellAdmin)  + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		Log.d("jk", "get_lock_config_ex.cgi");
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void set_lock_config(final String did,final int lock_type,final int reInt) {
		// The reInt argument is sent under the key lock_delay.
		String cmd = "set_lock_config.cgi?&lock_type=" + lock_type + "&lock_delay=" + reInt + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);
	}

	public static void get_alarm_config(final String did) {

		String cmd = "get_alarm_config.cgi?&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void set_alarm_config(final String did,final int alarm_on,final int alarm_type,final int alarm_level,final int alarm_delay,
			final int alarm_start_hour,final int alarm_start_minute,final  int alarm_stop_hour,final  int alarm_stop_minute, final int alarm_fangchai) {

		// Nine ints go out in parameter order; the last argument is sent under the key fangchai.
		// The start and stop times are split into hours and minutes, so 22:30 to 06:00 is sent as
		// 22, 30, 6, 0.
		String cmd = "set_alarm_config.cgi?&alarm_on=" + alarm_on + "&alarm_type=" + alarm_type + "&alarm_level=" + alarm_level + "&alarm_delay=" + alarm_delay +
				"&alarm_start_hour=" + alarm_start_hour + "&alarm_start_minute=" + alarm_start_minute + "&alarm_stop_hour=" + alarm_stop_hour +
				"&alarm_stop_minute=" + alarm_stop_minute + "&fangchai=" + alarm_fangchai + "&loginuse=" + encodeParam(SystemValue.doorBellAdmin) + "&loginpas=" + encodeParam(SystemValue.doorBellPass) + "&user=" + encodeParam(SystemValue.doorBellAdmin) + "&pwd=" + encodeParam(SystemValue.doorBellPass);
		if (cmd != null && did != null)
			NativeCaller.TransferMessage(did, cmd, 1);

	}

	public static void wifiSetting(String did, int enable, String ssid, int channel, int mode, int authType, int encrypType, int keyFormat,
								   int defKey, String key1, String key2, String key3, String key4, int key1_bits, int key2_bits, int key3_bits,
								   int key4_bits, String wpa_psk) {
		// Passes all eighteen values to PPPPWifiSetting in the same order without checking them;
		// the four key strings and their bit counts travel together.
		NativeCaller.PPPPWifiSetting(did, enable, ssid, channel, mode, authType, encrypType, keyFormat, defKey,
				key1, key2, key3, key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk);
	}
	
	public static void dateTimeSetting(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		// The now, tz and ntp_enable ints are forwarded as they are; no conversion happens on this
		// side.
		NativeCaller.PPPPDatetimeSetting(did, now, tz, ntp_enable, ntp_svr);
	}
	
	
	public static void takePicture(byte[] yuv, byte[] rgb, int width, int height) {
		// Fills the caller's rgb buffer from yuv using the given width and height; no buffer is
		// allocated here.
		NativeCaller.YUV4202RGB565(yuv, rgb, width, height);
	}
	
	public static int decodeFrame(byte[] h264frame, int bIFrame, byte[] yuvbuf, int length, int[] size) {
		// Returns the native decoder's result unchanged; the key-frame flag is passed as an int,
		// and yuvbuf and size are caller-owned arrays handed to the native call.
		return NativeCaller.DecodeH264Frame(h264frame, bIFrame, yuvbuf, length, size);
	}
	
	public static void openAviFileName(String did, String filename, String forcc, int height, int width, int framerate) {
		// Both this method and the native call take height before width, so callers must keep that
		// order.
		NativeCaller.OpenAviFileName(did, filename, forcc, height, width, framerate);
	}
	
	/**
	 * For WRITEDATA_VIDEO (9) the key argument is forwarded; for WRITEDATA_AUDIO (10) it is
	 * dropped, and any other code writes nothing.
	 */
	public static void writeData(int command, String did, byte[] data, int length, int key) {
		switch (command) {
		case WRITEDATA_VIDEO:
			NativeCaller.WriteData(did, data, length, key);
			break;
		case WRITEDATA_AUDIO:
			NativeCaller.WriteAudioData(did, data, length);
			break;
		default:
			break;
		}
		
	}

	public static void rebootDevice(String did) {
		NativeCaller.PPPPRebootDevice(did);
	}
	
	public static void closeAvi(String did) {
		NativeCaller.CloseAvi(did);
	}

	public static void stopPPPP(String did) {
		// Counterpart of startPPPP for the same did.
		NativeCaller.StopPPPP(did);
	}

	public static void startPPPP(String did, String user, String pwd, String server) {
		// Takes its own user, pwd and server arguments instead of reading the stored SystemValue
		// credentials.
		NativeCaller.StartPPPP(did, user, pwd, server);
	}
	
	public static void getSystemParams(String did, int paramType) {
		// paramType is forwarded as it is, so which parameters are fetched depends on the value
		// the caller passes.
		NativeCaller.PPPPGetSystemParams(did, paramType);
	}

	public static void snapShot(String did, String filePath) {
		NativeCaller.SnapShot(did, filePath);
	}
	
	
	/**
	 * Calls the native stream start first and then logs only the stream id.
	 */
	public static void StartPPPPLivestream(String did, int streamid, String filePath) {
		NativeCaller.StartPPPPLivestream(did, streamid, filePath);
		Log.d("jk", "-----------StartPPPP:" +streamid);
	}
}
