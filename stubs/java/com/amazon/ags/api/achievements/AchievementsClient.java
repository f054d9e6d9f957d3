// Stand-in for Amazon GameCircle: the achievements client; each request gets a response handle.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

public final class AchievementsClient {
	/**
	 * Ignores both arguments; the real client sends this progress to GameCircle.
	 */
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}

	public AGResponseHandle<GetAchievementsResponse> getAchievements() {
		return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse());
	}

	public AGResponseHandle<RequestResponse> showAchievementsOverlay() {
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}
}
