/*
 * Checks that TapjoyDisplayAd and TapjoyRemoveAd post their view changes to the main looper. A
 * display with position 0 aligns the ad to the parent's bottom and position 1 to its top. Display
 * reports event 5 and removal event 6, with the pointer given.
 */
package ubisoft.mobile.mobileSDK.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkTapjoyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMsdkTapjoyUtils.class)
public class MsdkTapjoyUtilsTest {
	private Activity game;
	private RelativeLayout parent;

	@Before
	public void setUp() {
		NativeCalls.clear();
		game = Robolectric.setupActivity(Activity.class);
		Utils.SetGameActivity(game, Utils.MSDK_LOG_DBG);
		parent = new RelativeLayout(game);
	}

	/**
	 * Reads a RelativeLayout rule from the view's layout params, which is TRUE when the rule is
	 * set.
	 */
	private static int rule(View view, int verb) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
	}

	@Test
	public void displaysThenRemovesAnAd() {
		View ad = new View(game);
		MsdkTapjoyUtils.TapjoyDisplayAd(parent, ad, 0, 77L);
		// Nothing is attached until the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(parent, ad.getParent());
		assertEquals(RelativeLayout.TRUE, rule(ad, RelativeLayout.ALIGN_PARENT_BOTTOM));

		MsdkTapjoyUtils.TapjoyRemoveAd(ad, 77L);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ad.getParent());
		// Each call reports id -1 with the pointer 77: display first as 5, then removal as 6.
		assertArrayEquals(new Object[] {5, (byte) -1, 77L, null, null}, NativeCalls.of("AndroidTapjoyCallback").get(0));
		assertArrayEquals(new Object[] {6, (byte) -1, 77L, null, null}, NativeCalls.of("AndroidTapjoyCallback").get(1));
	}

	@Test
	public void placesAtTheTopAndReportsNothingWithoutAView() {
		View ad = new View(game);
		MsdkTapjoyUtils.TapjoyDisplayAd(parent, ad, 1, 5L);
		// A null view adds nothing and reports nothing, and a view with no parent reports nothing
		// on removal, so only the first display reports.
		MsdkTapjoyUtils.TapjoyDisplayAd(parent, null, 0, 6L);
		MsdkTapjoyUtils.TapjoyRemoveAd(new View(game), 7L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RelativeLayout.TRUE, rule(ad, RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(1, parent.getChildCount());
		assertEquals(1, NativeCalls.of("AndroidTapjoyCallback").size());
	}
}
