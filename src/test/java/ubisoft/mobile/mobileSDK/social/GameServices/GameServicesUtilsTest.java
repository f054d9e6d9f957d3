/*
 * Drives GameServicesUtils under Robolectric and checks the result code and list it hands to each
 * native callback, which NativeCalls records per callback name in call order. setUp signs out,
 * empties the given achievements and the static AchievementBuffer cache, installs a fresh activity
 * and calls Initialize, so each test starts disconnected with nothing cached. A test first sets
 * what the Play services classes will answer (signIn, giveAchievements, giveScores,
 * giveSubmitStatus), then calls the helper, then reads the recorded calls back through codes and
 * list. The sign-in, friends, achievement and score results all take this path.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nativeside.NativeCalls;
import nativeside.ShadowGameServicesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameServicesUtils.class)
public class GameServicesUtilsTest {
	/**
	 * The activity given to Utils.SetGameActivity; its shadow shows which screen the helper
	 * started for a result, and with which request code.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		NativeCalls.clear();
		// With no account signed in, AutoConnect finds nothing unless a test signs in first.
		GooglePlayServicesClient.signIn(null, null);
		// The first argument is the status the next achievement load answers with: 0 loads the
		// achievements that follow, and 3 makes the load fail, as the later null lists show.
		GamesClient.giveAchievements(0);
		// The cache is static, so without this a previous test's achievements would answer
		// CallGameAchievements here.
		GameServicesUtils.AchievementBuffer.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(activity, Utils.MSDK_LOG_NO_LOG);
		GameServicesUtils.Initialize();
	}

	/** The result code of each call of a native callback, oldest first. */
	private static List<Object> codes(String callback) {
		List<Object> codes = new ArrayList<Object>();
		for (Object[] call : NativeCalls.of(callback)) {
			codes.add(call[0]);
		}
		return codes;
	}

	/**
	 * Gives the second recorded argument of one call, counted from 0: the list, or null, that call
	 * carried; list("FriendsCallback", 1) is the list of the second friends callback.
	 */
	private static Object list(String callback, int call) {
		return NativeCalls.of(callback).get(call)[1];
	}

	private static void signInAndConnect() {
		GooglePlayServicesClient.signIn("ann@example.com", "Ann");
		GameServicesUtils.AutoConnect();
	}

	@Test
	public void autoConnectWithAnAccountReportsSuccessAndThePlayer() {
		signInAndConnect();
		// One report, with code 0 for success.
		assertEquals(Arrays.asList(0), codes("ConnectionCallback"));
		assertEquals("Ann", GameServicesUtils.GetCurrentPlayer().getDisplayName());
	}

	@Test
	public void withoutAnAccountConnectGoesThroughTheSignInScreenAndLogOutSignsOut() {
		// Without an account, AutoConnect reports failure (the first 1 checked below) and starts
		// no sign-in screen.
		GameServicesUtils.AutoConnect();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(GameServicesUtils.GetCurrentPlayer());
		// Connect, unlike AutoConnect, starts the sign-in screen, under request code 8002, the
		// code that onActivityResult treats as the sign-in result.
		GameServicesUtils.Connect();
		assertEquals(8002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// A cancelled sign-in screen reports 1 and starts nothing new.
		GameServicesUtils.onActivityResult(8002, Activity.RESULT_CANCELED, null);
		GameServicesUtils.Connect();
		assertEquals(8002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// the screen answers OK but no account came of it: reported, no new screen
		GameServicesUtils.onActivityResult(8002, Activity.RESULT_OK, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		GameServicesUtils.Connect();
		// The account appears before the next OK result, so that result connects and reports 0.
		GooglePlayServicesClient.signIn("ann@example.com", "Ann");
		GameServicesUtils.onActivityResult(8002, Activity.RESULT_OK, null);
		// The four reports come from the AutoConnect, the cancel, the OK without an account and
		// the OK with one; the Connect calls add none.
		assertEquals(Arrays.asList(1, 1, 1, 0), codes("ConnectionCallback"));
		assertEquals("ann@example.com", GameServicesUtils.GetCurrentPlayer().getPlayerId());

		GameServicesUtils.LogOut();
		assertNull(GameServicesUtils.GetCurrentPlayer());
		GameServicesUtils.AutoConnect();
		// LogOut adds no report of its own; only the AutoConnect after it adds a 1, because no
		// account is left.
		assertEquals(Arrays.asList(1, 1, 1, 0, 1), codes("ConnectionCallback"));
	}

	@Test
	public void friendsComeBackWhenConnectedElseAnEmptyListWithFailure() {
		Person bob = new Person("b1", "Bob", null);
		PlusClient.giveVisiblePeople(bob);
		// Before connecting, the friends callback gets code 1 and an empty list rather than null.
		GameServicesUtils.CallFriendsList();
		signInAndConnect();
		GameServicesUtils.CallFriendsList();
		assertEquals(Arrays.asList(1, 0), codes("FriendsCallback"));
		assertEquals(Arrays.asList(), list("FriendsCallback", 0));
		assertEquals(Arrays.asList(bob), list("FriendsCallback", 1));
	}

	@Test
	public void achievementsLoadUpdateAndFailThroughTheCache() {
		Achievement locked = new Achievement("std1", "A", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0);
		Achievement done = new Achievement("std2", "B", Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0, 0);
		Achievement fresh = new Achievement("inc1", "C", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 10);
		Achievement begun = new Achievement("inc2", "D", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 3, 10);
		signInAndConnect();
		GamesClient.giveAchievements(0, locked, done, fresh, begun);
		GameServicesUtils.CallUserAchievements(); // loads
		// The user's list keeps the unlocked standard achievement and the incremental one with
		// steps already done. The locked one and the one at 0 steps are left out, in the order the
		// load gave them.
		assertEquals(Arrays.asList(done, begun), list("UserAchievementsCallback", 0));
		GamesClient.giveAchievements(3, locked, done, fresh, begun);
		// The next load would fail with status 3, yet the full list comes back with code 0, so it
		// came from the cache. A set comparison is used because the order is not checked.
		GameServicesUtils.CallGameAchievements(); // the cache answers
		assertEquals(new HashSet<Object>(Arrays.asList(locked, done, fresh, begun)),
				new HashSet<Object>((List<?>) list("GameAchievementsCallback", 0)));
		// The cache answers even though a load would fail, so an unknown id reports 1, not 2.
		GameServicesUtils.CallUpdateAchievement("nope", 50);
		GamesClient.giveAchievements(0, locked, done, fresh, begun);
		GameServicesUtils.CallUpdateAchievement("std1", 100);
		GameServicesUtils.CallUpdateAchievement("inc2", 55); // from 3 of 10 steps to 5
		GameServicesUtils.CallUpdateAchievement("inc2", 30); // below the 5 done: adds none
		assertEquals(Achievement.STATE_UNLOCKED, GamesClient.achievement("std1").getState());
		// The percent sets a target, not an increment: 55 percent of 10 steps is 5 steps in all,
		// not 3 plus 5. The later 30 percent, 3 steps, is below the 5 already done and leaves
		// them.
		assertEquals(5, GamesClient.achievement("inc2").getCurrentSteps());
		GameServicesUtils.CallUserAchievements(); // the updates are loaded, not the cache's old state
		// The order follows the given achievements, with the updated std1 and inc2 in place of the
		// earlier copies.
		assertEquals(Arrays.asList(GamesClient.achievement("std1"), done, GamesClient.achievement("inc2")),
				list("UserAchievementsCallback", 1));

		// an empty cache loads, and the load fails
		GameServicesUtils.AchievementBuffer.clear();
		GamesClient.giveAchievements(3, locked, done, fresh, begun);
		// The cache is empty and the load fails, so both lists come back null with code 1, and the
		// update reports 2.
		GameServicesUtils.CallGameAchievements();
		GameServicesUtils.CallUserAchievements();
		GameServicesUtils.CallUpdateAchievement("std1", 100);
		assertNull(list("GameAchievementsCallback", 1));
		assertNull(list("UserAchievementsCallback", 2));

		GamesClient.giveAchievements(0, fresh);
		// The failed load left the cache empty, so this call loads again.
		GameServicesUtils.CallGameAchievements(); // loads
		assertEquals(Arrays.asList(fresh), list("GameAchievementsCallback", 2));
		GameServicesUtils.AchievementBuffer.clear();
		GameServicesUtils.CallUpdateAchievement("nope", 10); // loads
		GameServicesUtils.AchievementBuffer.clear();
		GameServicesUtils.CallUpdateAchievement("inc1", 30); // loads
		// 30 percent of 10 steps is 3 steps, reached from 0.
		assertEquals(3, GamesClient.achievement("inc1").getCurrentSteps());
		assertEquals(Arrays.asList(0, 1, 0), codes("GameAchievementsCallback"));
		assertEquals(Arrays.asList(0, 0, 1), codes("UserAchievementsCallback"));
		// Update codes in order: an unknown id from the cache gives 1, then three successes, then
		// a failed load gives 2. After that, an id missing from a fresh load gives 1, and the last
		// success gives 0.
		assertEquals(Arrays.asList(1, 0, 0, 0, 2, 1, 0), codes("UpdateAchievementCallback"));
	}

	@Test
	public void theScreensStartForTheirOwnResultsWhichTheHelperLeaves() {
		// The screens start without any connection, under their own request codes.
		GameServicesUtils.ShowAchievementInterface();
		assertEquals(8005, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GameServicesUtils.ShowLeaderboardInterface();
		assertEquals(8001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GameServicesUtils.onActivityResult(8005, Activity.RESULT_OK, null);
		// A result under 8005 brings no connection report; only 8002 is handled as a sign-in
		// result.
		assertTrue(NativeCalls.of("ConnectionCallback").isEmpty());
	}

	@Test
	public void scoresSubmitAndTheListsMapTheStatusCodes() {
		signInAndConnect();
		for (int status : new int[] {0, 5, 3}) {
			GamesClient.giveSubmitStatus(status);
			GameServicesUtils.CallSubmitScore("lb", "1200");
		}
		GameServicesUtils.CallSubmitScore("lb", "12x");
		// Submit statuses 0 and 5 both give 0, status 3 gives 1, and a score that is not a number
		// gives 2.
		assertEquals(Arrays.asList(0, 0, 1, 2), codes("SubmitScoreCallback"));

		LeaderboardScore top = new LeaderboardScore(1, 500, new Player("p2", "Bob"));
		// Statuses 0, 3, 2, 7 and 4 map to codes 0 to 4 in that order, the same for both list
		// calls. Only status 0 carries the scores; the others give null.
		for (int status : new int[] {0, 3, 2, 7, 4}) {
			GamesClient.giveScores(status, top);
			GameServicesUtils.CallScoreList("lb", 1);
			GameServicesUtils.CallSurroundingScoresList("lb", 9);
		}
		for (String callback : new String[] {"ScoreListCallback", "SurroundingScoresListCallback"}) {
			assertEquals(Arrays.asList(0, 1, 2, 3, 4), codes(callback));
			assertEquals(Arrays.asList(top), list(callback, 0));
			assertNull(list(callback, 1));
		}
	}
}
