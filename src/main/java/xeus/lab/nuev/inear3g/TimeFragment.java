package xeus.lab.nuev.inear3g;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cardsui.example.MyImageCard;
import com.fima.cardsui.views.CardUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	CountDownTimer aCounter;
	private CardUI mCardView;

	private TimerTask mTimerTask;
	private TimerTask mTimerTaskCount;
	private String urls = "http://shuttle-tracker.example/get_data.php";
	private String urlsNow = "http://shuttle-tracker.example/apis/get_locations/evnu2013";

	MyImageCard med = new MyImageCard("Name", "Time", R.drawable.med);
	MyImageCard Engineering = new MyImageCard("Name", "Time", R.drawable.logo20color);
	MyImageCard Busstop = new MyImageCard("Name", "Time", R.drawable.bus);

	private Timer timer = new Timer();
	private Timer timerCount = new Timer();

	private final Handler timerHandlerCount = new Handler();
	private static final int counter = 5000;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The thread policy is relaxed to permit everything, network calls included.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		View rootView = inflater.inflate(R.layout.time, container, false);
		mCardView = (CardUI) rootView.findViewById(R.id.cardsview);
		mCardView.setSwipeable(false);

		return rootView;
	}

	public static long getUsedMemorySize() {
		long freeSize = 0L;
		long totalSize = 0L;
		long usedSize = -1L;

		try {
			Runtime info = Runtime.getRuntime();
			freeSize = info.freeMemory();
			totalSize = info.totalMemory();
			usedSize = totalSize - freeSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Integer division gives whole MiB; 12,582,912 bytes gives 12. The -1 failure value
		// divides to 0.
		return usedSize / (1024L * 1024L);
	}

	// timer stopwatch
	public void onTimerTick() {

		mTimerTask = new TimerTask() {

			@Override
			public void run() {

				// getData makes its HTTP calls here, on the timer's thread, and posts the cards' change
				// to the UI thread.
				try {
					getData(urls);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}

	@Override
	public void onResume() {
		super.onResume();

		onTimerTick();
		// The task runs at once, then every 5 s. It is rebuilt on each resume because a cancelled
		// TimerTask cannot be scheduled again.
		timer.schedule(mTimerTask, 0, counter);

	}

	@Override
	public void onPause() {
		super.onPause();
		mTimerTask.cancel();
		if (aCounter != null) {
			aCounter.cancel();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimerTask.cancel();
		mCardView.destroyDrawingCache();
		if (aCounter != null) {
			aCounter.cancel();
		}
		// A cancelled Timer accepts no further tasks, so this comes only at destroy.
		timer.cancel();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// count down timer
	public void countTime(String strJson) {
		new CountDownTimer(counter, 1 * 1000) {
			public void onFinish() {
				// timer didn't do anything
			}

			public void onTick(long millisUntilFinished) {

			}
		}.start();
	}

	// timer count down timer
	public void onTimerCount() {

		mTimerTaskCount = new TimerTask() {

			@Override
			public void run() {
				timerHandlerCount.post(new Runnable() {

					@Override
					public void run() {

					}
				});

			}
		};

	}

	/**
	 * Returns 0 when the text is not a JSON object (including an empty string) or has no
	 * location_list array.
	 */
	public int getJSONfromList(String jsonText) {

		int lengthJsonArr = 0;
		try {
			JSONObject jsonRootObject = new JSONObject(jsonText);

			// Get the instance of JSONArray that contains JSONObjects
			JSONArray jsonMainNode = jsonRootObject.optJSONArray("location_list");

			if (jsonMainNode != null) {
				lengthJsonArr = jsonMainNode.length();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lengthJsonArr;
	}

	@SuppressLint("NewApi")
	public void getData(String url) throws JSONException {
		final String strJson, strJsonNow;

		strJson = getHttpGet(urls);
		strJsonNow = getHttpGet(urlsNow);

		final int sizeNow = getJSONfromList(strJsonNow);

		// An empty, missing or unparseable location list yields 0, which clears all cards instead
		// of showing times. The cards change on the UI thread, and only while the screen is
		// resumed, as pause and destroy have cancelled the polls and the countdown.
		timerHandlerCount.post(new Runnable() {
			public void run() {
				if (!isResumed()) {
					return;
				}
				try {
					if (sizeNow > 0) {
						getCountData(strJson);
					} else {
						mCardView.clearCards();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@SuppressLint("NewApi")
	public void getCountData(String strJson) throws JSONException {
		final JSONArray ja;

		// strJson must be a JSON array; otherwise the exception propagates to getData's runnable,
		// which logs it, and the next poll tries again.
		ja = new JSONArray(strJson);
		final int n = ja.length();

		// The 5 s countdown matches the 5 s poll period and ticks every second, so times count
		// down between polls. aCounter keeps the latest countdown so the next poll, pause and
		// destroy can cancel it.
		if (aCounter != null) {
			aCounter.cancel();
		}
		aCounter = new CountDownTimer(counter, 1 * 1000) {
			public void onFinish() {
				// timer didn't do anything
			}

			public void onTick(final long millisUntilFinished) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mCardView.clearCards();
						// whole seconds elapsed since the countdown started
						final long sec = 5L - millisUntilFinished / 1000L;
						for (int i = 0; i < n; i++) {

							JSONObject jo = null;
							try {

								jo = ja.getJSONObject(i);

							} catch (JSONException e) {

								e.printStackTrace();
							}

							String label = null;
							try {
								label = jo.getString("label");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							double time = 0;
							try {
								time = jo.getDouble("time");
								if (time > 0) {
									// Positive times lose the whole seconds elapsed in this
									// countdown. For example, time 120 on the tick with 3000 ms
									// left gives sec = 2, so the card shows 118 s as "01:58".
									time = time - sec;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only these three labels make cards, and only while time is still
							// positive. Each label reuses one shared card whose title and text are
							// overwritten on every tick.
							if (label.equals("Bus stop")
									&& time > 0.0) {
								Busstop.setTitle(label);
								Busstop.setDesc(calculateTime((int) time));

								mCardView.addCard(Busstop);

							} else if (label.equals("Faculty of Engineering")
									&& time > 0.0) {
								Engineering.setTitle(label);
								Engineering.setDesc(calculateTime((int) time));

								mCardView.addCard(Engineering);

							} else if (label.equals("Faculty of Medicine")
									&& time > 0.0) {
								med.setTitle(label);
								med.setDesc(calculateTime((int) time));
								mCardView.addCard(med);

							}
						}
						mCardView.refresh();

					}
				});// end runOnUiThread
			}
		}.start();

	}

	/**
	 * Returns an empty string on a non-200 status or I/O error. Lines are joined without
	 * separators.
	 */
	public String getHttpGet(String url) {

		StringBuilder total = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;

				while ((line = reader.readLine()) != null) {
					total.append(line);
				}
			} else {
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closes the connection, and with it the response stream
			httpClient.getConnectionManager().shutdown();
		}

		return total.toString();
	}

	public String calculateTime(long nums) {
		// The cap keeps minutes at two digits: 5000 s formats as "83:20", and 125 s as "02:05".
		if (nums > 5000) {
			nums = 5000;
		}

		String strSec = Integer.toString((int) nums % 60);
		String strMn = Integer.toString((int) nums / 60);

		if (strMn.length() == 1) {
			strMn = "0" + strMn;
		}
		if (strSec.length() == 1) {
			strSec = "0" + strSec;
		}

		return strMn + ":" + strSec;
	}

}
