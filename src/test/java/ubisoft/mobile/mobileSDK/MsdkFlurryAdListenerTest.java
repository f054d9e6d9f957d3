/*
 * Checks MsdkFlurryUtils and MsdkFlurryAdListener against the FlurryAds class in the test
 * classpath. Fetching and displaying only queue work, so nothing reaches native or the view group
 * until the main looper idles. Listener events then map to numbered native event callbacks that
 * carry the ad space name.
 */
package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkFlurryAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ubisoft.mobile.mobileSDK.ads.MsdkFlurryUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMsdkFlurryAdListener.class)
public class MsdkFlurryAdListenerTest {
	private Activity game;
	/**
	 * setUp registers this listener with FlurryAds so that fetches and events call it back.
	 */
	private final MsdkFlurryAdListener listener = new MsdkFlurryAdListener();

	@Before
	public void setUp() {
		NativeCalls.clear();
		game = Robolectric.setupActivity(Activity.class);
		Utils.SetGameActivity(game, Utils.MSDK_LOG_DBG);
		FlurryAds.setAdListener(listener);
	}

	@Test
	public void fetchesAndShowsAnAdOnTheMainLooper() {
		FrameLayout group = new FrameLayout(game);
		View ad = new View(game);
		// Gives space "top" an ad view, so the fetch finds one.
		FlurryAds.giveAd("top", ad);
		MsdkFlurryUtils.FlurryFetchAd(game, "top", group, FlurryAdSize.BANNER_TOP);
		MsdkFlurryAdListener.displayFlurryAd("top", group);
		assertEquals(0, NativeCalls.of("AndroidFlurryCallback").size());
		assertEquals(0, group.getChildCount());

		shadowOf(Looper.getMainLooper()).idle();
		// A found ad reports 1 with its space, and displaying adds that same view to the group.
		assertArrayEquals(new Object[] {"top", 1}, NativeCalls.of("AndroidFlurryCallback").get(0));
		assertSame(ad, group.getChildAt(0));
		ad.performClick();
		// A click on the displayed view reports event 0.
		assertArrayEquals(new Object[] {0, "top"}, NativeCalls.of("AndroidFlurryEventCallback").get(0));
	}

	@Test
	public void reportsAMissedAdAndTheOpenAndCloseEvents() {
		// A space with no ad reports 0.
		MsdkFlurryUtils.FlurryFetchAd(game, "none", new FrameLayout(game), FlurryAdSize.FULLSCREEN);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] {"none", 0}, NativeCalls.of("AndroidFlurryCallback").get(0));

		// As the ad service calls the listener when its full-screen ad opens and closes.
		listener.onAdOpened("none");
		listener.onAdClosed("none");
		// Opening reports event 2 and closing reports 1, in call order.
		assertArrayEquals(new Object[] {2, "none"}, NativeCalls.of("AndroidFlurryEventCallback").get(0));
		assertArrayEquals(new Object[] {1, "none"}, NativeCalls.of("AndroidFlurryEventCallback").get(1));
	}
}
