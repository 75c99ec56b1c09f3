/*
 * Tests the TimeFragment on the main screen against a TrackerServer. The server serves JSON files
 * from a temporary folder and reads them afresh on each request, so tests can change the files
 * between polls. The fragment polls on a real timer and posts to the main looper, so waits use the
 * wall clock plus looper.idle(). The cards' countdowns run on the looper's clock and move only
 * with idleFor.
 */
package xeus.lab.nuev.inear3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fima.cardsui.views.CardUI;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {

	private static final String LOCATIONS = "apis/get_locations/evnu2013";
	/**
	 * One shuttle out; getJSONfromList counts it as 1, and with it the stops' cards can show.
	 */
	private static final String ONE_LOCATION = "{\"location_list\": [{\"lat\": 13.7, \"lng\": 100.5}]}";

	@Rule
	public TemporaryFolder docs = new TemporaryFolder();

	private TrackerServer server;
	private ActivityController<MainActivity> screen;
	/**
	 * idle() runs only tasks already due; idleFor also moves the device clock forward.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Before
	public void serveTracker() throws IOException {
		// Five entries give three cards: Library is not shown and the 0-second Medicine entry is
		// dropped, leaving the 42-second one.
		write("get_data.php", "[{\"label\": \"Faculty of Medicine\", \"time\": 0},"
				+ " {\"label\": \"Bus stop\", \"time\": 125}, {\"label\": \"Library\", \"time\": 90},"
				+ " {\"label\": \"Faculty of Engineering\", \"time\": 300},"
				+ " {\"label\": \"Faculty of Medicine\", \"time\": 42}]");
		write(LOCATIONS, ONE_LOCATION);
		server = new TrackerServer(docs.getRoot().toPath());
		// Frames take no time, so the clock moves only when a test moves it: otherwise a frame
		// drawn before the countdown's first tick takes 15 ms off it and shows a second less.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	@After
	public void stop() {
		// Null when a test already destroyed the screen or stopped the server itself, so neither
		// is torn down twice.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	private void write(String path, String json) throws IOException {
		Path file = docs.getRoot().toPath().resolve(path);
		// Creates the nested folders that LOCATIONS needs; an existing file is overwritten.
		Files.createDirectories(file.getParent());
		Files.write(file, json.getBytes("UTF-8"));
	}

	/** Opens the main screen and waits for the first poll's cards. */
	private CardUI open() throws InterruptedException {
		// setup() runs create, start and resume, so the fragment's polling has begun.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		CardUI cards = (CardUI) screen.get().findViewById(R.id.cardsview);
		// Three cards is what the documents written in serveTracker yield.
		awaitCards(cards, 3);
		return cards;
	}

	/** Runs what the fragment's timer posts until the screen shows that many cards. */
	private void awaitCards(CardUI cards, int count) throws InterruptedException {
		// Wall-clock deadline, because the timer runs on its own thread in real time.
		long end = System.currentTimeMillis() + 7000;
		// Runs whatever the timer has already posted before the first count.
		looper.idle();
		while (cards.getChildCount() != count) {
			assertTrue("not " + count + " cards within 7 s", System.currentTimeMillis() < end);
			Thread.sleep(10);
			looper.idle();
		}
	}

	private static List<String> cards(CardUI cards) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cards.getChildCount(); i++) {
			// The second child of each card is its text column: title, then time, joined as in
			// "Bus stop 02:05".
			ViewGroup texts = (ViewGroup) ((ViewGroup) cards.getChildAt(i)).getChildAt(1);
			shown.add(((TextView) texts.getChildAt(0)).getText() + " " + ((TextView) texts.getChildAt(1)).getText());
		}
		return shown;
	}

	@Test
	public void showsACountdownCardForEachKnownStopWithTimeLeft() throws Exception {
		CardUI cards = open();
		assertTrue(screen.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof TimeFragment);
		assertEquals(Arrays.asList("Bus stop 02:05", "Faculty of Engineering 05:00", "Faculty of Medicine 00:42"),
				cards(cards));
		// Two seconds on the looper clock take two off each countdown, e.g. 125 becomes 123, shown
		// as "02:03".
		looper.idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("Bus stop 02:03", "Faculty of Engineering 04:58", "Faculty of Medicine 00:40"),
				cards(cards));
	}

	/**
	 * Lets a change throw checked exceptions such as IOException, which a Runnable can't.
	 */
	private interface Change {
		void make() throws Exception;
	}

	/** Shows the cards, lets their countdown end, makes the change and checks the next poll. */
	private void assertNextPollClearsAfter(Change change) throws Exception {
		CardUI cards = open();
		looper.idleFor(Duration.ofSeconds(5));
		change.make();
		awaitCards(cards, 0);
		// Destroys the screen so the next call in the same test opens a fresh one; clearing the
		// field keeps @After from destroying it again.
		screen.pause().stop().destroy();
		screen = null;
	}

	@Test
	public void clearsTheCardsWhenNoShuttleIsOut() throws Exception {
		// An empty location list means no shuttle is out.
		assertNextPollClearsAfter(() -> write(LOCATIONS, "{\"location_list\": []}"));

		write(LOCATIONS, ONE_LOCATION);
		assertNextPollClearsAfter(() -> {
			Files.delete(docs.getRoot().toPath().resolve(LOCATIONS));
			// The missing file gets a 404, for which getHttpGet returns "", and
			// getJSONfromList("") counts 0.
			assertEquals("", new TimeFragment().getHttpGet("http://shuttle-tracker.example/" + LOCATIONS));
		});

		// Restores one location so the next open shows three cards again.
		write(LOCATIONS, ONE_LOCATION);
		assertNextPollClearsAfter(() -> {
			// With the server down, the poll fails and the cards must still clear.
			server.stop();
			server = null;
		});
	}

	@Test
	public void stopsPollingWhilePausedAndPollsAgainOnResume() throws Exception {
		CardUI cards = open();
		screen.pause();
		write(LOCATIONS, "{\"location_list\": []}");
		// Gives a running timer 5.5 s of real time to fetch the empty list; three cards afterwards
		// show that no poll ran while paused.
		Thread.sleep(5500);
		looper.idle();
		assertEquals(3, cards.getChildCount());

		screen.resume();
		// The first poll after resume sees the empty list.
		awaitCards(cards, 0);
	}

	@Test
	public void aSlowTrackerDoesNotHoldUpTheMainThread() throws Exception {
		// Frees port 80 for the slow server, which binds the same address.
		server.stop();
		server = null;
		// The tracker answers no request until the test ends or 4 s have passed.
		long start = System.currentTimeMillis();
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		slow.createContext("/", exchange -> {
			try {
				// Waits at most until 4 s after start; countDown in the finally block releases it
				// sooner.
				answer.await(start + 4000 - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		slow.start();
		try {
			screen = Robolectric.buildActivity(MainActivity.class).setup();
			Thread.sleep(200);
			looper.idle();
			// If the fetch ran on the main thread, setup would block until the handler answered at
			// 4 s.
			assertTrue(System.currentTimeMillis() - start < 4000);
		} finally {
			// Releases the handler before the server stops, so its thread is not left waiting.
			answer.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void calculateTimeGivesMinutesAndSecondsCappedAt5000() {
		TimeFragment fragment = new TimeFragment();
		assertEquals("02:05", fragment.calculateTime(125));
		assertEquals("12:34", fragment.calculateTime(754));
		// 6000 is capped to 5000 seconds, which is 83 minutes and 20 seconds.
		assertEquals("83:20", fragment.calculateTime(6000));
	}

	@Test
	public void getJSONfromListCountsOnlyALocationListInAnObject() {
		TimeFragment fragment = new TimeFragment();
		assertEquals(2, fragment.getJSONfromList("{\"location_list\": [{}, {}]}"));
		assertEquals(0, fragment.getJSONfromList(""));
		// A top-level array or a different key counts as no shuttles, as an empty string does.
		assertEquals(0, fragment.getJSONfromList("[{}, {}]"));
		assertEquals(0, fragment.getJSONfromList("{\"locations\": [{}, {}]}"));
	}

	@Test
	public void getUsedMemorySizeGivesTheHeapInUseInMiB() {
		Runtime runtime = Runtime.getRuntime();
		long used = TimeFragment.getUsedMemorySize();
		// MiB is bytes divided by 1048576, so the check needs at least 1 MiB in use and no more
		// than the heap's total.
		assertTrue(used > 0 && used <= runtime.totalMemory() / (1024 * 1024));
	}
}
