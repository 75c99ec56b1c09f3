/*
 * Shows a logo screen for 1.5 seconds, then opens the main screen if a Wi-Fi or mobile network is
 * connected, or a no-network screen otherwise. The timer is kept in a field so onDestroy can
 * cancel it before it fires.
 */
package xeus.lab.nuev.inear3g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;

public class SplashScreen extends Activity {

	private CountDownTimer lTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		overridePendingTransition(R.animator.pull_in_from_left, R.animator.hold);

		// Only onFinish matters: the single tick at 1000 ms runs an empty onTick.
		lTimer = new CountDownTimer(1500, 1000) {

			public void onFinish() {
				// Tutup Splash screen dan menampilkan Activity utama
				closeScreen();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the delay destroys the splash; no next screen opens after that.
		lTimer.cancel();
	}

	private void closeScreen() {
		// Connectivity is checked when the timer ends, not at launch, so a network that comes up
		// during the logo still counts.
		if (!haveNetworkConnection()) {
			Log.i("haveNetworkConnection", "false");
			Intent lIntent = new Intent();
			lIntent.setClass(this, NoneNetwork.class);
			startActivity(lIntent);
			// Finishing after startActivity keeps the splash off the back stack, so Back never
			// returns to it.
			this.finish();
		} else {
			Log.i("haveNetworkConnection", "true");
			Intent lIntent = new Intent();
			lIntent.setClass(this, MainActivity.class);
			startActivity(lIntent);
			this.finish();
		}
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Networks of other type names are ignored; one connected WIFI or MOBILE entry is enough
		// to return true.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
