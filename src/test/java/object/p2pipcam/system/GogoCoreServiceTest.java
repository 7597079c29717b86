/*
 * Tests the core service's life cycle against NativeCaller's simulated doorbells: starting loads
 * the saved cameras and connects them, stopping clears the run status, edits and deletes sent as
 * broadcasts reach the store, a wrong password shows as status 10, and the keep-alive paths start
 * the service only when it is not running. SystemValue.arrayList is cleared before each restart so
 * that what comes back must have been read from the store.
 */
package object.p2pipcam.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnovia.tisbell.AppHost;
import com.alnovia.tisbell.IpcamClientActivity;
import com.alnovia.tisbell.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.receiver.BootBroadcastReceiver;
import object.p2pipcam.receiver.BroadcastAction;

@RunWith(RobolectricTestRunner.class)
public class GogoCoreServiceTest extends AppHost {

	@Test
	public void startLoadsTheSavedCamerasConnectsThemAndStopUndoesIt() throws Exception {
		startApp();
		addCamera("GBELL-000001-ABCDE", "Front", "admin", "");
		assertTrue(GogoAppInfo.getAppRunStatus());
		assertTrue(Launch.services.containsKey(WatchDogService.class));
		Launch.stopService(GogoCoreService.class);
		assertFalse(GogoAppInfo.getAppRunStatus());
		assertEquals(1, sent(BroadcastAction.GOGOCORESERVICE_STOP).size());

		SystemValue.arrayList.clear();
		IpcamClientActivity list = startApp();
		assertEquals(1, GogoCoreService.checkDevDataModelStatus());
		assertEquals(1, SystemValue.arrayList.size());
		assertEquals("Front", SystemValue.arrayList.get(0).getName());
		// Status 2 is what the device reports after a successful login; a refused login gives 10
		// and an unreachable device 6.
		assertEquals(2, SystemValue.arrayList.get(0).getStatus());
		assertEquals(1, list.listAdapter.getCount());
		assertTrue(NativeCaller.device("GBELL-000001-ABCDE").online);
	}

	@Test
	public void modifyAndDeleteReachTheStoreAndSurviveANewService() throws Exception {
		startApp();
		addCamera("GBELL-000001-ABCDE", "Front", "admin", "");
		addCamera("GBELL-000002-ABCDE", "Back", "admin", "");
		// Type 2 modifies the camera found under camera_old_id and type 4 deletes one; only the
		// new name is checked, although the password given does not match the device's.
		Intent modify = new Intent(BroadcastAction.DEL_ADD_MODIFY_CAMERA);
		modify.putExtra("type", 2);
		modify.putExtra("cameraid", "GBELL-000001-ABCDE");
		modify.putExtra("camera_old_id", "GBELL-000001-ABCDE");
		modify.putExtra("camera_name", "Gate");
		modify.putExtra("camera_user", "admin");
		modify.putExtra("camera_pwd", "wrong");
		app().sendBroadcast(modify);
		Intent delete = new Intent(BroadcastAction.DEL_ADD_MODIFY_CAMERA);
		delete.putExtra("type", 4);
		delete.putExtra("cameraid", "GBELL-000002-ABCDE");
		app().sendBroadcast(delete);
		Launch.idle();
		assertEquals(1, sent(BroadcastAction.CAMERA_EDIT_REFRESH_UI).size());
		assertEquals(1, sent(BroadcastAction.CAMERA_DEL_REFRESH_UI).size());

		Launch.stopService(GogoCoreService.class);
		SystemValue.arrayList.clear();
		startApp();
		assertEquals(1, SystemValue.arrayList.size());
		assertEquals("Gate", SystemValue.arrayList.get(0).getName());
		assertNull(SystemValue.getCameraParamsBean("GBELL-000002-ABCDE"));
	}

	@Test
	public void aWrongPasswordGivesStatus10AndTheListRefreshesIt() throws Exception {
		startApp();
		// The device's admin password is still empty, so the login with nope is refused and
		// reported as status 10, and the device stays offline.
		addCamera("GBELL-000003-ABCDE", "Side", "admin", "nope");
		List<Intent> statuses = sent(BroadcastAction.CAMERA_STATUS_CHANGE);
		Intent last = statuses.get(statuses.size() - 1);
		assertEquals("GBELL-000003-ABCDE", last.getStringExtra("cameraid"));
		assertEquals(10, last.getIntExtra("pppp_status", -1));
		assertEquals(10, SystemValue.getCameraParamsBean("GBELL-000003-ABCDE").getStatus());
		assertFalse(NativeCaller.device("GBELL-000003-ABCDE").online);

		// Giving the device the password the app already holds makes the stored credentials valid,
		// so refreshing all devices reconnects it with status 2.
		NativeCaller.device("GBELL-000003-ABCDE").users.put("admin", "nope");
		app().sendBroadcast(new Intent(BroadcastAction.REFRESH_ALL_DEVICE));
		Launch.idle();
		assertEquals(2, SystemValue.getCameraParamsBean("GBELL-000003-ABCDE").getStatus());
	}

	@Test
	public void eachKeepAlivePathStartsTheCoreServiceWhenItIsNotRunning() throws Exception {
		// getNextStartedService takes the oldest recorded start request off Robolectric's queue,
		// so each assert sees only the request made since the previous one.
		String core = GogoCoreService.class.getName();
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Launch.idle();
		assertEquals(core, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Launch.idle();
		assertEquals(core, shadowOf(app()).getNextStartedService().getComponent().getClassName());
		app().sendBroadcast(new Intent(BroadcastAction.GOGOSERVICE_START));
		Launch.idle();
		assertEquals(core, shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// With the app started, the boot receiver called directly and the time tick find the
		// service running and request nothing.
		startApp();
		new BootBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Launch.idle();
		assertNull(shadowOf(app()).getNextStartedService());

		// The watchdog started with the app; its start command asks for the core service only when
		// it has stopped, and stopping the core service is itself followed by one start request
		// for it.
		WatchDogService dog = (WatchDogService) Launch.services.get(WatchDogService.class);
		dog.onStartCommand(new Intent(), 0, 0);
		assertNull(shadowOf(app()).getNextStartedService());
		Launch.stopService(GogoCoreService.class);
		assertEquals(core, shadowOf(app()).getNextStartedService().getComponent().getClassName());
		dog.onStartCommand(new Intent(), 0, 0);
		assertEquals(core, shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
