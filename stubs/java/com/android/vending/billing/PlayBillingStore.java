// Stand-in for the Google Play store's billing service (what binds for
// "com.android.vending.billing.InAppBillingService.BIND"): sells the catalog a test gives it
// (addItem), keeps what was bought and consumes it. Its purchase screen is the BUY_INTENT's
// activity; screenResult(intent) gives what that screen hands back: by default the buyer does
// not pay (RESULT_CANCELED, USER_CANCELED); after a test's setPaid(true) the purchase is made.
// failWith(code) makes every request answer that response code; kill() makes the service dead.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStore extends IInAppBillingService.Stub {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String SCREEN_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
	/** Purchases not consumed, by purchase token. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private boolean paid = false;
	private int failure = BILLING_RESPONSE_RESULT_OK;
	private boolean dead = false;
	private int orders = 0;

	/** context: the device the store's screens run on. */
	public PlayBillingStore(Context context) {
		this.context = context;
	}

	/** type: "inapp" or "subs"; price as the shop shows it, for example "$0.99". */
	public synchronized void addItem(String productId, String type, String price, String title,
			String description) {
		try {
			// Only these five fields; Google Play's details also carry price_amount_micros and
			// price_currency_code.
			catalog.put(productId, new JSONObject().put("productId", productId).put("type", type)
					.put("price", price).put("title", title).put("description", description));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized void failWith(int responseCode) {
		failure = responseCode;
	}

	public synchronized void kill() {
		dead = true;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
			Bundle skusBundle) throws RemoteException {
		// apiVersion and packageName are ignored in every call here; Google Play answers
		// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE for an API version it does not support.
		Bundle answer = answer();
		if (failure == BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> details = new ArrayList<String>();
			for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				JSONObject item = catalog.get(id);
				if (item != null && item.optString("type").equals(type)) {
					details.add(item.toString());
				}
			}
			answer.putStringArrayList("DETAILS_LIST", details);
		}
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) throws RemoteException {
		Bundle answer = answer();
		if (failure != BILLING_RESPONSE_RESULT_OK) {
			return answer;
		}
		JSONObject item = catalog.get(sku);
		if (item == null || !item.optString("type").equals(type)) {
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		} else if (owns(sku)) {
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		} else {
			Intent screen = new Intent(SCREEN_ACTION).setPackage("com.android.vending")
					.putExtra("packageName", packageName).putExtra("productId", sku)
					.putExtra("developerPayload", developerPayload);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException {
		// continuationToken is ignored and every owned purchase comes in one answer, without
		// INAPP_CONTINUATION_TOKEN, while Google Play can split a long list into pages.
		Bundle answer = answer();
		if (failure == BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (JSONObject purchase : owned.values()) {
				String sku = purchase.optString("productId");
				if (catalog.get(sku).optString("type").equals(type)) {
					items.add(sku);
					data.add(purchase.toString());
					signatures.add(sign(purchase.toString()));
				}
			}
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		}
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
			String purchaseToken) throws RemoteException {
		int code = answer().getInt("RESPONSE_CODE");
		if (code == BILLING_RESPONSE_RESULT_OK) {
			code = owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK
					: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
		return code;
	}

	/** What the purchase screen started from BUY_INTENT hands back to the game activity. */
	public synchronized Instrumentation.ActivityResult screenResult(Intent screen) {
		Intent data = new Intent();
		if (!paid) {
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String sku = screen.getStringExtra("productId");
		String token = "token-" + sku + "-" + (++orders);
		try {
			JSONObject purchase = new JSONObject()
					.put("orderId", "GPA.0000-" + orders)
					.put("packageName", screen.getStringExtra("packageName"))
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", screen.getStringExtra("developerPayload"))
					.put("purchaseToken", token);
			owned.put(token, purchase);
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
					.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
					.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	private boolean owns(String sku) {
		for (JSONObject purchase : owned.values()) {
			if (purchase.optString("productId").equals(sku)) {
				return true;
			}
		}
		return false;
	}

	private Bundle answer() throws RemoteException {
		if (dead) {
			throw new DeadObjectException();
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", failure);
		return answer;
	}

	// The stand-in's own signature (no store key here): Base64 of the data's SHA-256.
	private static String sign(String data) {
		try {
			// Google Play signs with RSA (SHA1withRSA) under the app's key, so checking these
			// against the app's public key fails.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
