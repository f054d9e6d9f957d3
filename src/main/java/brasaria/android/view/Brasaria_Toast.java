package brasaria.android.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the SDK's toasts on the UI thread, from whichever thread reports a result.
 */
public class Brasaria_Toast {
	public static void makeText(final Activity activity, final String text, final int duration) {
		// Posted to the UI thread so that worker threads can call this; it runs at once when
		// already on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}
}
