// Stand-in for the Facebook SDK's app events: the analytics service is not here. activateApp keeps
// the application ids it is told about, in order, and logs them, so a run can read them.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	private static final List<String> activations = new ArrayList<String>();

	public static synchronized void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId);
		activations.add(applicationId);
	}

	/** The application ids activated so far, oldest first. */
	public static synchronized List<String> activations() {
		return new ArrayList<String>(activations);
	}
}
