// Stand-in for Flurry's ad SDK: where an ad space's ad goes on the screen.
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP,
	BANNER_BOTTOM,
	FULLSCREEN
}
