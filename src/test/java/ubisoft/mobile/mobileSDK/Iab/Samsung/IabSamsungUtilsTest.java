/*
 * Runs the IAP helper against IapStore, an in-process store bound for the IAP service intent, and
 * checks the native callbacks. Initialization needs the store package installed with the expected
 * certificate, and then an account screen (request 1001) that ends signed in. Purchases go through
 * a payment screen (request 1000). Each result is delivered and the main looper idled, so
 * callbacks are read synchronously with last rather than polled.
 */
package ubisoft.mobile.mobileSDK.Iab.Samsung;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ubisoft.mobile.mobileSDK.Iab.Samsung.IabSamsungUtils.*;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.*;
import android.content.pm.*;
import com.sec.android.iap.IapStore;
import java.util.*;
import host.ShadowTargetSdkContextImpl;
import nativeside.NativeCalls;
import nativeside.ShadowIabSamsungUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIabSamsungUtils.class, ShadowTargetSdkContextImpl.class})
public class IabSamsungUtilsTest {
    Activity game;
    IapStore store;

    @Before
    public void setUp() {
        NativeCalls.clear();
        game = Robolectric.setupActivity(Activity.class);
        Utils.SetGameActivity(game, Utils.MSDK_LOG_DBG);
        store = new IapStore();
        // The store holds one item, id "0001" named "gems", priced "0.99" in "$".
        store.addItem("0001", "gems", "Gems", "0.99", "$", "A bag", "00");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sec.android.iap.service.iapService"),
                new ComponentName(IapStore.PACKAGE, "IapService"), store);
    }

    // Registers a package under the store's package name, signed with the given certificate bytes,
    // which initialization checks first.
    void install(byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = IapStore.PACKAGE;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    // Returns the intent of the latest activity started for result, for the store to answer.
    Intent screen() {
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    // Passes a screen result back to the helper, then idles the main looper so callbacks posted
    // there run before the asserts.
    static void deliver(int request, ActivityResult r) {
        onActivityResult(request, r.getResultCode(), r.getResultData());
        shadowOf(getMainLooper()).idle();
    }

    // Returns the newest call's arguments; with no call recorded, get(-1) throws.
    static Object[] last(String method) {
        List<Object[]> c = NativeCalls.of(method);
        return c.get(c.size() - 1);
    }

    // The steps run in order: a valid certificate, a signed-in account, init (which opens the
    // account screen), then that screen's answer under 1001.
    void signedInInit() {
        install(IapStore.clientCertificate());
        store.signIn();
        Iab_Initialization("group", 0);
        deliver(1001, store.accountScreenResult(screen()));
    }

    @Test
    public void initListBuyAndInbox() {
        signedInInit();
        assertEquals("success", last("SamsungInitCallback")[0]);

        Iab_AsynchGetSkus();
        Sku gems = ((List<Sku>) last("SamsungGetSkusCallback")[1]).get(0);
        // Here the formatted price is built as price then currency, "0.99$", and the item comes
        // back as Consumable.
        assertEquals(Arrays.asList("gems", Sku.SkuType.Consumable, 0.99, "$", "0.99$"),
                Arrays.asList(gems.id, gems.type, gems.price, gems.currency, gems.formattedPrice));

        store.setPaid(true);
        // The byte request id 3 comes back as the first argument of the buy callback.
        assertEquals(0, Iab_PurchaseSku((byte) 3, "gems"));
        deliver(1000, store.paymentScreenResult(screen()));
        Object[] buy = last("SamsungBuyCallback");
        Sku bought = (Sku) buy[2];
        assertEquals(Arrays.asList(3, 0, "gems"), Arrays.asList(buy[0], buy[1], bought.id));

        Iab_purchasedSkus();
        Sku owned = ((List<Sku>) last("SamsungPurchasedSkusCallback")[1]).get(0);
        assertEquals(Arrays.asList("gems", bought.purchaseToken), Arrays.asList(owned.id, owned.purchaseToken));
    }

    @Test
    public void failuresReachNativeWithTheirCodes() {
        // With no store package installed, init reports "iab_not_installed"; a wrong certificate
        // gives "iab_package_invalid"; the right one with no account gives "fail" once the account
        // screen answers.
        Iab_Initialization("group", 0);
        assertEquals("iab_not_installed", last("SamsungInitCallback")[0]);
        install(new byte[] {1, 2, 3});
        Iab_Initialization("group", 0);
        assertEquals("iab_package_invalid", last("SamsungInitCallback")[0]);
        install(IapStore.clientCertificate());
        Iab_Initialization("group", 0); // no account signed in
        deliver(1001, store.accountScreenResult(screen()));
        assertEquals("fail", last("SamsungInitCallback")[0]);

        signedInInit();
        Iab_AsynchGetSkus();
        // An unpaid payment screen reports code 1, and a RESULT_FIRST_USER with no data reports 2.
        Iab_PurchaseSku((byte) 4, "gems"); // not paid
        deliver(1000, store.paymentScreenResult(screen()));
        assertArrayEquals(new Object[] {4, 1, null}, last("SamsungBuyCallback"));
        onActivityResult(1000, Activity.RESULT_FIRST_USER, null);
        assertArrayEquals(new Object[] {4, 2, null}, last("SamsungBuyCallback"));
        // An item not in the list fails at once with -1.
        assertEquals(-1, Iab_PurchaseSku((byte) 5, "unknown"));

        // Store error -1007 is reported as -2, and -1002 as -1, both with no list.
        store.failWith(-1007, "no item");
        Iab_AsynchGetSkus();
        assertArrayEquals(new Object[] {-2, null}, last("SamsungGetSkusCallback"));
        store.failWith(-1002, "error");
        Iab_AsynchGetSkus();
        assertArrayEquals(new Object[] {-1, null}, last("SamsungGetSkusCallback"));
        Iab_purchasedSkus();
        assertArrayEquals(new Object[] {-1, null}, last("SamsungPurchasedSkusCallback"));
    }
}
