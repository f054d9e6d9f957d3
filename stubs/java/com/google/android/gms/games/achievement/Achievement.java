// Stand-in for Google Play games: one achievement of the game as the service records it for the
// player (standard: locked or unlocked; incremental: steps done out of the total).
package com.google.android.gms.games.achievement;

import android.net.Uri;

/**
 * This is a class with a public constructor here, while in Play games Achievement is an interface.
 */
public final class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String achievementId;
	private final String name;
	private final int type;
	private final int state;
	private final int currentSteps;
	private final int totalSteps;

	public Achievement(String achievementId, String name, int type, int state, int currentSteps, int totalSteps) {
		this.achievementId = achievementId;
		this.name = name;
		this.type = type;
		this.state = state;
		this.currentSteps = currentSteps;
		this.totalSteps = totalSteps;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public String getName() {
		return name;
	}

	/** No description is given with an achievement here. */
	public String getDescription() {
		return null;
	}

	/** No image is given with an achievement here. */
	public Uri getRevealedImageUri() {
		return null;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public int getTotalSteps() {
		return totalSteps;
	}
}
