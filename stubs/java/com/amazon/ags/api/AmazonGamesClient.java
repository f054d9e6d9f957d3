// Stand-in for Amazon GameCircle: no GameCircle service is on the device. initialize tells the
// callback that the service is not ready, in the state a test sets (makeNotReady; until then
// NOT_AUTHENTICATED: no player signed in), unless a test makes the service ready (makeReady): then
// it hands the callback the one client, until release. Its clients hand back a response handle
// for each request.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

public final class AmazonGamesClient {
	private static boolean ready = false;
	private static AmazonGamesStatus notReadyStatus = AmazonGamesStatus.NOT_AUTHENTICATED;
	private static AmazonGamesClient client = null;

	/** A test's call: the service is ready from now on. */
	public static synchronized void makeReady() {
		ready = true;
	}

	/** A test's call: the service is not ready from now on, in this state. */
	public static synchronized void makeNotReady(AmazonGamesStatus status) {
		ready = false;
		notReadyStatus = status;
		client = null;
	}

	private final EnumSet<AmazonGamesFeature> features;
	private final AchievementsClient achievementsClient = new AchievementsClient();
	private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
	private final ProfilesClient profilesClient = new ProfilesClient();

	private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
		this.features = EnumSet.copyOf(features);
	}

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		AmazonGamesClient readyClient = null;
		AmazonGamesStatus status;
		synchronized (AmazonGamesClient.class) {
			if (ready) {
				if (client == null) {
					client = new AmazonGamesClient(features);
				}
				readyClient = client;
			}
			status = notReadyStatus;
		}
		// This stub calls the callback before initialize returns, on the caller's thread;
		// GameCircle answers later, once its service is bound.
		if (readyClient != null) {
			callback.onServiceReady(readyClient);
		} else {
			callback.onServiceNotReady(status);
		}
	}

	public static synchronized void release() {
		client = null;
	}

	/** Null when the client was not initialized with the achievements feature. */
	public AchievementsClient getAchievementsClient() {
		return features.contains(AmazonGamesFeature.Achievements) ? achievementsClient : null;
	}

	/** Null when the client was not initialized with the leaderboards feature. */
	public LeaderboardsClient getLeaderboardsClient() {
		return features.contains(AmazonGamesFeature.Leaderboards) ? leaderboardsClient : null;
	}

	public ProfilesClient getProfilesClient() {
		return profilesClient;
	}
}
