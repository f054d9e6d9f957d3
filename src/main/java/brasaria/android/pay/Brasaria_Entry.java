package brasaria.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.m3c.Brasaria_3C_Charging;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * The SDK's entry: the game initialises it, pays through it and hands it its activity's
 * lifecycle. It passes each of them on to the game's payment channel.
 */
public class Brasaria_Entry {
	/**
	 * Made on the first call and kept for the process. Every getInstance call replaces the shared
	 * activity.
	 */
	private static Brasaria_Entry mInstance;

	public Brasaria_JNI brasaria_jni = new Brasaria_JNI();

	private Brasaria_Base_Charging mCharging;

	public static synchronized Brasaria_Entry getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry();
		}
		// This runs on every call, so all later SDK work uses the activity passed here last.
		Brasaria_Entry_Model.mActivity = activity;
		return mInstance;
	}

	/**
	 * Initialises the channel; the result goes to the listener.
	 * @param gameId the game's id with the SDK
	 * @param gameVersion the game's version
	 * @param sdkVersion the SDK version the game was built for
	 */
	public void Brasaria_Init(String gameId, String gameVersion, String sdkVersion, Brasaria_CallBackListener listener) {
		Logs.i("info", "Brasaria_Init, gameId == " + gameId + ", gameVersion == " + gameVersion + ", sdkVersion == " + sdkVersion);
		// Replaced by each Brasaria_Init and Brasaria_Pay_Console, so results go to the listener
		// passed last.
		Brasaria_Statics.mCallBackListener = listener;
		// RequestOrder and SynSSID send this as channel_id. It is null when brasaria.cfg has no
		// channelId.
		Brasaria_Entry_Model.getInstance().localInitData.channelId = Brasaria_Statics.get_cfg_value("channelId");
		// mCharging is null until this runs, so Brasaria_Init must come before payments, lifecycle
		// calls and Brasaria_Channel_Spreads.
		mCharging = new Brasaria_3C_Charging();
		mCharging.Init();
	}

	/**
	 * Pays for one item; the result goes to the listener. Online, the pay server makes the order
	 * and gives the charge code of the phone's carrier; offline, the channel's offline fee table
	 * must have it.
	 * @param propId the item's id with the SDK
	 * @param currencyPrice the price in cents
	 */
	public void Brasaria_Pay_Console(String propId, String currencyPrice, String currencyType, String propName,
			String propCount, String propDes, String virtualCoinUnit, String virtualCoin, String extraInfo,
			Brasaria_CallBackListener listener) {
		Logs.i("info", "Brasaria_Pay_Console, propId == " + propId + ", price == " + currencyPrice + ", count == " + propCount
				+ ", des == " + propDes + ", extra == " + extraInfo);
		Brasaria_Statics.mCallBackListener = listener;
		final Brasaria_ChargeInfo chargeInfo = new Brasaria_ChargeInfo(propId, currencyPrice, currencyType, propName,
				virtualCoinUnit, virtualCoin);
		// Stored before the order request, because PaymentSuccess and PaymentFail read the order
		// id from here. A new payment replaces it.
		Brasaria_Entry_Model.getInstance().mChargeInfo = chargeInfo;
		final Activity activity = Brasaria_Entry_Model.mActivity;
		// Offline no order is made. Charge gets an empty object, the order id stays null, and the
		// channel must find the charge code itself.
		if (DK_GetPhoneInfo.getInstance(activity).NetworkIsAvailable()) {
			// The order request blocks on the network, so it runs on a worker thread. Charge then
			// posts Pay to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Charge(activity, RequestOrder(activity, chargeInfo));
				}
			}).start();
		} else {
			// Offline there is no network call, so Charge runs on the caller's thread.
			Charge(activity, new JSONObject());
		}
	}

	/**
	 * Asks the pay server for the order of the payment.
	 * @return the server's answer, with the order id and the carrier's charge code, or an empty
	 *         object when there is none
	 */
	private JSONObject RequestOrder(Activity activity, Brasaria_ChargeInfo chargeInfo) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("prop_id", chargeInfo.getPropId());
		params.put("price", chargeInfo.getCurrencyPrice());
		// The SIM's operator code is what lets the server give the charge code of the phone's
		// carrier.
		params.put("sim_operator", ((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).getSimOperator());
		params.put("channel_id", Brasaria_Entry_Model.getInstance().localInitData.channelId);
		String answer = Brasaria_Statics.HttpGet("/order", params);
		Logs.i("info", "order == " + answer);
		try {
			// A null answer (no network, or a status other than 200) parses as an empty object,
			// the same as offline.
			JSONObject order = new JSONObject(answer == null ? "{}" : answer);
			// Null when the answer has no order_id; the result callbacks then carry a null order
			// id.
			chargeInfo.setOrderId(order.optString("order_id", null));
			return order;
		} catch (JSONException e) {
			Logs.e("info", "order is error, e == " + e);
			return new JSONObject();
		}
	}

	/**
	 * Runs on the worker thread when online and on the caller's thread when offline. For that
	 * reason both Pay and the toast are posted to the UI thread.
	 */
	private void Charge(final Activity activity, JSONObject data) {
		if (mCharging.Analysis_ChargrInfo(data)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCharging.Pay();
				}
			});
		} else {
			// Reported at once as 102, with no order paid, when the channel cannot pay what it was
			// given.
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(activity, Brasaria_GetResId.GetString(activity, "brasaria_pay_fail"), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @param type a feature of the channel, such as "moregame"
	 * @return "true" when the channel offers that feature, else "false"
	 */
	public String Brasaria_Channel_Spreads(String type) {
		String enabled = mCharging.GetEnableInterface();
		// Each comma-separated entry must match exactly, with no trimming: "a, b" does not offer
		// "b".
		boolean offered = enabled != null && Arrays.asList(enabled.split(",")).contains(type);
		Logs.i("info", "Brasaria_Channel_Spreads, " + type + " offered == " + offered);
		return String.valueOf(offered);
	}

	/**
	 * Ends the game: with showDialog the player confirms it first.
	 */
	public void Brasaria_ExitGame(boolean showDialog) {
		final Activity activity = Brasaria_Entry_Model.mActivity;
		// Without the dialog, the channel is torn down before the activity finishes.
		if (!showDialog) {
			mCharging.Destroyed();
			activity.finish();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(Brasaria_GetResId.GetString(activity, "brasaria_exit_title"))
				.setMessage(Brasaria_GetResId.GetString(activity, "brasaria_exit_msg"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCharging.Destroyed();
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	public void Brasaria_onStart() {
		mCharging.onStart();
	}

	public void Brasaria_onResume() {
		mCharging.onResume();
	}

	public void Brasaria_onPause() {
		mCharging.onPause();
	}

	public void Brasaria_onStop() {
		mCharging.onStop();
	}

	public void Brasaria_onRestart() {
		mCharging.onRestart();
	}

	public void Brasaria_onDestroy() {
		mCharging.Destroyed();
	}

	/**
	 * The carriers' channel pays with no screen of its own, so it has nothing to do with results.
	 */
	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		mCharging.onConfigurationChanged(newConfig);
	}
}
