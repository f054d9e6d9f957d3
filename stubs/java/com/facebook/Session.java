// Stand-in for the Facebook SDK's session: Facebook's login service is not here. Opening a new
// session, or asking for new publish permissions, starts the login screen (an activity for result,
// action LOGIN_ACTION, request code DEFAULT_AUTHORIZE_ACTIVITY_CODE) on the caller's activity; the
// session opens only when that screen's result, handed to onActivityResult, is RESULT_OK with an
// access token in EXTRA_ACCESS_TOKEN. Any other result fails the login (or refuses the new
// permissions). The granted token is cached in the app's SharedPreferences, per application id, so
// a session built later starts in CREATED_TOKEN_LOADED and opens without the login screen.
package com.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves a session through SessionState as opens, login results and closes arrive, and keeps the
 * token and permissions in step with the cache. OpenRequest and NewPermissionsRequest carry the
 * activity and permissions into startLogin, which holds them in asked until onActivityResult or a
 * failed start hands the outcome to finishLogin. Each state change copies the callback list under
 * the session lock and calls the callbacks outside it.
 */
public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String EXTRA_APPLICATION_ID = "com.facebook.APPLICATION_ID";
	public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
	public static final String EXTRA_PUBLISH = "com.facebook.PUBLISH";
	public static final String EXTRA_ACCESS_TOKEN = "com.facebook.ACCESS_TOKEN";
	private static final String CACHE = "com.facebook.TokenCache";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		/**
		 * The login behaviour is stored here but never read, so every open uses the one login
		 * screen. The SDK's SSO_WITH_FALLBACK instead tries the installed Facebook app first and
		 * then falls back to a web login.
		 */
		private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = new ArrayList<String>(Arrays.asList(permissions));
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	private final SharedPreferences cache;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private List<String> permissions = new ArrayList<String>();
	private List<String> asked; // the permissions the login screen was started for, until its result

	private Session(Context context, String applicationId) {
		this.applicationId = applicationId;
		cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		String token = cache.getString("token", null);
		if (token != null && TextUtils.equals(applicationId, cache.getString("applicationId", null))) {
			accessToken = token;
			permissions.addAll(Arrays.asList(TextUtils.split(cache.getString("permissions", ""), ",")));
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public synchronized SessionState getState() {
		return state;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public synchronized void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		open(request, false);
	}

	public void openForPublish(OpenRequest request) {
		open(request, true);
	}

	private void open(OpenRequest request, boolean publish) {
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else if (state == SessionState.CREATED) {
			setState(SessionState.OPENING, null);
			startLogin(request.activity, request.permissions, publish);
		} else {
			throw new UnsupportedOperationException("Session: cannot open a session in state " + state);
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (state != SessionState.OPENED && state != SessionState.OPENED_TOKEN_UPDATED) {
			throw new UnsupportedOperationException("Session: new permissions need an open session");
		}
		startLogin(request.activity, request.permissions, true);
	}

	/** Starts the login screen on the activity's UI thread; without one, the login fails. */
	private void startLogin(final Activity activity, List<String> permissions, boolean publish) {
		synchronized (this) {
			asked = permissions;
		}
		final Intent intent = new Intent(LOGIN_ACTION).putExtra(EXTRA_APPLICATION_ID, applicationId)
				.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0])).putExtra(EXTRA_PUBLISH, publish);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
				} catch (ActivityNotFoundException e) {
					finishLogin(null, new FacebookException("No login screen: " + e.getMessage()));
				}
			}
		});
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || asked == null) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			finishLogin(token, null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishLogin(null, new FacebookOperationCanceledException("Login cancelled"));
		} else {
			finishLogin(null, new FacebookException("Login failed"));
		}
		return true;
	}

	private void finishLogin(String token, FacebookException error) {
		SessionState next;
		synchronized (this) {
			boolean wasOpen = state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
			if (token != null) {
				accessToken = token;
				permissions.addAll(asked);
				cache.edit().putString("applicationId", applicationId).putString("token", token)
						.putString("permissions", TextUtils.join(",", permissions)).commit();
				next = wasOpen ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
			} else {
				// A refused permission leaves an open session open.
				next = wasOpen ? state : SessionState.CLOSED_LOGIN_FAILED;
			}
			asked = null;
		}
		setState(next, error);
	}

	public void closeAndClearTokenInformation() {
		synchronized (this) {
			cache.edit().clear().commit();
			accessToken = null;
			permissions.clear();
			asked = null;
		}
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState next, Exception error) {
		List<StatusCallback> told;
		synchronized (this) {
			state = next;
			told = new ArrayList<StatusCallback>(callbacks);
		}
		// The callbacks run at once on the thread that changed the state, whereas the SDK posts
		// state changes to its callbacks through a handler.
		for (StatusCallback callback : told) {
			callback.call(this, next, error);
		}
	}
}
