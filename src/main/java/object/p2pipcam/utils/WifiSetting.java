/*
 * Wraps the phone's WifiManager for device setup. It reads the last scan, picks out a device
 * hotspot by name, builds a WifiConfiguration for open, WEP or WPA networks and asks the system to
 * join it. The connection checks are static and take a context, while scanning and joining use the
 * manager fetched once in the constructor. GogoCoreService uses isWifiConnected to decide when to
 * announce Wi-Fi.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 WIFI 的读取和连接
 */
public class WifiSetting {

	private WifiManager mWifiManager;

	public WifiSetting(Context context) {
		// Taken from the application context, so holding the manager does not keep the caller's
		// activity alive.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	public WifiInfo getCurrentWifiInfo(Context context) {
		return mWifiManager.getConnectionInfo();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo counts as not connected.
		return ni != null && ni.isConnected();
	}

	public static boolean isWiFiActive(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	/**
	 * 最后一次扫描的所有 SSID
	 */
	public List<String> getScanSSIDsResult() {
		List<String> ssids = new ArrayList<String>();
		// Returns the results of the last scan; null is treated as no networks and gives an empty
		// list.
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				ssids.add(result.SSID);
			}
		}
		return ssids;
	}

	/**
	 * 扫描到的门铃热点（GBELL 或 TOP 开头），没有时返回 null
	 */
	public String getScanSSIDResult() {
		// Returns the first match in scan order, so with two matching hotspots in range the
		// earlier result wins.
		for (String ssid : getScanSSIDsResult()) {
			if (ssid != null && (ssid.startsWith("GBELL") || ssid.startsWith("TOP"))) {
				return ssid;
			}
		}
		return null;
	}

	/**
	 * @param type 1 无密码，2 WEP，3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Android expects an SSID and text keys wrapped in double quotes, e.g. home becomes "home"
		// with the quotes included.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			// Any type other than 1 or 2 is treated as WPA with a pre-shared key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * 添加并连接网络
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// Passing true asks the system to disable the other saved networks so this one is chosen;
		// the boolean returned is the result of that request.
		return mWifiManager.enableNetwork(netId, true);
	}
}
