/*
 * Tests OfferwallActivity. Preload must come before StartActivity, which otherwise starts nothing,
 * and the started intent builds the wall. Its content holds a banner of icon, app label and close
 * button, and then a WebView. Events go to AndroidTrialpayEventCallback by number: starting
 * reports 2, a finished base page 3, a load error 4 and closing 1. The class's static state is
 * reset in setUp with DeleteAd and by reflection.
 */
package ubisoft.mobile.mobileSDK.ads.trialpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import nativeside.NativeCalls;
import nativeside.ShadowOfferwallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOfferwallActivity.class)
public class OfferwallActivityTest {
	private Activity game;
	private WebView web;
	private ViewGroup banner;

	@Before
	public void setUp() throws Exception {
		NativeCalls.clear();
		// DeleteAd drops a web view left by an earlier test, and the private static m_deviceId is
		// cleared so that no Preload is in effect.
		OfferwallActivity.DeleteAd();
		java.lang.reflect.Field id = OfferwallActivity.class.getDeclaredField("m_deviceId");
		id.setAccessible(true);
		id.set(null, null); // no Preload yet
		OfferwallActivity.m_campaignID = "camp";
		game = Robolectric.setupActivity(Activity.class);
		Utils.SetGameActivity(game, Utils.MSDK_LOG_DBG);
		// The permission and device ids let the built URL carry imei and androidid.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
	}

	/**
	 * Preloads, starts, builds the wall from the started intent, and picks the banner and web view
	 * by child index, so the layout order must hold.
	 */
	private OfferwallActivity start() {
		OfferwallActivity.Preload("dev1");
		OfferwallActivity.StartActivity();
		Intent started = shadowOf(game).getNextStartedActivity();
		OfferwallActivity wall = Robolectric.buildActivity(OfferwallActivity.class, started).setup().get();
		ViewGroup main = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		banner = (ViewGroup) main.getChildAt(0);
		web = (WebView) main.getChildAt(1);
		return wall;
	}

	/**
	 * The first argument of each recorded event call, in order.
	 */
	private static int[] trialpayEvents() {
		return NativeCalls.of("AndroidTrialpayEventCallback").stream().mapToInt(a -> (Integer) a[0]).toArray();
	}

	@Test
	public void preloadsThenShowsTheOfferWallThatXCloses() {
		OfferwallActivity.StartActivity();
		assertNull(shadowOf(game).getNextStartedActivity());

		OfferwallActivity wall = start();
		String mac = OfferwallActivity.getMacAddress();
		// The campaign is in the path, sid comes from Preload, then come the app version, android
		// id and imei, and mac only when it is not empty.
		assertEquals("https://www.trialpay.com/dispatch/camp?sid=dev1&appver=1.0&androidid=aid1&imei=imei1"
				+ (mac.isEmpty() ? "" : "&mac=" + mac), shadowOf(web).getLastLoadedUrl());
		assertEquals(game.getApplicationInfo().icon,
				shadowOf(((ImageView) banner.getChildAt(0)).getBackground()).getCreatedFromResId());
		// The banner's second child shows the app label.
		assertEquals("Elvalia", ((TextView) banner.getChildAt(1)).getText().toString());
		Button close = (Button) banner.getChildAt(2);
		assertEquals("X", close.getText().toString());

		String base = shadowOf(web).getLastLoadedUrl();
		web.loadUrl("https://offer.example/step2");
		close.performClick(); // off the base page: reloads it
		assertEquals(base, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).wasClearHistoryCalled());
		// On the base page, marked by tp_base_page=1, the close button finishes the wall and
		// reports 1.
		web.loadUrl(base + "&tp_base_page=1");
		close.performClick();
		assertTrue(wall.isFinishing());
		assertArrayEquals(new int[] {2, 1}, trialpayEvents());
	}

	@Test
	public void preloadedPageReportsItsLoadAndOpensOtherSchemesOutside() {
		start();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing a page that is not the base page reports nothing.
		client.onPageFinished(web, "https://offer.example/step2");
		client.onPageFinished(web, "https://offer.example/?tp_base_page=1");
		client.onReceivedError(web, -2, "offline", "https://offer.example/");
		assertArrayEquals(new int[] {2, 3, 4}, trialpayEvents());
		assertTrue(client.shouldOverrideUrlLoading(web, "tpbowmarket://details?id=1"));
		assertEquals("market://details?id=1", shadowOf(game).getNextStartedActivity().getDataString());
		shadowOf(game.getApplication()).checkActivities(true); // as on a device: no app opens this link
		// Even with no app to open it, the link is still taken as handled.
		assertTrue(client.shouldOverrideUrlLoading(web, "tpbowunknown://offer"));
	}

	@Test
	public void backGoesBackInTheWebViewOrClosesOtherKeysDoNot() {
		OfferwallActivity wall = start();
		wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // not a close
		shadowOf(web).setCanGoBack(true);
		// back sends a full press, down then up; while the web view can go back, it goes back and
		// the wall stays open.
		back(wall);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(wall.isFinishing());
		shadowOf(web).setCanGoBack(false);
		back(wall);
		// With no history left, back finishes the wall and reports 1.
		assertTrue(wall.isFinishing());
		assertArrayEquals(new int[] {2, 1}, trialpayEvents());
	}

	private static void back(Activity activity) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
	}

	@Test
	public void deleteAdRemovesAndDestroysTheView() {
		start();
		// DeleteAd detaches the web view from its parent and destroys it.
		OfferwallActivity.DeleteAd();
		assertNull(web.getParent());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}
}
