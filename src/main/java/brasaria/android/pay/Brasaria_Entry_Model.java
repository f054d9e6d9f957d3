package brasaria.android.pay;

import android.app.Activity;

/**
 * What the SDK holds while the game runs: the game's activity, the settings it was started with,
 * the player's account and the payment under way.
 */
public class Brasaria_Entry_Model {
	/**
	 * Set by every Brasaria_Entry.getInstance call. Assets, toasts and dialogs all use it, so
	 * getInstance must run first.
	 */
	public static Activity mActivity;

	private static Brasaria_Entry_Model mInstance;

	public LocalInitData localInitData = new LocalInitData();

	/**
	 * The channel's account; the carriers' channel has no login, so it holds no user.
	 */
	public UserInfo userInfo = new UserInfo();

	/**
	 * PaymentSuccess and PaymentFail read the order id from whatever payment is here when they
	 * run.
	 */
	public Brasaria_ChargeInfo mChargeInfo;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}

	public static class LocalInitData {
		public String channelId;
	}

	public static class UserInfo {
		private String userID;

		public String getUserID() {
			return userID;
		}
	}
}
