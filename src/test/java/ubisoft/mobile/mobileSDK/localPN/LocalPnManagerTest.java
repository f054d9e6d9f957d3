/*
 * Tests LocalPnManager. Each id gets its own alarm in AlarmManager, and firing the alarm posts a
 * notification under that id, with the given title and text or defaults. The notification's
 * content intent opens the game activity, or the app's launch activity when no game runs, with the
 * id as an extra. IsLaunchByPN reads that id back from the current game activity's intent.
 */
package ubisoft.mobile.mobileSDK.localPN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
public class LocalPnManagerTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private LocalPnManager pn;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// GetInstance keeps the first context for the process: each test has a new application.
		Field instance = LocalPnManager.class.getDeclaredField("m_instance");
		// The private singleton is cleared by reflection.
		instance.setAccessible(true);
		instance.set(null, null);
		pn = LocalPnManager.GetInstance(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class).create().get(), Utils.MSDK_LOG_NO_LOG);
	}

	/**
	 * Fires the alarm, idles the main looper so its receiver runs, and returns the notification
	 * posted under id.
	 */
	private Notification fire(ScheduledAlarm alarm, int id) {
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void scheduledPnShowsAndItsLaunchIsTold() {
		// An RTC alarm is set for 5000 ms with a title, a text and no sound.
		pn.SchedulePn(7, LocalPnManager.MSDK_PN_TYPE.MSDK_RTC, 5000L, "Energy full", "Come back", null);
		Notification n = fire(alarms.peekNextScheduledAlarm(), 7);
		assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The current game activity was not opened from a notification, so there is no id.
		assertNull(pn.IsLaunchByPN());

		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		Utils.SetGameActivity(Robolectric.buildActivity(Activity.class, launch).create().get(), Utils.MSDK_LOG_NO_LOG);
		// An activity created from the notification's content intent makes IsLaunchByPN return 7.
		assertEquals(Integer.valueOf(7), pn.IsLaunchByPN());
	}

	@Test
	public void alarmsPerIdCancelAndDefaults() {
		// now is taken before scheduling: the ELAPSED_REALTIME alarm fires at now + 60000, while
		// the RTC one keeps its absolute 123456.
		long now = SystemClock.elapsedRealtime();
		pn.SchedulePn(1, LocalPnManager.MSDK_PN_TYPE.MSDK_RTC, 123456L, "a", "b", null);
		pn.SchedulePn(2, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 60000L, null, null, "none.ogg");
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		assertEquals(2, all.size());
		for (ScheduledAlarm a : all) {
			if (a.getType() == AlarmManager.RTC)
				assertEquals(123456L, a.getTriggerAtMs());
			else
				assertEquals(now + 60000L, a.getTriggerAtMs());
		}

		// Cancelling id 1 returns true and leaves only the alarm for id 2.
		assertTrue(pn.CancelPn(1));
		all = alarms.getScheduledAlarms();
		assertEquals(1, all.size());
		assertEquals(AlarmManager.ELAPSED_REALTIME, all.get(0).getType());

		// The game is not running: defaults, and the app's launch activity opens.
		Utils.SetGameActivity(null, Utils.MSDK_LOG_NO_LOG);
		Notification n = fire(all.get(0), 2);
		// A null title falls back to the app label, the small icon is the app icon, and the
		// "none.ogg" sound gives the default notification sound.
		assertEquals("Elvalia", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
		assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.elvalia.IAPInterface", launch.getComponent().getClassName());
		// The launch intent carries the notification's id, 2.
		assertEquals(2, launch.getIntExtra(LocalPnManager.MSDK_PN_ID, 0));
	}
}
