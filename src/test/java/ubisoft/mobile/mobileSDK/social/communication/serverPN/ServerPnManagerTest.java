/*
 * Checks ServerPnManager.Register against a local PushServer. Register gets a registration id from
 * GoogleCloudMessaging for the sender and posts a register_device request with that id and details
 * of the device. AsyncTask work runs inline and the main looper is idled, so the request has been
 * sent when register returns. The id is kept for the app version only once the server answers 200,
 * and a later Register for that version sends the kept id without asking GCM again.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import pushserver.PushServer;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
public class ServerPnManagerTest {
	private PushServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		game = Robolectric.buildActivity(Activity.class).create().get();
		Utils.SetGameActivity(game, Utils.MSDK_LOG_NO_LOG);
		// A null id means GCM gives none, so nothing is sent unless an id was already kept.
		GoogleCloudMessaging.giveRegistrationId(null);
		// The GCM registration's background task runs at once, on this thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns every request the server has had so far, not only this call's, which is why the
	 * sizes grow from call to call.
	 */
	private List<Map<String, String>> register(String regId) {
		GoogleCloudMessaging.giveRegistrationId(regId);
		ServerPnManager.Register("sender-1", server.url(), "prod-1", "dev-1", "google");
		shadowOf(Looper.getMainLooper()).idle();
		return server.requests();
	}

	@Test
	public void registerSendsGcmIdToServer() {
		Map<String, String> req = register("reg-1").get(0);
		assertEquals(Arrays.asList("sender-1"), GoogleCloudMessaging.registeredSenders());
		assertEquals("register_device", req.get("action"));
		assertEquals("prod-1", req.get("productid"));
		assertEquals("google", req.get("devicetype"));
		assertEquals("dev-1", req.get("deviceuid"));
		assertEquals("reg-1", req.get("gcm_regid"));
		assertEquals(Utils.getTimezone(), req.get("timezone"));
		assertEquals(Utils.getLanguage(), req.get("lang"));
		assertEquals("1.0", req.get("appversion"));
		assertEquals("google", req.get("store"));
		assertNotNull(req.get("os_model"));
		assertNotNull(req.get("os_device"));
	}

	@Test
	public void gcmIdIsCachedPerAppVersionOnceServerAccepts() {
		server.answerRegisterWith(500);
		assertEquals(1, register("reg-1").size());
		// Refused: not cached, so GCM is asked again; with no GCM service nothing is sent.
		assertEquals(1, register(null).size());
		assertEquals(Arrays.asList("sender-1"), GoogleCloudMessaging.registeredSenders());

		server.answerRegisterWith(200);
		assertEquals(2, register("reg-2").size());
		List<Map<String, String>> reqs = register(null);
		// After the 200, GCM is not asked, yet the kept reg-2 is sent as the third request.
		assertEquals(Collections.emptyList(), GoogleCloudMessaging.registeredSenders());
		assertEquals("reg-2", reqs.get(2).get("gcm_regid"));

		// An app update asks GCM for a new id.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 2;
		// A new versionCode makes the kept id stale, so GCM is asked and reg-3 goes out as the
		// fourth request.
		assertEquals("reg-3", register("reg-3").get(3).get("gcm_regid"));
	}
}
