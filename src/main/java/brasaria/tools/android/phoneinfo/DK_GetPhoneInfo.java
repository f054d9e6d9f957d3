package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the phone that the SDK asks for.
 */
public class DK_GetPhoneInfo {
	private static DK_GetPhoneInfo mInstance;
	private Context mContext;

	private DK_GetPhoneInfo(Context context) {
		// Holds the application context, not the activity, so no activity is kept alive by the
		// singleton.
		mContext = context.getApplicationContext();
	}

	public static synchronized DK_GetPhoneInfo getInstance(Context context) {
		// Rebuilt when the caller's application context differs from the one held.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new DK_GetPhoneInfo(context);
		}
		return mInstance;
	}

	/**
	 * @return true when the phone has a connected network
	 */
	public boolean NetworkIsAvailable() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and counts as offline; a network that is still connecting
		// is offline too.
		return info != null && info.isConnected();
	}
}
