/*
 * Application subclass with an empty onCreate, so it adds no startup work.
 */
package com.elvalia;

import android.app.Application;

public class HSEApplication extends Application {
	@Override
	public void onCreate() {
	}
}
