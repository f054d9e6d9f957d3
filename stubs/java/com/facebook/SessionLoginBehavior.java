// Stand-in for the Facebook SDK: how a session logs in. The stand-in has one login screen, so the
// behaviour is only kept with the open request.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
