/*
 * Runs a one-key camera setup over Wi-Fi. It first checks the phone's Wi-Fi password by joining
 * that network and fetching a public web page. It then scans for the camera's own access point,
 * joins it, finds the device, sends it the stored SSID and password, reboots it and rejoins the
 * home network. Steps are chained by broadcasts caught in EventReceiver and by timers on
 * timeHandler, and progress goes to the caller's uiHandler as message codes. Worker threads and
 * the receiver share the flag fields, the WifiBean, dID and dSSID, so testWifiPwd must run first
 * and unregBroadCast must be called once at the end.
 */
package object.p2pipcam.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.alnovia.tisbell.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.WifiBean;
import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.tools.L;
import object.p2pipcam.utils.WifiAdmin;
import object.p2pipcam.utils.WifiSetting;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WifiConfig {

	public  static final int ADMIN_PWD_ERROR = 0;
	public  static final int  DEVICE_STATUS_EXCEPTION = 1;
	public  static final int  OTHER = 1022;
	public  static final int WIFI_PWD_CORRECT = 1024;
	public  static final int WIFI_PWD_ERROR  = 1025;
	public  static final int START_SEARCH_DWIFI = 1026;
	public  static final int START_SEARCH_DID = 1027;
	public  static final int ADD_CAM_SUCCEED  = 1028;
	public static final int WIFI_SETTING_SUCCESS = 1029;
	
	/**
	 * Posted to timeHandler when the access-point search starts, and forwarded to uiHandler with
	 * the same code if that search is still running when the timer fires.
	 */
	public  static final int SEARCH_DWIFI_TIMEOUT  = 1030;
	
	private Context mContext;
	private EventReceiver eventReceiver;
	private WifiManager wifiManager;
	private WifiAdmin wifiAdmin;
	private WifiSetting wifiSetting;
	private CameraParamsBean bean;
	
	/**
	 * Holds the home network's SSID and password from testWifiPwd. switchOldWifi reconnects with
	 * them and sendConfig sends them to the camera, so they must be filled before either runs.
	 */
	private WifiBean wifiBean;
	private Handler uiHandler;
	
	//设备执行命令的结果
	private int status  = 0;
	private int result  = 0;
	
	/**
	 * Camera ID with dashes removed, set by the SEARCH_DID broadcast. Status and add-result
	 * broadcasts for any other ID are ignored.
	 */
	private String dID;
	/**
	 * SSID of the camera's access point, found by scanDSSid. It stays null until then, which keeps
	 * SearchDWifi looping.
	 */
	private String dSSID;
	//默认用户账户
	private String userName = null;
	//默认用户密码
	private String userPwd  = null;
	
	//wifi config监听超时
	private volatile boolean wifiConfigIsTimeOut = false;
	//wifi config验证是否成功
	private volatile boolean wifiConfigIsSucess   = false;
	
	/**
	 * Set by close and cleared by testWifiPwd. Both the password-check loop and SearchDWifi exit
	 * when it is true.
	 */
	private volatile boolean wifiConfigIsClose   = false;
	//搜索DSSID是否超时
	private boolean searchDWifiTimeOut = true;
	
	private static final int WIFICONNECTTIMEOUT = 1110;
	//设置ui刷新状态改变的
	private static final int DELL_STATUS_ONT_ONLINE = 1112;
	
	//用来刷新单个设备的标志
	private static final int REFRESH_ONE_DEVICE = 1111;
	
	/**
	 * Registers the receiver at once, so every instance needs one matching unregBroadCast call.
	 * User and password may be null here; sendAddCamBroadcaset fills in defaults later.
	 */
	public WifiConfig(Context context,Handler uiHandler,CameraParamsBean bean){
		this.mContext = context;
		this.uiHandler = uiHandler;
		
		this.bean = bean;
		this.userName  = bean.getUser();
		this.userPwd   = bean.getPwd();
		
		init(context);
	}
	
	private void init(Context context){
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastAction.SEARCH_DID);
		intentFilter.addAction(BroadcastAction.CAMERA_STATUS_CHANGE);
		intentFilter.addAction(BroadcastAction.WIFI_SETTING_RESULT);
		intentFilter.addAction(BroadcastAction.NETWORK_WIFI);
		intentFilter.addAction(BroadcastAction.CAMERA_ADD_REFRESH_UI);
	    
	    eventReceiver  = new EventReceiver();
	    context.registerReceiver(eventReceiver, intentFilter);
	    wifiAdmin = new WifiAdmin(context);
	    wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    
	    wifiSetting = new WifiSetting(context);
	    wifiBean = new WifiBean();
	}
	
	
	private  class EventReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action  = intent.getAction();
			
			if(BroadcastAction.SEARCH_DID.equals(action)){
				// Device search stops as soon as one ID arrives, so only the first device found is
				// used.
				dID = intent.getStringExtra("cameraid").replace("-","");
				Command.searchDev(Command.SEARCH_DVE_STOP);
				
				if (SystemValue.getCameraParamsBean(dID) != null) {
					sendMsg2Service(REFRESH_ONE_DEVICE, dID);
				} else {
					sendAddCamBroadcaset(dID);
				}
			}else if(BroadcastAction.CAMERA_STATUS_CHANGE.equals(action)){
				status   = intent.getIntExtra("pppp_status", 0);
				String did = intent.getStringExtra("cameraid");
				if(did!=null && did.equals(dID)){
					 // Status 2 triggers sending the Wi-Fi settings, and the other listed values
					 // map to UI codes. The raw value 9 is forwarded unchanged, and unlisted
					 // values are ignored.
					 if(status == 2 ){
	                	 sendConfig();
	                 }else if(status == 10){
	                	 
	                	 send2UI(ADMIN_PWD_ERROR);
	                 }else if(status ==  5||status == 3 || status == 4 || status ==6 || status == 7){
	                	 send2UI(DEVICE_STATUS_EXCEPTION);
	                 }else if(status == 9){
	                	 send2UI(9);
	                 }
				}
			}else if(BroadcastAction.WIFI_SETTING_RESULT.equals(action)){
				result   = intent.getIntExtra("wifi_setTing_result", 0);
				if(result == 1){
					// Runs on its own thread because of the sleeps. It waits 4 s before rebooting
					// the camera, then 5 s more before rejoining the home network.
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(4*1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							Command.rebootDevice(dID);
							send2UI(WIFI_SETTING_SUCCESS);
							try {
								sleep(5*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							switchOldWifi();
						}
					}.start();
					
				}
			}else if(BroadcastAction.NETWORK_WIFI.equals(action)){
				// Quotes are stripped because Android reports SSIDs wrapped in double quotes. Only
				// joining the camera's access point (dSSID) starts the device search.
				String currSSID =  wifiSetting.getCurrentWifiInfo(context).getSSID();
				if(currSSID!=null)
					currSSID= currSSID.replace("\"", "");
				if(currSSID!=null && currSSID.equals(dSSID)){
					send2UI(START_SEARCH_DID);
					Command.searchDev(Command.SEARCH_DVE_START);
				}
			}else if(BroadcastAction.CAMERA_ADD_REFRESH_UI.equals(action)){
				String did = intent.getStringExtra("cameraid");
				if(did!=null && did.equals(dID)){
					send2UI(ADD_CAM_SUCCEED);
					sendMsg2Service(REFRESH_ONE_DEVICE, dID);
				}
			}
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created this object, and the delayed timeouts are delivered there.
	 */
	private  Handler timeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WIFICONNECTTIMEOUT:
				// Reports a wrong password only if the check has not already finished. Setting the
				// flag afterwards also ends the polling loop in testWifiPwd.
				if(!wifiConfigIsTimeOut && !wifiConfigIsSucess){
					//通知UI更新
					send2UI(WIFI_PWD_ERROR);
				}
				wifiConfigIsTimeOut  = true;
				break;
			case SEARCH_DWIFI_TIMEOUT:
				// Only reported while SearchDWifi is still scanning. The scan itself keeps going
				// after the timeout until an SSID is found or close is called.
				if(searchDWifiTimeOut){
					uiHandler.sendEmptyMessage(SEARCH_DWIFI_TIMEOUT);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void send2UI(int event){
		switch (event) {
		case ADMIN_PWD_ERROR:
			uiHandler.sendEmptyMessage(ADMIN_PWD_ERROR);
			break;
		case DEVICE_STATUS_EXCEPTION:
			uiHandler.sendEmptyMessage(DEVICE_STATUS_EXCEPTION);
			break;
		case 9:
			uiHandler.sendEmptyMessage(9);
			break;
		case WIFI_PWD_ERROR:
			uiHandler.sendEmptyMessage(WIFI_PWD_ERROR);
			break;
		case WIFI_PWD_CORRECT:
			uiHandler.sendEmptyMessage(WIFI_PWD_CORRECT);
			// A working home password starts the next step, a SearchDWifi thread that scans for
			// the camera's access point.
			new Thread(new SearchDWifi()).start();
			uiHandler.sendEmptyMessage(START_SEARCH_DWIFI);
			break;
		case START_SEARCH_DWIFI:
			uiHandler.sendEmptyMessage(START_SEARCH_DWIFI);
			break;
		case START_SEARCH_DID:
			uiHandler.sendEmptyMessage(START_SEARCH_DID);
			break;
		case ADD_CAM_SUCCEED:
			uiHandler.sendEmptyMessage(ADD_CAM_SUCCEED);
		break;
		case WIFI_SETTING_SUCCESS:
			uiHandler.sendEmptyMessage(WIFI_SETTING_SUCCESS);
		break;
		case DELL_STATUS_ONT_ONLINE:
			// Passes the current status as the message object, except for status 2.
			if (status != 2) {
				Message message = Message.obtain();
				message.what = DELL_STATUS_ONT_ONLINE;
				message.obj  = status;
				uiHandler.sendMessage(message);
			}
		break;
		default:
			break;
		}
	}
	
	private void sendMsg2Service(int event , String data){
		Intent intent = null;
		
		switch (event) {
		case REFRESH_ONE_DEVICE:
			
			intent = new Intent(BroadcastAction.REFRESH_ONE_DEVICE);
			intent.putExtra("cameraid", data);
			break;
		default:
			break;
		}
		
		if(intent!=null){
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 切换到旧的wifi
	 */
	public void switchOldWifi(){
		wifiManager.disconnect();
		wifiSetting.addNetwork(wifiSetting.CreateWifiInfo(wifiBean.getSsid(), wifiBean.getWpa_psk(), 3));
	}
	
	/**
	 * Resets state and sets the close flag, so running loops exit at their next check. The
	 * receiver stays registered. A pending password timeout still fires, but reports nothing
	 * because the timeout flag is set.
	 */
	public void close(Context context){
		status = 0;
		result = 0;
		wifiConfigIsTimeOut  = true;
		wifiConfigIsSucess   = false;
		
		searchDWifiTimeOut = true;
		wifiConfigIsClose = true;
	}
	
	public void unregBroadCast(){
		// Android throws IllegalArgumentException if a receiver is unregistered twice. If a
		// password was stored, the home network is rejoined after 5 s.
		mContext.unregisterReceiver(eventReceiver);
		
		if(wifiBean.getWpa_psk()!=null && !wifiBean.getWpa_psk().equals("")){
			new Thread(){ 
				@Override
				public void run() {
					//切换成移动wifi
					try {
						sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					switchOldWifi();
				}
			}.start();
		}
	}
	/**
	 * 测试是当前的wifi的密码
	 * @param ssid
	 * @param pwd
	 */
	public void testWifiPwd(String ssid , String pwd){
		
		this.wifiConfigIsSucess  = false;
		this.wifiConfigIsTimeOut  = false;
		wifiConfigIsClose=false;
		//同时开始进行计时
		this.timeHandler.sendEmptyMessageDelayed(WIFICONNECTTIMEOUT, 10*1000);
		wifiBean.setSsid(ssid);
		wifiBean.setWpa_psk(pwd);
		
		//关闭外部wifi连接
		wifiManager.disconnect();
		//连接指定的wifi
		wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssid, pwd, 3));
		new Thread(){
			public void run() {
				// Polls every 500 ms until Wi-Fi is connected to the requested SSID with a nonzero
				// IP address. Any other connection just keeps the loop waiting.
				while(!wifiConfigIsTimeOut && !wifiConfigIsSucess && !wifiConfigIsClose){
					
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					boolean isMobileConnected  = WifiSetting.isWifiConnected(mContext);
					if(isMobileConnected){
						String currSSID =  wifiSetting.getCurrentWifiInfo(mContext).getSSID();
						if(currSSID!=null)
							currSSID= currSSID.replace("\"", "");
						
						int currIp = wifiSetting.getCurrentWifiInfo(mContext).getIpAddress();
						
						if(currSSID!=null && currSSID.equals(wifiBean.getSsid()) && currIp != 0 ){
							//通过访问外网确认密码是否正确
							
							HttpGet httpGet = null;
							HttpClient httpClient = null;
							HttpResponse httpResp = null;
							
							try {
								// A 200 response from a public site means the password works. Any
								// other status or any exception counts as a wrong password.
								httpGet = new HttpGet("http://www.baidu.com");
								httpClient = new DefaultHttpClient();
								httpResp =  httpClient.execute(httpGet);
								
								if(httpResp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									//wifi经过测试是好使的
									send2UI(WIFI_PWD_CORRECT);
								}else{
									send2UI(WIFI_PWD_ERROR);
								}
								
								
							} catch (Exception e) {
								e.printStackTrace();
								send2UI(WIFI_PWD_ERROR);
							}
						}else{
							continue;
						}
						
						// Set after one probe whatever its outcome, so the loop ends and the 10 s
						// timeout stays silent.
						wifiConfigIsSucess   = true;
					}
				}
				
			};
		}.start();
	}
	
	
	
	/**
	 * Rescans every 2 s until dSSID is set, then joins that network with a fixed key. Joining it
	 * fires the NETWORK_WIFI broadcast, which starts the device search.
	 */
	private class SearchDWifi implements Runnable{
		@Override
		public void run() {
			//搜索，搜索到就跳出循环，进行连接
			searchDWifiTimeOut = true;
			timeHandler.sendEmptyMessageDelayed(SEARCH_DWIFI_TIMEOUT, SEARCH_DSSID_TIME);
			while((dSSID==null || dSSID.equals("")) && !wifiConfigIsClose){
				scanDSSid();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Cleared so that a later SEARCH_DWIFI_TIMEOUT is not forwarded after the loop has
			// ended.
			searchDWifiTimeOut = false;
			
			if(dSSID!=null && !dSSID.equals("")){
				wifiManager.disconnect();
				wifiSetting.addNetwork(wifiSetting.CreateWifiInfo(dSSID, "123456789", 3));
			}
		}
	}
	
	/**
	 * Compares each camera-like SSID with the first 11 characters of the bean's DID, so that DID
	 * must be at least 11 characters long. Example: "TOP-123456" becomes "GBELL-123456", then
	 * "GBELL123456", which matches a DID starting "GBELL123456". Every match overwrites dSSID, so
	 * the last match in the scan list wins.
	 */
	private void scanDSSid(){
		List<String> scanResults =  wifiSetting.getScanSSIDsResult();
		for (String ssid : scanResults) {
			if(checkDssid(ssid)){
				String d  = ssid;
				if(d.substring(0,3).equals("TOP"))
					d=d.replace("TOP", "GBELL");
				
				if(bean.getDid().substring(0, 11).equals(d.replace("-", ""))){
					dSSID = ssid;
				}
			}
		}
	}
	
	/**
	 * Accepts SSIDs longer than the prefix that start with "GBELL" or "TOP". This also ensures
	 * scanDSSid can take a 3-character substring.
	 */
	private boolean checkDssid(String ssid){
		boolean flag = true;
		if(ssid!=null){
			if((ssid.length()>5 && ssid.substring(0, 5).equals("GBELL")) ||
					(ssid.length()>3 && ssid.substring(0, 3).equals("TOP"))){
				flag = true;
			}else
				flag = false;
		}else
			flag = false;
		return flag;
	}
	
	/**
	 * Missing credentials become "admin" and an empty password, written back to the fields so
	 * later calls reuse them. Option 1 adds a new camera under a free default name and records it
	 * in SystemValue's one-key fields. Option 2 updates a known camera and keeps its name.
	 */
	private void sendAddCamBroadcaset(String did){
		String cameraId = did.replace("-", "");
		if (userName == null) {
			userName = "admin";
		}
		if (userPwd == null) {
			userPwd = "";
		}
		
		String cameraName = null;

		Intent in = new Intent();
		in.setPackage(mContext.getPackageName());

		if (SystemValue.getCameraParamsBean(cameraId) == null) {
			// 添加摄像机(默认名称)

			cameraName = defaultDerName();
			in.setAction(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
			in.putExtra("camera_option", 1);
			in.putExtra("camera_name", cameraName);
			in.putExtra("cameraid", cameraId);

			in.putExtra("camera_user", userName);
			in.putExtra("camera_pwd", userPwd);

			mContext.sendBroadcast(in);

			SystemValue.OneKeyDID = cameraId.replace("-", "");
			SystemValue.OneKeyUSER = userName;
			SystemValue.OneKeyPWD = userPwd;				

		} else {
			// 修改摄像机

			cameraName = SystemValue.getCameraParamsBean(cameraId).getName();
			in.setAction(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
			in.putExtra("camera_option", 2);
			in.putExtra("camera_name", cameraName);
			in.putExtra("cameraid", cameraId);
			in.putExtra("camera_old_id", cameraId);

			in.putExtra("camera_user", userName);
			in.putExtra("camera_pwd", userPwd);

			mContext.sendBroadcast(in);
		}
	}
	
	/**
	 * Builds the app name plus 1 to 10, removes names already used, and returns the first one
	 * left. Example: with "App1" and "App3" taken, it returns "App2". The length check only
	 * matches one-digit suffixes, so "App10" is never removed and the list never empties.
	 */
	private String defaultDerName() {
		if (SystemValue.arrayList.size() != 0) {
			String app_Name = mContext.getResources().getString(R.string.app_name);

			// 判断摄像机是否为默认名称
			ArrayList<String> allDefaultName = new ArrayList<String>();
			for (int i = 1; i <= 10; i++) {
				allDefaultName.add(app_Name + i);
			}
			for (CameraParamsBean paramsBean : SystemValue.arrayList) {
				String name = paramsBean.getName();

				if (name.length() == app_Name.length() + 1) {
					if (name.substring(0, app_Name.length()).equals(app_Name)) {
						for (int j = 1; j <= 10; j++) {
							if (name.equals(app_Name + j)) {
								allDefaultName.remove(name);
							}
						}
					}
				}
			}

			return allDefaultName.get(0);
		}
		return mContext.getResources().getString(R.string.app_name) + 1;
	}
	
	
	/**
	 * Sends only if the SSID, password and DID are all non-empty and the SSID is not Android's
	 * "<unknown ssid>" placeholder. The SSID is URL-encoded as UTF-8; if encoding fails, it is
	 * sent raw.
	 */
	private void sendConfig(){
		initWifiBean();
		wifiBean.setDid(dID);
		if(!"<unknown ssid>".equals(wifiBean.getSsid()) && !"".equals(wifiBean.getSsid()) && wifiBean.getSsid() != null  && wifiBean.getWpa_psk() != null  && !"".equals(wifiBean.getWpa_psk()) && wifiBean.getDid() != null  && !"".equals(wifiBean.getDid())){
			String ssid = wifiBean.getSsid();
			try {
				ssid = URLEncoder.encode(wifiBean.getSsid(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				Command.wifiSetting(wifiBean.getDid(), wifiBean.getEnable(), ssid, wifiBean.getChannel(), wifiBean.getMode(), wifiBean.getAuthtype(), wifiBean.getEncryp(), wifiBean.getKeyformat(), wifiBean.getDefkey(), wifiBean.getKey1(), wifiBean.getKey2(), wifiBean.getKey3(), wifiBean.getKey4(), wifiBean.getKey1_bits(), wifiBean.getKey2_bits(), wifiBean.getKey3_bits(), wifiBean.getKey4_bits(), wifiBean.getWpa_psk());
				L.d("jk", "配置信息已经发送。。。"+wifiBean.getDid()+"--->"+wifiBean.getSsid());
			} catch (Exception e) {
				L.d("jk", "配置信息发送失败。。。"+e.getLocalizedMessage());
			}
		}else{
			L.d("jk", "配置信息有不合法的");
		}
	}
	
	/**
	 * Re-sends the add or update broadcast with the new password, so dID must already be set.
	 */
	public void setUserPwd(String pwd){
		this.userPwd = pwd;
		sendAddCamBroadcaset(dID);
	}
	
	/**
	 * Every field except SSID, password and DID is reset before each send, so the camera always
	 * gets the same channel, mode and key settings.
	 */
	private void initWifiBean(){
		wifiBean.setAuthtype(4);
		wifiBean.setChannel(1);
		wifiBean.setEnable(1);
		wifiBean.setMode(0);
		wifiBean.setEncryp(0);	
		wifiBean.setKeyformat(0);
		wifiBean.setDefkey(0);
		wifiBean.setKey1_bits(0);
		wifiBean.setKey2_bits(0);
		wifiBean.setKey3_bits(0);
		wifiBean.setKey4_bits(0);
		wifiBean.setKey1("");
		wifiBean.setKey2("");
		wifiBean.setKey3("");
		wifiBean.setKey4("");
	}
	
	/**
	 * After this time the UI is told the search timed out, but scanning continues.
	 */
	private static final int SEARCH_DSSID_TIME =  60*1000;
}
