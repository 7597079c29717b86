/*
 * Acts as the process-wide Application and keeps shared state in static fields. These fields are a
 * run flag, an integer status, and details of a received push (call type, time, did, message text
 * and whether the user tapped it). The state lasts only as long as the process and returns to its
 * defaults when the process is recreated. onCreate registers a receiver for the once-a-minute time
 * tick, which starts GogoCoreService whenever the run flag is false. BootBroadcastReceiver reads
 * the same flag.
 */
package object.p2pipcam.system;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class GogoAppInfo extends Application {

	/**看看服务是否运行*/
	private static boolean gogoAppIsRun = false;

	/**
	 * False until some caller sets it true. Both this class's tick receiver and
	 * BootBroadcastReceiver start GogoCoreService while it reads false. If it stays false after
	 * the service starts, every later check issues another startService, which Android delivers as
	 * a further onStartCommand rather than a second instance.
	 */
	public static boolean getAppRunStatus(){
		return gogoAppIsRun;
	}
	
	public static void setAppRunStatus(boolean gogoAppIsRun){
		GogoAppInfo.gogoAppIsRun = gogoAppIsRun;
	}
	
	
	/**服务更新进度*/
	private static int status;
	
	/**
	 * Returns 0 until setStatus is called, since the field is never initialised explicitly.
	 */
	public static int getStatus(){
		return status;
	}
	
	public static void setStatus(int status){
		GogoAppInfo.status = status;
	}
	
	/**是否是用户点击消息***/
	private static boolean NotifyClikenFlag = false;
	
	/**信鸽推送的消息**/
	private static String MsgBuffer;
	
	private static String callType;
	
	private static String pushTime;
	
	private static String did;
	
	public static String getCallType() {
		return callType;
	}

	public static void setCallType(String callType) {
		GogoAppInfo.callType = callType;
	}
	
	
	public static String getPushTime() {
		return pushTime;
	}

	public static void setPushTime(String pushTime) {
		GogoAppInfo.pushTime = pushTime;
	}
	
	public static String getDid(){
		return 	did;
	}
	
	public static void setDid(String did){
		GogoAppInfo.did = did;
	}
	
	
	/**
	 * An instance accessor over a static field, so it must be called through the Application
	 * object, yet the value is process-wide.
	 */
	public String getMsgBuffer() {
		
		return MsgBuffer;
	}

	public void setMsgBuffer(String msgBuffer) {
		MsgBuffer = msgBuffer;
	}
	
	public static boolean getNotifyClikenFlag(){
		return NotifyClikenFlag;
	}
	
	public static void setNotifyClikenFlag(boolean flag){
		NotifyClikenFlag = flag;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// 注册广播接收器
		BroadcastReceiver mBreceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in
				// code, which is why this receiver is created here rather than declared
				// statically.
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {// 一分钟到了，开始检测
					if(!gogoAppIsRun){//关闭状态
						
						Intent service = new Intent(context, GogoCoreService.class);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
								) {
							service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						}
						startService(service);// 启动看看服务
					}
				}
			}

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.setPriority(1000);
		// Registered on the Application and never unregistered, so the one-minute check runs for
		// the life of the process.
		registerReceiver(mBreceiver, filter);

	}
}
