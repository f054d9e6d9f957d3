// Stand-in for Amazon GameCircle: the answer to a achievement request (see RequestResponse).
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public final class UpdateProgressResponse extends RequestResponse {
}
