// Stand-in for Google Play games: the games client. It connects as GooglePlayServicesClient says
// (only with a signed-in account). The game's achievements, the scores a leaderboard load finds
// and the status of each kind of request are what a test gives (giveAchievements, giveScores,
// giveSubmitStatus; none and status 0 until then); a client that is not connected answers every
// request with STATUS_CLIENT_RECONNECT_REQUIRED. Unlocking and incrementing change the service's
// record of the achievement, which a test can read (achievement).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	private static int achievementsStatus = STATUS_OK;
	private static final List<Achievement> achievements = new ArrayList<Achievement>();
	private static int scoresStatus = STATUS_OK;
	private static final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
	private static int submitStatus = STATUS_OK;

	/** A test's call: the game's achievements and the status their loads answer with. */
	public static synchronized void giveAchievements(int statusCode, Achievement... given) {
		achievementsStatus = statusCode;
		achievements.clear();
		achievements.addAll(Arrays.asList(given));
	}

	/** A test's call: the service's record of the achievement (null if the game has none by that id). */
	public static synchronized Achievement achievement(String achievementId) {
		int i = indexOf(achievementId);
		return i < 0 ? null : achievements.get(i);
	}

	/** A test's call: the scores a leaderboard load finds and the status it answers with. */
	public static synchronized void giveScores(int statusCode, LeaderboardScore... given) {
		scoresStatus = statusCode;
		scores.clear();
		scores.addAll(Arrays.asList(given));
	}

	/** A test's call: the status a score submission answers with. */
	public static synchronized void giveSubmitStatus(int statusCode) {
		submitStatus = statusCode;
	}

	private static int indexOf(String achievementId) {
		for (int i = 0; i < achievements.size(); i++) {
			if (achievements.get(i).getAchievementId().equals(achievementId)) {
				return i;
			}
		}
		return -1;
	}

	public static final class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;
		private String[] scopes = new String[0];

		public Builder(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder setScopes(String... scopes) {
			this.scopes = scopes;
			return this;
		}

		public GamesClient create() {
			return new GamesClient(callbacks, failedListener, scopes);
		}
	}

	private GamesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener, String[] scopes) {
		super(callbacks, failedListener, scopes);
	}

	public Player getCurrentPlayer() {
		String account = accountName();
		return isConnected() && account != null ? new Player(account, displayName()) : null;
	}

	public void signOut() {
		signOutAccount();
	}

	public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
		int status;
		List<Achievement> found;
		synchronized (GamesClient.class) {
			status = isConnected() ? achievementsStatus : STATUS_CLIENT_RECONNECT_REQUIRED;
			found = isConnected() ? new ArrayList<Achievement>(achievements) : new ArrayList<Achievement>();
		}
		// The listener is called inside this call, while the real client answers asynchronously.
		listener.onAchievementsLoaded(status, new AchievementBuffer(found));
	}

	public void unlockAchievement(String achievementId) {
		synchronized (GamesClient.class) {
			int i = indexOf(achievementId);
			if (isConnected() && i >= 0) {
				Achievement a = achievements.get(i);
				achievements.set(i, new Achievement(a.getAchievementId(), a.getName(), a.getType(),
						Achievement.STATE_UNLOCKED, a.getCurrentSteps(), a.getTotalSteps()));
			}
		}
	}

	public void incrementAchievement(String achievementId, int numSteps) {
		synchronized (GamesClient.class) {
			int i = indexOf(achievementId);
			if (isConnected() && i >= 0 && numSteps > 0
					&& achievements.get(i).getType() == Achievement.TYPE_INCREMENTAL) {
				Achievement a = achievements.get(i);
				int steps = Math.min(a.getTotalSteps(), a.getCurrentSteps() + numSteps);
				int state = steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
				achievements.set(i, new Achievement(a.getAchievementId(), a.getName(), a.getType(), state, steps,
						a.getTotalSteps()));
			}
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_VIEW_LEADERBOARDS);
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score) {
		int status;
		synchronized (GamesClient.class) {
			status = isConnected() ? submitStatus : STATUS_CLIENT_RECONNECT_REQUIRED;
		}
		// The score is not kept, so a later load finds only what giveScores set.
		listener.onScoreSubmitted(status, new SubmitScoreResult(leaderboardId, score));
	}

	public void loadTopScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span,
			int leaderboardCollection, int maxResults) {
		// Every leaderboard, span and collection gets the same given scores here, while the
		// service loads the named board.
		loadScores(listener, maxResults);
	}

	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId,
			int span, int leaderboardCollection, int maxResults) {
		loadScores(listener, maxResults);
	}

	private void loadScores(OnLeaderboardScoresLoadedListener listener, int maxResults) {
		int status;
		List<LeaderboardScore> found = new ArrayList<LeaderboardScore>();
		synchronized (GamesClient.class) {
			status = isConnected() ? scoresStatus : STATUS_CLIENT_RECONNECT_REQUIRED;
			if (isConnected()) {
				found.addAll(scores.subList(0, Math.min(maxResults, scores.size())));
			}
		}
		listener.onLeaderboardScoresLoaded(status, new LeaderboardBuffer(), new LeaderboardScoreBuffer(found));
	}
}
