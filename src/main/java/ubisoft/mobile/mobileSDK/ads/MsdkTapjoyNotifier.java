/*
 * Turns Tapjoy banner and full-screen ad listener callbacks into calls to the native
 * MsdkTapjoyUtils.AndroidTapjoyCallback. Each instance carries the ad id and native interface
 * pointer it was built with. Every callback forwards those two values with an EVENT_TYPE ordinal
 * as the event code. Only a full-screen failure passes a message, which is the error code as a
 * decimal string, and only a banner success passes an object, which is the received view.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;

public class MsdkTapjoyNotifier implements TapjoyDisplayAdNotifier, TapjoyFullScreenAdNotifier
{
	/**
	 * Native code receives these constants as ordinals, so declaration order is the contract:
	 * reordering or inserting a constant changes the numbers it sees, e.g. AD_BANNER_RECEIVED is 2
	 * and AD_DID_CLOSE is 7.
	 */
	public  enum  EVENT_TYPE
	{
		AD_FULLSCREEN_RECEIVED,
		AD_FULLSCREEN_RECEIVED_FAIL,
		AD_BANNER_RECEIVED,
		AD_BANNER_RECEIVED_FAIL,
		AD_EARNED_VIRTUAL_CURRENCY,
		AD_DID_OPEN,
		AD_REMOVED,
		AD_DID_CLOSE
	}

    byte m_adId;
    /**
     * Native address passed back unchanged on every callback so the native side can find the ad
     * interface that receives the event.
     */
    long m_adInterfacePointer;

    MsdkTapjoyNotifier(byte p_adId, long p_adInterfacePointer)
    {
    	Log.v("MobileSDKAPI", "ctor MsdkTapjoyNotifier("+p_adId+", "+p_adInterfacePointer+")");
    	m_adId               =  p_adId;
        m_adInterfacePointer =  p_adInterfacePointer;
    }

    public void getDisplayAdResponse(View p_view)
    {
    	Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getDisplayAdResponse(p_view)");
    	MsdkTapjoyUtils.AndroidTapjoyCallback(EVENT_TYPE.AD_BANNER_RECEIVED.ordinal(), m_adId, m_adInterfacePointer, null, p_view);
    }

    public void getDisplayAdResponseFailed(String p_error)
    {
    	Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getDisplayAdResponseFailed("+p_error+")");
    	MsdkTapjoyUtils.AndroidTapjoyCallback(EVENT_TYPE.AD_BANNER_RECEIVED_FAIL.ordinal(), m_adId, m_adInterfacePointer, null, null);
    }

	public void getFullScreenAdResponse()
    {
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getFullScreenAdResponse()");
		MsdkTapjoyUtils.AndroidTapjoyCallback(EVENT_TYPE.AD_FULLSCREEN_RECEIVED.ordinal(), m_adId, m_adInterfacePointer, null, null);
    }

	public void getFullScreenAdResponseFailed(int p_errorCode)
    {
		Log.v("MobileSDKAPI", "MsdkTapjoyNotifier.getFullScreenAdResponseFailed("+p_errorCode+")");
		// The numeric error is sent as text, e.g. code 3 arrives as "3".
		MsdkTapjoyUtils.AndroidTapjoyCallback(EVENT_TYPE.AD_FULLSCREEN_RECEIVED_FAIL.ordinal(), m_adId, m_adInterfacePointer, ""+p_errorCode, null);
    }
}
