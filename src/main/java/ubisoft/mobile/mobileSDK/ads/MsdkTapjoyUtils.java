/*
 * Adds and removes Tapjoy banner views on the game activity's main thread, and declares the native
 * callback that every Tapjoy event in this package goes through. Each public method posts one
 * empty message to an anonymous handler on the main looper, so the view change happens later on
 * that thread and the caller returns first. After a successful add or remove, native code is told
 * with AD_DID_OPEN or AD_REMOVED, passing -1 as the ad id together with the given interface
 * pointer.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkTapjoyUtils
{
    /**
     * Implemented in native code; p_eventType is a MsdkTapjoyNotifier.EVENT_TYPE ordinal, and
     * p_errorMessage and p_extra may be null.
     */
    public static native void     AndroidTapjoyCallback( int p_eventType, byte p_adId, long p_interfacePointer, String p_errorMessage, Object p_extra);

    public static void TapjoyDisplayAd(final ViewGroup p_parentView, final View p_adView, final int p_gravity, final long p_adInterfacePointer)
    {
    	Log.v("MobileSDKAPI", "Enter Java: TapjoyDisplayAd(p_parentView, p_adView)");

	 	Handler myHandler = new Handler( Utils.GetGameActivity().getMainLooper() )
	 	{
            @Override
	        public void handleMessage(Message msg)
	        {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                                               RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                               RelativeLayout.LayoutParams.WRAP_CONTENT
                                                            );

                    // Gravity 0 pins the banner to the parent's bottom and 1 to its top; any other
                    // value adds no alignment rule.
                    if(p_gravity == 0)
                        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    else if(p_gravity == 1)
                        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	                // A null view only logs an error, and no open event is sent.
	                if(p_adView != null)
	                {
	                    p_adView.setLayoutParams(param);
	                    p_parentView.addView(p_adView);

	                    // The ad id is -1 here because this method is not given one; only the
	                    // interface pointer identifies the receiver.
	                    MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_DID_OPEN.ordinal(), (byte)-1, p_adInterfacePointer, null, null);
	                }
	                else
	                {
		    	    	Log.e("MobileSDKAPI", "TapjoyDisplayAd called with a null p_adView !");
	                }
	        }
	 	};

	 	myHandler.sendMessage(myHandler.obtainMessage());
    }

    public static void TapjoyRemoveAd(final View p_adView, final long p_adInterfacePointer)
    {
    	Log.v("MobileSDKAPI", "Enter Java: TapjoyRemoveAd("+p_adView+")");

	 	Handler myHandler = new Handler( Utils.GetGameActivity().getMainLooper() )
	 	{
            @Override
	        public void handleMessage(Message msg)
	        {
	                // The view must still be attached: a view that was never added or is already
	                // removed only logs a warning and sends no event, so removing the same view
	                // twice reports AD_REMOVED once.
	                if(p_adView != null && p_adView.getParent() != null)
	                {
	    	            ((ViewGroup) p_adView.getParent()).removeView(p_adView);

	    	            MsdkTapjoyUtils.AndroidTapjoyCallback(MsdkTapjoyNotifier.EVENT_TYPE.AD_REMOVED.ordinal(), (byte)-1, p_adInterfacePointer, null, null);
	                }
	                else
	                {
		    	    	Log.w("MobileSDKAPI", "TapjoyRemoveAd null exception (" + String.valueOf(p_adView) + ", " + (p_adView != null ? p_adView.getParent() : null) + ")");
	                }
	        }
	 	};

	 	myHandler.sendMessage(myHandler.obtainMessage());
    }
}
