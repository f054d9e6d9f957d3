/*
 * Reports the opening and closing of Tapjoy's offer wall and full-screen views to native code.
 * View type 0 selects OfferwallAdInterfacePointer and type 1 selects FullScreenAdInterfacePointer
 * as the receiving interface. A zero pointer, or any other view type, sends nothing. The will-open
 * and will-close notifications are only logged.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.util.Log;

import com.tapjoy.TapjoyViewNotifier;

public class MsdkTapjoyViewNotifier implements TapjoyViewNotifier
{
	/**
	 * Public and static so other code can assign them; zero means no native receiver, and
	 * viewDidOpen and viewDidClose then skip the callback.
	 */
	public static long FullScreenAdInterfacePointer = 0;
	public static long OfferwallAdInterfacePointer = 0;

    MsdkTapjoyViewNotifier()
    {
    	Log.v("MobileSDKAPI", "Ctor MsdkTapjoyViewNotifier");
    }

    public void viewDidClose(int p_viewType)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewDidClose("+p_viewType+")");
		// For example, a close of view type 1 with a non-zero full-screen pointer sends
		// AD_DID_CLOSE (ordinal 7) with ad id -1.
		switch(p_viewType)
		{
		case 0: // offerwall
			if (OfferwallAdInterfacePointer != 0)
			{
		    	MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_CLOSE.ordinal(), (byte)-1, OfferwallAdInterfacePointer, null, null);
			}
			break;
		case 1: // full screen ad
			if (FullScreenAdInterfacePointer != 0)
			{
		    	MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_CLOSE.ordinal(), (byte)-1, FullScreenAdInterfacePointer, null, null);
			}
			break;
		default:
			break;
		}
	}
	public void viewDidOpen(int p_viewType)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewDidOpen("+p_viewType+")");
		// Same mapping as viewDidClose, but sends AD_DID_OPEN (ordinal 5).
		switch(p_viewType)
		{
		case 0: // offerwall
			if (OfferwallAdInterfacePointer != 0)
			{
		    	MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(), (byte)-1, OfferwallAdInterfacePointer, null, null);
			}
			break;
		case 1: // full screen ad
			if (FullScreenAdInterfacePointer != 0)
			{
		    	MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(), (byte)-1, FullScreenAdInterfacePointer, null, null);
			}
			break;
		default:
			break;
		}
	}
	public void viewWillClose(int p_viewType)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewWillClose("+p_viewType+")");
	}
	public void viewWillOpen(int p_viewType)
	{
		Log.v("MobileSDKAPI", "Tapjoy viewWillOpen("+p_viewType+")");
	}
}
