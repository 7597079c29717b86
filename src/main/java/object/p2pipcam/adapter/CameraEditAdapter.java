/*
 * Backs the edit-mode device list. Each row is a check box for one camera in the shared
 * SystemValue.arrayList, and checking it records that camera's DID in the selection set.
 * selectAll, reverseSelect and the row listeners all go through select, which keeps hasSelect
 * equal to whether anything is chosen. delCamera removes the chosen cameras from the shared list
 * and returns their DIDs for the caller to act on. This adapter never calls notifyDataSetChanged
 * itself.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alnovia.tisbell.R;

import java.util.ArrayList;
import java.util.HashSet;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;

/**
 * 编辑模式的设备列表：可选择、全选、反选和删除
 */
public class CameraEditAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/** 选中的设备 DID */
	private HashSet<String> selected = new HashSet<String>();
	/**
	 * True exactly when selected is non-empty. It is kept in step by select and delCamera, and it
	 * is public so the screen can read it.
	 */
	public boolean hasSelect = false;

	public CameraEditAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Rows come straight from the shared list, so changes made to it elsewhere show up on the
		// next redraw.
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

	public CameraParamsBean getItemCamera(int position) {
		// An out-of-range position gives null instead of throwing, e.g. position 3 in a list of
		// three cameras.
		if (position < 0 || position >= SystemValue.arrayList.size())
			return null;
		return SystemValue.arrayList.get(position);
	}

	private void select(String did, boolean isSelect) {
		if (isSelect)
			selected.add(did);
		else
			selected.remove(did);
		// Recomputed after every add or remove, so adding a DID twice and then removing it once
		// still leaves hasSelect false.
		hasSelect = !selected.isEmpty();
	}

	public void selectAll(boolean isSelect) {
		// Applies the same state to every listed camera; with false it removes every listed DID
		// from the set.
		for (CameraParamsBean bean : SystemValue.arrayList) {
			select(bean.getDid(), isSelect);
		}
	}

	/**
	 * Flips each camera: chosen ones are dropped and the others are added. The flag argument is
	 * not read.
	 */
	public void reverseSelect(boolean flag) {
		for (CameraParamsBean bean : SystemValue.arrayList) {
			select(bean.getDid(), !selected.contains(bean.getDid()));
		}
	}

	/**
	 * 从列表中删除选中的设备
	 * @return 删除的 DID
	 */
	public ArrayList<String> delCamera() {
		ArrayList<String> didList = new ArrayList<String>();
		// Iterates over a copy because removing from the list being iterated would throw
		// ConcurrentModificationException.
		for (CameraParamsBean bean : new ArrayList<CameraParamsBean>(SystemValue.arrayList)) {
			if (selected.contains(bean.getDid())) {
				didList.add(bean.getDid());
				SystemValue.arrayList.remove(bean);
			}
		}
		// Clears the whole set, including DIDs that matched no listed camera.
		selected.clear();
		hasSelect = false;
		return didList;
	}

	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		// Looked up case-insensitively by the old DID; when nothing matches it returns false and
		// changes nothing.
		CameraParamsBean bean = SystemValue.getCameraParamsBean(oldDid);
		if (bean == null)
			return false;
		bean.setDid(did);
		bean.setName(name);
		bean.setUser(user);
		bean.setPwd(pwd);
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.camera_edit_item, parent, false);
		final CameraParamsBean bean = SystemValue.arrayList.get(position);
		((ImageView) convertView.findViewById(R.id.item_pic)).setImageBitmap(bean.getBmp());
		CheckBox check = (CheckBox) convertView.findViewById(R.id.edit_check);
		// The listener is detached first because a recycled view still holds the listener for its
		// previous camera, and setChecked would otherwise mark or unmark that camera.
		check.setOnCheckedChangeListener(null);
		check.setText(bean.getName() + " (" + bean.getDid() + ")");
		check.setChecked(selected.contains(bean.getDid()));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// bean is captured per bind, so each check box toggles only the camera its row was
				// last bound to.
				select(bean.getDid(), isChecked);
			}
		});
		return convertView;
	}
}
