// Stand-in for the Amazon in-app purchasing SDK's entry point and the Amazon store behind it.
// Keeps the registered observer and answers each request on the main thread, as the SDK does,
// with a request id. The store sells the catalog a test gives it (addItem). By default no user
// is signed in: a user-id request gets no answer, purchases fail and purchase updates fail;
// signIn(userId) signs one in. Purchases are not paid (FAILED) unless a test calls setPaid(true).
// reset() empties the store.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static String userId;
	private static boolean paid;
	private static final Map<String, Item> catalog = new LinkedHashMap<String, Item>();
	/** The signed-in user's entitlements and subscriptions. */
	private static final Set<Receipt> owned = new LinkedHashSet<Receipt>();

	private PurchasingManager() {
	}

	public static synchronized void reset() {
		observer = null;
		userId = null;
		paid = false;
		catalog.clear();
		owned.clear();
	}

	public static synchronized void signIn(String user) {
		userId = user;
	}

	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized void addItem(Item item) {
		catalog.put(item.getSku(), item);
	}

	public static synchronized void registerObserver(final BasePurchasingObserver o) {
		observer = o;
		post(new Runnable() {
			public void run() {
				o.onSdkAvailable(false);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest() {
		final String requestId = newRequestId();
		// With no user signed in, this stub never answers; the SDK answers with a FAILED status.
		if (userId != null) {
			final GetUserIdResponse response = new GetUserIdResponse(requestId, userId);
			deliver(new Answer() {
				public void to(BasePurchasingObserver o) {
					o.onGetUserIdResponse(response);
				}
			});
		}
		return requestId;
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus) {
		String requestId = newRequestId();
		Map<String, Item> known = new LinkedHashMap<String, Item>();
		// Skus not in the catalog are dropped; the SDK's response also lists them as unavailable.
		for (String sku : skus) {
			if (catalog.containsKey(sku)) {
				known.put(sku, catalog.get(sku));
			}
		}
		final ItemDataResponse response = new ItemDataResponse(requestId, known);
		deliver(new Answer() {
			public void to(BasePurchasingObserver o) {
				o.onItemDataResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String requestId = newRequestId();
		Item item = catalog.get(sku);
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (userId == null || !paid) {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		} else if (owns(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString());
			if (item.getItemType() != Item.ItemType.CONSUMABLE) {
				owned.add(receipt);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		deliver(new Answer() {
			public void to(BasePurchasingObserver o) {
				o.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * The offset is ignored: every answer lists all owned receipts at once, with no further page.
	 */
	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		String requestId = newRequestId();
		final PurchaseUpdatesResponse response = userId == null
				? new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
						new LinkedHashSet<Receipt>())
				: new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
						new LinkedHashSet<Receipt>(owned));
		deliver(new Answer() {
			public void to(BasePurchasingObserver o) {
				o.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	private interface Answer {
		void to(BasePurchasingObserver o);
	}

	// To the observer registered when the answer is sent; none registered, no answer.
	private static void deliver(final Answer answer) {
		final BasePurchasingObserver o = observer;
		if (o != null) {
			post(new Runnable() {
				public void run() {
					answer.to(o);
				}
			});
		}
	}

	private static boolean owns(String sku) {
		for (Receipt receipt : owned) {
			if (receipt.getSku().equals(sku)) {
				return true;
			}
		}
		return false;
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
