// Stand-in for Amazon GameCircle: the answer to a leaderboard request (see RequestResponse).
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public final class GetScoresResponse extends RequestResponse {
}
