// Stand-in for Google Play games: the signed-in player, or the player who holds a score.
package com.google.android.gms.games;

/**
 * This is a class here, while in Play games Player is an interface.
 */
public final class Player {
	private final String playerId;
	private final String displayName;

	public Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
