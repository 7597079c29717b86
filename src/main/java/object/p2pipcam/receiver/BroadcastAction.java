/*
 * Defines the action strings that the app's components use to signal camera, network, UI, push and
 * service events to each other through Android broadcasts. Each value is APP_NAME followed by a
 * suffix and is built once, when the class is first initialised. A sender and a receiver only meet
 * when they use the same constant, because intent filters and equals checks compare whole strings.
 * In the shown code, BootBroadcastReceiver matches GOGOSERVICE_START. WatchDogService listens for
 * GOGOCORESERVICE_STOP and sends WATCHDOGSERVICE_STOP when it is destroyed.
 */
package object.p2pipcam.receiver;

/**
 * Holds only static members, so callers read values as BroadcastAction.NAME without creating an
 * instance.
 */
public class BroadcastAction {
		
	/**
	 * Every constant below concatenates this prefix during class initialisation, so reassigning it
	 * at run time leaves them unchanged. APP_NAME is not final, so none of the derived strings is
	 * a compile-time constant. None of them can serve as a switch case label, and receivers
	 * compare them with equals instead, as BootBroadcastReceiver does. Changing the literal
	 * renames every action at once.
	 */
	public static String APP_NAME = "tis_bell_";//智能门铃
	
	/**
	 * 摄像机状态改变
	 */
	public static String CAMERA_STATUS_CHANGE = APP_NAME + "camera_status_change";
	
	/**
	 * 状态变量
	 */
	public static final String STATUS = APP_NAME + "status";

	/**
	 * 摄像机连接模式改变
	 */
	public static final String CAMERA_CONN_MODE = APP_NAME + "camera_conn_mode";
	
	/**
	 * 摄像机snapshot变化
	 */
	public static final String CAMERA_SNAPSHOT_CHANGE = APP_NAME + "camera_snapshot_change";
	
	/**
	 * 命令回应
	 */
	public static final String CMD_SESSION_REPS = APP_NAME + "cmd_session_reps";
	
	/**
	 * 摄像机编辑后刷新界面
	 */
	public static final String CAMERA_EDIT_REFRESH_UI = APP_NAME + "camera_edit_refresh_ui";
	
	/**
	 * 摄像机添加后刷新界面
	 */
	public static final String CAMERA_ADD_REFRESH_UI = APP_NAME + "camera_add_refresh_ui";
	
	/**
	 * 摄像机删除后刷新界面
	 */
	public static final String CAMERA_DEL_REFRESH_UI = APP_NAME + "camera_del_refresh_ui";
	
	/**
	 * 会话网络状态
	 */
	public static final String SESSION = APP_NAME + "com.alnovia.tisbell.intent.session";
	
	/**
	 * 通知添加一键退出
	 */
	public static final String ADD_KEY_EXIT = APP_NAME + "add_one_key_exit";
	
	/**
	 * The suffix contains dots, but the full action still begins with APP_NAME like every other
	 * value here. A filter written for the suffix alone would never match it.
	 */
	public static final String STR_CAMERA_INFO_RECEIVER = APP_NAME + "object.ipcam.client.camerainforeceiver";
	/**
	 * 启动看看服务
	 */
	public static final String GOGOSERVICE_START = APP_NAME + "gogolink.gogoService_start"; 
	
	/**
	 * 移动网络：慢
	 */
	public final static String MOBILENETWORK_SLOW = APP_NAME + "network_slow";
	
	/**
	 * 移动网络：快
	 */
	public final static String MOBILENETWORK_FAST = APP_NAME + "network_fast";
	
	/**
	 * WIFI
	 */
	public final static String NETWORK_WIFI = APP_NAME + "network_wifi";
	
	
	/**
	 * 无网络
	 */
	public final static String NETWORK_NO = APP_NAME + "network_no";
	
	/**
	 * 主菜单键
	 */
	public static final String MAIN_KEY_MENU = APP_NAME + "key_menu";
	
	/**
	 * 手机返回键
	 */
	public static final String MAIN_KEY_BACK = APP_NAME + "key_back";	
	
	/**
	 * 主界面退出
	 */
	public static final String MAIN_KEY_EXIT = APP_NAME + "main_exit";
	
	/**
	 * Carries no description in this class. Matching is exact, so a receiver for BACK does not see
	 * STARTBACK or MYBACK, even though all three end in "back".
	 */
	public static final String BACK = APP_NAME + "back";
	
	/**
	 * Like BACK, this has no description here; only its suffix distinguishes it from the other
	 * actions.
	 */
	public static final String OTHER = APP_NAME + "other";
	
	
	/**
	 * 上传事件触发
	 */
	public final static String APP_EVENT_TRIGGER = APP_NAME + "app_event_trigger";
	
	/**
	 * 删除增加修改摄像机
	 */
	public final static String DEL_ADD_MODIFY_CAMERA = APP_NAME + "del_add_modify_camera";
		
	
	/**
	 * 刷新所有摄像机
	 */
	public final static String REFRESH_ALL_DEVICE = APP_NAME + "refresh_all_device";
	
	/**
	 * 刷新单部摄像机
	 */
	public final static String REFRESH_ONE_DEVICE = APP_NAME + "refresh_one_device";
	
	/**
	 * 停止所有p2p通道
	 */
	public final static String P2P_CHANNEL_STOP = APP_NAME + "p2p_channel_stop";	
	
	/**
	 * 初始化所有p2p通道
	 */
	public final static String P2P_CHANNEL_INIT = APP_NAME + "p2p_channel_init";
	
	/**
	 * 程序前台退出
	 */
	public final static String APP_UI_EXIT = APP_NAME + "app_ui_exit";
	
	/**
	 * 程序前台运行
	 */
	public final static String APP_UI_START = APP_NAME + "app_ui_start";
	
	/**
	 * 省电模式
	 */
	public final static String APP_POWER_SAVE_MODE = APP_NAME + "app_power_save_mode";
			
	/**
	 * 存储并播放最后一张缩略图
	 */	
	public final static String STORE_PLAY_LAST_PIC = APP_NAME + "store_play_last_pic";
	
	/**
	 * 网络状态改变
	 */
	public final static String NETWORK_STATUS_CHANGE = APP_NAME + "network_status_change";
	
	/**
	 * Uses the same APP_NAME prefix as the rest. Any receiver that filters on this action must
	 * reference this constant rather than the bare suffix.
	 */
	public final static String RECEIVED_PUSH_MSG = APP_NAME + "received_push_msg";
	
	/**
	 * 守护服务停止
	 */
	public final static String WATCHDOGSERVICE_STOP = APP_NAME + "watchDogService_stop";
	
	/**
	 * WatchDogService registers for this action in its onCreate and answers each broadcast by
	 * starting GogoCoreService. Sending it therefore restarts the core service, but only while the
	 * watchdog is alive and registered.
	 */
	public final static String GOGOCORESERVICE_STOP = APP_NAME + "gogoCoreService_stop";
	
	/**
	 * 信鸽注册成功
	 */
	public static final String XGRegisterSuccess = APP_NAME + "Success";
	
	/**
	 *  信鸽注册失败
	 */
	public static final String XGRegisterFail = APP_NAME + "Fail";
	
	/**
	 *  信鸽注册超时
	 */
	public static final String XGRegisterTimeOut = APP_NAME + "TimeOut";
	
	/**
	 * 推送服务的开关打开
	 */
	public static final String MSG_PUSH_SWITCH_OPEN = APP_NAME + "push_switch_open";
	
	/**
	 * 推送服务的开关关闭
	 */	
	public static final String MSG_PUSH_SWITCH_CLOSE = APP_NAME + "push_switch_close";
	
	/**
	 * 退出APP
	 */
	public final static String ACTION_APP_EXIT = APP_NAME + "com.alnovia.tisbell.operation.app.exit";
	
	/**
	 * A separate action from BACK and MYBACK, since receivers compare the whole string.
	 */
	public final static String STARTBACK = APP_NAME + "startback";
	
	
	/**
	 * 线程退出
	 */
	public final static String LOOPERTHREAD_EXIT = APP_NAME + "looperthread_exit";
	
	/**
	 * Distinct from BACK and STARTBACK for the same reason; only an exact match delivers it.
	 */
	public final static String MYBACK = APP_NAME + "myback";
	
	/**
	 * 搜索DID
	 */
	public final static String SEARCH_DID= APP_NAME + "gogo_search_did";
	
	/**
	 * Wifi设置的广播
	 */
	public static final String WIFI_SETTING_RESULT = APP_NAME+"wifi_setting_result";
	
}
