package brasaria.tools.android.logs;

import android.util.Log;

/**
 * The SDK's logging, on Android's log.
 */
public class Logs {
	/**
	 * Writes straight to Android's log with the tag unchanged.
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
