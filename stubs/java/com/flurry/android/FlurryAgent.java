// Stand-in for Flurry's analytics SDK: no analytics service is here. Starting a session logs the
// line "Flurry session started: <key>" under the tag "FlurryAgent" so that a run can read it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	public static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "Flurry session started: " + apiKey);
	}
}
