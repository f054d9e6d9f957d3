/*
 * Relays Flurry ad-listener callbacks to native code through JNI, and shows ads on the game
 * activity's main thread. Ad load results go to AndroidFlurryCallback with 1 for received and 0
 * for failed. Click, close and open events go to AndroidFlurryEventCallback with an EVENT_TYPE
 * ordinal. displayFlurryAd reads Utils.GetGameActivity for both its looper and the display call,
 * so Utils.SetGameActivity must have run first.
 */
package ubisoft.mobile.mobileSDK;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashMap;

public class MsdkFlurryAdListener implements FlurryAdListener {

	/**
	 * Native code receives these ordinals (AD_CLICKED 0, AD_CLOSED 1, AD_OPENED 2), so reordering
	 * or inserting constants changes the ids it sees.
	 */
	private enum EVENT_TYPE {
		AD_CLICKED,
		AD_CLOSED,
		AD_OPENED
	};

	native void AndroidFlurryCallback(String p_adSpace, int p_userId);
	native void AndroidFlurryEventCallback(int p_eventId,
											String p_adSpace);

	HashMap<String, Byte> m_requestDictionary = new HashMap<String, Byte>();

	public static void displayFlurryAd(final String p_adSpace, final ViewGroup p_adView)
	{
		// Bound to the activity's main looper, so the display call runs on the UI thread whatever
		// thread calls this method; the method returns before the ad is shown.
		Handler myHandler = new Handler(Utils.GetGameActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
    			FlurryAds.displayAd(Utils.GetGameActivity(), p_adSpace, p_adView);
            }
        };
        // The empty message only triggers handleMessage; the ad space and view reach it as
        // captured final parameters.
        myHandler.sendMessage(myHandler.obtainMessage());
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Java displayFlurryAd");
	}

	@Override
	public void onAdClicked(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLICKED.ordinal(), p_adSpace);
	}

	@Override
	public void onAdClosed(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLOSED.ordinal(), p_adSpace);
	}

	@Override
	public void onAdOpened(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_OPENED.ordinal(), p_adSpace);
	}

	@Override
	public void onApplicationExit(String p_adSpace) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "TODO Implement: onApplicationExit");
	}

	@Override
	public void onRenderFailed(String p_adSpace) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "TODO Implement: onRenderFailed");
	}

	@Override
	public boolean shouldDisplayAd(String p_adSpace, FlurryAdType adType) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "TODO Implement: shouldDisplayAd");
		return true; // Set to false to block the ad from showing
	}

	@Override
	public void spaceDidFailToReceiveAd(String p_adSpace) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "spaceDidFailToReceiveAd(" + p_adSpace + ")");
		// The second argument is the load result passed to native code: 0 here for failure, 1 in
		// spaceDidReceiveAd for success.
		AndroidFlurryCallback(p_adSpace, 0);
	}

	@Override
	public void spaceDidReceiveAd(String p_adSpace) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "spaceDidReceiveAd(" + p_adSpace + ")");
		AndroidFlurryCallback(p_adSpace, 1);
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "TODO Implement: onVideoCompleted");
	}

	public void onRendered(String adSpace)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "TODO Implement: onRendered");
	}
}
