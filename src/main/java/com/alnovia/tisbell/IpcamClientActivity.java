/*
 * Shows the cameras held in SystemValue.arrayList as a horizontal Gallery with a row of dot
 * indicators, and lets the user open listening, settings, Wi-Fi or credential screens, or delete
 * cameras. The activity never edits the device list itself: every add, delete, modify or refresh
 * goes out as a package-local broadcast through sendMsgToService, and the receivers registered
 * here turn incoming broadcasts into RefreshUI calls. Two adapters share the Gallery:
 * CameraListAdapter in normal mode and CameraEditAdapter in edit mode, swapped by the edit button.
 * The UI is built only once GogoCoreService reports its device model ready, and network broadcasts
 * trigger a full refresh gated by isOver.
 */
package com.alnovia.tisbell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import object.p2pipcam.adapter.CameraEditAdapter;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.tools.L;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.VibratorUtil;

public class IpcamClientActivity extends BaseActivity implements
		OnClickListener, OnItemLongClickListener, OnItemClickListener {

	private final int SNAPSHOT = 200;
	// 刷新 ListAdapter 和 UI
	private final int REFRESH_LISTADAPTER = 0;
	protected final int REFRESH_EDITADAPTER = 1;
	private final int INIT_UI = 2;
	private final int EDIT_REFRESH_UI = 4;
	private final int ADD_REFRESH_UI = 5;
	private final int DEL_REFRESH_UI = 6;
	private static final String STR_MSG_PARAM = "msgparam";// 收到的 COMMAND
															// 命令
	private static final String STR_DID = "did"; // 设备 DID 号

	/**
	 * Created in onStart and unregistered in onDestroy; the null check there keeps a restart from
	 * registering a second instance.
	 */
	private CameraInfoReceiver receiver = null;
	private ProgressDialog progressDialog;

	/**
	 * Delete-confirmation popup; its Yes and No buttons are routed to onClick as btn_yes and
	 * btn_no.
	 */
	private PopupWindow popupWindow_more_funtion = null; // PopupWindow
	private View popv_more_funtion = null;
	private Button buttonYes; // 确认
	private Button buttonNo; // 取消
	private TextView textView_dele_did; // 设备 DID
	/**
	 * Edit popup with Wi-Fi and user buttons, acting on the camera in beanSetting; showSetting
	 * shows it only for the "admin" user.
	 */
	private PopupWindow popupWindow_more_funtion_edit = null;
	private View popv_more_funtion_edit = null;
	private Button buttonwif_edit; // Wifi
	private Button buttonuser_edit; // 修改用户
	private TextView textView_dele_did_edit;

	/**
	 * Normal-mode adapter; built in initGallery, so it stays null until INIT_UI has run.
	 */
	public CameraListAdapter listAdapter = null; // 这个列表用来更新数据
	private ImageButton imageButton_apphome;

	private Button addCameraListHeader; // 添加设备
	private ImageButton imageButtonRefresh; // 刷新
	private ProgressBar progressBar; // 提示中

	private Button btn_edit; // 编辑设备
	private Button btnEdit; // 编辑
	private Button btnSelectAll; // 全选
	private Button btnSelectReverse; // 反选
	private Button btnDelCamera; // 删除
	private LinearLayout delBottomLayout;

	/**
	 * Camera chosen by the last showSetting call; the popup button branches in onClick read it, so
	 * they rely on showSetting having set it first.
	 */
	private CameraParamsBean beanSetting = null;
	/**
	 * True while the Gallery shows editAdapter; onItemClick and the edit button branch on it.
	 */
	private boolean isEdited = false; // 是否编辑
	private boolean isCheck = false; // 添加设备中
	private Gallery gallery; // 图片
	/**
	 * Holds one dot ImageView per camera, each tagged with that camera's DID so it can be found
	 * again with findViewWithTag.
	 */
	private LinearLayout layout = null;
	private NetworkBroadcastReceiver networkBroadcast;
	private ObtainDataReceiver obtainDataReceiver;
	// 记录设备列表的初始化状态
	public static void changerCameraStatus(int status) {
		cameraStatus = status;
	}

	private final int DEV_LIST_INIT_FAIL = 0;
	private final int DEV_LIST_INIT_SUCCESE = 1;
	private static int cameraStatus;

	/**
	 * Edit-mode adapter, created together with listAdapter in initGallery.
	 */
	private CameraEditAdapter editAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, otherwise Android throws when the window feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ipcamclient);
		// findView has to run before setControlListener, which calls methods on the buttons it
		// looks up.
		findView();
		isOver = true;
		setControlListener();

		// Registered in onCreate and unregistered in onDestroy, so status and add, edit or delete
		// updates keep arriving while the activity is paused.
		obtainDataReceiver = new ObtainDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.CAMERA_STATUS_CHANGE);
		filter.addAction(BroadcastAction.CAMERA_CONN_MODE);
		filter.addAction(BroadcastAction.CAMERA_SNAPSHOT_CHANGE);
		filter.addAction(BroadcastAction.CMD_SESSION_REPS);
		filter.addAction(BroadcastAction.CAMERA_ADD_REFRESH_UI);
		filter.addAction(BroadcastAction.CAMERA_EDIT_REFRESH_UI);
		filter.addAction(BroadcastAction.CAMERA_DEL_REFRESH_UI);
		registerReceiver(obtainDataReceiver, filter);

		// Any connectivity change or SESSION broadcast can start a full refresh; see
		// NetworkBroadcastReceiver for the conditions.
		networkBroadcast = new NetworkBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter2.addAction(BroadcastAction.SESSION);
		registerReceiver(networkBroadcast, filter2);

		// 初始化图片历史设备
		int result = GogoCoreService.checkDevDataModelStatus();
		// A result of 1 builds the Gallery and dots at once; any other value first tells the
		// service to start and builds them afterwards.
		if (result == 1) {
			RefreshUI(INIT_UI, null);
		} else {
			// 通知 service 启动，等待后初始化UI
			Runnable run = new Runnable() {

				@Override
				public void run() {
					// Sends APP_UI_START, then sleeps 5000 ms before INIT_UI reads
					// SystemValue.arrayList.
					sendMsgToService(BroadcastAction.APP_UI_START, null, null,
							null, null, null, 0);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					RefreshUI(INIT_UI, null);
				}
			};

			runOnUiThread(run);

		}

		// 实现焦点变化
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Gallery positions match indexes in SystemValue.arrayList, so the DID at the
				// selected index finds that camera's dot and focus moves to it.
				ImageView img = (ImageView) layout
						.findViewWithTag(SystemValue.arrayList.get(position)
								.getDid());

				if (img != null) {
					img.requestFocus();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		initExitPopupWindow_more_funtion();
		initExitPopupWindow_more_funtion_edit();
	}

	/**
	 * 初始化图片的小圆点
	 */
	private void initSmallDot() {

		// Adds one focusable dot per camera at index i, tagged with its DID; INIT_UI is the only
		// caller, and a second call would add a second set of dots.
		for (int i = 0; i < SystemValue.arrayList.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.mm);
			img.setFocusable(true);
			img.setFocusableInTouchMode(true);
			img.setTag(SystemValue.arrayList.get(i).getDid());
			layout.addView(img, i);
		}

	}

	private void initGallery() {
		// The Gallery starts in normal mode with listAdapter; onClick swaps in editAdapter when
		// edit mode is entered.
		listAdapter = new CameraListAdapter(this, this);

		editAdapter = new CameraEditAdapter(this);

		gallery = (Gallery) findViewById(R.id.gallery);

		gallery.setAdapter(listAdapter);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemLongClickListener(this);

		// An empty list hides the Gallery; onResume and ADD_REFRESH_UI make it visible again once
		// a camera exists.
		if (SystemValue.arrayList.size() > 0) {
			gallery.setVisibility(View.VISIBLE);
		} else {
			gallery.setVisibility(View.GONE);
		}
	}

	private void findView() {
		imageButton_apphome = (ImageButton) findViewById(R.id.app_home);
		addCameraListHeader = (Button) findViewById(R.id.addvidicon_listitem);
		imageButtonRefresh = (ImageButton) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		btn_edit = (Button) findViewById(R.id.btn_edit);

		// btn_edit is wired here, while the bottom edit-mode buttons are wired in
		// setControlListener; all of them end up in onClick.
		btn_edit.setOnClickListener(this);

		addCameraListHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(IpcamClientActivity.this, 20);

				Intent in = new Intent(IpcamClientActivity.this,
						AddCamera1Activity.class);
				startActivity(in);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

		});

		imageButtonRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibratorUtil.Vibrate(IpcamClientActivity.this, 20);
				// Resets the shared TAG_CAMERLIST value before asking the service to refresh every
				// device.
				SystemValue.TAG_CAMERLIST = 0;
				getDataRefresh();
			}
		});

		imageButton_apphome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		btnEdit = (Button) findViewById(R.id.main_edit);
		btnSelectAll = (Button) findViewById(R.id.main_selectall);
		btnSelectReverse = (Button) findViewById(R.id.main_selectreverse);
		btnDelCamera = (Button) findViewById(R.id.main_delete_camera);
		delBottomLayout = (LinearLayout) findViewById(R.id.del_bottom_layout);
		layout = (LinearLayout) findViewById(R.id.myLinear);
	}

	/**
	 * False while a refresh is in flight; NetworkBroadcastReceiver skips starting another until
	 * the timer in getDataRefresh sets it back to true.
	 */
	private boolean isOver = true;

	/**
	 * Swaps the refresh button for the spinner, broadcasts REFRESH_ALL_DEVICE, then restores the
	 * button after a fixed 1500 ms whether or not the service has finished; the worker thread
	 * hands the view changes back through runOnUiThread because views may only be touched on the
	 * main thread.
	 */
	private void getDataRefresh() {

		isOver = false;
		progressBar.setVisibility(View.VISIBLE);
		imageButtonRefresh.setVisibility(View.GONE);

		sendMsgToService(BroadcastAction.REFRESH_ALL_DEVICE, null, null, null,
				null, null, 0);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						imageButtonRefresh.setVisibility(View.VISIBLE);
						isOver = true;
					}
				});

			};
		}.start();

	}

	private void setControlListener() {
		btnEdit.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnSelectReverse.setOnClickListener(this);
		btnDelCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click handled here, popup buttons included, first gives a 20 ms vibration.
		VibratorUtil.Vibrate(this, 20);
		switch (v.getId()) {
		case R.id.btn_no: // PopupWindow 取消
			popupWindow_more_funtion.dismiss();
			break;
		case R.id.btn_edit: {
			// 更换头像状态
			int count = listAdapter.getCount();
			if (isEdited) {
				isEdited = false;
				addCameraListHeader.setVisibility(View.VISIBLE);
				delBottomLayout.setVisibility(View.GONE);
				btn_edit.setBackgroundResource(R.drawable.zh_ip_edit_normal);
				gallery.setAdapter(listAdapter);
			} else {
				if (count > 0) {
					addCameraListHeader.setVisibility(View.GONE);
					isEdited = true;
					delBottomLayout.setVisibility(View.VISIBLE);
					btn_edit.setBackgroundResource(R.drawable.zh_ip_edit_press);
					gallery.setAdapter(editAdapter);
				} else {
					showToast(R.string.main_plea_addcam);
				}
			}
			break;
		}
		case R.id.main_selectall: // 全选
			// The selection changes inside editAdapter, and REFRESH_EDITADAPTER then redraws the
			// Gallery from it.
			editAdapter.selectAll(true);
			RefreshUI(REFRESH_EDITADAPTER, null);
			break;
		case R.id.main_selectreverse: // 反选
			editAdapter.reverseSelect(false);
			RefreshUI(REFRESH_EDITADAPTER, null);
			break;
		case R.id.main_delete_camera: { // 删除设备
			// hasSelect is read straight from editAdapter; with nothing selected the delete button
			// does nothing.
			if (editAdapter.hasSelect) {
				showDelSureDialog();
			}
			break;
		}
		case R.id.btn_yes: // 删除 POPUWINDODW 中的设备

			// did is read before Del_Doorbell_Operation, which removes this camera's dot using
			// positionDele from showSetting; type 4 is the same value the bulk delete in
			// showDelSureDialog sends.
			String did = beanSetting.getDid();

			Del_Doorbell_Operation();
			sendMsgToService(BroadcastAction.DEL_ADD_MODIFY_CAMERA, did, null,
					null, null, null, 4);

			popupWindow_more_funtion.dismiss();

			break;

		case R.id.btn_wifi: { // 视频 WIFI 设置

			// Status 2 opens SettingWifiActivity with the DID and name; any other status stores
			// the DID and credentials in the shared SystemValue OneKey fields and starts
			// YDsetting1Activity instead.
			if (beanSetting.getStatus() == 2) {
				Intent intent = new Intent(IpcamClientActivity.this,
						SettingWifiActivity.class);
				intent.putExtra("cameraid", beanSetting.getDid());
				intent.putExtra("camera_name", beanSetting.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				SystemValue.OneKeyDID = beanSetting.getDid();
				SystemValue.OneKeyUSER = beanSetting.getUser();
				SystemValue.OneKeyPWD = beanSetting.getPwd();
				Intent intent = new Intent(IpcamClientActivity.this,
						YDsetting1Activity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			popupWindow_more_funtion_edit.dismiss();
		}
			break;

		// camera_option 2 matches the modify branch that CameraInfoReceiver handles.
		case R.id.btn_user: { // MB重新设置
			Intent in = new Intent(IpcamClientActivity.this,
					EditCamera2Activity.class);

			in.putExtra("camera_option", 2);
			in.putExtra("camera_name", beanSetting.getName());
			in.putExtra("cameraid", beanSetting.getDid());
			in.putExtra("camera_user", beanSetting.getUser());
			in.putExtra("camera_pwd", beanSetting.getPwd());
			startActivity(in);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			popupWindow_more_funtion_edit.dismiss();
		}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 is the one onItemClick uses for ListeningPlayActivity; a result of 2 asks
		// the service to store that camera's last picture, and data must be non-null in that case.
		if (requestCode == 2 && resultCode == 2) {

			String did = data.getStringExtra("did");

			sendMsgToService(BroadcastAction.STORE_PLAY_LAST_PIC, did, null,
					null, null, null, 0);
		}

	}

	/**
	 * 确认删除对话框
	 */
	private void showDelSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Deletion runs in an AsyncTask behind a non-cancelable progress dialog:
						// editAdapter.delCamera() returns a list of DIDs, each is broadcast as a
						// type-4 DEL_ADD_MODIFY_CAMERA, then the dialog is closed and the edit
						// list redrawn.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(
										IpcamClientActivity.this);
								progressDialog.setMessage(getResources()
										.getString(R.string.main_show_delecting));
								progressDialog.setCancelable(false);
								progressDialog.show();
							};

							@Override
							protected Void doInBackground(Void... params) {
								ArrayList<String> didList = editAdapter
										.delCamera();
								for (int i = 0; i < didList.size(); i++) {
									String did = didList.get(i);
									sendMsgToService(
											BroadcastAction.DEL_ADD_MODIFY_CAMERA,
											did, null, null, null, null,
											4);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								progressDialog.cancel();
								// Once no camera remains the Gallery is hidden, matching the
								// empty-list handling in initGallery and onResume.
								if (editAdapter.getCount() == 0) {
									gallery.setVisibility(View.GONE);
								}

								RefreshUI(REFRESH_EDITADAPTER, null);

							}
						}.execute();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	@Override
	protected void onResume() {

		// TAG_CAMERLIST is zeroed both before and after super.onResume, and WifiSetting is reset
		// to 0 so NetworkBroadcastReceiver may start refreshes again.
		SystemValue.TAG_CAMERLIST = 0;
		super.onResume();
		SystemValue.TAG_CAMERLIST = 0;
		SystemValue.WifiSetting = 0;
		RefreshUI(REFRESH_LISTADAPTER, null);
		RefreshUI(REFRESH_EDITADAPTER, null);

		// 更新后显示焦点在原来的位置
		if (SystemValue.arrayList.size() > 0) {
			gallery.setVisibility(View.VISIBLE);

			// The bounds check covers a stale selection, e.g. position 3 after the list shrank to
			// 3 cameras, which would make get throw IndexOutOfBoundsException;
			// getSelectedItemPosition returns -1 when nothing is selected, which the lower bound
			// rejects.
			if (gallery.getSelectedItemPosition() < SystemValue.arrayList
					.size()
					&& gallery.getSelectedItemPosition() >= 0) {

				ImageView img = (ImageView) layout.findViewWithTag(SystemValue.arrayList
						.get(gallery.getSelectedItemPosition()).getDid());

				if (img != null) {
					img.requestFocus();
				}
			}

		} else {
			gallery.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (receiver == null) {
			receiver = new CameraInfoReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
			filter.addAction(BroadcastAction.BACK);
			filter.addAction(BroadcastAction.OTHER);
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCheck = false;
		SystemValue.TAG_CAMERLIST = 0;
		// All three receivers are unregistered here: receiver was registered in onStart, the other
		// two in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(obtainDataReceiver);
		unregisterReceiver(networkBroadcast);
	}

	/**
	 * Handles results sent back from the add and edit flows: OTHER asks listAdapter to resend all
	 * camera statuses; otherwise camera_option 2 or 3 is a modify, forwarded as type 2 with the
	 * old DID and applied to editAdapter, and any other option is an add, forwarded as type 1.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastAction.OTHER.equals(action)) {
				// 添加新设备成功，服务切换到此页面发送当前所有设备状态
				listAdapter.sendCameraStatus();
			} else {
				// 0xFFFF marks a missing camera_option extra, so intents without it cause no
				// action.
				int option = intent.getIntExtra("camera_option",
						0xFFFF);
				if (option != 0xFFFF) {
					String name = intent.getStringExtra("camera_name");
					String did = intent.getStringExtra("cameraid");
					String user = intent.getStringExtra("camera_user");
					String pwd = intent.getStringExtra("camera_pwd");
					String strOldDID = "";
					if ((option == 2) || (option == 3)) {
						strOldDID = intent.getStringExtra("camera_old_id");
						// 发广播
						sendMsgToService(BroadcastAction.DEL_ADD_MODIFY_CAMERA,
								did, name, user, pwd, strOldDID, 2);
						// 将修改后的GwDevTag赋值给列表对应数据

						if (editAdapter
								.modifyCamera(strOldDID, did, name, user, pwd)) {
							RefreshUI(REFRESH_EDITADAPTER, null);
						}

					} else {
						// Example: with 5 cameras listed getCount() is 5, the check fails and only
						// a toast is shown, so the service never receives the add.
						if (listAdapter.getCount() < 5) { // 修改目前添加设备最多支持5个

							sendMsgToService(BroadcastAction.DEL_ADD_MODIFY_CAMERA,
									did, name, user, pwd, strOldDID, 1);

						} else {

							showToast(R.string.add_camer_no_add);
						}
					}
				}
			}
		}
	}

	@Override
	public void showToast(final int StringId) {
		// Posts to the main thread so receivers and background code can call it; a Toast has to be
		// shown from a looper thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(StringId), Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CommonUtil.Log(1, "onItemLongClick position:" + position);
		// A long press only calls deletePosiotn(position, true) on listAdapter and redraws;
		// returning false reports the long press as not consumed.
		listAdapter.deletePosiotn(position, true);
		RefreshUI(REFRESH_LISTADAPTER, null);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap opens AddCameraActivity with the camera's details as a modify, using
		// camera_option 2 and pushTypeInt 3.
		if (isEdited) { // 编辑模式
			if (editAdapter != null) {
				CameraParamsBean bean = editAdapter.getItemCamera(position);
				if (bean != null) {
					Intent in = new Intent(IpcamClientActivity.this,
							AddCameraActivity.class);

					in.putExtra("camera_option", 2);
					in.putExtra("camera_name", bean.getName());
					in.putExtra("cameraid", bean.getDid());
					in.putExtra("camera_user", bean.getUser());
					in.putExtra("camera_pwd", bean.getPwd());
					in.putExtra("pushTypeInt", 3);
					startActivity(in);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		} else { // 监听或者看视频模式
			CameraParamsBean bean = listAdapter.getOnItem(position);
			if (bean != null) {
				int status = bean.getStatus();
				// The listed status codes only send REFRESH_ONE_DEVICE for this camera; any other
				// status, e.g. 2, opens ListeningPlayActivity.
				if (status == 5 || status == 7 || status == 6 || status == 3
						|| status == 9 || status == 10 || status == 0
						|| status == -1 || status == 8 || status == 4) {
					sendMsgToService(BroadcastAction.REFRESH_ONE_DEVICE,
							bean.getDid(), null, null, null, null, 0);
				} else {

					int p2pMode = bean.getMode();
					// 监听
					Intent in = new Intent(IpcamClientActivity.this,
							ListeningPlayActivity.class);
					in.putExtra("camera_type", 1);
					in.putExtra("stream_type", 3);
					in.putExtra("camera_name", bean.getName());
					in.putExtra("cameraid", bean.getDid());
					in.putExtra("camera_user", bean.getUser());
					in.putExtra("camera_pwd", bean.getPwd());
					in.putExtra("modep", p2pMode);
					// Credentials are copied into SystemValue as well as the intent, and ISPLAY is
					// reset to 0; request code 2 is matched in onActivityResult.
					SystemValue.doorBellAdmin = bean.getUser();
					SystemValue.doorBellPass = bean.getPwd();
					SystemValue.ISPLAY = 0;
					startActivityForResult(in, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} 
			}
		}
	}

	/**
	 * The tag picks the action: 1 opens device settings, 2 the delete popup, 3 the edit popup or
	 * edit screen. positionDele and beanSetting are stored first because the popup buttons in
	 * onClick and Del_Doorbell_Operation read them later.
	 */
	public void showSetting(int position, int tag) {
		VibratorUtil.Vibrate(IpcamClientActivity.this, 20);
		positionDele = position;
		beanSetting = listAdapter.getItemCamera(position);
		int status = beanSetting.getStatus();
		SystemValue.doorBellAdmin = beanSetting.getUser();
		SystemValue.doorBellPass = beanSetting.getPwd();
		switch (tag) {
		case 1: // 打开设备设置
			if (status == 2) {
				// Settings open only when status is 2 and the camera's user equals
				// SystemValue.isAdmin; each failed condition shows its own toast.
				if (SystemValue.doorBellAdmin.equals(SystemValue.isAdmin)) {// 管理员模式
					Intent intent = new Intent(IpcamClientActivity.this,
							SettingActivity.class);
					intent.putExtra("cameraid", beanSetting.getDid());
					intent.putExtra("camera_name", beanSetting.getName());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else { // 非管理员模式提示
					showToast(R.string.setting_admin);
				}
			} else {
				showToast(R.string.main_setting_prompt);
			}
			break;
		case 2:
			if (popupWindow_more_funtion != null) { // 弹出删除设备
				String dev;
				// The displayed ID swaps a leading ACTBL for ACT and GBELL for TOP,
				// case-insensitively, e.g. ACTBL-001 is shown as ACT-001; substring(0, 5) needs a
				// DID of at least five characters.
				if (beanSetting.getDid().substring(0, 5)
						.equalsIgnoreCase("ACTBL")) {
					dev = "ACT" + beanSetting.getDid().substring(5);
				} else if (beanSetting.getDid().substring(0, 5)
						.equalsIgnoreCase("GBELL")) {
					dev = "TOP" + beanSetting.getDid().substring(5);
				} else {
					dev = beanSetting.getDid();
				}
				textView_dele_did.setText(beanSetting.getName() + " ("
						+ dev + ")");
				popupWindow_more_funtion.showAtLocation(imageButton_apphome,
						Gravity.BOTTOM, 0, 0);

			}

			break;

		case 3:
			// A camera user equal to "admin" gets the Wi-Fi and user popup; any other user goes
			// straight to EditCamera2Activity as a modify.
			if (SystemValue.doorBellAdmin.equals("admin")) {
				if (popupWindow_more_funtion_edit != null) { // 弹出编辑设备
					String dev;
					if (beanSetting.getDid().substring(0, 5)
							.equalsIgnoreCase("ACTBL")) {
						dev = "ACT" + beanSetting.getDid().substring(5);
					} else if (beanSetting.getDid().substring(0, 5)
							.equalsIgnoreCase("GBELL")) {
						dev = "TOP" + beanSetting.getDid().substring(5);
					} else {
						dev = beanSetting.getDid();
					}
					textView_dele_did_edit.setText(beanSetting.getName() + " ("
							+ dev + ")");
					popupWindow_more_funtion_edit.showAtLocation(
							imageButton_apphome, Gravity.BOTTOM, 0, 0);

				}
			} else {
				Intent in = new Intent(IpcamClientActivity.this,
						EditCamera2Activity.class);

				in.putExtra("camera_option", 2);
				in.putExtra("camera_name", beanSetting.getName());
				in.putExtra("cameraid", beanSetting.getDid());
				in.putExtra("camera_user", beanSetting.getUser());
				in.putExtra("camera_pwd", beanSetting.getPwd());
				startActivity(in);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

			break;

		}

	}

	/**
	 * Builds the delete popup once, from onCreate; showSetting later only fills in the device text
	 * and shows it.
	 */
	public void initExitPopupWindow_more_funtion() {

		LayoutInflater inflater = LayoutInflater.from(this);
		popv_more_funtion = inflater
				.inflate(R.layout.popup_more_funtion, null);
		textView_dele_did = (TextView) popv_more_funtion
				.findViewById(R.id.tv_dev);
		buttonYes = (Button) popv_more_funtion.findViewById(R.id.btn_yes);
		buttonYes.setOnClickListener(this);
		buttonNo = (Button) popv_more_funtion.findViewById(R.id.btn_no);
		buttonNo.setOnClickListener(this);

		// FILL_PARENT width with WRAP_CONTENT height gives a full-width sheet, which showSetting
		// anchors at the bottom of the screen.
		popupWindow_more_funtion = new PopupWindow(popv_more_funtion,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		popupWindow_more_funtion
				.setAnimationStyle(R.style.MainAnimationPreview);
		// 使其聚集
		popupWindow_more_funtion.setFocusable(true);
		popupWindow_more_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 软键盘不会挡着popupwindow
		popupWindow_more_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		popupWindow_more_funtion.setOutsideTouchable(true);
		// 设置背景框透明
		popupWindow_more_funtion.setBackgroundDrawable(new ColorDrawable(0));

		// 按键时关闭
		popv_more_funtion.setFocusableInTouchMode(true);
		// Any key event on the popup content, Back included, dismisses the popup; returning false
		// leaves the event unconsumed.
		popv_more_funtion.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				popupWindow_more_funtion.dismiss();
				return false;
			}
		});

		// 监控消失
		popupWindow_more_funtion
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						popupWindow_more_funtion.dismiss();
					}
				});

		popupWindow_more_funtion.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将会被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_more_funtion.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Same setup as the delete popup but with Wi-Fi and user buttons; both layouts use the id
	 * tv_dev, which works because each lookup is made on its own inflated view.
	 */
	public void initExitPopupWindow_more_funtion_edit() {

		LayoutInflater inflater = LayoutInflater.from(this);
		popv_more_funtion_edit = inflater.inflate(
				R.layout.popup_more_funtion_edit, null);
		textView_dele_did_edit = (TextView) popv_more_funtion_edit
				.findViewById(R.id.tv_dev);
		buttonwif_edit = (Button) popv_more_funtion_edit
				.findViewById(R.id.btn_wifi);
		buttonwif_edit.setOnClickListener(this);
		buttonuser_edit = (Button) popv_more_funtion_edit
				.findViewById(R.id.btn_user);
		buttonuser_edit.setOnClickListener(this);

		popupWindow_more_funtion_edit = new PopupWindow(popv_more_funtion_edit,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		popupWindow_more_funtion_edit
				.setAnimationStyle(R.style.MainAnimationPreview);
		// 使其聚集
		popupWindow_more_funtion_edit.setFocusable(true);
		popupWindow_more_funtion_edit.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 软键盘不会挡着popupwindow
		popupWindow_more_funtion_edit.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		popupWindow_more_funtion_edit.setOutsideTouchable(true);
		// 设置背景框透明
		popupWindow_more_funtion_edit
				.setBackgroundDrawable(new ColorDrawable(0));

		// 按键时关闭
		popv_more_funtion_edit.setFocusableInTouchMode(true);
		// Any key event on this popup's content, Back included, dismisses it without consuming the
		// event.
		popv_more_funtion_edit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				popupWindow_more_funtion_edit.dismiss();

				return false;
			}
		});

		// 监控消失
		popupWindow_more_funtion_edit
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						popupWindow_more_funtion_edit.dismiss();
					}
				});

		popupWindow_more_funtion_edit.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果返回true的话，touch事件将会被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_more_funtion_edit.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Gallery position of the camera last passed to showSetting; Del_Doorbell_Operation uses it to
	 * find the dot to remove.
	 */
	private int positionDele = 0;

	/**
	 * Called before the delete is broadcast, while SystemValue.arrayList still holds the camera,
	 * so the DID at positionDele still finds its dot; with a single camera every dot is cleared.
	 * Focus then moves to the dot of the current Gallery selection if that index is still in
	 * range.
	 */
	private void Del_Doorbell_Operation() {

		if (SystemValue.arrayList.size() == 1) {
			layout.removeAllViews();

		} else {

			ImageView img = (ImageView) layout.findViewWithTag(SystemValue.arrayList
					.get(positionDele).getDid());

			if (img != null) {
				layout.removeView(img);
			}
		}

		// 删除后图片焦点重新获取
		if (gallery.getSelectedItemPosition() < SystemValue.arrayList.size()
				&& gallery.getSelectedItemPosition() >= 0) {

			ImageView img1 = (ImageView) layout.findViewWithTag(SystemValue.arrayList
					.get(gallery.getSelectedItemPosition()).getDid());

			if (img1 != null) {
				img1.requestFocus();
			}
		}

	}

	/**
	 * 发广播到service中adddel
	 * 
	 * @param event
	 *            广播参数
	 */
	private void sendMsgToService(String event, String did, String name,
			String user, String pwd, String strOldDID, int type) {
		// A null action sends nothing; setPackage limits every broadcast to this app's own
		// package.
		if (event != null) {
			Intent intent = new Intent(event);
			intent.setPackage(getPackageName());
			// Each action carries only its own extras: REFRESH_ALL_DEVICE has none, and the type
			// values used by callers are 1 for add, 2 for modify and 4 for delete.
			if (event.equals(BroadcastAction.REFRESH_ALL_DEVICE)) {

			} else if (event.equals(BroadcastAction.DEL_ADD_MODIFY_CAMERA)) {
				intent.putExtra("cameraid", did);
				intent.putExtra("camera_name", name);
				intent.putExtra("camera_user", user);
				intent.putExtra("camera_pwd", pwd);
				intent.putExtra("camera_old_id", strOldDID);
				intent.putExtra("type", type);
				L.d("jk", "发送删除添加广播：" + did + "---->type:" + type);
			} else if (event.equals(BroadcastAction.P2P_CHANNEL_STOP)) {
				intent.putExtra("cameraid", did);
			} else if (event.equals(BroadcastAction.REFRESH_ONE_DEVICE)) {
				intent.putExtra("cameraid", did);
			} else if (event.equals(BroadcastAction.STORE_PLAY_LAST_PIC)) {
				intent.putExtra("cameraid", did);
			} else if (event.equals(BroadcastAction.APP_UI_START)) {
				intent.putExtra("cameraid", did);
			}
			if (intent != null) {
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * CMD返回状态
	 * 
	 * @param param
	 */
	private void cmdSessionRespStatus(int param) {
		// 0 forwards a bare STATUS broadcast, 3 shows a toast, and any other value, including the
		// -1 default for a missing extra, does nothing.
		switch (param) {
		case 0:
			Intent intnet = new Intent(BroadcastAction.STATUS);
			sendBroadcast(intnet);
			break;
		case 3:
			showToast(R.string.Receive_state5);
			break;
		}
	}

	/**
	 * 刷新UI
	 */
	private void RefreshUI(int event, String did) {
		// Runs on the caller's thread; every caller here is a main-thread callback such as a
		// click, receiver, onResume or onPostExecute.
		switch (event) {
		case REFRESH_LISTADAPTER: // 刷新更换监听之间UI
			listAdapter.notifyDataSetChanged();
			break;
		case REFRESH_EDITADAPTER: // 刷新删除 UI
			editAdapter.notifyDataSetChanged();
			break;
		case INIT_UI: // 初始化UI
			initGallery();
			initSmallDot();
			break;
		case ADD_REFRESH_UI:// 配置后返回列表从新添加

			if (did != null) {
				ImageView img = new ImageView(this);
				img.setImageResource(R.drawable.mm);
				img.setFocusable(true);
				img.setFocusableInTouchMode(true);
				img.setTag(did);
				// The dot is inserted at size() - 1, the last slot, which relies on the new camera
				// already being appended to SystemValue.arrayList; e.g. with 3 cameras it goes in
				// at index 2.
				layout.addView(img, SystemValue.arrayList.size() - 1);
				gallery.setVisibility(View.VISIBLE);

			}

			break;

		}
	}

	private class ObtainDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// CMD_SESSION_REPS and CAMERA_CONN_MODE are handled on their own; every other
			// registered action does its own step and then redraws listAdapter.
			if (action.equals(BroadcastAction.CMD_SESSION_REPS)) {
				int param = intent.getIntExtra("cmd_reps_status", -1);
				cmdSessionRespStatus(param);
			} else if (action.equals(BroadcastAction.CAMERA_CONN_MODE)) {
				// The mode defaults to 1, so an intent without dev_conn_mode is reported as p2p.
				int mode = intent.getIntExtra("dev_conn_mode", 1);
				if (mode == 1) {
					showToast("Comn mode: p2p");
				} else {
					showToast("Comn mode: relay");
				}
			} else {
				if (action.equals(BroadcastAction.CAMERA_STATUS_CHANGE)) { // 刷新在线状态
					intent.getIntExtra("pppp_status", 1);
				} else if (action.equals(BroadcastAction.CAMERA_SNAPSHOT_CHANGE)) {
					intent.getIntExtra("dev_snapshot", 0);
				} else if (action.equals(BroadcastAction.CAMERA_EDIT_REFRESH_UI)) {
					// 编辑后刷新UI
					RefreshUI(EDIT_REFRESH_UI, null);
				} else if (action.equals(BroadcastAction.CAMERA_ADD_REFRESH_UI)) {
					String did = intent.getStringExtra("cameraid");

					// 添加刷新UI
					RefreshUI(ADD_REFRESH_UI, did);
				} else if (action.equals(BroadcastAction.CAMERA_DEL_REFRESH_UI)) {
					// 删除后刷新UI
					RefreshUI(DEL_REFRESH_UI, null);
				}
				String did = intent.getStringExtra("cameraid");

				RefreshUI(REFRESH_LISTADAPTER, did);
			}
		}
	}

	public class NetworkBroadcastReceiver extends BroadcastReceiver {

		public NetworkBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh starts only while WifiSetting is 0, which onResume restores, and while no
			// refresh is running, so a burst of network broadcasts starts at most one refresh per
			// 1.5 s window.
			if (SystemValue.WifiSetting == 0) {
				if (isOver) {
					getDataRefresh();

				}
			}

		}
	}

}
