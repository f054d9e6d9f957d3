// Stand-in for China Telecom's Egame billing SDK: the carrier's billing is not here. A payment
// answers through the listener on the main thread: failed unless a test's own call sets paid;
// before init it fails too.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class EgamePay {
	public static final int PAY_FAIL = -1;

	private static boolean sInitialized;
	private static boolean sPaid;
	private static Map<String, String> sLastParams;

	/** A test's own call: whether the player pays the next payments. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void init(Activity activity) {
		sInitialized = true;
	}

	public static void pay(Activity activity, Map<String, String> params, final EgamePayListener listener) {
		final Map<String, String> given = new HashMap<String, String>(params);
		sLastParams = given;
		final boolean paid = sInitialized && sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.paySuccess(given);
				} else {
					listener.payFailed(given, PAY_FAIL);
				}
			}
		});
	}

	/** The parameters of the last payment the game asked for. */
	public static Map<String, String> getLastParams() {
		return sLastParams;
	}
}
