// Stand-in for Amazon GameCircle: the leaderboards client; each request gets a response handle.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.constants.LeaderboardFilter;

public final class LeaderboardsClient {
	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay() {
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}

	/**
	 * Ignores its arguments and submits nothing, where the real client sends the score to
	 * GameCircle.
	 */
	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}

	public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter,
			int startRank, int count) {
		return new AGResponseHandle<GetScoresResponse>(new GetScoresResponse());
	}

	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
		return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse());
	}
}
