/*
 * Drives the camera list screen and its add, edit and delete flows as a user would, by clicking
 * views and typing into fields. It then checks the views, the SystemValue.arrayList entries, the
 * sent broadcasts and the simulated devices in NativeCaller. The static helpers type, click,
 * addThroughScreens and item are reused by the other test classes. click always idles and then
 * follows the next started screen, so each step sees the effects of the previous one. Several
 * tests stop GogoCoreService and clear the list to show that cameras come back on the next start.
 */
package com.alnovia.tisbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppHost {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the screen the click started, or null when it started none. Tests use the null to
	 * check that a step refused to move on.
	 */
	static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Launch.idle();
		return Launch.follow(activity);
	}

	/** Adds a camera through the add screens, as the user does from the list. */
	static void addThroughScreens(IpcamClientActivity list, String did, String name, String user) {
		// Step one takes the device ID, and step two must receive it as the cameraid extra. A
		// third step may not be started; when it is, btn_no closes it. Afterwards all add screens
		// must be finishing, which leaves the user on the list.
		Activity add1 = click(list, R.id.addvidicon_listitem);
		type(add1, R.id.editDid, did);
		Activity add2 = click(add1, R.id.btn_next);
		assertEquals(did, add2.getIntent().getStringExtra("cameraid"));
		type(add2, R.id.editDevName, name);
		type(add2, R.id.editUser, user);
		Activity add3 = click(add2, R.id.btn_next);
		if (add3 != null) {
			assertTrue(add3 instanceof AddCamera3Activity);
			add3.findViewById(R.id.btn_no).performClick();
			Launch.idle();
			assertTrue(add3.isFinishing());
		}
		assertTrue(add1.isFinishing() && add2.isFinishing());
	}

	/**
	 * Builds a fresh item view from the gallery adapter instead of reading the one on screen, so
	 * it reflects the data at the moment of the call.
	 */
	static View item(IpcamClientActivity list, int position) {
		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		return gallery.getAdapter().getView(position, null, gallery);
	}

	@Test
	public void addedCamerasShowWithADotAndSurviveANewService() throws Exception {
		IpcamClientActivity list = startApp();
		addThroughScreens(list, "GBELL-000001-ABCDE", "Front", "guest");
		addThroughScreens(list, "GBELL-000002-ABCDE", "Back", "admin");
		// myLinear holds one child per camera, so two adds give two children.
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.myLinear)).getChildCount());
		// The change broadcast must be limited to this app's package.
		assertEquals(list.getPackageName(), sent(BroadcastAction.DEL_ADD_MODIFY_CAMERA).get(0).getPackage());
		assertEquals(View.VISIBLE, list.findViewById(R.id.gallery).getVisibility());
		View second = item(list, 1);
		assertEquals("Back", ((TextView) second.findViewById(R.id.item_name)).getText().toString());
		// Back, saved as admin, comes up online. Front at position 0, saved as guest with the same
		// empty password, shows pppp_status_connect_pwd_cuo. So the status follows the user each
		// camera was saved with.
		assertEquals(list.getString(R.string.pppp_status_online), ((TextView) second.findViewById(R.id.item_status)).getText().toString());
		assertEquals(list.getString(R.string.pppp_status_connect_pwd_cuo),
				((TextView) item(list, 0).findViewById(R.id.item_status)).getText().toString());

		// Stopping the service and clearing the list drops what is in memory. The two cameras seen
		// after the restart, still in their original order, must come from what was saved.
		Launch.stopService(GogoCoreService.class);
		SystemValue.arrayList.clear();
		IpcamClientActivity again = startApp();
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.myLinear)).getChildCount());
		assertEquals("Front", SystemValue.arrayList.get(0).getName());
	}

	@Test
	public void theAddStepsCheckTheirFieldsAndTheListItsLimit() throws Exception {
		IpcamClientActivity list = startApp();
		Activity add1 = click(list, R.id.addvidicon_listitem);
		// With the ID field empty, next stays on step one and shows the input_camera_id toast.
		assertNull(click(add1, R.id.btn_next));
		assertEquals(list.getString(R.string.input_camera_id), ShadowToast.getTextOfLatestToast());
		type(add1, R.id.editDid, "GBELL-000001-ABCDE");
		Activity add2 = click(add1, R.id.btn_next);
		// Step two proposes a default name ending in 1 for the first camera. Emptying the user
		// field, and then the name field, each block the step with their own toast.
		assertTrue(((EditText) add2.findViewById(R.id.editDevName)).getText().toString().endsWith("1"));
		type(add2, R.id.editUser, "");
		assertNull(click(add2, R.id.btn_next));
		assertEquals(list.getString(R.string.input_camera_user), ShadowToast.getTextOfLatestToast());
		type(add2, R.id.editDevName, "");
		click(add2, R.id.btn_next);
		assertEquals(list.getString(R.string.input_camera_name), ShadowToast.getTextOfLatestToast());

		// Five cameras fill the list. The sixth is refused with the add_camer_no_add toast, and
		// the size stays 5.
		for (int i = 1; i <= 5; i++)
			addCamera("GBELL-00000" + i + "-ABCDE", "Bell" + i, "admin", "");
		assertEquals(5, SystemValue.arrayList.size());
		addCamera("GBELL-000006-ABCDE", "Bell6", "admin", "");
		assertEquals(5, SystemValue.arrayList.size());
		assertEquals(list.getString(R.string.add_camer_no_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editModeSelectsReversesDeletesAndEdits() throws Exception {
		IpcamClientActivity list = startApp();
		// With no cameras, edit mode is refused with main_plea_addcam. With cameras, it shows the
		// delete bar and hides the add item.
		click(list, R.id.btn_edit);
		assertEquals(list.getString(R.string.main_plea_addcam), ShadowToast.getTextOfLatestToast());
		addCamera("GBELL-000001-ABCDE", "Front", "admin", "");
		addCamera("GBELL-000002-ABCDE", "Back", "admin", "");
		click(list, R.id.btn_edit);
		assertEquals(View.VISIBLE, list.findViewById(R.id.del_bottom_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.addvidicon_listitem).getVisibility());

		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		// In edit mode a tap on an item opens AddCameraActivity for that camera instead of live
		// view. Saving the new name replaces entry 1 in place.
		gallery.performItemClick(null, 1, 1);
		Activity edit = Launch.follow(list);
		assertTrue(edit instanceof AddCameraActivity);
		type(edit, R.id.editDevName, "Garden");
		click(edit, R.id.btn_next);
		assertEquals("Garden", SystemValue.arrayList.get(1).getName());

		// Select all followed by reverse leaves nothing selected, so delete shows no confirmation
		// dialog.
		click(list, R.id.main_selectall);
		click(list, R.id.main_selectreverse);
		click(list, R.id.main_delete_camera);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		View check = gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.edit_check);
		// Checking item 0 alone selects Front. Confirming deletes it off the main thread, so the
		// test waits for the single CAMERA_DEL_REFRESH_UI broadcast. Then Garden must be the only
		// camera left and Front's device offline.
		check.performClick();
		click(list, R.id.main_delete_camera);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> sent(BroadcastAction.CAMERA_DEL_REFRESH_UI).size() == 1, 5000);
		assertEquals(1, SystemValue.arrayList.size());
		assertEquals("Garden", SystemValue.arrayList.get(0).getName());
		assertFalse(NativeCaller.device("GBELL-000001-ABCDE").online);

		// The deletion and the rename must both survive a service restart.
		Launch.stopService(GogoCoreService.class);
		SystemValue.arrayList.clear();
		startApp();
		assertEquals(1, SystemValue.arrayList.size());
		assertEquals("Garden", SystemValue.arrayList.get(0).getName());
	}

	@Test
	public void theItemButtonsOpenTheirPopupsAndScreens() throws Exception {
		IpcamClientActivity list = startApp();
		addCamera("ACTBL-000001-ABCDE", "Front", "admin", "");
		addCamera("GBELL-000002-ABCDE", "Back", "admin", "bad");

		// A long press on item 0 shows the delete button on that item only.
		list.onItemLongClick(null, null, 0, 0);
		assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.item_delete).getVisibility());
		assertEquals(View.GONE, item(list, 1).findViewById(R.id.item_delete).getVisibility());
		item(list, 0).findViewById(R.id.item_delete).performClick();
		PopupWindow popup = (PopupWindow) field(list, "popupWindow_more_funtion");
		assertTrue(popup.isShowing());
		TextView did = (TextView) popup.getContentView().findViewById(R.id.tv_dev);
		// The popup names the camera with its ID as the app displays it: ACTBL-000001-ABCDE shows
		// as ACT-000001-ABCDE.
		assertEquals("Front (ACT-000001-ABCDE)", did.getText().toString());
		// Confirming removes Front, so Back moves to position 0.
		popup.getContentView().findViewById(R.id.btn_yes).performClick();
		Launch.idle();
		assertNull(SystemValue.getCameraParamsBean("ACTBL-000001-ABCDE"));

		item(list, 0).findViewById(R.id.item_edit).performClick();
		popup = (PopupWindow) field(list, "popupWindow_more_funtion_edit");
		// Back's ID GBELL-000002-ABCDE is shown as TOP-000002-ABCDE.
		assertEquals("Back (TOP-000002-ABCDE)", ((TextView) popup.getContentView().findViewById(R.id.tv_dev)).getText().toString());
		popup.getContentView().findViewById(R.id.btn_user).performClick();
		Activity edit = Launch.follow(list);
		assertTrue(edit instanceof EditCamera2Activity);
		// The edit screen is prefilled with the saved password, bad. Clearing it matches the
		// device's empty password, after which Back reaches status 2.
		assertEquals("bad", ((EditText) edit.findViewById(R.id.editPwd)).getText().toString());
		type(edit, R.id.editPwd, "");
		click(edit, R.id.btn_next);
		assertEquals(2, SystemValue.arrayList.get(0).getStatus());

		// Settings open for an admin camera. With user guest they are refused with setting_admin
		// while edit still opens. With status 10 they are refused with main_setting_prompt.
		item(list, 0).findViewById(R.id.item_setting).performClick();
		Activity setting = Launch.follow(list);
		assertTrue(setting instanceof SettingActivity);
		SystemValue.arrayList.get(0).setUser("guest");
		item(list, 0).findViewById(R.id.item_setting).performClick();
		assertEquals(list.getString(R.string.setting_admin), ShadowToast.getTextOfLatestToast());
		item(list, 0).findViewById(R.id.item_edit).performClick();
		assertTrue(Launch.follow(list) instanceof EditCamera2Activity);
		SystemValue.arrayList.get(0).setStatus(10);
		item(list, 0).findViewById(R.id.item_setting).performClick();
		assertEquals(list.getString(R.string.main_setting_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapReconnectsAnOfflineCameraAndOpensLiveViewForAnOnlineOne() throws Exception {
		IpcamClientActivity list = startApp();
		addCamera("GBELL-000001-ABCDE", "Front", "admin", "bad");
		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		// Front has the wrong password, so a tap sends one REFRESH_ONE_DEVICE to retry instead of
		// opening live view.
		gallery.performItemClick(null, 0, 0);
		Launch.idle();
		assertEquals(1, sent(BroadcastAction.REFRESH_ONE_DEVICE).size());
		assertNull(Launch.follow(list));

		// Once the device's admin password is bad too, a connectivity change makes the app refresh
		// every device once.
		NativeCaller.device("GBELL-000001-ABCDE").users.put("admin", "bad");
		list.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Launch.idle();
		assertEquals(1, sent(BroadcastAction.REFRESH_ALL_DEVICE).size());
		// The refresh button appears on its own once the background work ends. Clicking it
		// refreshes all devices a second time and Front reaches status 2. The next tap then starts
		// ListeningPlayActivity for a result, carrying the camera's ID.
		waitFor(() -> list.findViewById(R.id.refresh).getVisibility() == View.VISIBLE, 5000);
		list.findViewById(R.id.refresh).performClick();
		Launch.idle();
		assertEquals(2, sent(BroadcastAction.REFRESH_ALL_DEVICE).size());
		assertEquals(2, SystemValue.arrayList.get(0).getStatus());
		gallery.performItemClick(null, 0, 0);
		Intent live = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ListeningPlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("GBELL-000001-ABCDE", live.getStringExtra("cameraid"));
	}
}
