/*
 * Tests the static helpers in Utils: handing a call to native on the main thread, log filtering,
 * pause and resume state, device facts, the error popup, the ad layout and asset copying. setUp
 * installs a MsdkCustomActivity as the game activity and resets the static ad layout and the
 * captured log. tearDown restores the process-wide locale and time zone, which deviceFacts
 * changes.
 */
package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkCustomActivity;
import nativeside.ShadowUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import ubisoft.mobile.msdk.MsdkCustomActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowUtils.class, ShadowMsdkCustomActivity.class })
public class UtilsTest {
	// Saved before any test changes them, for tearDown.
	private final Locale locale = Locale.getDefault();
	private final TimeZone zone = TimeZone.getDefault();
	private Activity act;

	@Before
	public void setUp() {
		NativeCalls.clear();
		// An installed app is signed; Robolectric's has no signature until one is given.
		Context app = RuntimeEnvironment.getApplication();
		// The signature goes into the package manager's own package info, so code that reads the
		// app's signature finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.signatures = new Signature[] { new Signature("app".getBytes()) };
		act = Robolectric.buildActivity(MsdkCustomActivity.class).setup().get();
		Utils.SetGameActivity(act, Utils.MSDK_LOG_DBG);
		// The ad layout is static, so it is cleared here and GetAdView builds one for this test's
		// activity.
		Utils.adLayout = null;
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test
	public void nativeSideRunsItsFunctionOnTheMainLooper() throws Exception {
		// The path is the game activity's class name with slashes in place of dots.
		assertEquals("ubisoft/mobile/msdk/MsdkCustomActivity", Utils.GetGameActivityJniPath());
		// Called off the main thread, the call is only posted: nothing is recorded after join, and
		// idling runs it with both longs.
		Thread game = new Thread(() -> Utils.CppInUIThrd(12L, 34L));
		game.start();
		game.join();
		assertTrue(NativeCalls.of("CallCppFunction").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] { 12L, 34L }, NativeCalls.of("CallCppFunction").get(0));
	}

	@Test
	public void logHonoursTheLevelAndPauseResumeSetTheState() {
		// At level WARNING, an INFORMATION line is dropped, ERR is logged and NO_LOG is never
		// logged, so one line remains.
		Utils.SetGameActivity(act, Utils.MSDK_LOG_WARNING);
		Utils.Log(Utils.MSDK_LOG_INFORMATION, "hidden");
		Utils.Log(Utils.MSDK_LOG_ERR, "shown");
		Utils.Log(Utils.MSDK_LOG_NO_LOG, "never");
		Utils.OnMsdkResume();
		assertEquals(Utils.MsdkState.MSDK_RUNNING, Utils.msdkState);
		Utils.OnMsdkPause();
		assertEquals(Utils.MsdkState.MSDK_PAUSED, Utils.msdkState);
		List<LogItem> logs = ShadowLog.getLogsForTag(Utils.TAG);
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertEquals("shown", logs.get(0).msg);
	}

	@Test
	@Config(qualifiers = "mcc460-mnc1")
	public void deviceFacts() throws Exception {
		Locale.setDefault(Locale.FRANCE);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		// A network country is used when set; once it is empty, the default locale's country "FR"
		// is used.
		shadowOf(tm).setNetworkCountryIso("cn");
		assertEquals("cn", Utils.getCountry());
		shadowOf(tm).setNetworkCountryIso("");
		assertEquals("FR", Utils.getCountry());
		assertEquals("fr", Utils.getLanguage());
		assertEquals("Asia/Shanghai", Utils.getTimezone());
		assertEquals("460", Utils.getMCC());
		assertEquals("1", Utils.getMNC());
		assertEquals("1.0", Utils.getDeviceGameVersion());
		// The date time is local, in "yyyy-MM-dd HH:mm:ss", and must fall within a minute of now.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Utils.getDeviceDateTime()).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - at) < 60000);
		// The storage path is the canonical external files directory with a trailing slash.
		assertEquals(act.getExternalFilesDir(null).getCanonicalPath() + "/", Utils.getExternalStoragePath());
	}

	@Test
	public void popupErrorShowsItsDialogUnlessTheActivityIsGone() {
		// The dialog is posted to the main looper and shows only after idling.
		Utils.msdk_PopupError("Out of memory");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Out of memory", shadowOf(dialog).getMessage().toString());

		ShadowAlertDialog.reset();
		// The game activity is cleared before the posted popup runs, so no dialog appears.
		Utils.msdk_PopupError("later");
		Utils.SetGameActivity(null, Utils.MSDK_LOG_ERR);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adViewIsAddedToTheRootOnce() {
		ViewGroup root = (ViewGroup) act.getWindow().getDecorView().getRootView();
		int children = root.getChildCount();
		// The first call adds one view to the root, and a second call returns that same view
		// without adding another.
		ViewGroup ad = Utils.GetAdView();
		assertSame(root, ad.getParent());
		assertSame(ad, Utils.GetAdView());
		assertEquals(children + 1, root.getChildCount());
	}

	@Test
	public void prepareFileCopiesAnAssetAndNothingForAMissingOne() throws Exception {
		String asset = "brasaria.cfg"; // the app's settings asset (Brasaria_Statics.CFG_FILE)
		File out = new File(act.getFilesDir(), "copy");
		// The asset path is given with a leading slash; a missing asset creates no output file.
		Utils.PrepareFile("/" + asset, out.getPath());
		try (InputStream in = act.getAssets().open(asset)) {
			assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(out.toPath())));
		}
		File none = new File(act.getFilesDir(), "none");
		Utils.PrepareFile("/no_such_asset.txt", none.getPath());
		assertFalse(none.exists());
	}
}
