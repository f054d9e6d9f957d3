/*
 * Drives the payment activity under Robolectric with stub carrier SDKs (SMSPurchase, the dcLoader
 * Utils, EgamePay) and a local PayServer that records order syncs. launch sets the SIM operator
 * before building the activity, which picks its carrier path from it. pay then calls doPay and
 * waits for the first message the activity logs under the Unity tag, which is how results sent to
 * Unity show up here. setUp makes every stub SDK refuse payment until a test marks it paid, and
 * tearDown stops the server if a payment started one.
 */
package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brasaria.android.pay.Brasaria_Sixtytwo;
import brasaria.android.pay.Brasaria_Statics;
import cn.egame.terminal.paysdk.EgamePay;
import mm.sms.purchasesdk.SMSPurchase;
import payserver.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPInterfaceTest {
	/**
	 * Created lazily by the first pay call, so tests that never pay start no server.
	 */
	private PayServer server;
	private IAPInterface game;
	/**
	 * Identifier of the second in-game item; the carrier tests expect its codes "002" and "TOOL2"
	 * and a price of 600 cents.
	 */
	private String coins2;

	@Before
	public void setUp() throws Exception {
		SMSPurchase.setPaid(false);
		com.unicom.dcLoader.Utils.setPaid(false);
		EgamePay.setPaid(false);
		coins2 = new IAPIdentifier().identifiersInGame[1];
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private IAPInterface launch(String simOperator) {
		Context app = RuntimeEnvironment.getApplication();
		// Must run before the activity is built, because mobileType is fixed at launch (46000
		// gives 1, 46001 gives 2).
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		game = Robolectric.buildActivity(IAPInterface.class).setup().get();
		// Runs work the activity posted to the main looper during setup, such as the SDK
		// initialisation checked below.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Pays as Unity does (canBuy off first) and waits for what Unity gets. */
	private String pay(String identifier) throws Exception {
		// The server listens at the address from the payServer config value, so the activity's
		// order syncs land in it.
		if (server == null) {
			server = new PayServer(Brasaria_Statics.get_cfg_value("payServer"));
		}
		// Clearing the log means unityMessages sees only this payment's answer.
		ShadowLog.clear();
		// Unity is told of results only while canBuy is off, so without this call the wait would
		// find nothing.
		game.setCanBuy(false);
		game.doPay(identifier);
		// Polls every 20 ms, idling the main looper each round so posted callbacks run. After the
		// first Unity message it idles once more so follow-up work is started before returning.
		// Null means no answer came before the deadline.
		for (long end = SystemClock.uptimeMillis() + 10000; SystemClock.uptimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> unity = unityMessages();
			if (!unity.isEmpty()) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				return unity.get(0);
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		// Messages for Unity appear as log lines under the Unity tag, listed in the order they
		// were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private List<Map<String, String>> syncedAfterWait() throws Exception {
		// Waits up to 250 polls of 20 ms, about five seconds, for the server to record a sync,
		// since the sync runs off the main thread.
		for (int i = 0; i < 250 && server.synced().isEmpty(); i++) {
			Thread.sleep(20);
		}
		return server.synced();
	}

	@Test
	public void launchOnChinaMobileInitialisesTheSdk() {
		launch("46000");
		assertEquals(1, IAPInterface.mobileType);
		boolean initSuccess = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSE")) {
			// Only an exact match of the init message counts.
			initSuccess |= item.msg.equals("Brasaria init success");
		}
		assertTrue(initSuccess);
	}

	@Test
	public void chinaMobilePaysWithTheOrderInBase62() throws Exception {
		launch("46000");
		String failed = pay(coins2);
		assertTrue(failed, failed.startsWith("IAPCNManager.purchaseFailed(BR"));
		// Strips the callback wrapper, leaving the order id: BR followed by digits.
		String orderId = failed.substring("IAPCNManager.purchaseFailed(".length(), failed.length() - 1);
		assertEquals("300008888888002", SMSPurchase.getInstance().getLastPayCode());
		// The extra sent to the SDK is the digits after BR split after the tenth digit, each part
		// written in base 62 and the two joined; digits 0000000062 and 620 would give "10" and
		// "a0", so "10a0".
		String digits = orderId.substring(2);
		assertEquals(Brasaria_Sixtytwo.TentoN(Long.parseLong(digits.substring(0, 10)))
				+ Brasaria_Sixtytwo.TentoN(Long.parseLong(digits.substring(10))), SMSPurchase.getInstance().getLastExtra());

		SMSPurchase.setPaid(true);
		String paid = pay(coins2);
		assertTrue(paid, paid.startsWith("IAPCNManager.purchaseSucceeded(BR"));
		// A retry gets a fresh order id rather than reusing the failed one.
		assertFalse(paid.contains(orderId));
	}

	@Test
	public void unicomPaysTheCustomCodeAndSyncsTheOrder() throws Exception {
		launch("46001");
		assertEquals(2, IAPInterface.mobileType);
		com.unicom.dcLoader.Utils.setPaid(true);
		String paid = pay(coins2);
		assertTrue(paid, paid.startsWith("IAPCNManager.purchaseSucceeded(BR"));
		assertEquals("002", com.unicom.dcLoader.Utils.getInstances().getLastCustomCode());
		List<Map<String, String>> synced = syncedAfterWait();
		assertEquals(1, synced.size());
		// The synced price is in cents, and the synced order id is the one Unity was told.
		assertEquals("600", synced.get(0).get("price"));
		assertTrue(paid.contains(synced.get(0).get("order_id")));
	}

	@Test
	public void telecomPaysThePropAliasAndSyncsOnlyPaidOrders() throws Exception {
		launch("46003");
		String failed = pay(coins2);
		assertTrue(failed, failed.startsWith("IAPCNManager.purchaseFailed(BR"));
		assertEquals("TOOL2", EgamePay.getLastParams().get("toolsAlias"));
		assertEquals(game.getName(coins2), EgamePay.getLastParams().get("toolsDesc"));

		EgamePay.setPaid(true);
		String paid = pay(coins2);
		assertTrue(paid, paid.startsWith("IAPCNManager.purchaseSucceeded(BR"));
		// Only one sync follows a failed and then a paid attempt, so the failed order is not sent.
		List<Map<String, String>> synced = syncedAfterWait();
		assertEquals(1, synced.size());
		assertTrue(paid.contains(synced.get(0).get("order_id")));
	}

	@Test
	public void paymentFailsForAnUnknownItemAndOffline() throws Exception {
		launch("46000");
		SMSPurchase.setPaid(true);
		// An unknown identifier fails with a null order id and the failure toast, even though the
		// SDK is set to pay.
		assertEquals("IAPCNManager.purchaseFailed(null)", pay("unknown"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, and the payment fails the same way.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("IAPCNManager.purchaseFailed(null)", pay(coins2));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unityIsToldOnlyWhileCanBuyIsOff() throws Exception {
		launch("46000");
		game.setCanBuy(true);
		// With canBuy on, even a failure sends nothing to Unity.
		game.purchaseFailed("BR1");
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void productInfoComesFromTheTableAndTheSettings() {
		launch("46000");
		IAPIdentifier items = new IAPIdentifier();
		String coins3 = items.identifiersInGame[2];
		// The third item's price is shown both as text with its currency sign and in cents;
		// unknown identifiers give empty strings, not null.
		assertEquals("8元", game.getPrice(coins3));
		assertEquals("800", game.getPriceCent(coins3));
		assertEquals(items.itemNames[2], game.getName(coins3));
		assertEquals(items.itemDes[2], game.getDes(coins3));
		assertEquals("", game.getPrice("unknown"));
		assertEquals("", game.getName("unknown"));
		assertEquals("3C", game.getChannelName());
	}

	@Test
	public void messageBoxOkTellsUnityItsId() {
		launch("46000");
		// Clicking OK reports the box id back as id:OK; a negative id (-1) reports nothing.
		game.ShowMessageBox("title", "message", 7);
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FGOLNativeReceiver.MessageBoxClick(7:OK)", unityMessages().get(0));

		ShadowLog.clear();
		game.ShowMessageBox("title", "message", -1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void moreGamesIsNotOfferedAndQuitAsksFirst() {
		launch("46000");
		// The more-games request is answered with false, which shows in the HSE log.
		game.viewMoreGame();
		boolean answered = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSE")) {
			answered |= item.msg.equals("click return : false");
		}
		assertTrue(answered);

		game.brasariaQuit();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
		// Cancelling the quit prompt keeps the activity; only the positive button finishes it.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		game.brasariaQuit();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void base62UsesDigitsThenLowerThenUpperCase() {
		assertEquals("0", Brasaria_Sixtytwo.TentoN(0));
		assertEquals("Z", Brasaria_Sixtytwo.TentoN(61));
		assertEquals("10", Brasaria_Sixtytwo.TentoN(62));
		// 620 is 10 × 62 + 0, and digit 10 is the first lowercase letter, so it prints "a0".
		assertEquals("a0", Brasaria_Sixtytwo.TentoN(620));
	}
}
