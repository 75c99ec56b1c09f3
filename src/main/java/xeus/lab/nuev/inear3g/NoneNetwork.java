/*
 * Only shows the none_network layout; the splash screen opens it when no network is connected.
 */
package xeus.lab.nuev.inear3g;

import android.app.Activity;
import android.os.Bundle;

public class NoneNetwork extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.none_network);
	}
}
