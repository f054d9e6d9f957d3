// Stand-in for the Amazon in-app purchasing SDK: the answer to initiateItemDataRequest, the
// known items among those asked for, by sku.
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {
	private final String requestId;
	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.itemData = itemData;
	}

	public String getRequestId() {
		return requestId;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
