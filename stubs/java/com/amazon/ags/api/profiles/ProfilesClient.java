// Stand-in for Amazon GameCircle: the profiles client; each request gets a response handle.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public final class ProfilesClient {
	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() {
		return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse());
	}
}
