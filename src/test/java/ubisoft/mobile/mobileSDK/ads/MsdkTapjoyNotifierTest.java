/*
 * Checks that MsdkTapjoyNotifier and MsdkTapjoyViewNotifier turn callbacks into
 * AndroidTapjoyCallback calls of an event number, an id, a pointer, a text and a view.
 */
package ubisoft.mobile.mobileSDK.ads;

import static org.junit.Assert.*;

import android.view.View;

import java.util.List;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkTapjoyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The Tapjoy SDK is not here: each test calls the notifiers as it would.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMsdkTapjoyUtils.class)
public class MsdkTapjoyNotifierTest {
	@Before
	public void setUp() {
		NativeCalls.clear();
	}

	@Test
	public void reportsAdResponsesWithItsIdAndPointer() {
		// The id 3 and pointer 99 given here come back on each call.
		MsdkTapjoyNotifier notifier = new MsdkTapjoyNotifier((byte) 3, 99L);
		View banner = new View(RuntimeEnvironment.getApplication());
		notifier.getFullScreenAdResponse();
		notifier.getFullScreenAdResponseFailed(-2);
		notifier.getDisplayAdResponse(banner);
		notifier.getDisplayAdResponseFailed("no fill");
		List<Object[]> calls = NativeCalls.of("AndroidTapjoyCallback");
		assertArrayEquals(new Object[] {0, (byte) 3, 99L, null, null}, calls.get(0));
		// A full-screen failure passes its code as the text "-2"; only a display response carries
		// the view, and its failure carries no text.
		assertArrayEquals(new Object[] {1, (byte) 3, 99L, "-2", null}, calls.get(1));
		assertArrayEquals(new Object[] {2, (byte) 3, 99L, null, banner}, calls.get(2));
		assertArrayEquals(new Object[] {3, (byte) 3, 99L, null, null}, calls.get(3));
	}

	@Test
	public void reportsOpenAndCloseOfViewsWhosePointerIsSet() {
		// The view notifier has no id and reports -1, with pointers read from static fields at
		// call time.
		MsdkTapjoyViewNotifier notifier = new MsdkTapjoyViewNotifier();
		// The offerwall pointer is 0 and the full-screen pointer is 22 while the first four calls
		// run; of those, only viewDidOpen(1) reports, with event 5 and 22.
		MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer = 0;
		MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer = 22L;
		notifier.viewDidOpen(0);
		notifier.viewWillOpen(1);
		notifier.viewDidOpen(1);
		notifier.viewDidClose(2);
		// With the offerwall pointer set to 11, viewDidClose(0) reports event 7.
		MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer = 11L;
		notifier.viewDidClose(0);
		// The static pointers are reset so later tests do not see them.
		MsdkTapjoyViewNotifier.FullScreenAdInterfacePointer = 0;
		MsdkTapjoyViewNotifier.OfferwallAdInterfacePointer = 0;

		List<Object[]> calls = NativeCalls.of("AndroidTapjoyCallback");
		assertEquals(2, calls.size());
		assertArrayEquals(new Object[] {5, (byte) -1, 22L, null, null}, calls.get(0));
		assertArrayEquals(new Object[] {7, (byte) -1, 11L, null, null}, calls.get(1));
	}
}
