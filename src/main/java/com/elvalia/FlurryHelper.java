package com.elvalia;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Starts the game's Flurry analytics session.
 */
public class FlurryHelper {
	/**
	 * The game's Flurry API key: a placeholder, to be replaced by the key Flurry gives the game.
	 */
	public static final String FLURRY_API_KEY = "FLURRY_API_KEY";

	public static void init(Context context) {
		// Uses FLURRY_API_KEY as it stands, so the session goes to whatever key it holds.
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}
}
