/*
 * The start, standing in for the phone and its launcher (Robolectric is the device). It serves the
 * tracker documents (-Dtracker.docs, default stubs/tracker), launches the app through its launcher
 * intent, lets the splash's 1.5 s pass, opens the activity that the splash started and prints what
 * the screen shows once a second for -Dphone.seconds seconds (default 10). -Dphone.offline=true
 * starts it with no network connected. Not part of the test run: see the README.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		TrackerServer tracker = new TrackerServer(Paths.get(System.getProperty("tracker.docs", "stubs/tracker")));
		try {
			Context context = RuntimeEnvironment.getApplication();
			boolean online = !Boolean.getBoolean("phone.offline");
			setNetworks(context, online, online);
			Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity splash = start(launcher).get();
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			looper.idleFor(Duration.ofMillis(1500));
			ActivityController<? extends Activity> screen = start(shadowOf(splash).getNextStartedActivity());
			System.out.println("Opened " + screen.get().getClass().getSimpleName());
			for (int second = 1; second <= Integer.getInteger("phone.seconds", 10); second++) {
				// The polls run on a real timer; the countdowns run on the device's clock.
				long end = System.currentTimeMillis() + 1000;
				while (System.currentTimeMillis() < end) {
					looper.idle();
					Thread.sleep(20);
				}
				System.out.println("[" + second + " s]");
				List<String> lines = shown(screen.get().findViewById(android.R.id.content));
				for (String line : lines.isEmpty() ? List.of("(empty)") : lines) {
					System.out.println("  " + line);
				}
				looper.idleFor(Duration.ofSeconds(1));
			}
			screen.pause().stop().destroy();
		} finally {
			tracker.stop();
		}
	}

	/** Gives the device's networks the type names a phone reports, connected or not. */
	public static void setNetworks(Context context, boolean wifiConnected, boolean mobileConnected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			boolean wifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
			ReflectionHelpers.setField(ni, "mTypeName", wifi ? "WIFI" : "MOBILE");
			shadowOf(ni).setConnectionStatus((wifi ? wifiConnected : mobileConnected)
					? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The texts on screen, a line for each group of texts side by side (a card: title, time). */
	private static List<String> shown(View view) {
		List<String> lines = new ArrayList<String>();
		if (view instanceof TextView) {
			lines.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			StringBuilder texts = new StringBuilder();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof TextView) {
					texts.append(texts.length() == 0 ? "" : "  ").append(((TextView) child).getText());
				} else {
					lines.addAll(shown(child));
				}
			}
			if (texts.length() > 0) {
				lines.add(texts.toString());
			}
		}
		return lines;
	}
}
