/*
 * Checks MsdkGamesCallback against the Amazon games client under Robolectric. init reports one
 * MsdkGameCircleEvent, carrying the byte it was given and a code for the client's state, once the
 * main looper has run. The eight calls in handles give back a handle only while a ready client is
 * held. release drops that client, and resume gets it back without reporting a second event.
 */
package ubisoft.mobile.mobileSDK.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.Arrays;
import java.util.List;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkGamesCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMsdkGamesCallback.class)
public class MsdkGamesCallbackTest {

	@Before
	public void setUp() {
		NativeCalls.clear();
		// setUp leaves the client not ready and released, so a test starts with every call giving
		// null.
		AmazonGamesClient.makeNotReady(AmazonGamesStatus.NOT_AUTHENTICATED);
		MsdkGamesCallback.release();
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class).setup().get(), Utils.MSDK_LOG_NO_LOG);
	}

	/** How many of the calls hand back a handle. */
	private static int handles() {
		// Counts the non-null returns of the eight calls: 8 means every call gave a handle, 0
		// means none did.
		int n = 0;
		for (Object handle : Arrays.asList(MsdkGamesCallback.updateAchievement("a1", 50),
				MsdkGamesCallback.getAchievements(), MsdkGamesCallback.showAchievementsOverlay(),
				MsdkGamesCallback.showLeaderboardsOverlay(), MsdkGamesCallback.getUserInfos(),
				MsdkGamesCallback.submitScore("lb", 10), MsdkGamesCallback.getScores("lb", LeaderboardFilter.GLOBAL_DAY, 1, 10),
				MsdkGamesCallback.getLocalPlayerScore("lb", LeaderboardFilter.GLOBAL_ALL_TIME))) {
			n += handle == null ? 0 : 1;
		}
		return n;
	}

	@Test
	public void aReadyServiceReportsSuccessAndTheCallsHandBackHandlesUntilRelease() {
		assertEquals(0, handles());
		AmazonGamesClient.makeReady();
		MsdkGamesCallback.init((byte) 3);
		// Runs the main looper's pending work so that init's event is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A ready client reports code 6, next to the byte 3 passed to init.
		assertArrayEquals(new Object[] {(byte) 3, 6}, NativeCalls.of("MsdkGameCircleEvent").get(0));
		assertEquals(8, handles());
		MsdkGamesCallback.release();
		assertEquals(0, handles());
		MsdkGamesCallback.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, handles());
		// resume brought the handles back but recorded no second event.
		assertEquals(1, NativeCalls.of("MsdkGameCircleEvent").size());
	}

	@Test
	public void aServiceNotReadyReportsItsStateAndResumeGetsNoClient() {
		AmazonGamesStatus[] states = {AmazonGamesStatus.NOT_AUTHENTICATED, AmazonGamesStatus.CANNOT_AUTHORIZE,
				AmazonGamesStatus.CANNOT_BIND, AmazonGamesStatus.NOT_AUTHORIZED,
				AmazonGamesStatus.SERVICE_NOT_OPTED_IN, AmazonGamesStatus.CANNOT_INITIALIZE};
		// codes[i] is the code expected for states[i]; NOT_AUTHENTICATED, for example, gives 4.
		int[] codes = {4, 0, 1, 5, 8, 9};
		for (byte i = 0; i < states.length; i++) {
			AmazonGamesClient.makeNotReady(states[i]);
			// The loop index goes in as init's byte, so each event can be matched to its state by
			// its first element.
			MsdkGamesCallback.init(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Object[]> events = NativeCalls.of("MsdkGameCircleEvent");
		for (int i = 0; i < states.length; i++) {
			assertArrayEquals(new Object[] {(byte) i, codes[i]}, events.get(i));
		}
		MsdkGamesCallback.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After any of the not-ready states, resume leaves every call giving null and reports
		// nothing more.
		assertEquals(0, handles());
		assertEquals(states.length, NativeCalls.of("MsdkGameCircleEvent").size());
	}
}
