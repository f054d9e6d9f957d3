/*
 * Sends GCM receive broadcasts with string extras to MsdkGcmReceiver and checks the notifications
 * posted, through the shadow NotificationManager, along with the PushNotificationCallback records.
 * While the game activity is resumed, a push is shown and also handed to native at once as JSON.
 * While the game is paused, or there is no activity, pushes are only queued, and GetPushes later
 * returns them once as a JSON array, in arrival order. Send-error and deleted messages give
 * neither a notification nor a callback.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.elvalia.IAPInterface;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import java.io.File;
import java.util.Arrays;
import nativeside.NativeCalls;
import nativeside.ShadowMsdkGcmReceiver;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMsdkGcmReceiver.class})
public class MsdkGcmReceiverTest {
	private Application app;
	private ShadowNotificationManager notes;

	@Before
	public void setUp() {
		NativeCalls.clear();
		app = RuntimeEnvironment.getApplication();
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class).create().get(), Utils.MSDK_LOG_NO_LOG);
		// Marks the game as running, so pushes go straight to native unless a test pauses or
		// clears the activity.
		Utils.OnMsdkResume();
	}

	// Takes extras as key, value pairs: push("title", "Raid") puts one extra. An odd count throws
	// on the last key.
	private void push(String... keyValues) {
		Intent intent = new Intent(GoogleCloudMessaging.ACTION_RECEIVE);
		for (int i = 0; i < keyValues.length; i += 2)
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Lets the main looper deliver the broadcast before the test reads notifications or
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushShowsAndGoesToRunningGame() throws Exception {
		// The sound is used only if this file exists in the app's files directory; the paused test
		// names a missing file and gets the default sound.
		new File(app.getFilesDir(), "ding.ogg").createNewFile();
		push("title", "Raid", "body", "Boss is up", "icon", "app_icon", "sound", "ding.ogg",
				"ticker", "Raid!", "vibrate", "300", "action", "LAUNCH", "id", "p7");
		Notification n = notes.getNotification(0);
		assertEquals("Raid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Boss is up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The icon name given resolves to the application's own icon.
		assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "ding.ogg")), n.sound);
		assertEquals("Raid!", n.tickerText.toString());
		// A vibrate of 300 becomes the pattern of no delay, then 300 ms; the value "x" in the next
		// test falls back to 500 ms.
		assertTrue(Arrays.equals(new long[] {0L, 300L}, n.vibrate));
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), launch.getComponent().getClassName());
		// A LAUNCH push opens the running activity's class, carrying the push id under this extra.
		assertEquals("p7", launch.getStringExtra("com.elvalia.msdk_PN_id"));

		assertEquals(1, NativeCalls.of("PushNotificationCallback").size());
		JSONObject json = new JSONObject((String) NativeCalls.of("PushNotificationCallback").get(0)[0]);
		assertEquals("p7", json.getString("id"));
		// A push handed to native at once is not also queued.
		assertNull(MsdkGcmReceiver.GetPushes());
	}

	@Test
	public void pausedGameQueuesPushesForGetPushes() throws Exception {
		Utils.OnMsdkPause();
		push("action", "URL", "url", "http://example.com/news", "sound", "none.ogg", "vibrate", "x");
		push("title", "Gift", "action", "LAUNCH", "id", "p9");
		assertTrue(NativeCalls.of("PushNotificationCallback").isEmpty());

		Notification n = notes.getNotification(0);
		// With no title, a default title is used for both title and ticker.
		assertEquals("Elvalia", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Elvalia", n.tickerText.toString());
		assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
		assertTrue(Arrays.equals(new long[] {0L, 500L}, n.vibrate));
		Intent view = shadowOf(n.contentIntent).getSavedIntent();
		// A URL action opens a view intent on the url given.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());

		// The game starts again from the second push.
		Intent launch = shadowOf(notes.getNotification(1).contentIntent).getSavedIntent();
		// The game restarts from the second push's launch intent.
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class, launch).create().get(), Utils.MSDK_LOG_NO_LOG);
		String[] pushes = MsdkGcmReceiver.GetPushes();
		// The first element is "1" here; the second is the JSON array of the queue.
		assertEquals("1", pushes[0]);
		JSONArray queued = new JSONArray(pushes[1]);
		assertEquals(2, queued.length());
		assertEquals("URL", queued.getJSONObject(0).getString("action"));
		assertEquals("Gift", queued.getJSONObject(1).getString("title"));
		// By the time GetPushes returns, every shown notification has been removed.
		assertEquals(0, notes.size());
		// GetPushes empties the queue, so a second call gives null.
		assertNull(MsdkGcmReceiver.GetPushes());
	}

	@Test
	public void closedAppQueuesPushesThatOpenTheLaunchActivity() throws Exception {
		// No game activity stands for a closed app.
		Utils.SetGameActivity(null, Utils.MSDK_LOG_NO_LOG);
		push("title", "Gift", "id", "p3");
		// With no activity, the notification opens the launch activity IAPInterface, for a plain
		// push and a URL push alike.
		assertEquals(IAPInterface.class.getName(), shadowOf(notes.getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
		push("action", "URL");
		assertEquals(IAPInterface.class.getName(), shadowOf(notes.getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());

		Utils.SetGameActivity(Robolectric.buildActivity(IAPInterface.class).get(), Utils.MSDK_LOG_NO_LOG);
		JSONArray queued = new JSONArray(MsdkGcmReceiver.GetPushes()[1]);
		assertEquals(2, queued.length());
		assertEquals("Gift", queued.getJSONObject(0).getString("title"));
		assertEquals("URL", queued.getJSONObject(1).getString("action"));
	}

	@Test
	public void sendErrorAndDeletedShowNothing() {
		// These message types show nothing even when a title is given.
		push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "title", "x");
		push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "title", "y");
		assertEquals(0, notes.size());
		assertTrue(NativeCalls.of("PushNotificationCallback").isEmpty());
	}
}
