// Stand-in for Google Play services (common): what the games and plus clients share. No Google
// account is on the device unless a test signs one in (signIn). Connecting with an account
// connects; with none it fails with SIGN_IN_REQUIRED, whose resolution opens the sign-in screen
// for a result.
package com.google.android.gms.common;

import android.content.Intent;
import android.os.Bundle;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** The action of the sign-in screen that resolves a connection with no account. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN";

	private static String accountName = null;
	private static String displayName = null;

	/** A test's call: this account is signed in on the device from now on (null: none). */
	public static synchronized void signIn(String account, String name) {
		accountName = account;
		displayName = account == null ? null : name;
	}

	protected static synchronized String accountName() {
		return accountName;
	}

	protected static synchronized String displayName() {
		return displayName;
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final String[] scopes;
	private boolean connected = false;

	protected GooglePlayServicesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener,
			String[] scopes) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		this.scopes = scopes;
	}

	public void connect() {
		if (connected) {
			return;
		}
		// The outcome is reported inside connect(), while Play services reports it later,
		// asynchronously.
		if (accountName() == null) {
			failedListener.onConnectionFailed(
					new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
		} else {
			connected = true;
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Signs the app out of the account it connected with (the account is no longer signed in). */
	protected void signOutAccount() {
		signIn(null, null);
		connected = false;
	}
}
