/*
 * Holds process-wide mutable state in static fields: the camera list that the service loads and
 * the adapters display, the P2P server string, and login and setup values that other components
 * read and write. Nothing here synchronizes access.
 */
package object.p2pipcam.system;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * Process-wide state that the screens, the service and the Wi-Fi setup share.
 */
public class SystemValue {

	/**摄像机列表*/
	public static ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();

	/**P2P 服务器参数*/
	public static String SystemSerVer = "";

	/**管理员用户名*/
	public static String isAdmin = "admin";

	/**当前设备的登录用户和密码*/
	public static String doorBellAdmin = "admin";
	public static String doorBellPass = "";

	/**一键配置的设备*/
	public static String OneKeyDID = "";
	public static String OneKeyUSER = "";
	public static String OneKeyPWD = "";

	/**账户激活的设备*/
	public static String LogUserDid = "";

	public static int TAG_CAMERLIST = 0;
	public static int WifiSetting = 0;
	public static int ISPLAY = 0;

	/**
	 * Linear, case-insensitive search by DID, e.g. abc matches ABC. It returns the first match or
	 * null, and a null did gives null because equalsIgnoreCase(null) is false.
	 */
	public static CameraParamsBean getCameraParamsBean(String did) {
		for (CameraParamsBean bean : arrayList) {
			if (bean.getDid().equalsIgnoreCase(did)) {
				return bean;
			}
		}
		return null;
	}
}
