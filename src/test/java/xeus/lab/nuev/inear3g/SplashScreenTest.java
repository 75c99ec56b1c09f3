/*
 * Checks where SplashScreen sends the user, for each network state. Each launch sets which
 * networks are connected and builds the splash. It then checks that an image is showing and moves
 * the main looper's clock past the 1.5 s wait. MainActivity must open when Wi-Fi or mobile is
 * connected, and NoneNetwork, with its message, when neither is.
 */
package xeus.lab.nuev.inear3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/** Launches the splash on the given networks and returns what it started after 1.5 s. */
	private Intent launch(boolean wifi, boolean mobile) {
		// Set before the splash is built, so it sees these states however early it checks them.
		Phone.setNetworks(RuntimeEnvironment.getApplication(), wifi, mobile);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		// The root layout's first child must be an ImageView whose drawable is set.
		assertNotNull(((ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getDrawable());

		// At 1400 ms nothing has started yet; the next 100 ms reach 1.5 s, when the splash must
		// start its successor and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		// Unlike the peek above, this takes the started intent off the queue.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensTheMainScreenWhenWifiOrMobileIsConnected() {
		assertEquals(MainActivity.class.getName(), launch(true, false).getComponent().getClassName());
		// Either connection alone is enough.
		assertEquals(MainActivity.class.getName(), launch(false, true).getComponent().getClassName());
	}

	@Test
	public void opensTheNoNetworkScreenWhenNothingIsConnected() {
		Intent next = launch(false, false);
		assertEquals(NoneNetwork.class.getName(), next.getComponent().getClassName());

		NoneNetwork screen = Robolectric.buildActivity(NoneNetwork.class, next).setup().get();
		// NoneNetwork's layout is expected to hold a TextView directly under the content view.
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("No network connection"));
	}
}
