/*
 * Tests the Facebook bridge with Robolectric and stub Facebook classes. ShadowFacebookBindings
 * records each call back into native code in NativeCalls, and Request keeps queued answers and the
 * requests sent. Login goes through an activity started for result with the Session request code,
 * so tests call FacebookBindings.onActivityResult themselves to play the login screen's answer.
 * The session this opens is static and is used by later auto-connects, graph requests and logout.
 * Graph requests answer on another thread, so graphResult and permissionScreen poll with await
 * while idling the main looper, and shown reads back dialogs displayed from posted work.
 */
package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import nativeside.NativeCalls;
import nativeside.ShadowFacebookBindings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFacebookBindings.class)
public class FacebookBindingsTest {
	/**
	 * The request code every started login or permission screen is checked against, and the one
	 * the tests answer with.
	 */
	private static final int LOGIN = Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		NativeCalls.clear();
		// The session and its callback are static, so they are nulled by reflection to keep one
		// test's login from leaking into the next.
		for (String field : new String[] {"s_session", "s_sessionCallBack"}) { // a new process: no session yet
			Field f = FacebookBindings.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Drops answers queued and requests recorded by earlier tests.
		Request.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The bindings reach the activity through Utils, so it is registered before any call.
		Utils.SetGameActivity(game, Utils.MSDK_LOG_DBG);
	}

	@Test
	public void authorizeLogsInAndReportsTheToken() {
		FacebookBindings.FacebookAuthorize("app", (byte) 1, "email");
		IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(LOGIN, login.requestCode);
		// Read-only permissions open the session for reading, not publishing.
		assertFalse(login.intent.getBooleanExtra(Session.EXTRA_PUBLISH, true));

		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_OK, token("tok"));
		// The callback arguments are result, request id, app id, token and an auto-connect flag,
		// which is false for an explicit login.
		assertArrayEquals(new Object[] {"success", (byte) 1, "app", "tok", false}, last("FacebookCallback"));
		// A successful login stores the flag that lets FacebookAutoConnect reuse the session
		// later.
		assertTrue(prefs().getBoolean("do_autoconnect", false));
	}

	@Test
	public void authorizeOpensForPublishAndReportsFailedLogins() {
		FacebookBindings.FacebookAuthorize("app", (byte) 2, "email,publish_actions");
		// A publish permission in the list makes the login open for publishing.
		assertTrue(shadowOf(game).getNextStartedActivityForResult().intent.getBooleanExtra(Session.EXTRA_PUBLISH, false));
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_CANCELED, new Intent().putExtra("error", "cancel"));
		assertArrayEquals(new Object[] {"fail", (byte) 2, "app", null, false}, last("FacebookCallback"));

		// A login screen answering OK without a token is no login either.
		FacebookBindings.FacebookAuthorize("app", (byte) 3, "");
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "none"));
		assertArrayEquals(new Object[] {"fail", (byte) 3, "app", null, false}, last("FacebookCallback"));
		// Neither failed login wrote the auto-connect flag.
		assertFalse(prefs().contains("do_autoconnect"));
	}

	@Test
	public void autoConnectOpensTheCachedSession() {
		logIn();
		FacebookBindings.FacebookAutoConnect("app", (byte) 4);
		// No login screen is started: the cached session opens silently, and the flag in the
		// callback is true.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertArrayEquals(new Object[] {"success", (byte) 4, "app", "tok", true}, last("FacebookCallback"));
	}

	@Test
	public void autoConnectFailsWithoutFlagCachedTokenOrAppId() {
		// Three failures: no stored flag (5), a flag but no cached token (6), and a null app id
		// (7); each reports fail with the flag true.
		FacebookBindings.FacebookAutoConnect("app", (byte) 5);
		prefs().edit().putBoolean("do_autoconnect", true).commit();
		FacebookBindings.FacebookAutoConnect("app", (byte) 6);
		FacebookBindings.FacebookAutoConnect(null, (byte) 7);
		List<Object[]> calls = NativeCalls.of("FacebookCallback");
		assertArrayEquals(new Object[] {"fail", (byte) 5, "app", null, true}, calls.get(0));
		assertArrayEquals(new Object[] {"fail", (byte) 6, "app", null, true}, calls.get(1));
		assertArrayEquals(new Object[] {"fail", (byte) 7, null, null, true}, calls.get(2));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_OK, null); // the session never opened
	}

	@Test
	public void logoutClearsTheCachedToken() {
		FacebookBindings.FacebookLogout(); // no session yet: nothing to clear
		logIn();
		// Logging out clears the cached token, so a later auto-connect fails.
		FacebookBindings.FacebookLogout();
		FacebookBindings.FacebookAutoConnect("app", (byte) 8);
		assertArrayEquals(new Object[] {"fail", (byte) 8, "app", null, true}, last("FacebookCallback"));
	}

	@Test
	public void graphRequestReportsTheJson() {
		logIn();
		// Queues the body that the next sent request receives.
		Request.answer("{\"id\":\"42\"}");
		FacebookBindings.GraphAPIRequest("me", new Bundle(), null, "GET", (byte) 9);
		assertArrayEquals(new Object[] {true, "{\"id\":\"42\"}", (byte) 9}, graphResult(1));
		Request sent = Request.sent().get(0);
		assertEquals("me", sent.getGraphPath());
		assertEquals(HttpMethod.GET, sent.getHttpMethod());
		// The request carries the logged-in session's token.
		assertEquals("tok", sent.getSession().getAccessToken());
	}

	@Test
	public void graphRequestSendsDeleteAndPostWithJpegFilesAndReportsFailure() throws Exception {
		logIn();
		FacebookBindings.GraphAPIRequest("1_2", new Bundle(), null, "DELETE", (byte) 10);
		// With no answer queued the request fails, and failures report an empty string.
		assertArrayEquals(new Object[] {false, "", (byte) 10}, graphResult(1));
		assertEquals(HttpMethod.DELETE, Request.sent().get(0).getHttpMethod());

		// Writes an 8×8 PNG to the cache folder as the photo to upload.
		File photo = new File(game.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bundle params = new Bundle();
		params.putString("message", "hi");
		Bundle binary = new Bundle();
		binary.putString("source", photo.getPath());
		Request.answer("{\"id\":\"7\"}");
		FacebookBindings.GraphAPIRequest("me/photos", params, binary, "POST", (byte) 11);
		assertArrayEquals(new Object[] {true, "{\"id\":\"7\"}", (byte) 11}, graphResult(2));
		Request post = Request.sent().get(1);
		assertEquals(HttpMethod.POST, post.getHttpMethod());
		byte[] jpeg = post.getParameters().getByteArray("source");
		// Binary params are read from the named file and sent as JPEG bytes, which begin with the
		// JPEG start marker FF D8; plain params pass through unchanged.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		assertEquals("hi", post.getParameters().getString("message"));

		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no image
		binary.putString("source", new File(game.getCacheDir(), "gone.png").getPath());
		FacebookBindings.GraphAPIRequest("me/photos", params, binary, "POST", (byte) 16);
		assertArrayEquals(new Object[] {false, "", (byte) 16}, graphResult(3));
		// A source file that cannot be decoded fails the call without sending a request, so the
		// count stays at 2.
		assertEquals(2, Request.sent().size());
	}

	@Test
	public void graphRequestAsksForTheMissingPublishPermissionThenRetriesOrReportsCancel() {
		logIn();
		// The first answer is a permission error and the second is the retry's success.
		Request.answerError(200, "(#200) Requires extended permission: publish_actions");
		Request.answer("{\"id\":\"9\"}");
		FacebookBindings.GraphAPIRequest("me/feed", new Bundle(), null, "POST", (byte) 12);
		// The error names publish_actions, so the bindings open a publish permission screen for
		// just that permission instead of reporting failure.
		IntentForResult ask = permissionScreen();
		assertTrue(ask.intent.getBooleanExtra(Session.EXTRA_PUBLISH, false));
		assertArrayEquals(new String[] {"publish_actions"}, ask.intent.getStringArrayExtra(Session.EXTRA_PERMISSIONS));
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_OK, token("tok2"));
		// Granting the permission resends the request, which takes the second queued answer, so
		// two requests are sent in all.
		assertArrayEquals(new Object[] {true, "{\"id\":\"9\"}", (byte) 12}, graphResult(1));
		assertEquals(2, Request.sent().size());

		// A message naming no permission asks for publish_stream; refusing it reports user_cancel.
		Request.answerError(10, "(#10) Application does not have the capability");
		FacebookBindings.GraphAPIRequest("me/feed", new Bundle(), null, "POST", (byte) 13);
		// Asks for publish_stream when the message names no permission.
		assertArrayEquals(new String[] {"publish_stream"}, permissionScreen().intent.getStringArrayExtra(Session.EXTRA_PERMISSIONS));
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Object[] {false, "user_cancel", (byte) 13}, graphResult(2));
		// Only the first attempt was sent; refusal reports user_cancel and there is no retry.
		assertEquals(3, Request.sent().size());
	}

	@Test
	public void feedDialogReportsPostedCancelledOrFailed() {
		Bundle params = new Bundle();
		params.putString("name", "score");
		WebDialog feed = feedDialog(params);
		assertEquals("feed", feed.getAction());
		assertEquals("score", feed.getParameters().getString("name"));
		Bundle posted = new Bundle();
		posted.putString("post_id", "1_2");
		feed.deliver(posted, null);
		feedDialog(params).deliver(new Bundle(), null);
		feedDialog(params).cancel();
		feedDialog(params).deliver(null, new FacebookException("page error"));
		// Code 0 for a post id, 1 for no post id or a cancel, 2 for an error.
		assertCodes("FacebookRequestDialogCallback", 0, 1, 1, 2);
	}

	@Test
	public void requestDialogSendsExtraDataAsJsonAndReportsTheResult() throws Exception {
		WebDialog requests = requestDialog(new String[] {"gift", "rose", "level", "3"});
		assertEquals("apprequests", requests.getAction());
		assertEquals("Join", requests.getParameters().getString("message"));
		assertEquals("Invite", requests.getParameters().getString("title"));
		JSONObject data = new JSONObject(requests.getParameters().getString("data"));
		// The extra data strings are key, value pairs, so four strings give a JSON object with two
		// keys.
		assertEquals(2, data.length());
		assertEquals("3", data.getString("level"));
		Bundle sent = new Bundle();
		sent.putString("request", "77");
		requests.deliver(sent, null);
		// Without extra data, no data parameter is added.
		assertNull(requestDialog(null).getParameters().getString("data"));
		requestDialog(null).deliver(new Bundle(), null);
		requestDialog(null).deliver(null, new FacebookOperationCanceledException("closed"));
		requestDialog(null).deliver(null, new FacebookException("page error"));
		// Code 0 for a sent request, 1 for an empty result or a cancellation exception, 2 for any
		// other error.
		assertCodes("FacebookInviteCallback", 0, 1, 1, 2);
	}

	@Test
	public void openWallPrefersTheFacebookApp() {
		FacebookBindings.OpenWall("page");
		// Without the Facebook app installed the page opens as a web link; with
		// com.facebook.katana installed, the fb profile link is used instead.
		assertEquals("https://www.facebook.com/page", shadowOf(game).getNextStartedActivity().getDataString());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(app);
		FacebookBindings.OpenWall("page");
		Intent wall = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wall.getAction());
		assertEquals("fb://profile/page", wall.getDataString());
	}

	@Test
	public void activateAppTellsAppEvents() {
		FacebookBindings.ActivateApp("app");
		// The stub logger keeps activated app ids in order; the last one is this call's.
		assertEquals("app", AppEventsLogger.activations().get(AppEventsLogger.activations().size() - 1));
	}

	/**
	 * Logs in with request id 0 and the token tok, consuming the started login screen so each test
	 * sees only the screens it starts itself.
	 */
	private void logIn() {
		FacebookBindings.FacebookAuthorize("app", (byte) 0, "email");
		shadowOf(game).getNextStartedActivityForResult();
		FacebookBindings.onActivityResult(LOGIN, Activity.RESULT_OK, token("tok"));
	}

	/**
	 * The login screen's answer, from which Session reads the token.
	 */
	private static Intent token(String token) {
		return new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, token);
	}

	private SharedPreferences prefs() {
		// The preference file where the bindings keep the auto-connect flag.
		return game.getSharedPreferences("msdk_facebook", Context.MODE_PRIVATE);
	}

	/**
	 * Arguments of the latest recorded call to the named native method; it throws if no call was
	 * made.
	 */
	private static Object[] last(String method) {
		List<Object[]> calls = NativeCalls.of(method);
		return calls.get(calls.size() - 1);
	}

	/** Waits for the request thread's n-th answer. */
	private static Object[] graphResult(int n) {
		// Waits for at least n answers and returns the n-th, counting from 1 in the order they
		// arrived.
		await(() -> NativeCalls.of("GraphAPICallback").size() >= n);
		return NativeCalls.of("GraphAPICallback").get(n - 1);
	}

	private IntentForResult permissionScreen() {
		// The permission screen is started after the first answer comes back off the test thread,
		// so the test polls for it.
		await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(LOGIN, ask.requestCode);
		return ask;
	}

	private static void await(BooleanSupplier done) {
		// Fails with "timed out" after five seconds of wall-clock time; each round idles the main
		// looper so work posted by other threads runs.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static WebDialog feedDialog(Bundle params) {
		// Request id 14 is not checked here; only the codes are.
		FacebookBindings.OpenFeedDialog(params, (byte) 14);
		return shown();
	}

	private static WebDialog requestDialog(String[] extraData) {
		FacebookBindings.OpenFacebookRequestDialog((byte) 15, "Join", "Invite", extraData);
		return shown();
	}

	private static WebDialog shown() {
		// The dialog is shown through posted work, so the looper is idled before taking the latest
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (WebDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertCodes(String method, int... codes) {
		List<Object[]> calls = NativeCalls.of(method);
		// The number of calls must equal the number of codes, and each code is compared with that
		// call's second argument.
		assertEquals(codes.length, calls.size());
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], calls.get(i)[1]);
		}
	}
}
