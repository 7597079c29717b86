/*
 * Settings screen for one doorbell device, identified by the "cameraid" extra, that opens the
 * per-topic settings screens and runs a firmware update over the network. At startup it registers
 * callbacks with GogoCoreService and requests device status and user config. CallBackStatu fills
 * TestDid and the UDP query, and a three-second LAN search then finds that device's address and
 * port. The update server is asked over UDP for a download URL, and the downloaded file is posted
 * to the device's upgrade CGI. The fields LanNetIp, stringUrl and client are shared between the UI
 * thread and background threads.
 */
package com.alnovia.tisbell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.VibratorUtil;

public class SettingActivity extends BaseActivity implements
		OnClickListener,GogoCoreService.DoorBellUserInterface,GogoCoreService.AddCameraInterface,GogoCoreService.DoorBellGETSTATU {
	/**
	 * Created and registered only once per instance, because onStart runs each time the screen
	 * becomes visible; onDestroy unregisters it.
	 */
	private MyBackBrod myBackBrod = null;  //广播
	private String strDID;
	private String strCGI;
	private String LanNetIp;
	private TextView tvCameraName;
	private String cameraName;
	private Button btnBack;
	private Button buttonAler;
	private Button buttonFtp;
	private Button buttonLock;
	private Button buttonSd;
	private Button buttonTime;
	private Button buttonUser;
	private Button buttonWifi;
	private Button setting_reboot;
	private Button setting_reset;
	private Button setting_system;
	private TextView tv_new_ver;
	/** 升级服务器，由系统属性 tisbell.update.server 设置 */
	static final String UPDATE_SERVER = System.getProperty("tisbell.update.server", "203.0.113.10");

	/**
	 * Asks for confirmation first; OK sends the reboot command for strDID and closes this screen,
	 * and Cancel only dismisses the dialog.
	 */
	public  void showSureReboot()
	{
		Dialog alertDialog = new AlertDialog.Builder(this). 
                setIcon(R.drawable.app). 
                setTitle(getResources().getString(R.string.doorbell_setting_reboot)). 
                setMessage(R.string.doorbell_setting_reboot_show). 
                setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int whichButton) { 
                	Command.rebootDevice(strDID);
                	finish();
                } 
                }). 
                setNegativeButton(R.string.str_cancel, null). 
                create(); 
		alertDialog.show();
		 
		
	}
	/**
	 * Same pattern as showSureReboot, but OK sends Command.reset_alarm_config for this device
	 * before closing the screen.
	 */
	public  void showSureReset()
	{
		Dialog alertDialog = new AlertDialog.Builder(this). 
                setIcon(R.drawable.app). 
                setTitle(getResources().getString(R.string.doorbell_setting_reset)). 
                setMessage(R.string.doorbell_setting_reset_show). 
                setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int whichButton) { 
                	Command.reset_alarm_config(strDID);
                	finish();
                } 
                }). 
                setNegativeButton(R.string.str_cancel, null). 
                create(); 
		alertDialog.show();
		 
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is built so that strDID and cameraName are ready for the commands
		// and title below.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting);
		LanNetIp = "";
		findView();
		// Set before any callback can arrive; CallBackStatu later replaces it with the
		// "devid&sysver" query sent to the update server.
		sendUdp = "";
		// The callbacks are registered before the requests below, so the activity is already
		// listening when GogoCoreService delivers status and user data.
		GogoCoreService.setDoorBellGETSTATU(this);
		GogoCoreService.setDoorBellUserInterface(this);
		Command.getSystemParams(strDID, 13);
		Command.get_user_config(strDID, SystemValue.doorBellAdmin, SystemValue.doorBellPass);
		tvCameraName.setText(cameraName + "  " + getResources().getString(R.string.setting));
		// Both popups must exist before check_version_update and the click handlers use showWindow
		// and popupWindow_more_funtion.
		initExitPopupWindow2();
		initExitPopupWindow_more_funtion();
		tv_showtext.setText(R.string.update_title);
		// Starts the background search and server query at once, so tv_new_ver can appear without
		// the user pressing the version row.
		check_version_update();
		
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		if(myBackBrod == null)
		{
			myBackBrod = new MyBackBrod();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastAction.MYBACK);
			registerReceiver(myBackBrod, filter);
		}
	}
	
	/**
	 * Either extra may be missing, in which case the field stays null.
	 */
	private void getDataFromOther()
	{
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}
	/**
	 * Every button, including the version row, goes to the single onClick below, which dispatches
	 * on the view id.
	 */
	private void findView()
	{
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		btnBack = (Button) findViewById(R.id.back);
		buttonWifi = (Button) findViewById(R.id.setting_wifi);
		check_ver = (LinearLayout) findViewById(R.id.check_ver);
		buttonAler = (Button) findViewById(R.id.setting_alerm);
		buttonUser = (Button) findViewById(R.id.setting_use);
		buttonLock = (Button) findViewById(R.id.setting_lock);
		buttonFtp = (Button) findViewById(R.id.setting_ftp);
		buttonSd = (Button) findViewById(R.id.setting_sdcard);
		buttonTime = (Button) findViewById(R.id.setting_time);
		setting_reboot= (Button) findViewById(R.id.setting_reboot);
		setting_reset= (Button) findViewById(R.id.setting_reset);
		setting_system= (Button) findViewById(R.id.setting_system);
		tv_new_ver=(TextView) findViewById(R.id.tv_new_ver);
		rl_parent=(RelativeLayout) findViewById(R.id.rl_parent);
		setting_system.setOnClickListener(this);
		setting_reset.setOnClickListener(this);
		setting_reboot.setOnClickListener(this);
		buttonWifi.setOnClickListener(this);
		check_ver.setOnClickListener(this);
		buttonUser.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		buttonAler.setOnClickListener(this);
		buttonLock.setOnClickListener(this);
		buttonFtp.setOnClickListener(this);
		buttonSd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Runs for every click, including the popup's yes and no buttons, because they share this
		// listener.
		VibratorUtil.Vibrate(this, 20);
		switch (v.getId()) {	
		case R.id.setting_reboot:
			showSureReboot();
			break;
		case R.id.setting_reset:
			showSureReset();
			break;
		case R.id.setting_system:
			// Compares against the user1 value from the latest CallBackUserParms; until that
			// callback arrives, isAdmin keeps its initial value.
			if (SystemValue.doorBellAdmin.equalsIgnoreCase(isAdmin)) {
				Intent intentSettingSystem = new Intent(SettingActivity.this, SettingSystemActivity.class);
				intentSettingSystem.putExtra("cameraid", strDID);
				intentSettingSystem.putExtra("camera_name", cameraName);
				startActivity(intentSettingSystem);
				SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				showToast(R.string.setting_admin);
			}
			break;
		case R.id.setting_use:
			Intent intentSettingUser = new Intent(SettingActivity.this, SettingUserActivity.class);
			intentSettingUser.putExtra("cameraid", strDID);
			intentSettingUser.putExtra("camera_name", cameraName);
			startActivity(intentSettingUser);
			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_alerm:
			Intent intentSettingAlarm = new Intent(SettingActivity.this, SettingAlarmActivity.class);
			intentSettingAlarm.putExtra("cameraid", strDID);
			intentSettingAlarm.putExtra("camera_name", cameraName);
			startActivity(intentSettingAlarm);
			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_lock:
			Intent intentSettingDelay = new Intent(SettingActivity.this, SettingDelayActivity.class);
			intentSettingDelay.putExtra("cameraid", strDID);
			intentSettingDelay.putExtra("camera_name", cameraName);
			// Only this screen also gets sysver, which stays null until CallBackStatu has run.
			intentSettingDelay.putExtra("sysver", sysver);
			startActivity(intentSettingDelay);
			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_time:
			Intent intentSettingDate = new Intent(SettingActivity.this, SettingDateActivity.class);
			intentSettingDate.putExtra("cameraid", strDID);
			intentSettingDate.putExtra("camera_name", cameraName);
			startActivity(intentSettingDate);
			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_wifi:
			Intent intentSettingWifi = new Intent(SettingActivity.this, SettingWifiActivity.class);
			intentSettingWifi.putExtra("cameraid", strDID);
			intentSettingWifi.putExtra("camera_name", cameraName);
			startActivity(intentSettingWifi);
			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.check_ver:
			// Repeats the LAN search so the device address is current before the update
			// confirmation is offered.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					// Search results reach callBackSearchResultData only while this interface is
					// registered, so registration happens before the search starts and is undone
					// in onPostExecute.
					GogoCoreService.setAddCameraInterface(SettingActivity.this);
					if(showWindow!=null){
						showWindow.showAtLocation(rl_parent, Gravity.CENTER, 0, 0);
					}
				}
				@Override
				protected Void doInBackground(Void... params) {
					// The search runs for a fixed 3000 ms window; results that arrive after
					// SEARCH_DVE_STOP are not waited for.
					Command.searchDev(Command.SEARCH_DVE_START);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Command.searchDev(Command.SEARCH_DVE_STOP);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					GogoCoreService.setAddCameraInterface(null);
					if (showWindow != null&&showWindow.isShowing()) {
						showWindow.dismiss();
					}
					// LanNetIp is never cleared, so an address found by the startup search also
					// passes. Anything of five characters or fewer, such as the initial value from
					// onCreate, counts as not found.
					if (LanNetIp != null && LanNetIp.length() > 5) {
						if(popupWindow_more_funtion!=null){
							popupWindow_more_funtion.showAtLocation(btnBack,
									Gravity.BOTTOM, 0, 0);
						}
					} else {
						showToast(R.string.update_titl_update_show);
					}
				}
			}.execute();
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		// Confirmation from the update popup: ask the update server for a download URL, then
		// download and install the file.
		case R.id.btn_yes:
			if (popupWindow_more_funtion != null&&popupWindow_more_funtion.isShowing()) {
				popupWindow_more_funtion.dismiss();
			}
			try {
				client = UdpClientSocket.getInstance();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The network work runs on a plain thread; every UI change inside it goes through
			// runOnUiThread.
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(showWindow!=null){
								showWindow.showAtLocation(rl_parent, Gravity.CENTER, 0, 0);
							}
						}
					});
					try {
						int port = 8629;
						client.send(UPDATE_SERVER,port,
								sendUdp.getBytes());
						// The timeout is set before receive, so with no reply within 7000 ms
						// receive throws and control goes to the catch block below.
						client.setSoTimeout(7000);
						stringUrl = client
								.receive(
										UPDATE_SERVER,
										port);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(showWindow!=null&&showWindow.isShowing()){
									showWindow.dismiss();
								}
							}
						});
						// Checked before the "no" comparison so that a null reply never reaches
						// equalsIgnoreCase. A reply over 200 characters, for example 201, is also
						// treated as invalid.
						if(TextUtils.isEmpty(stringUrl)||stringUrl.length()>200)
						{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								
									showToast(R.string.update_titl_update_no_show1);
								}
							});
							return;
						}
						if(stringUrl.equalsIgnoreCase("no"))
						{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								
									showToast(R.string.update_titl_update_no_show);
								}
							});
							return;
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								downLoadApk();
							}
						});
					} catch (Exception e) {
						// The error toast appears only if the progress popup is still showing
						// after the one-second pause.
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(showWindow!=null&&showWindow.isShowing()){
									showWindow.dismiss();
									showToast(R.string.update_error);
								}
							}
						});
						
					}
					super.run();
				}
			}.start();
			break;
		case R.id.btn_no:
			if (popupWindow_more_funtion != null&&popupWindow_more_funtion.isShowing()) {
				popupWindow_more_funtion.dismiss();
			}
			break;
		default:
			break;
		}
	}
	private PopupWindow showWindow;
	private View popv;
	private TextView tv_showtext; 
	/**
	 * Builds the centred waiting popup once; tv_showtext is its message, set to update_title in
	 * onCreate.
	 */
	public void initExitPopupWindow2(){
		popv =LayoutInflater.from(SettingActivity.this).inflate(R.layout.popup_show,null);
		tv_showtext=(TextView) popv.findViewById(R.id.textView1);
		showWindow = new PopupWindow(popv,  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		showWindow.setAnimationStyle(R.style.AnimationPreview);
		showWindow.setFocusable(true);
	}
	/**
	 * Runs on the UI thread to show the horizontal progress dialog, then does the download on a
	 * worker thread because the network calls block.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; 
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getResources().getString(R.string.update_titl_down));
		pd.setCanceledOnTouchOutside(false); 
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Downloads from the URL the update server returned. The progress dialog is
					// passed along and then dismissed once the call returns.
					File file = CommonUtil.getFileFromServer(stringUrl, pd,strDID);
					pd.dismiss(); //取消进度框
					// Points at the device's LAN address and the port from the search. The
					// credentials are URL-encoded so characters such as & or = cannot break the
					// query string.
					strCGI = "http://"+LanNetIp+":"+LanPort+"/upgrade_firmware.cgi?user="
							+ URLEncoder.encode(SystemValue.doorBellAdmin, "UTF-8") + "&pwd=" + URLEncoder.encode(SystemValue.doorBellPass, "UTF-8");
					uploadFile(file.getPath(),
							strCGI);
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.update_error);
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Posts the raw file bytes, with no multipart wrapping, to serverurl on its own thread;
	 * success is reported to the update server and then to the user.
	 */
	public void uploadFile(final String imgfilestring, final String serverurl) {
		new Thread() {
			public void run() {

				URL url;
				DataOutputStream ds;
				FileInputStream fStream;
				HttpURLConnection con;
				try {
					url = new URL(serverurl);
					con = (HttpURLConnection) url.openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);// 不使用缓存
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					Log.v("test", "imgfilestring==>>" + imgfilestring);
					// A null path goes through the same catch block as every other failure, so the
					// user sees update_error.
					if (imgfilestring == null) {
						Log.v("test", "imgfilestring==>>2222");
						throw new FileNotFoundException();
					} else {
						Log.v("test", "imgfilestring==>>" + 0);
						// 开始上传
						ds = new DataOutputStream(con.getOutputStream());
						fStream = new FileInputStream(imgfilestring);
						// Chunks of 51200 bytes. A 120000-byte file is usually written as 51200,
						// 51200 and 17600 bytes, and cout ends at 120000.
						int bufferSize = 50 * 1024;
						int length = -1;
						// 每次上传的长度
						byte[] buffer = new byte[bufferSize];
						int cout = 0;
						while ((length = fStream.read(buffer)) != -1) {
							Log.d("test", "ds.write");
							ds.write(buffer, 0, length);
							cout += length;
							Log.v("test", "文件总大小==" + new File(imgfilestring).length()+ "    每次上传的length==" + length + "    上传进度=" + cout);
						}// end while
						fStream.close();
						ds.flush();
						Log.v("test", "响应码==" + con.getResponseCode());
						// Only status 200 counts as success; any other code throws so that it
						// shares the error path.
						if (con.getResponseCode() == 200) {
							InputStream is = con.getInputStream();
							StringBuffer b = new StringBuffer();
							int ch = -1;
							while ((ch = is.read()) != -1) {
								b.append((char) ch);
							}
							Log.v("test", "返回的字符串==" + b.append((char) ch).toString());
							ds.close();
							con.disconnect();
							
							// Reuses the client opened for the URL query to tell the update server
							// the upload finished, sending "OK=" followed by TestDid.
							int port = 8629;
							client.send(UPDATE_SERVER,port,
									("OK=" + TestDid).getBytes());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										showToast(R.string.updata_ok);
										finish();
									}
								});
						} else {

							Log.v("test", "imgfilestring==>>1111");
							throw new RuntimeException();

						}

					}// else

				} catch (Exception e) {
					e.printStackTrace();
					Log.v("test", "imgfilestring==>>333");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.update_error);
						}
					});
				}

			}

		}.start();
	}
	private PopupWindow popupWindow_more_funtion;
	private View popv_more_funtion;
	private Button buttonYes;
	private Button buttonNo;
	private LinearLayout check_ver;
	private TextView tv_dev;
	private RelativeLayout rl_parent;
	/**
	 * Builds the full-width update confirmation popup. Its yes and no buttons are dispatched by
	 * onClick as btn_yes and btn_no.
	 */
	public void initExitPopupWindow_more_funtion() {
		popv_more_funtion = LayoutInflater.from(SettingActivity.this).inflate(R.layout.popup_update_funtion,null);
		popupWindow_more_funtion = new PopupWindow(popv_more_funtion,  LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tv_dev=(TextView) popv_more_funtion.findViewById(R.id.tv_dev);
		buttonYes = (Button) popv_more_funtion.findViewById(R.id.btn_yes);
		buttonYes.setOnClickListener(this);
		buttonNo = (Button) popv_more_funtion.findViewById(R.id.btn_no);
		buttonNo.setOnClickListener(this);
		popupWindow_more_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_more_funtion.setFocusable(true);
		popupWindow_more_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_more_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 设置菜单显示的模式
		
		popupWindow_more_funtion.setOutsideTouchable(true);
		// The background drawable is set together with setOutsideTouchable, and the touch
		// interceptor below dismisses the popup on ACTION_OUTSIDE.
		popupWindow_more_funtion.setBackgroundDrawable(new ColorDrawable(0));
		popv_more_funtion.setFocusableInTouchMode(true);
		popv_more_funtion.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_more_funtion.dismiss();
				}
				// Returning false leaves the key event unconsumed, so the menu key still reaches
				// other handlers after the popup closes.
				return false;
			}
		});
		
		popupWindow_more_funtion.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popupWindow_more_funtion.dismiss();
			} 
			});
		
		popupWindow_more_funtion.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_more_funtion.dismiss();
					return false;
				}
				return false;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		if(myBackBrod != null)
		{
			unregisterReceiver(myBackBrod);
		}
		if(client!=null)
			client.close();
		
	}
	/**
	 * Lets any sender of BroadcastAction.MYBACK close this screen with the back animation.
	 */
	class MyBackBrod extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BroadcastAction.MYBACK.equals(action))
			{
				SettingActivity.this.finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		}
		
	}
	/**
	 * Only user1 is kept; it becomes isAdmin, which the system-settings check in onClick compares
	 * with SystemValue.doorBellAdmin.
	 */
	@Override
	public void CallBackUserParms(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3,
			String user4, String pwd4, String user5, String pwd5,
			String user6, String pwd6, String user7, String pwd7,
			String user8, String pwd8, String camera_name, int db_time, int is_ir, int is_email,
			int is_mirror, int ap_ssid, int is_bell_ring_send_email, int is_motion_mail, int last_time, int bell_ring_number) {
		isAdmin = user1;
		
	}
	private String isAdmin = "";
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		// Accepts only the device whose id matches TestDid, ignoring case. Results for other
		// devices, or any result before CallBackStatu has set TestDid, leave LanNetIp and LanPort
		// unchanged.
		if(TestDid !=null && TestDid.equalsIgnoreCase(strDeviceID))
		{
			LanNetIp = strIpAddr;
			LanPort = port;
		}
	}
	/**
	 * Port the device reported in the LAN search; used to build the upgrade CGI URL in
	 * downLoadApk.
	 */
	int LanPort;
	private String sysver;
	@Override
    public void CallBackStatu(String sysver, String devid) {
		// Builds the update-server query from the device id and system version: devid D and sysver
		// V give "D&V".
		this.sysver = sysver;
		sendUdp = devid+"&"+sysver;
		TestDid = devid;
		
    }
	/**
	 * Reply from the update server: "no" means no update, and anything else is used as the
	 * download URL.
	 */
	private String stringUrl;
	private String sendUdp;
	/**
	 * Obtained through UdpClientSocket.getInstance in both update paths and closed in onDestroy.
	 */
	UdpClientSocket client;
	/**
	 * Device id from CallBackStatu; it selects which search result is used and follows "OK=" in
	 * the completion message.
	 */
	private String TestDid = "";
	/**
	 * 检测版本更新
	 */
	private void check_version_update() {
		// Registered before the search starts so callBackSearchResultData can record the device
		// address during the three-second window.
		GogoCoreService.setAddCameraInterface(SettingActivity.this);
		new Thread() {
			public void run() {
				Command.searchDev(Command.SEARCH_DVE_START);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Command.searchDev(Command.SEARCH_DVE_STOP);
				// The server is queried only if the search found this device; otherwise the thread
				// ends without showing anything.
				if (LanNetIp != null && LanNetIp.length() > 5) {
					try {
						client = UdpClientSocket.getInstance();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						int port = 8629;
						client.send(UPDATE_SERVER,port,
								sendUdp.getBytes());
						client.setSoTimeout(7000);
						stringUrl = client
								.receive(
										UPDATE_SERVER,
										port);
						// A "no" reply ends the thread quietly. Any other reply, including a long
						// or malformed one, makes the new-version marker visible.
						if(stringUrl.equalsIgnoreCase("no"))
						{
							return;
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Only sets tv_new_ver visible here; the download happens only
								// after the user confirms through the check_ver row and btn_yes.
								tv_new_ver.setVisibility(View.VISIBLE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
			}
		}.start();

	}
}
