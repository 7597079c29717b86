/*
 * Drives the app through the host: launch builds the launcher activity, and follow drains the
 * services and activities it started, creating each service once through runServices and opening
 * the next screen with open. Created services live in the static services map; registerRunning
 * copies its keys into the shadow ActivityManager so running-service queries match it, and
 * stopService undoes both. Each step ends by idling the main looper so posted work has run before
 * the caller reads the screen with visibleTexts or draws it with screenshot.
 */
package com.alnovia.tisbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric, the host here, as a user's launcher does: it builds the
 * Application, launches the manifest's launcher activity, creates each service that gets started,
 * follows the screen that opens, prints that screen's visible texts and writes a PNG of it under
 * target/. Run it with the README's start command; it is left out of the test run. Its host
 * methods are what the tests use to play the system's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** The services that the host has created, by class. */
	public static final Map<Class<?>, Service> services = new LinkedHashMap<Class<?>, Service>();

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : visibleTexts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		File png = screenshot(screen, "start-screen.png");
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Launches the launcher activity and follows the app to the screen it opens. */
	public static Activity launch() throws Exception {
		// The map is static and outlives a single run, so it is cleared here to keep services from
		// an earlier launch from being reused.
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		// The intent names the manifest's launcher activity; if the app has none this is null and
		// the next line throws.
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so anything it starts in
		// onCreate is already recorded when follow runs.
		Activity start = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		return follow(start);
	}

	/** Plays the system: creates the services that were started, then opens the next screen. */
	public static Activity follow(Activity from) {
		runServices();
		// Each call consumes one recorded intent; starts may be recorded on the activity or on the
		// application, so both are checked in that order.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			return null;
		// Services are run again after opening, because the new screen may start its own.
		Activity to = open(next);
		runServices();
		return to;
	}

	public static Activity open(Intent intent) {
		try {
			// The intent must name an explicit component; a class that cannot be found becomes an
			// IllegalStateException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates each started service once, and hands later starts to the one that runs. */
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every recorded service start in order until none is left.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Service service = services.get(type);
				// Only the first start of a type creates the service; later starts reach the same
				// instance, as on a device.
				if (service == null) {
					service = Robolectric.buildService(type, intent).create().get();
					services.put(type, service);
					registerRunning(app);
				}
				// Every start, the first included, gets onStartCommand with flags and start id
				// both 0.
				service.onStartCommand(intent, 0, 0);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
	}

	/** Destroys a running service, as the system does when it stops it. */
	public static void stopService(Class<? extends Service> type) {
		// An unknown type does nothing but still idles the looper.
		Service service = services.remove(type);
		if (service != null) {
			service.onDestroy();
			registerRunning(RuntimeEnvironment.getApplication());
		}
		idle();
	}

	private static void registerRunning(Context context) {
		// One entry per created service, in creation order because the map is a LinkedHashMap; the
		// whole list replaces the previous one.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> type : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(context, type);
			running.add(info);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown is false if this view or any ancestor is not visible, so hidden subtrees add
		// nothing.
		if (!view.isShown())
			return texts;
		// Buttons are TextViews too, so their labels are listed; empty texts are skipped; order is
		// depth-first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				texts.addAll(visibleTexts(group.getChildAt(i)));
		}
		return texts;
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480x800 layout is forced so the picture does not depend on the host's window
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the stream throws.
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
