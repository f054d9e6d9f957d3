/*
 * Fetches a Flurry ad into a caller-supplied view group on the game activity's main thread.
 * FlurryFetchAd stores every fetch argument in a FetchAdHandler bound to the main looper and posts
 * one empty message to it. handleMessage then calls FlurryAds.fetchAd with the stored values, so
 * the caller returns before the fetch runs.
 */
package ubisoft.mobile.mobileSDK.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkFlurryUtils
{
	/**
	 * Holds the fetch arguments until the posted message is handled; the message content itself is
	 * never read.
	 */
	private static class FetchAdHandler extends Handler
	{
        String                  m_adSpace;
        FlurryAdSize            m_flurryAdSize;
        Context                 m_context;

        ViewGroup               m_viewGroup;

	    FetchAdHandler(Looper p_looper, Context p_context, String p_adSpace, ViewGroup p_viewGroup, FlurryAdSize p_flurryAdSize)
	    {
	    	super( p_looper );
	    	m_adSpace        = p_adSpace;
	    	m_viewGroup      = p_viewGroup;
	    	m_flurryAdSize   = p_flurryAdSize;
	    	m_context        = p_context;
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	FlurryAds.fetchAd(m_context, m_adSpace, m_viewGroup, m_flurryAdSize);
	    }
	}

	public static void FlurryFetchAd(Context p_context, String p_adSpace, ViewGroup p_viewGroup, FlurryAdSize p_flurryAdSize)
	{
		Log.v("MobileSDKAPI", "Enter FlurryFetchAd(p_context, " + p_adSpace + ", p_viewGroup p_flurryAdSize)");
	 	// The looper comes from the game activity, not from p_context, so the fetch runs on the
	 	// main thread whichever thread calls this.
	 	Handler myHandler = new FetchAdHandler( Utils.GetGameActivity().getMainLooper(), p_context, p_adSpace, p_viewGroup, p_flurryAdSize );
	 	myHandler.sendMessage(myHandler.obtainMessage());
	 	Log.v("MobileSDKAPI", "Leave FlurryFetchAd");
	}
}
