/*
 * Receives Tapjoy earned-points notifications and only logs the amount at warning level; nothing
 * reaches native code.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;

import com.tapjoy.TapjoyEarnedPointsNotifier;

public class MsdkTapjoyVirtualCurrencyNotifier implements TapjoyEarnedPointsNotifier
{
    MsdkTapjoyVirtualCurrencyNotifier()
    {
    	Log.w("MobileSDKAPI", "Ctor MsdkTapjoyVirtualCurrencyNotifier");
    }
	public void earnedTapPoints(int p_amount)
	{
		Log.w("MobileSDKAPI", "earnedTapPoints Called !! " + p_amount);
	}
}
