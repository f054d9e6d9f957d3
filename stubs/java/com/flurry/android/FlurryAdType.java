// Stand-in for Flurry's ad SDK: the kind of ad about to be shown (a banner, or one that takes the
// whole screen).
package com.flurry.android;

public enum FlurryAdType {
	BANNER,
	TAKEOVER
}
