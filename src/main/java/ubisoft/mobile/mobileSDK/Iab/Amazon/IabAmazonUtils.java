/*
 * Connects the game to Amazon in-app purchasing and passes each result to native callbacks.
 * Iab_Initialization must run first: it registers the observer that receives every response. The
 * static request methods start asynchronous PurchasingManager requests and return 0 at once. Their
 * answers arrive on the observer, which turns them into Sku objects or lists and hands them to the
 * matching native callback. BuyRequestTable is the state shared between Iab_PurchaseSku and
 * onPurchaseResponse, linking Amazon's request id to the caller's own integer id.
 */
package ubisoft.mobile.mobileSDK.Iab.Amazon;

import android.os.Handler;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabAmazonUtils {

    /**
     * Maps the request id string returned by initiatePurchaseRequest to the caller's integer id.
     * Iab_PurchaseSku adds an entry and onPurchaseResponse removes it after reporting. Hashtable
     * is synchronized, so puts and removes made on different threads do not corrupt it.
     */
    static Hashtable<String, Integer> BuyRequestTable = new Hashtable<String, Integer>();

    public IabAmazonUtils ( ) {
    }

    /**
     * Without this registration, responses to the request methods below have no observer to
     * receive them. The observer is built from the game activity, so that activity must already
     * exist.
     */
    public static void Iab_Initialization() {
        PurchasingManager.registerObserver(new MsdkAmazonObserver());
    }

    /**
     * Copying into a set drops duplicate ids, so ["a", "b", "a"] asks for two items. The 0
     * returned only means the request was sent; the items arrive later in onItemDataResponse.
     */
    public static int Iab_AsynchGetSkus(final ArrayList<String> p_skuList) {
        Set<String> skuSet = new HashSet<>();
        for ( String sku: p_skuList) {
            skuSet.add(sku);
        }
        Log.v("MobileSDKAPI", "Iab_AsynchGetSkus: initiateItemDataRequest");
        PurchasingManager.initiateItemDataRequest(skuSet);
        return 0;
    }

    public static int Iab_purchasedSkus() {
        // Offset.BEGINNING asks for receipts from the start of the history rather than from a
        // saved offset. The answer comes to onPurchaseUpdatesResponse.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        return 0;
    }

    public static int Iab_PurchaseSku(
            final int p_requestId,
            final String p_skuId
    ) {
        String reqId = PurchasingManager.initiatePurchaseRequest(p_skuId);
        // The response carries only Amazon's request id, so this entry is the only way
        // onPurchaseResponse can recover p_requestId.
        BuyRequestTable.put(reqId, p_requestId);
        return 0;
    }

    static private class MsdkAmazonObserver extends BasePurchasingObserver {

        public MsdkAmazonObserver() {
            super(Utils.GetGameActivity());
        }

        // ### UserIdResponse BEGIN ###
        // Need this to know when the user is valid

        static boolean UserIdFound = false;

        /**
         * Starts the user id request and arms a 30 second timer. If onGetUserIdResponse has not
         * set UserIdFound by then, AmazonInitCallback receives null as a failure signal. The
         * Handler posts to the looper of the thread running this method.
         */
        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            Log.v("MobileSDKAPI", "onSdkAvailable(" + isSandboxMode + ")");
            PurchasingManager.initiateGetUserIdRequest();
            // for timeout detection
            UserIdFound = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // if we didn't find a user, send null which will signal a user error
                    if (! UserIdFound)
                    {
                        AmazonInitCallback(null);
                    }
                }
            }, 30000);
        }

        @Override
        public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
            // Setting the flag stops the pending timer from also reporting null when the answer
            // arrives within 30 seconds.
            UserIdFound = true;
            AmazonInitCallback(getUserIdResponse.getUserId());
        }

        // ### UserIdResponse END ### 

        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
            Log.v("MobileSDKAPI", "onItemDataResponse: " + itemDataResponse.getItemData().size());
            // Builds one Sku per entry of the item map, keyed by sku id. Amazon item types map as
            // CONSUMABLE to Consumable, ENTITLED to Managed and SUBSCRIPTION to Subscription. The
            // full list is reported with code 0 after the loop.
            ArrayList<Sku> result = new ArrayList<>();
            // Cycle through the result and retrieve the product info
            for ( Map.Entry<String, Item> item : itemDataResponse.getItemData().entrySet()) {
                Sku sku = new Sku();
                sku.id = item.getKey();
                sku.description = item.getValue().getDescription();
                sku.title = item.getValue().getTitle();
                Item.ItemType type = item.getValue().getItemType();
                switch(type) {
                    case CONSUMABLE:
                        sku.type = Sku.SkuType.Consumable;
                        break;
                    case ENTITLED:
                        sku.type = Sku.SkuType.Managed;
                        break;
                    case SUBSCRIPTION:
                        sku.type = Sku.SkuType.Subscription;
                        break;
                    default:
                        Log.e("MobileSDKAPI", "onItemDataResponse: case not handled for item type");
                        AmazonGetSkusCallback(-1, null);
                }
                // The price string is kept as shown and is also split by IabUtils into a numeric
                // price and a currency.
                sku.formattedPrice = item.getValue().getPrice();
                sku.price = IabUtils.findPrice(item.getValue().getPrice());
                sku.currency = IabUtils.findCurrency(item.getValue().getPrice());
                // Item data supplies no receipt, order id or purchase token, so these fields are
                // set to null.
                sku.completeReceipt = null;
                sku.orderId = null;
                sku.purchaseToken = null;
                result.add(sku);
            }
            AmazonGetSkusCallback(0, result);
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse p_purchaseResponse) {
            Log.v("MobileSDKAPI", "onPurchaseResponse: " +
                    "status(" + p_purchaseResponse.getPurchaseRequestStatus().ordinal() + ")");
            Sku sku = new Sku();
            // The receipt may be null. In that case id and purchaseToken stay unset on the Sku
            // that is still passed to the callback.
            if (p_purchaseResponse.getReceipt() != null) {
                sku.id = p_purchaseResponse.getReceipt().getSku();
                sku.purchaseToken = p_purchaseResponse.getReceipt().getPurchaseToken();
            }
            // 0 stands for "unknown caller id" when the table has no entry. A caller that itself
            // uses id 0 therefore cannot be told apart from a missing entry.
            int msdkReqId = 0;
            Integer msdkReqIdTmp = BuyRequestTable.get(p_purchaseResponse.getRequestId());
            if (msdkReqIdTmp != null) {
                msdkReqId = msdkReqIdTmp;
            }
            if (msdkReqId == 0) {
                Log.e("MobileSDKAPI", "amazon onPurchaseResponse BuyRequestTable doesn't contain the request id: " + p_purchaseResponse.getRequestId());
            }

            // Statuses become codes: SUCCESSFUL 0, FAILED 1, INVALID_SKU 2, ALREADY_ENTITLED 3.
            // Any other status gives -1 and a null Sku.
            switch (p_purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    AmazonBuyCallback(msdkReqId, 0, sku);
                    break;
                case FAILED:
                    AmazonBuyCallback(msdkReqId, 1, sku);
                    break;
                case INVALID_SKU:
                    AmazonBuyCallback(msdkReqId, 2, sku);
                    break;
                case ALREADY_ENTITLED:
                    AmazonBuyCallback(msdkReqId, 3, sku);
                    break;
                default:
                    Log.e("MobileSDKAPI", "default case reached in Amazon IAP onPurchaseResponse");
                    AmazonBuyCallback(msdkReqId, -1, null);
                    break;
            }

            // The entry is dropped only after the callback, so a repeated response for the same id
            // would find no entry and report caller id 0.
            BuyRequestTable.remove(p_purchaseResponse.getRequestId());
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse p_purchaseUpdatesResponse) {
            Log.v("MobileSDKAPI", "onPurchaseUpdatesResponse: " +
                    "receipts(" + p_purchaseUpdatesResponse.getReceipts().size() + ")");
            // Only a SUCCESSFUL status yields a list, with one Sku per receipt holding just the id
            // and purchase token. Any other status reports -1 with a null list.
            if ( p_purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() ==
                    PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL ) {
                ArrayList<Sku> result = new ArrayList<>();
                for (final Receipt rcp : p_purchaseUpdatesResponse.getReceipts()) {
                    Sku sku = new Sku();
                    sku.id = rcp.getSku();
                    sku.purchaseToken = rcp.getPurchaseToken();
                    result.add(sku);
                }
                AmazonPurchasedSkusCallback(0, result);
            } else {
                AmazonPurchasedSkusCallback(-1, null);
            }
        }

    }

    /**
     * The native callbacks are declared native, so their bodies are bound through JNI. They may be
     * called from whatever thread delivers the Amazon response.
     */
    native static void AmazonInitCallback(
            String p_userId
    );
    native static void AmazonGetSkusCallback(
            int p_response,
            ArrayList<Sku> p_skuList
    );
    native static void AmazonPurchasedSkusCallback(
            int p_response,
            ArrayList<Sku> p_purchasedSkuList
    );
    native static void AmazonBuyCallback(
            int p_requestId,
            int p_response,
            Sku p_sku
    );
}
