// Stand-in for Amazon GameCircle: the answer to a profile request (see RequestResponse).
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public final class RequestPlayerProfileResponse extends RequestResponse {
}
