/*
 * Checks the Amazon store wrapper against a stub PurchasingManager whose user, paid flag and
 * catalogue are set by each test. ShadowIabAmazonUtils records what reaches native code in
 * NativeCalls. Results come back on the main looper, so last idles it before reading the latest
 * call, and code keeps just the first two arguments: request id and result code.
 */
package ubisoft.mobile.mobileSDK.Iab.Amazon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.amazon.inapp.purchasing.PurchasingManager.*;
import static ubisoft.mobile.mobileSDK.Iab.Amazon.IabAmazonUtils.*;

import android.app.Activity;
import com.amazon.inapp.purchasing.Item;
import java.time.Duration;
import java.util.*;
import nativeside.NativeCalls;
import nativeside.ShadowIabAmazonUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIabAmazonUtils.class)
public class IabAmazonUtilsTest {

    @Before
    public void setUp() {
        NativeCalls.clear();
        // Clears the store state left by earlier tests, before one entitlement and one consumable
        // are listed.
        reset();
        Utils.SetGameActivity(Robolectric.setupActivity(Activity.class), Utils.MSDK_LOG_DBG);
        addItem(new Item("sword", Item.ItemType.ENTITLED, "$1.99", "Sword", "Sharp"));
        addItem(new Item("coins", Item.ItemType.CONSUMABLE, "0,99 €", "Coins", "Gold"));
    }

    static List<Object> code(String method) {
        return Arrays.asList(last(method)).subList(0, 2);
    }

    static Object[] last(String method) {
        shadowOf(getMainLooper()).idle();
        List<Object[]> c = NativeCalls.of(method);
        return c.get(c.size() - 1);
    }

    @Test
    public void initListBuyAndOwned() {
        signIn("user-1");
        Iab_Initialization(); // the store reports the user id
        // Init reports the signed-in user's id.
        assertEquals("user-1", last("AmazonInitCallback")[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The 30-second idle lets any init timeout run; a success must not be followed by a
        // second, null callback.
        assertEquals(1, NativeCalls.of("AmazonInitCallback").size()); // no null after the wait

        Iab_AsynchGetSkus(new ArrayList<>(Arrays.asList("sword", "coins", "shield")));
        Object[] list = last("AmazonGetSkusCallback");
        List<Sku> skus = (List<Sku>) list[1];
        // Result 0 and two SKUs, because the unknown shield is dropped. List order is not fixed,
        // so coins is picked by id.
        assertEquals(Arrays.asList(0, 2), Arrays.asList(list[0], skus.size()));
        Sku coins = skus.get(skus.get(0).id.equals("coins") ? 0 : 1);
        // The price text is parsed with a comma decimal and a trailing symbol: "0,99 €" gives 0.99
        // and "€", and the text itself is kept as shown.
        assertEquals(Arrays.asList(Sku.SkuType.Consumable, 0.99, "€", "0,99 €"),
                Arrays.asList(coins.type, coins.price, coins.currency, coins.formattedPrice));

        setPaid(true);
        Iab_PurchaseSku(7, "sword");
        Object[] buy = last("AmazonBuyCallback");
        Sku sword = (Sku) buy[2];
        // The buy callback's arguments are request id 7, code 0 and the bought Sku.
        assertEquals(Arrays.asList(7, 0, "sword"), Arrays.asList(buy[0], buy[1], sword.id));

        Iab_purchasedSkus();
        Object[] owned = last("AmazonPurchasedSkusCallback");
        assertEquals(0, owned[0]);
        // Owned purchases report the same purchase token as the buy.
        assertEquals(sword.purchaseToken, ((List<Sku>) owned[1]).get(0).purchaseToken);
    }

    @Test
    public void failuresReachNativeWithTheirCodes() {
        Iab_Initialization();
        shadowOf(getMainLooper()).idle();
        assertTrue(NativeCalls.of("AmazonInitCallback").isEmpty());
        // With nobody signed in, init reports nothing until the 30-second timeout, then reports
        // null.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30)); // nobody signed in
        assertArrayEquals(new Object[] {null}, last("AmazonInitCallback"));

        Iab_PurchaseSku(1, "sword");
        // Code 1 for buying while not signed in; the owned-items query then reports -1 and null.
        assertEquals(Arrays.asList(1, 1), code("AmazonBuyCallback"));
        Iab_purchasedSkus();
        assertArrayEquals(new Object[] {-1, null}, last("AmazonPurchasedSkusCallback"));

        signIn("user-1");
        setPaid(true);
        Iab_PurchaseSku(2, "shield");
        // Code 2 for an unknown SKU, and code 3 for buying an entitled item that is already owned.
        assertEquals(Arrays.asList(2, 2), code("AmazonBuyCallback"));
        Iab_PurchaseSku(3, "sword");
        Iab_PurchaseSku(4, "sword");
        assertEquals(Arrays.asList(4, 3), code("AmazonBuyCallback"));
    }
}
