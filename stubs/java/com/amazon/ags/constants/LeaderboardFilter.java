// Stand-in for Amazon GameCircle: which scores of a leaderboard a request covers.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME,
	GLOBAL_WEEK,
	GLOBAL_DAY,
	FRIENDS_ALL_TIME
}
