/*
 * Hosts the main screen: shows the activity_main layout and, on a fresh start only, puts a
 * TimeFragment into content_frame.
 */
package xeus.lab.nuev.inear3g;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new TimeFragment()).commit();
		}
	}
}
