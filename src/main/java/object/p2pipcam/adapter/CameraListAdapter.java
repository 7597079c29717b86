/*
 * Backs the main camera list from SystemValue.arrayList. Each row shows the camera's last picture,
 * its name and a status text from getStatusText, plus setting, delete and edit buttons. Every
 * button passes its row position and a tag of 1, 2 or 3 to IpcamClientActivity.showSetting, which
 * decides what to do. The delete button appears only on the row set through deletePosiotn, and
 * only while that flag is true. sendCameraStatus rebroadcasts each camera's stored status with the
 * same action and extras that the core service uses.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovia.tisbell.IpcamClientActivity;
import com.alnovia.tisbell.R;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.SystemValue;

/**
 * 设备列表：名称、状态、最后一张图片和操作按钮
 */
public class CameraListAdapter extends BaseAdapter {

	private Context context;
	private IpcamClientActivity activity;
	private LayoutInflater inflater;
	/** 显示删除按钮的位置 */
	private int deletePosition = -1;
	/**
	 * The delete button needs this flag to be true as well as a matching position before it shows.
	 */
	private boolean deleteFlag = false;

	public CameraListAdapter(Context context, IpcamClientActivity activity) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return SystemValue.arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemCamera(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Same result as getItemCamera, including null for an out-of-range position.
	 */
	public CameraParamsBean getOnItem(int position) {
		return getItemCamera(position);
	}

	public CameraParamsBean getItemCamera(int position) {
		// An out-of-range position gives null instead of throwing, e.g. -1, the value
		// deletePosition holds when no row is chosen.
		if (position < 0 || position >= SystemValue.arrayList.size())
			return null;
		return SystemValue.arrayList.get(position);
	}

	/**
	 * 长按的位置显示删除按钮
	 */
	public void deletePosiotn(int position, boolean flag) {
		// Only stores the values; rows change when the list is next redrawn.
		deletePosition = position;
		deleteFlag = flag;
	}

	/**
	 * 发送每部摄像机当前的状态
	 */
	public void sendCameraStatus() {
		// Sends one broadcast per camera, so an empty list sends nothing.
		for (CameraParamsBean bean : SystemValue.arrayList) {
			Intent intent = new Intent(BroadcastAction.CAMERA_STATUS_CHANGE);
			intent.putExtra("cameraid", bean.getDid());
			intent.putExtra("pppp_status", bean.getStatus());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Maps a P2P status code to a string resource, e.g. 2 gives pppp_status_online. -1, the
	 * CameraParamsBean default before any status arrives, and every other unmapped value give
	 * pppp_status_unknown.
	 */
	public static int getStatusText(int status) {
		switch (status) {
		case 0:
			return R.string.pppp_status_connecting;
		case 1:
			return R.string.pppp_status_initialing;
		case 2:
			return R.string.pppp_status_online;
		case 3:
			return R.string.pppp_status_connect_failed;
		case 4:
			return R.string.pppp_status_disconnect;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 6:
			return R.string.device_not_on_line;
		case 7:
			return R.string.pppp_status_connect_timeout;
		case 8:
			return R.string.pppp_status_connect_log_errer;
		case 9:
			return R.string.pppp_status_connect_user_login;
		case 10:
			return R.string.pppp_status_connect_pwd_cuo;
		default:
			return R.string.pppp_status_unknown;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.camera_list_item, parent, false);
		CameraParamsBean bean = SystemValue.arrayList.get(position);
		ImageView pic = (ImageView) convertView.findViewById(R.id.item_pic);
		pic.setImageBitmap(bean.getBmp());
		((TextView) convertView.findViewById(R.id.item_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.item_status)).setText(getStatusText(bean.getStatus()));
		Button delete = (Button) convertView.findViewById(R.id.item_delete);
		// Set on every bind because a recycled row may still show the button from an earlier
		// position.
		delete.setVisibility(deleteFlag && deletePosition == position ? View.VISIBLE : View.GONE);
		// Tags 1, 2 and 3 tell showSetting which button was pressed, since all three share one
		// handler.
		setButton(convertView.findViewById(R.id.item_setting), position, 1);
		setButton(delete, position, 2);
		setButton(convertView.findViewById(R.id.item_edit), position, 3);
		return convertView;
	}

	private void setButton(View button, final int position, final int tag) {
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, so it refers to the row's place in
				// the list at that time.
				activity.showSetting(position, tag);
			}
		});
	}
}
