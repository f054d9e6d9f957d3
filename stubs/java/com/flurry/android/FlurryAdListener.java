// Stand-in for Flurry's ad SDK: the listener interface through which the ad service reports on an
// ad space (only the methods the project implements).
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType adType);

	void onAdClicked(String adSpace);

	void onAdOpened(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onRenderFailed(String adSpace);

	void onVideoCompleted(String adSpace);
}
