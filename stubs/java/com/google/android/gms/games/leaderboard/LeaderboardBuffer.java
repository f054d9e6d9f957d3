// Stand-in for Google Play games: the leaderboards' own data that comes with loaded scores. The
// project reads none of it, so it holds none.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardBuffer {
}
