/*
 * Drives the billing helper end to end against PlayBillingStore, an in-process store bound in
 * place of the billing service, and checks what reaches the native side through the calls
 * NativeCalls records. The helper answers on other threads, so results are read by polling that
 * record. Iab_Initialization must bind the service and the main looper must idle before listing,
 * buying or consuming. Each purchase opens a screen, and that screen's result is handed back
 * through Iab_onActivityResult.
 */
package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils.*;

import android.app.*;
import android.app.Instrumentation.ActivityResult;
import android.content.*;
import com.android.vending.billing.PlayBillingStore;
import java.util.*;
import nativeside.NativeCalls;
import nativeside.ShadowIabGooglePlayUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIabGooglePlayUtils.class)
public class IabGooglePlayUtilsTest {
    /**
     * The Robolectric application whose shadow routes the billing bind intent to store.
     */
    final Application app = RuntimeEnvironment.getApplication();
    PlayBillingStore store;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        Utils.SetGameActivity(Robolectric.setupActivity(Activity.class), Utils.MSDK_LOG_DBG);
        // A fresh store for each test, holding only the "gems" item until a test adds more.
        store = new PlayBillingStore(app);
        store.addItem("gems", "inapp", "$0.99", "Gems", "A bag");
        // Both the action and the package of this intent are set, so that the helper's bind finds
        // store as the billing service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        mService = null; // bound by an earlier test
    }

    /**
     * Polls the record every 10 ms for up to 1000 tries, about ten seconds, until method has been
     * called at least n times. It then returns the nth call's arguments, so
     * await("GooglePlayBuyCallback", 2) gives the second buy callback. If the calls never come,
     * get(n - 1) throws.
     */
    static Object[] await(String method, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && NativeCalls.of(method).size() < n; i++) Thread.sleep(10);
        return NativeCalls.of(method).get(n - 1);
    }

    /**
     * Builds a mutable ArrayList, the type Iab_AsynchGetSkus is called with here.
     */
    static ArrayList<String> ids(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Idling the main looper delivers the service connection, and the init callback then fires.
     */
    void init() throws Exception {
        Iab_Initialization();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts a purchase, which must return 0. The store then answers the started purchase activity
     * as a user would, and its result goes back under the purchase request code, as the game
     * activity would pass it on.
     */
    void screen(int requestId, String sku) {
        assertEquals(0, Iab_PurchaseSku(requestId, sku, "inapp"));
        ActivityResult r = store.screenResult(shadowOf(app).getNextStartedActivity());
        Iab_onActivityResult(Utils.REQUEST_GOOGLE_PLAY_PURCHASE,
                r.getResultCode(), r.getResultData());
    }

    @Test
    public void initListBuyOwnConsumeAndQuit() throws Exception {
        init();
        assertEquals(0, await("GooglePlayInitCallback", 1)[0]);

        // "unknown" is not in the store, so the list comes back with result 0 and only the one
        // known item.
        Iab_AsynchGetSkus(ids("gems", "unknown"));
        Object[] list = await("GooglePlayGetSkusCallback", 1);
        Sku gems = ((List<Sku>) list[1]).get(0);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(list[0], ((List<?>) list[1]).size()));
        // "$0.99" splits into price 0.99 and currency "$", and formattedPrice keeps the store's
        // string; an "inapp" item maps to Managed.
        assertEquals(Arrays.asList(Sku.SkuType.Managed, 0.99, "$", "$0.99"),
                Arrays.asList(gems.type, gems.price, gems.currency, gems.formattedPrice));

        // With paid set, the purchase screen returns a successful purchase instead of a cancelled
        // one.
        store.setPaid(true);
        screen(5, "gems");
        Object[] buy = await("GooglePlayBuyCallback", 1);
        Sku bought = (Sku) buy[2];
        assertEquals(Arrays.asList(0, "gems"), Arrays.asList(buy[1], bought.id));
        assertNotNull(bought.signature);
        store.addItem("coins", "inapp", "$1.99", "Coins", "A pile");
        screen(6, "coins"); // a second purchase carries its own item
        assertEquals("coins", ((Sku) await("GooglePlayBuyCallback", 2)[2]).id);

        Iab_purchasedSkus();
        List<Sku> owned = (List<Sku>) await("GooglePlayPurchasedSkusCallback", 1)[1];
        // The owned list is matched by purchase token, not only by id.
        assertEquals(bought.purchaseToken, owned.get(0).purchaseToken);

        Iab_consumeSku(9, bought.purchaseToken);
        // Consuming echoes the request id 9, then result 0, then the token.
        assertArrayEquals(new Object[] {9, 0, bought.purchaseToken},
                await("GooglePlayConsumeCallback", 1));

        // The connection is captured before quitting so that it can be found among the unbound
        // ones afterwards.
        ServiceConnection conn = shadowOf(app).getBoundServiceConnections().get(0);
        IabOnQuit();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
    }

    @Test
    public void failuresReachNativeWithTheirCodes() throws Exception {
        // Before init there is no service, so listing reports -3 with no list.
        Iab_AsynchGetSkus(ids("gems"));
        assertArrayEquals(new Object[] {-3, null}, await("GooglePlayGetSkusCallback", 1));
        init();

        screen(1, "gems"); // not paid: the screen is cancelled
        assertArrayEquals(new Object[] {0, -2, null}, await("GooglePlayBuyCallback", 1));
        // A RESULT_OK whose purchase data is not valid JSON reports -1.
        Iab_onActivityResult(Utils.REQUEST_GOOGLE_PLAY_PURCHASE,
                Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{oops"));
        assertArrayEquals(new Object[] {0, -1, null}, await("GooglePlayBuyCallback", 2));
        assertEquals(4, Iab_PurchaseSku(2, "unknown", "inapp")); // ITEM_UNAVAILABLE

        // The store's own response code reaches native unchanged, as 3.
        store.failWith(PlayBillingStore.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        Iab_AsynchGetSkus(ids("gems"));
        assertArrayEquals(new Object[] {3, null}, await("GooglePlayGetSkusCallback", 2));

        // Once the store is killed, listing reports -2, the purchased and consume callbacks report
        // -1, and a purchase call returns -1 at once.
        store.kill();
        Iab_AsynchGetSkus(ids("gems"));
        assertArrayEquals(new Object[] {-2, null}, await("GooglePlayGetSkusCallback", 3));
        Iab_purchasedSkus();
        assertArrayEquals(new Object[] {-1, null}, await("GooglePlayPurchasedSkusCallback", 1));
        Iab_consumeSku(4, "t");
        assertArrayEquals(new Object[] {4, -1, "t"}, await("GooglePlayConsumeCallback", 1));
        assertEquals(-1, Iab_PurchaseSku(3, "gems", "inapp"));

        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null); // it goes
        // Losing the service reports a second init callback, this time with -1.
        assertEquals(-1, await("GooglePlayInitCallback", 2)[0]);
    }
}
