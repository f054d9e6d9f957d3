package brasaria.android.pay;

import java.util.LinkedHashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * Sends a paid order to the pay server, so that the server can credit it.
 */
public class Brasaria_SSID_Info {

	/**
	 * Runs on a thread of its own: it waits for the server.
	 * @return true when the server took the order
	 */
	public boolean SynSSID(String currencyPrice, String currencyType, String propId, String propName,
			String userId, String virtualCoinUnit, String virtualCoin, String orderId, String sdkOrderId,
			String chargeTime, String chargeunitId, boolean success) {
		// A LinkedHashMap keeps insertion order, so the query lists the fields in this order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("order_id", orderId);
		params.put("sdk_order_id", sdkOrderId);
		params.put("prop_id", propId);
		params.put("prop_name", propName);
		params.put("price", currencyPrice);
		params.put("currency_type", currencyType);
		params.put("virtual_coin_unit", virtualCoinUnit);
		params.put("virtual_coin", virtualCoin);
		params.put("user_id", userId);
		params.put("charge_time", chargeTime);
		params.put("chargeunit_id", chargeunitId);
		params.put("channel_id", Brasaria_Entry_Model.getInstance().localInitData.channelId);
		// The server gets 1 for a paid order and 0 for a failed one.
		params.put("result", success ? "1" : "0");
		String answer = Brasaria_Statics.HttpGet("/sync", params);
		Logs.i("info", "SynSSID, orderId == " + orderId + ", answer == " + answer);
		// Any 200 answer counts as taken, whatever its body. Null means another status or no
		// answer at all.
		return answer != null;
	}
}
