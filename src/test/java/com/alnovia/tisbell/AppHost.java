/*
 * Base class for the Robolectric tests. Before each test it resets the static state the tests
 * share. It also offers helpers that launch the list screen, save cameras by broadcast, collect
 * sent broadcasts, read private fields and poll until background work lands. Every helper works
 * through the Robolectric application. The helpers that change state end with Launch.idle, so
 * queued main-thread work has run before a test checks anything.
 */
package com.alnovia.tisbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.receiver.BroadcastAction;
import object.p2pipcam.system.GogoAppInfo;
import object.p2pipcam.system.SystemValue;

/**
 * What the tests share: a clean start, and the app driven as a user drives it.
 */
public abstract class AppHost {

	/**
	 * Clears the shared statics so no test sees cameras or credentials left by another: an empty
	 * camera list, admin with an empty password, and the app marked not running.
	 * NativeCaller.reset runs before these.
	 */
	@Before
	public void cleanStart() {
		NativeCaller.reset();
		SystemValue.arrayList.clear();
		SystemValue.doorBellAdmin = "admin";
		SystemValue.doorBellPass = "";
		GogoAppInfo.setAppRunStatus(false);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static IpcamClientActivity startApp() throws Exception {
		return (IpcamClientActivity) Launch.launch();
	}

	/** Saves a camera as the add screens do. */
	public static void addCamera(String did, String name, String user, String pwd) {
		// Camera option 1 with these extras mirrors what the add screens send. The idle afterwards
		// lets the receiver run before the caller checks SystemValue.arrayList.
		Intent in = new Intent(BroadcastAction.STR_CAMERA_INFO_RECEIVER);
		in.putExtra("camera_option", 1);
		in.putExtra("camera_name", name);
		in.putExtra("cameraid", did);
		in.putExtra("camera_user", user);
		in.putExtra("camera_pwd", pwd);
		app().sendBroadcast(in);
		Launch.idle();
	}

	/** The broadcasts of that action sent so far. */
	public static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// Robolectric records every broadcast the application sent. Filtering by action keeps them
		// in send order, so tests can count them or read the first.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction()))
				found.add(intent);
		}
		return found;
	}

	/** A private field of the app's code, for what only the screen holds, such as its popups. */
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits for a background thread's work to reach the main looper. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
		// Polls with a deadline. Each round first runs pending main-looper work, then checks the
		// condition on the test thread, then sleeps 50 ms so background threads can progress. For
		// example, millis 5000 allows about 100 rounds before the AssertionError.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Launch.idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
