// Stand-in for Google Play games: one score of a leaderboard, its rank and its holder.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
	private final long rank;
	private final long rawScore;
	private final Player scoreHolder;

	public LeaderboardScore(long rank, long rawScore, Player scoreHolder) {
		this.rank = rank;
		this.rawScore = rawScore;
		this.scoreHolder = scoreHolder;
	}

	public long getRank() {
		return rank;
	}

	public long getRawScore() {
		return rawScore;
	}

	public Player getScoreHolder() {
		return scoreHolder;
	}
}
