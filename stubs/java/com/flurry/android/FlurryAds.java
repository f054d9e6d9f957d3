// Stand-in for Flurry's ad SDK: no ad network is here. It keeps the listener set on it and has no
// ad to serve for a space unless a test gives one (giveAd); fetching and displaying report through
// the listener whether there is an ad. A shown ad reports a click on it as the service would.
package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAds {
	private static FlurryAdListener listener;
	private static final Map<String, View> ads = new HashMap<String, View>();
	private static final Map<String, FlurryAdSize> sizes = new HashMap<String, FlurryAdSize>();

	private FlurryAds() {
	}

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	/** A test's call: the network has this ad for the space from now on (null: no ad). */
	public static synchronized void giveAd(String adSpace, View ad) {
		if (ad == null) {
			ads.remove(adSpace);
		} else {
			ads.put(adSpace, ad);
		}
	}

	public static synchronized void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		sizes.put(adSpace, size);
		if (listener == null) {
			return;
		}
		// The listener hears inside this call, while Flurry's fetch reports later, once the
		// network answers.
		if (ads.containsKey(adSpace)) {
			listener.spaceDidReceiveAd(adSpace);
		} else {
			listener.spaceDidFailToReceiveAd(adSpace);
		}
	}

	public static synchronized void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		View ad = ads.get(adSpace);
		if (ad == null) {
			if (listener != null) {
				listener.spaceDidFailToReceiveAd(adSpace);
			}
			return;
		}
		FlurryAdType type = sizes.get(adSpace) == FlurryAdSize.FULLSCREEN ? FlurryAdType.TAKEOVER : FlurryAdType.BANNER;
		if (listener != null && !listener.shouldDisplayAd(adSpace, type)) {
			return;
		}
		if (ad.getParent() != null) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		viewGroup.addView(ad);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked(adSpace);
				}
			}
		});
	}
}
