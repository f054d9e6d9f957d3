/*
 * Drives the Google Play in-app billing service through the IInAppBillingService binder interface,
 * using API version 3, and relays each outcome to native callbacks. Iab_Initialization binds the
 * service. The shared static mService is set when the connection opens and cleared on disconnect
 * or by IabOnQuit, and every other request reads it. Sku details, consume and owned-purchase
 * queries run on new threads because the binder calls block, and they return at once. A purchase
 * opens the Play purchase screen from the game activity, and the activity must forward its result
 * to Iab_onActivityResult. All purchase and sku data is parsed from JSON into Sku objects.
 */
package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabGooglePlayUtils {

    /**
     * Written on the main thread by the connection callbacks and read by the worker threads
     * started below. It is null until onServiceConnected runs.
     */
    static IInAppBillingService mService = null;
    static ServiceConnection mServiceConn = null;

    public IabGooglePlayUtils()
    {
    }

    public static void Iab_Initialization() throws Exception {
        Log.d("MobileSDKAPI", "->Iab_Initialization()");
        // When a service binder is already held, the method skips binding and only logs.
        if (mService == null)
        {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                    Log.v("MobileSDKAPI", "onServiceConnected fail");
                    GooglePlayInitCallback(-1);
                }

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    // Success is reported only once the binder is wrapped, so native code may
                    // start requests after receiving code 0.
                    mService = IInAppBillingService.Stub.asInterface(service);
                    Log.v("MobileSDKAPI", "onServiceConnected success");
                    GooglePlayInitCallback(0);
                }
            };

            // Setting the package makes the intent explicit and limits the bind to the Play Store
            // app. Recent Android versions reject implicit intents in bindService.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            Utils.GetGameActivity().bindService(serviceIntent, mServiceConn,
                    Context.BIND_AUTO_CREATE);
        }
        else
        {
            Log.d("MobileSDKAPI", "IabInitialization already called, no need to call it again");
        }
        Log.d("MobileSDKAPI", "<-Iab_Initialization()");
    }

    /**
     * Reports through GooglePlayGetSkusCallback: -3 if the service or activity is missing, -2 on
     * RemoteException, otherwise Play's response code. With code 0 it also passes the parsed list.
     * The returned 0 means only that the thread was started.
     */
    public static int Iab_AsynchGetSkus(final ArrayList<String> p_skuList) {

        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (mService != null && Utils.GetGameActivity() != null) {
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", p_skuList);
                        // API version 3 and the "inapp" type are passed for the query. The sku ids
                        // go in the ITEM_ID_LIST bundle entry.
                        Bundle skuDetails = mService.getSkuDetails(3, Utils.GetGameActivity().getPackageName(), "inapp", querySkus);
                        int response = skuDetails.getInt("RESPONSE_CODE");

                        ArrayList<Sku> result = new ArrayList<Sku>();

                        if (response == 0) {
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");

                            // A missing DETAILS_LIST is treated as no items, so code 0 is still
                            // reported, with an empty list.
                            if (responseList != null) {
                                for (String thisResponse : responseList) {
                                    try {
                                        JSONObject object = new JSONObject(thisResponse);
                                        Sku sku = new Sku();
                                        sku.description = object.getString("description");
                                        sku.formattedPrice = object.getString("price");
                                        sku.title = object.getString("title");
                                        sku.id = object.getString("productId");
                                        // "inapp" maps to Managed and "subs" to Subscription. Any
                                        // other type ends the process with System.exit(-1).
                                        if (object.getString("type").equals("inapp")) {
                                            sku.type = Sku.SkuType.Managed;
                                        } else if (object.getString("type").equals("subs")) {
                                            sku.type = Sku.SkuType.Subscription;
                                        } else {
                                            Log.e("MobileSDKAPI",
                                                    "Iab_AsynchGetSkus: Unkown type of IAP item: " + object.getString("type")
                                            );
                                            System.exit(-1);
                                        }
                                        // Price and currency are derived from the formatted
                                        // string, for example a display price such as "$0.99".
                                        sku.price = IabUtils.findPrice(sku.formattedPrice);
                                        sku.currency = IabUtils.findCurrency(sku.formattedPrice);
                                        result.add(sku);
                                        Log.i("MobileSDKAPI", "Sku received: " + sku);
                                    } catch (JSONException e) {
                                        Log.e("MobileSDKAPI", "Can't parse json response in Iab_AsynchGetSkus");
                                        GooglePlayGetSkusCallback(
                                                -1,
                                                null
                                        );
                                    }
                                }
                            }
                            Log.v("MobileSDKAPI", "Number of product received = " + result.size());

                            GooglePlayGetSkusCallback(
                                    response,
                                    result
                            );
                        } else {
                            Log.e("MobileSDKAPI", "Iab_AsynchGetSkus error during request, response value: " + response);
                            GooglePlayGetSkusCallback(
                                    response,
                                    null
                            );
                        }
                    } else {
                        Log.e("MobileSDKAPI",
                                "mService[" + mService +"] is null" +
                                        " or game activity[" + Utils.GetGameActivity() +"] is null");
                        GooglePlayGetSkusCallback(
                                -3,
                                null
                        );
                    }
                } catch(RemoteException e) {
                    Log.e("MobileSDKAPI", "Remote Exception in IabGetSkus: " + e.getMessage());
                    GooglePlayGetSkusCallback(
                            -2,
                            null
                    );
                }
            }
        }).start();
        return 0;
    }

    /**
     * Returns 0 once the Play purchase screen is launched, Play's non-zero response code if the
     * buy intent is refused, -2 if the screen cannot start, and -1 on RemoteException. The outcome
     * itself arrives later in Iab_onActivityResult.
     */
    public static int Iab_PurchaseSku(
            final int p_requestId,
            final String p_skuId,
            final String p_skuType
    ) {
        int res;
        try {
            // The caller's id goes in as the developer payload string, so request 42 is sent as
            // "42". p_skuType is passed to Play unchanged.
            Bundle buyIntentBundle = mService.getBuyIntent(3, Utils.GetGameActivity().getPackageName(),
                    p_skuId, p_skuType, Integer.toString(p_requestId));
            res = buyIntentBundle.getInt("RESPONSE_CODE");
            if (res == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // REQUEST_GOOGLE_PLAY_PURCHASE is the request code Iab_onActivityResult checks
                    // to recognise this result. The empty fill-in intent and the zero flags leave
                    // the pending intent unchanged.
                    Utils.GetGameActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                            Utils.REQUEST_GOOGLE_PLAY_PURCHASE,
                            new Intent(),
                            0,
                            0,
                            0);
                    res = 0;
                } catch (IntentSender.SendIntentException e) {
                    Log.e("MobileSDKAPI", "Iab_PurchaseSku: SendIntentException: " + e.getMessage());
                    res = -2;
                }
            } else {
                Log.e("MobileSDKAPI", "Iab_PurchaseSku response is not 0: " + res);
            }
        } catch(RemoteException e) {
            Log.e("MobileSDKAPI", "Iab_PurchaseSku: RemoteException: " + e.getMessage());
            res = -1;
        }
        return res;
    }

    /**
     * Ignores any other request code. Every callback made here passes 0 as the first argument
     * rather than a request id. RESULT_OK with code 0 gives a full Sku, RESULT_OK with another
     * code still parses and passes the Sku with that code, a JSON failure gives -1 and a null Sku,
     * and a non-OK result or null data gives -2.
     */
    public static void Iab_onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MobileSDKAPI", "Iab_onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == Utils.REQUEST_GOOGLE_PLAY_PURCHASE) {
            if (data != null) {
                // A missing RESPONSE_CODE extra defaults to 0, so it takes the success branch.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == Activity.RESULT_OK) {
                    if (responseCode == 0) {
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            Sku sku = new Sku();
                            sku.id = jo.getString("productId");
                            sku.purchaseToken = jo.getString("purchaseToken");
                            sku.orderId = jo.getString("orderId");
                            // The raw JSON and its signature are kept together in completeReceipt
                            // and signature. The signature covers that exact string.
                            sku.signature = dataSignature;
                            sku.completeReceipt = purchaseData;

                            Log.v("MobileSDKAPI", "Purchased: " + sku.id);
                            Log.v("MobileSDKAPI", "    Token: " + sku.purchaseToken);
                            Log.v("MobileSDKAPI", "    OrderId: " + sku.orderId);
                            Log.v("MobileSDKAPI", "    Signature: " + sku.signature);
                            Log.v("MobileSDKAPI", "    Complete receipt: " + sku.completeReceipt);
                            GooglePlayBuyCallback(
                                    0,
                                    responseCode,
                                    sku
                            );
                        }
                        catch (JSONException e) {
                            Log.d("MobileSDKAPI", "Failed to parse purchase data." + e.getMessage());
                            GooglePlayBuyCallback(
                                    0,
                                    -1,
                                    null
                            );
                        }
                    } else {
                        // With a non-zero response code the purchase data is still parsed. The Sku
                        // is passed together with that code, so the receiver must check the code
                        // before treating the item as bought.
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            Sku sku = new Sku();
                            sku.id = jo.getString("productId");
                            sku.purchaseToken = jo.getString("purchaseToken");
                            sku.orderId = jo.getString("orderId");
                            sku.signature = dataSignature;
                            sku.completeReceipt = purchaseData;

                            Log.v("MobileSDKAPI", "Purchased: " + sku.id);
                            Log.v("MobileSDKAPI", "    Token: " + sku.purchaseToken);
                            Log.v("MobileSDKAPI", "    OrderId: " + sku.orderId);
                            Log.v("MobileSDKAPI", "    Signature: " + sku.signature);
                            Log.v("MobileSDKAPI", "    Complete receipt: " + sku.completeReceipt);
                            Log.d("MobileSDKAPI", "Purchase fail: response code: " + responseCode);
                            GooglePlayBuyCallback(
                                    0,
                                    responseCode,
                                    sku
                            );
                        } catch (JSONException e) {
                            Log.d("MobileSDKAPI", "ResponseCode[" + responseCode + "] Failed to parse purchase data." + e.getMessage());
                            GooglePlayBuyCallback(
                                    0,
                                    -1,
                                    null
                            );
                        }
                    }
                } else {
                    Log.d("MobileSDKAPI", "Purchase fail: resultCode: " + resultCode);
                    GooglePlayBuyCallback(
                            0,
                            -2,
                            null
                    );
                }
            } else {
                Log.d("MobileSDKAPI", "Purchase fail: data == null");
                GooglePlayBuyCallback(
                        0,
                        -2,
                        null
                );
            }
        }
    }

    /**
     * Runs consumePurchase on a new thread and echoes the request id and token back. The result is
     * Play's response code, or -1 on RemoteException. mService must already be connected.
     */
    public static void Iab_consumeSku(
            final int p_requestId,
            final String p_skuToken) {
        Log.d("MobileSDKAPI", "Enter Iab_consumeSku(" + p_requestId + ", " + p_skuToken + ")");
        new Thread(new Runnable() {
            public void run() {
                try {
                    int res = mService.consumePurchase(3, Utils.GetGameActivity().getPackageName(), p_skuToken);
                    GooglePlayConsumeCallback(
                            p_requestId,
                            res,
                            p_skuToken);
                } catch (RemoteException e) {
                    Log.e("MobileSDKAPI", "Iab_consumeSku: RemoteException: " + e.getMessage());
                    GooglePlayConsumeCallback(
                            p_requestId,
                            -1,
                            p_skuToken);
                }
            }
        }).start();
    }

    /**
     * Lists owned "inapp" purchases with no continuation token. Reports 0 with the list, Play's
     * response code with null, -1 on RemoteException, and -2 if any entry fails JSON parsing.
     */
    public static int Iab_purchasedSkus() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Bundle ownedItems = mService.getPurchases(3, Utils.GetGameActivity().getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<Sku> result = new ArrayList<Sku>();
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        Log.d("MobileSDKAPI", "Already owned product number = " + purchaseDataList.size());
                        // The three lists are parallel and indexed by the same i. The signature
                        // list may be absent, in which case each signature stays null.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = null;
                            if (signatureList != null) {
                                signature = signatureList.get(i);
                            }
                            // skuId from the item list is used only for logging, while sku.id
                            // comes from the purchase JSON.
                            String skuId = ownedSkus.get(i);

                            // A JSON error here leaves the loop, and none of the entries parsed so
                            // far are reported.
                            JSONObject jo = new JSONObject(purchaseData);
                            Sku sku = new Sku();
                            sku.id = jo.getString("productId");
                            String skuPackageName = jo.getString("packageName");
                            sku.orderId = jo.getString("orderId");
                            sku.purchaseToken = jo.getString("purchaseToken");
                            sku.completeReceipt = purchaseData;
                            sku.signature = signature;

                            Log.v("MobileSDKAPI", "Owned product: " + skuId);
                            Log.v("MobileSDKAPI", "    json sku:" + sku.id);
                            Log.v("MobileSDKAPI", "    signature: " + sku.signature);
                            Log.v("MobileSDKAPI", "    skuPackageName: " + skuPackageName);
                            Log.v("MobileSDKAPI", "    skuOrderId: " + sku.orderId);
                            Log.v("MobileSDKAPI", "    skuPurchaseToken: " + sku.purchaseToken);
                            Log.v("MobileSDKAPI", "data: " + purchaseData);
                            result.add(sku);
                        }
                        GooglePlayPurchasedSkusCallback(
                                0,
                                result
                        );
                    } else {
                        GooglePlayPurchasedSkusCallback(
                                response,
                                null
                        );
                    }
                } catch (RemoteException e) {
                    Log.e("MobileSDKAPI", "Iab_purchasedSkus: RemoteException: " + e.getMessage());
                    GooglePlayPurchasedSkusCallback(
                            -1,
                            null
                    );
                } catch (JSONException e) {
                    Log.e("MobileSDKAPI", "Iab_purchasedSkus: JSONException: " + e.getMessage());
                    GooglePlayPurchasedSkusCallback(
                            -2,
                            null
                    );
                }
            }
        }).start();
        return 0;
    }

    /**
     * Unbinds only if a connection object was created, and clears mService so later calls see no
     * service.
     */
    public static void IabOnQuit() {
        if (mServiceConn != null) {
            Utils.GetGameActivity().unbindService(mServiceConn);
            mService = null;
        }
    }

    /**
     * Implemented natively through JNI. Except for the init callback, these may be called from the
     * worker threads started above.
     */
    native static void GooglePlayInitCallback(
            int p_responseCode
    );
    native static void GooglePlayGetSkusCallback(
            int p_response,
            ArrayList<Sku> p_skuList
    );
    native static void GooglePlayBuyCallback(
            int p_activityCode,
            int p_responseCode,
            Sku p_sku
    );
    native static void GooglePlayConsumeCallback(
            int p_requestId,
            int p_response,
            String p_skuToken
    );
    native static void GooglePlayPurchasedSkusCallback(
            int p_response,
            ArrayList<Sku> p_purchasedSkuList
    );
}
