/*
 * Runs as a started service that owns the camera list. onCreate loads the saved cameras into
 * SystemValue.arrayList, opens a P2P link to each through Command, listens for broadcasts from the
 * screens and starts WatchDogService. Screens request work by broadcast: add, edit or delete a
 * camera, reconnect, or reload a picture. The receiver then updates the list, the stored JSON and
 * the links. The public CallBack methods store status and mode on the matching camera and forward
 * results as broadcasts or to static listeners, where only the last screen to register for each
 * kind receives it.
 */
package object.p2pipcam.system;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.alnovia.tisbell.other.PictSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.tools.L;
import object.p2pipcam.utils.WifiSetting;

/**
 * 核心服务：保存摄像机列表，维护 P2P 通道，把设备的回应交给界面
 */
public class GogoCoreService extends Service {

	private static final String TAG = "GogoCoreService";

	/** native 回调的消息类型 */
	public static final int MSG_NOTIFY_TYPE_PPPP_STATUS = 0;
	public static final int MSG_NOTIFY_TYPE_PPPP_MODE = 1;

	/** 设备列表初始化状态：1 已载入 */
	private static int devDataModelStatus = 0;

	private CoreReceiver coreReceiver;

	/**
	 * Lets other components tell whether onCreate has loaded the list. The shown code never sets
	 * it back to 0, not even in onDestroy.
	 */
	public static int checkDevDataModelStatus() {
		return devDataModelStatus;
	}

	/** 设备用户参数回调 */
	public interface DoorBellUserInterface {
		/**
		 * Eight user and password pairs plus a name and numeric settings. CallBackCGIResult fills
		 * only the strings and passes 0 for every int.
		 */
		void CallBackUserParms(String did, String user1, String pwd1,
				String user2, String pwd2, String user3, String pwd3,
				String user4, String pwd4, String user5, String pwd5,
				String user6, String pwd6, String user7, String pwd7,
				String user8, String pwd8, String camera_name, int db_time, int is_ir, int is_email,
				int is_mirror, int ap_ssid, int is_bell_ring_send_email, int is_motion_mail, int last_time, int bell_ring_number);
	}

	/** 局域网搜索结果回调 */
	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac,
				String strName, String strDeviceID, String strIpAddr, int port);
	}

	/** 设备状态（固件版本）回调 */
	public interface DoorBellGETSTATU {
		void CallBackStatu(String sysver, String devid);
	}

	/** 一键配置时的连接状态回调 */
	public interface OneKeyConnectStatusInterface {
		void callBackConnectNotify(String did, int msgType, int param);
	}

	/** 设置界面的设备参数回调 */
	public interface DoorBellParamsInterface {
		/**
		 * Receives every CGI reply other than get_user_config.cgi and get_status.cgi, as parsed
		 * key/value pairs.
		 */
		void CallBackParams(String did, String cgi, HashMap<String, String> params);
	}

	/** 实时视频和声音回调 */
	public interface PlayInterface {
		/**
		 * type, size, width and height are passed through from the native layer unchanged.
		 */
		void callBackVideoData(String did, byte[] data, int type, int size, int width, int height);

		void callBackAudioData(String did, byte[] pcm, int len);
	}

	/**
	 * Each slot holds one listener. A new set call replaces the previous one, and setting null
	 * stops delivery because every use checks for null.
	 */
	private static DoorBellUserInterface doorBellUserInterface;
	private static DoorBellParamsInterface doorBellParamsInterface;
	private static PlayInterface playInterface;
	private static AddCameraInterface addCameraInterface;
	private static DoorBellGETSTATU doorBellGETSTATU;
	private static OneKeyConnectStatusInterface oneKeyConnectStatusInterface;

	public static void setDoorBellUserInterface(DoorBellUserInterface face) {
		doorBellUserInterface = face;
	}

	public static void setDoorBellParamsInterface(DoorBellParamsInterface face) {
		doorBellParamsInterface = face;
	}

	public static void setPlayInterface(PlayInterface face) {
		playInterface = face;
	}

	public static void setAddCameraInterface(AddCameraInterface face) {
		addCameraInterface = face;
	}

	public static void setDoorBellGETSTATU(DoorBellGETSTATU face) {
		doorBellGETSTATU = face;
	}

	public static void setOneKeyConnectStatusInterface(OneKeyConnectStatusInterface face) {
		oneKeyConnectStatusInterface = face;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven by startService and broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Command.init runs before loading and before the startPPPP loop below, because links are
		// opened right away.
		GogoAppInfo.setAppRunStatus(true);
		Command.init(this);
		loadCameras();
		// Set after loading, so checkDevDataModelStatus returns 1 only once the list is in memory.
		devDataModelStatus = 1;
		for (CameraParamsBean bean : SystemValue.arrayList) {
			// Opens one link per camera with the shared server string; an empty list opens none.
			Command.startPPPP(bean.getDid(), bean.getUser(), bean.getPwd(), SystemValue.SystemSerVer);
		}

		coreReceiver = new CoreReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.APP_UI_START);
		filter.addAction(BroadcastAction.REFRESH_ALL_DEVICE);
		filter.addAction(BroadcastAction.REFRESH_ONE_DEVICE);
		filter.addAction(BroadcastAction.DEL_ADD_MODIFY_CAMERA);
		filter.addAction(BroadcastAction.STORE_PLAY_LAST_PIC);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// From here on the screens can drive the service by broadcast.
		registerReceiver(coreReceiver, filter);

		startService(new Intent(this, WatchDogService.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down in the reverse order of onCreate: receiver, then native layer, then the
		// running flag. GOGOCORESERVICE_STOP then tells listeners the service is gone.
		unregisterReceiver(coreReceiver);
		Command.unInit();
		GogoAppInfo.setAppRunStatus(false);
		sendBroadcast(new Intent(BroadcastAction.GOGOCORESERVICE_STOP));
	}

	/** 最后一张图片的文件 */
	public static File lastPicFile(Context context, String did) {
		// The picture path is built from the DID inside the app's private files directory, e.g.
		// DID X1 gives X1.jpg there.
		return new File(context.getFilesDir(), did + ".jpg");
	}

	private SharedPreferences store() {
		// A private preferences file that holds the whole list as one JSON string under the key
		// cameras.
		return getSharedPreferences("camera_list", Context.MODE_PRIVATE);
	}

	/** 从存储中载入摄像机列表 */
	private void loadCameras() {
		// Cleared first so that reloading never duplicates entries.
		SystemValue.arrayList.clear();
		try {
			// Missing data reads as [] and gives an empty list.
			JSONArray array = new JSONArray(store().getString("cameras", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CameraParamsBean bean = new CameraParamsBean();
				bean.setDid(obj.getString("did"));
				bean.setName(obj.getString("name"));
				bean.setUser(obj.getString("user"));
				bean.setPwd(obj.getString("pwd"));
				loadLastPic(bean);
				SystemValue.arrayList.add(bean);
			}
		} catch (JSONException e) {
			// A malformed entry or a missing key ends the loop, and the cameras read before it
			// stay in the list.
			L.d(TAG, "camera list unreadable: " + e.getMessage());
		}
	}

	private void saveCameras() {
		JSONArray array = new JSONArray();
		try {
			// Writes DID, name, user and password in list order; status, mode and picture are not
			// stored.
			for (CameraParamsBean bean : SystemValue.arrayList) {
				JSONObject obj = new JSONObject();
				obj.put("did", bean.getDid());
				obj.put("name", bean.getName());
				obj.put("user", bean.getUser());
				obj.put("pwd", bean.getPwd());
				array.put(obj);
			}
		} catch (JSONException e) {
			// If a put throws, the array still holds the entries completed before it, and those
			// are saved below.
			L.d(TAG, "camera list not saved: " + e.getMessage());
		}
		// commit writes synchronously, so storage is current before the following connect and UI
		// broadcast.
		store().edit().putString("cameras", array.toString()).commit();
	}

	private void loadLastPic(CameraParamsBean bean) {
		File file = lastPicFile(this, bean.getDid());
		// With no file, the bean's picture is left as it was, so a camera without a snapshot keeps
		// null.
		if (file.exists()) {
			bean.setBmp(PictSet.readBitmapAutoSize(file.getPath(), 0, 0));
		}
	}

	private void connect(CameraParamsBean bean) {
		// Stopping first means a reconnect replaces any link already open for this DID. Add, edit
		// and both refresh actions use this.
		Command.stopPPPP(bean.getDid());
		Command.startPPPP(bean.getDid(), bean.getUser(), bean.getPwd(), SystemValue.SystemSerVer);
	}

	/**
	 * Uses the same action and extras as CameraListAdapter.sendCameraStatus, so receivers treat
	 * both sources alike.
	 */
	private void sendStatus(String did, int status) {
		Intent intent = new Intent(BroadcastAction.CAMERA_STATUS_CHANGE);
		intent.putExtra("cameraid", did);
		intent.putExtra("pppp_status", status);
		sendBroadcast(intent);
	}

	private void sendDid(String action, String did) {
		Intent intent = new Intent(action);
		intent.putExtra("cameraid", did);
		sendBroadcast(intent);
	}

	/** 添加、修改、删除摄像机 */
	private void delAddModifyCamera(Intent intent) {
		String did = intent.getStringExtra("cameraid");
		// Type 1 adds, 2 edits and 4 deletes. A missing type reads as 0 and, like any other value,
		// does nothing.
		int type = intent.getIntExtra("type", 0);
		CameraParamsBean bean;
		switch (type) {
		case 1:
			// Adding a DID that is already listed, compared case-insensitively, is ignored and
			// sends no broadcast.
			if (SystemValue.getCameraParamsBean(did) != null)
				return;
			bean = new CameraParamsBean();
			bean.setDid(did);
			setCameraInfo(bean, intent);
			// The camera is listed, saved and connected before the UI is told, so a screen
			// refreshing on CAMERA_ADD_REFRESH_UI already finds it in the list.
			SystemValue.arrayList.add(bean);
			saveCameras();
			connect(bean);
			sendDid(BroadcastAction.CAMERA_ADD_REFRESH_UI, did);
			break;
		case 2:
			// The camera is found by its old DID; if none matches, nothing changes.
			bean = SystemValue.getCameraParamsBean(intent.getStringExtra("camera_old_id"));
			if (bean == null)
				return;
			// The old link is stopped under the old DID before the DID is overwritten, because
			// connect below stops only the new one.
			Command.stopPPPP(bean.getDid());
			bean.setDid(did);
			setCameraInfo(bean, intent);
			saveCameras();
			connect(bean);
			sendDid(BroadcastAction.CAMERA_EDIT_REFRESH_UI, did);
			break;
		case 4:
			// The link is stopped, the list saved, the picture file deleted and the UI told even
			// when the DID is not listed.
			bean = SystemValue.getCameraParamsBean(did);
			if (bean != null)
				SystemValue.arrayList.remove(bean);
			Command.stopPPPP(did);
			saveCameras();
			lastPicFile(this, did).delete();
			sendDid(BroadcastAction.CAMERA_DEL_REFRESH_UI, did);
			break;
		default:
			break;
		}
	}

	/**
	 * Missing extras become null fields.
	 */
	private void setCameraInfo(CameraParamsBean bean, Intent intent) {
		bean.setName(intent.getStringExtra("camera_name"));
		bean.setUser(intent.getStringExtra("camera_user"));
		bean.setPwd(intent.getStringExtra("camera_pwd"));
	}

	private class CoreReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read for every action. Actions without this extra get null, and only the per-camera
			// branches use it.
			String did = intent.getStringExtra("cameraid");
			if (BroadcastAction.APP_UI_START.equals(action)) {
				// Replays every camera's current status so a screen that is just starting catches
				// up on events it missed.
				for (CameraParamsBean bean : SystemValue.arrayList) {
					sendStatus(bean.getDid(), bean.getStatus());
				}
			} else if (BroadcastAction.REFRESH_ALL_DEVICE.equals(action)) {
				for (CameraParamsBean bean : SystemValue.arrayList) {
					connect(bean);
				}
			} else if (BroadcastAction.REFRESH_ONE_DEVICE.equals(action)) {
				CameraParamsBean bean = SystemValue.getCameraParamsBean(did);
				if (bean != null)
					connect(bean);
			} else if (BroadcastAction.DEL_ADD_MODIFY_CAMERA.equals(action)) {
				delAddModifyCamera(intent);
			} else if (BroadcastAction.STORE_PLAY_LAST_PIC.equals(action)) {
				CameraParamsBean bean = SystemValue.getCameraParamsBean(did);
				// Re-reads the picture from its file and then announces it with dev_snapshot 1;
				// unknown DIDs are ignored.
				if (bean != null) {
					loadLastPic(bean);
					Intent snap = new Intent(BroadcastAction.CAMERA_SNAPSHOT_CHANGE);
					snap.putExtra("cameraid", did);
					snap.putExtra("dev_snapshot", 1);
					sendBroadcast(snap);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only a Wi-Fi connection is announced; losing connectivity sends nothing.
				if (WifiSetting.isWifiConnected(context)) {
					sendBroadcast(new Intent(BroadcastAction.NETWORK_WIFI));
				}
			}
		}
	}

	/* ---------- native 层按名字调用的回调 ---------- */

	/**
	 * P2P 状态或连接模式
	 */
	public void CallBackPPPPMsgNotify(String did, int type, int param) {
		// Status and mode are broadcast even when no listed camera matches the DID; only the
		// stored values are skipped then.
		CameraParamsBean bean = SystemValue.getCameraParamsBean(did);
		if (type == MSG_NOTIFY_TYPE_PPPP_STATUS) {
			if (bean != null)
				bean.setStatus(param);
			sendStatus(did, param);
		} else if (type == MSG_NOTIFY_TYPE_PPPP_MODE) {
			if (bean != null)
				bean.setMode(param);
			Intent intent = new Intent(BroadcastAction.CAMERA_CONN_MODE);
			intent.putExtra("cameraid", did);
			intent.putExtra("dev_conn_mode", param);
			sendBroadcast(intent);
		}
		// The one-key listener sees every message type, including types neither branch above
		// handles.
		if (oneKeyConnectStatusInterface != null)
			oneKeyConnectStatusInterface.callBackConnectNotify(did, type, param);
	}

	/**
	 * 局域网搜索到设备
	 */
	public void CallBackSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		// Search results go to the registered listener and are also broadcast with the DID, so
		// screens without a listener still hear them.
		if (addCameraInterface != null)
			addCameraInterface.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
		sendDid(BroadcastAction.SEARCH_DID, strDeviceID);
	}

	/**
	 * Wi-Fi 设置结果，1 成功
	 */
	public void CallBackWifiSettingResult(String did, int result) {
		Intent intent = new Intent(BroadcastAction.WIFI_SETTING_RESULT);
		intent.putExtra("cameraid", did);
		intent.putExtra("wifi_setTing_result", result);
		sendBroadcast(intent);
	}

	/**
	 * CGI 命令的回应，每行 var key="value";
	 */
	public void CallBackCGIResult(String did, String cgi, String result) {
		HashMap<String, String> params = parseCgi(result);
		if (params.containsKey("result")) {
			Intent intent = new Intent(BroadcastAction.CMD_SESSION_REPS);
			intent.putExtra("cameraid", did);
			// For example, result 0 gives status 0, and any other value, e.g. -1, gives 3. Replies
			// without a result line send no CMD_SESSION_REPS.
			intent.putExtra("cmd_reps_status", "0".equals(params.get("result")) ? 0 : 3);
			sendBroadcast(intent);
		}
		// get_user_config.cgi and get_status.cgi go only to their own listeners; every other CGI
		// goes to the params listener.
		if ("get_user_config.cgi".equals(cgi)) {
			if (doorBellUserInterface != null) {
				doorBellUserInterface.CallBackUserParms(did, params.get("user1"), params.get("pwd1"),
						params.get("user2"), params.get("pwd2"), params.get("user3"), params.get("pwd3"),
						params.get("user4"), params.get("pwd4"), params.get("user5"), params.get("pwd5"),
						params.get("user6"), params.get("pwd6"), params.get("user7"), params.get("pwd7"),
						params.get("user8"), params.get("pwd8"), params.get("camera_name"), 0, 0, 0, 0, 0, 0, 0, 0, 0);
			}
		} else if ("get_status.cgi".equals(cgi)) {
			if (doorBellGETSTATU != null)
				doorBellGETSTATU.CallBackStatu(params.get("sys_ver"), params.get("deviceid"));
		} else if (doorBellParamsInterface != null) {
			doorBellParamsInterface.CallBackParams(did, cgi, params);
		}
	}

	/**
	 * 实时视频帧
	 */
	public void CallBackVideoData(String did, byte[] data, int type, int size, int width, int height) {
		// The listener is read into a local once, so it cannot become null between the check and
		// the call.
		PlayInterface face = playInterface;
		if (face != null)
			face.callBackVideoData(did, data, type, size, width, height);
	}

	/**
	 * 实时声音（PCM）
	 */
	public void CallBackAudioData(String did, byte[] pcm, int len) {
		PlayInterface face = playInterface;
		if (face != null)
			face.callBackAudioData(did, pcm, len);
	}

	/**
	 * Worked example: the line var camera_name="door"; gives key camera_name and value door. The
	 * code takes the text after the first =, drops one trailing ; and then one pair of surrounding
	 * quotes. trim also removes a trailing carriage return. Lines that do not start with var or
	 * have no = are skipped, and a repeated key keeps its last value.
	 */
	public static HashMap<String, String> parseCgi(String result) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String line : result.split("\n")) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (!line.startsWith("var ") || eq < 0)
				continue;
			String value = line.substring(eq + 1);
			if (value.endsWith(";"))
				value = value.substring(0, value.length() - 1);
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			params.put(line.substring(4, eq).trim(), value);
		}
		return params;
	}
}
