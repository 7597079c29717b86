/*
 * Runs one step of a camera Wi-Fi setup. A background thread polls the Wi-Fi scan for the camera's
 * hotspot SSID. Once the SSID is found, a CheckThread keeps joining that hotspot until Wi-Fi
 * reports connected, then restarts the P2P session for the one-key device. Status codes for that
 * device come back through callBackConnectNotify, which passes them to PPPPMsgHandler to show as
 * text; the online code opens the next setup screen. CamSSID is written by the polling thread and
 * read by CheckThread, and the volatile isCheck flag is shared by both threads and onDestroy.
 */
package com.alnovia.tisbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import object.p2pipcam.bean.WifiScanBean;
import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.VibratorUtil;
import object.p2pipcam.utils.WifiSetting;

public class YDsetting3Activity extends BaseActivity implements
		GogoCoreService.OneKeyConnectStatusInterface {

	private WifiSetting wifiSetting;
	private Button btnBack;
	private TextView textView1_connect_show;

	private static final String LOG_TAG = "YDsetting3Activity";
	private WifiScanBean wifiBean;
	private String CamSSID;
	private ConnectivityManager cm;

	/**
	 * Only messages with this what-code are handled; any other code is ignored.
	 */
	private static final int CONNECT = 110;
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT: {
				int nResId = R.string.pppp_status_unknown;
				// Maps the status code in arg1 to a label; a code outside 0 to 10, such as 11 or
				// -1, keeps pppp_status_unknown.
				switch (msg.arg1) {
				case 0: {
					nResId = R.string.pppp_status_connecting;
				}
					break;
				case 1: {
					nResId = R.string.pppp_status_initialing;
				}
					break;
				case 2: {
					nResId = R.string.pppp_status_online;
				}
					break;
				case 3: {
					nResId = R.string.pppp_status_connect_failed;
				}
					break;
				case 4: {
					nResId = R.string.pppp_status_disconnect;
				}
					break;
				case 5: {
					nResId = R.string.pppp_status_invalid_id;
				}
					break;
				case 6: {
					nResId = R.string.device_not_on_line;
				}
					break;
				case 7: {
					nResId = R.string.pppp_status_connect_timeout;
				}
					break;
				case 8: {
					nResId = R.string.pppp_status_connect_log_errer;
				}
					break;
				case 9: {
					nResId = R.string.pppp_status_connect_user_login;
				}
					break;
				case 10: {
					nResId = R.string.pppp_status_connect_pwd_cuo;
				}
					break;

				}
				textView1_connect_show.setText(nResId);

				// Code 2 (online) also opens YDsetting4Activity without finishing this screen.
				if (msg.arg1 == 2) {
					Intent intent2 = new Intent(YDsetting3Activity.this,
							YDsetting4Activity.class);
					YDsetting3Activity.this.startActivity(intent2);
					YDsetting3Activity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "YDsetting3Activity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_yd3);
		SystemValue.WifiSetting = 1;
		receiver = new MyBroadCast();

		IntentFilter filter = new IntentFilter();

		filter.addAction(BroadcastAction.ADD_KEY_EXIT);

		// Paired with unregisterReceiver in onDestroy, so the registration is released with the
		// screen.
		registerReceiver(receiver, filter);

		cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Makes this screen the one-key status listener; onDestroy sets it back to null so a
		// destroyed screen gets no more callbacks.
		GogoCoreService.setOneKeyConnectStatusInterface(this);

		btnBack = (Button) this.findViewById(R.id.back);

		textView1_connect_show = (TextView) this
				.findViewById(R.id.textView1_connect_show);
		
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(YDsetting3Activity.this, 20);
				YDsetting3Activity.this.finish();
				
				YDsetting3Activity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});

		wifiSetting = new WifiSetting(getApplicationContext());

		wifiBean = new WifiScanBean();
		// Poll the scan result a few times until the camera hotspot SSID shows up
		new Thread() {
			@Override
			public void run() {
				{
					// A null SSID or one shorter than 3 characters counts as not found. There are
					// up to six reads, one second apart, so about five seconds pass before giving
					// up.
					CamSSID = wifiSetting.getScanSSIDResult();
					if (CamSSID == null || CamSSID.length() < 3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CamSSID = wifiSetting.getScanSSIDResult();
						if (CamSSID == null || CamSSID.length() < 3) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CamSSID = wifiSetting.getScanSSIDResult();

						}
						if (CamSSID == null || CamSSID.length() < 3) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CamSSID = wifiSetting.getScanSSIDResult();

						}
						if (CamSSID == null || CamSSID.length() < 3) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CamSSID = wifiSetting.getScanSSIDResult();

						}
						if (CamSSID == null || CamSSID.length() < 3) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CamSSID = wifiSetting.getScanSSIDResult();

						}

					}
					// isCheck must be set before the thread starts, or its loop exits at once. A
					// screen that is already closing leaves it false.
					if (CamSSID != null && CamSSID.length() >= 3) {

						isCheck = !isFinishing();
						new CheckThread().start();

					} else {
						// The toast touches the UI, so it is posted to the main thread from this
						// worker thread.
						YDsetting3Activity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToastLong(R.string.yd3_faild_show);
							}

						});

					}
				}

			}

		}.start();

		
	}

	private MyBroadCast receiver;
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		GogoCoreService.setOneKeyConnectStatusInterface(null);
		// CheckThread only tests the flag between passes, so it exits after its current pass, up
		// to about 3 seconds later.
		isCheck = false;
		super.onDestroy();
	}

	private boolean isWifiConnected() {
		// Returns true only for State.CONNECTED; a CONNECTING state returns false, so CheckThread
		// tries the join again.
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Log.d("wifi", "ni.getState()==" + ni.getState()
				+ " ----ni.getDetailedState()=" + ni.getDetailedState());
		return ni.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Volatile because the polling thread, CheckThread and the main thread all read or write it.
	 */
	private volatile boolean isCheck = false;

	class CheckThread extends Thread {
		@Override
		public void run() {
			// Each pass adds and enables the hotspot network, waits 3 seconds, then checks the
			// Wi-Fi link. Only the link state is tested, so any connected Wi-Fi network ends the
			// loop.
			while (isCheck) {
				connectToHotpot();
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isWifiConnected()) {
					// Clearing the flag first makes this the last pass. stopPPPP closes any
					// session for the DID before StartPPPP opens a new one with the stored one-key
					// credentials.
					isCheck = false;
					Command.stopPPPP(SystemValue.OneKeyDID);
					StartPPPP(SystemValue.OneKeyDID,
							SystemValue.OneKeyUSER,
							SystemValue.OneKeyPWD);
				}

			}

			super.run();
		}
	}

	/**
	 * Holds the result of the last enableNetwork call in connectToHotpot.
	 */
	private boolean wifiConFlag = false;
	private boolean noStartSerch = false;

	public void connectToHotpot() {

		wifiConFlag = false;
		noStartSerch = false;

		// Joins with a fixed passphrase. If addNetwork fails it returns -1, and enableNetwork on
		// that id returns false.
		WifiConfiguration wifiConfig = setWifiParams(CamSSID, "123456789");

		int wcgID = wifiSetting.getWifiManager().addNetwork(wifiConfig);
		wifiConFlag = wifiSetting.getWifiManager().enableNetwork(wcgID, true);

		return;
	}

	public WifiConfiguration setWifiParams(String ssid, String Password) {
		Log.d("test", "test-ssid:" + ssid);
		WifiConfiguration apConfig = new WifiConfiguration();

		// WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes; for
		// example, Cam_01 is stored as "Cam_01" with the quotes.
		apConfig.SSID = "\"" + ssid + "\"";
		apConfig.preSharedKey = "\"" + Password + "\"";
		// Marking the SSID hidden makes the supplicant probe for it directly instead of waiting
		// for it to show up in a scan.
		apConfig.hiddenSSID = true;
		apConfig.status = WifiConfiguration.Status.ENABLED;
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		apConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		apConfig.allowedProtocols
				.set(WifiConfiguration.Protocol.RSN);

		return apConfig;

	}

	@Override
	public void callBackConnectNotify(String did, int msgType, int param) {
		if (did != null && SystemValue.OneKeyDID != null
				&& SystemValue.OneKeyDID.length() > 3
				&& SystemValue.OneKeyDID.equalsIgnoreCase(did)) {
			Message msg = PPPPMsgHandler.obtainMessage();
			msg.what = CONNECT;
			msg.arg1 = param;
			PPPPMsgHandler.sendMessage(msg);
		}
	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastAction.ADD_KEY_EXIT)){
				YDsetting3Activity.this.finish();
			}
		}
		
	}

	
}
