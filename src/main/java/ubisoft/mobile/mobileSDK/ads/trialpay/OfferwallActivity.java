/*
 * Shows a web offer wall in its own activity and reports its lifecycle to native code through
 * AndroidTrialpayEventCallback. Preload must run first: it stores the device id, builds a shared
 * static WebView and loads the offer URL, reporting when the base page finishes or a load fails.
 * StartActivity refuses to launch without that id. onCreate puts the shared WebView, or a new one
 * if none exists, under a banner with the app icon, label and a close button. Back and close step
 * toward the base page first and report closing only when there is nowhere further to go; DeleteAd
 * detaches and destroys the shared view.
 */
package ubisoft.mobile.mobileSDK.ads.trialpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import ubisoft.mobile.mobileSDK.Utils;

public class OfferwallActivity extends Activity
{
    /**
     * Set by Preload and sent as the sid parameter; null means Preload has not run.
     */
    private static String                     m_deviceId;
	private static final String               m_offerwallUrl = "https://www.trialpay.com/dispatch/";

    /**
     * Appended after the base path; the default text is sent as-is when no campaign id is
     * assigned.
     */
    public  static String                     m_campaignID   = "Not_present_in_msdk";

    /**
     * Shared by the static methods and the activity instance, so one page survives between
     * launches; Preload creates it, or onCreate does when it is null.
     */
    private static WebView                    m_offerWallWebView   = null;


    public static void StartActivity()
    {
        Log.v("MobileSDKAPI", "Enter java StartActivity()");

        // Only the device id is checked; a call before Preload logs a warning and starts nothing.
        if (m_deviceId != null)
        {
            Activity            act      = Utils.GetGameActivity();
              Intent              intent   = new Intent(act, OfferwallActivity.class);
              act.startActivity(intent);

          Log.v("MobileSDKAPI", "Leave java StartActivity");
        }
        else
        {
            Log.w("MobileSDKAPI", "OfferwallActivity.StartActivity : can't load page because device udid is null! Did you called Preload first ?");
        }
    }

    public static void DeleteAd()
    {
	  // Removing the view from its parent before destroy detaches it from any open layout, and
	  // nulling the field makes the next onCreate build a fresh view.
	  if (m_offerWallWebView != null)
	  {
		  ViewGroup parent = (ViewGroup)m_offerWallWebView.getParent();

		  if (parent != null)
		  {
			  parent.removeView(m_offerWallWebView);
		  }
		  m_offerWallWebView.destroy();
		  m_offerWallWebView = null;
	  }
    }
	/**
	 * Sent to native code as ordinals, so constant order is the contract, e.g. AD_TP_CLOSED is 1
	 * and AD_TP_FAIL_PRELOAD is 4.
	 */
	private static enum TP_EVENT_TYPE
	{
		AD_TP_CLICKED,
		AD_TP_CLOSED,
		AD_TP_OPENED,
		AD_TP_FINISH_PRELOAD,
		AD_TP_FAIL_PRELOAD
	}

	public static native void     AndroidTrialpayEventCallback( int p_eventType );

    /**
     * Returns the hardware address of the first enumerated interface that reports one, as
     * lowercase hex pairs with no separators, or an empty string if none reports one or any
     * exception occurs. For example, bytes 0x0a and 0xff give "0aff", since %02x formats a
     * negative byte as its unsigned value.
     */
    public static String getMacAddress()
    {
              String macAddress = "";
              try
              {
                      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                      // use the first interface that has a hardware address
                      for (NetworkInterface intf : interfaces)
                      {
                            byte[] mac = intf.getHardwareAddress();
                            if (mac==null)
                            {
                                 continue;
                            }
                            StringBuilder sb = new StringBuilder(18);
                            for (byte b : mac)
                            {
                                  sb.append(String.format("%02x", b));
                            }
                            macAddress = sb.toString();
                            break;
                      }
              }
              catch (Exception ex)
              {
            	  	  // if any exception (including no permission) occurs, just dont send the MAC Address
              }

              if (macAddress.contains(":"))
              {
            	  macAddress.replaceAll(":", "");
              }

              Log.d("MobileSDKAPI", "TrialPay mac adress: " + macAddress);
              return macAddress;
    }

    /**
     * Builds the offer request from the base path, campaign id and sid, then adds appver,
     * androidid, imei and mac only when each is known. For example, campaign "abc", device "42",
     * version "1.2" and no other ids give the base path followed by "abc?sid=42&appver=1.2".
     */
    private static String getCompleteURL()
    {
        String res =  m_offerwallUrl + m_campaignID + "?sid=" + m_deviceId;

        Context ctx = Utils.GetGameActivity();

        // "0.0.0" doubles as the not-found marker: if the package lookup fails, or the real
        // version is "0.0.0", appver is left out.
        String appver = "0.0.0";

        try
		{
        	appver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
        catch (PackageManager.NameNotFoundException e)
		{

		}

    	String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    	TelephonyManager telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

    	String device_id = telephony.getDeviceId();
    	String macAdress = getMacAddress();

    	if (!appver.equals("0.0.0"))
    	{
    		res = res + "&appver=" + appver;
    	}
    	// A null id from either source just drops that parameter.
    	if (android_id != null)
		{
			res = res + "&androidid=" + android_id;
		}
    	if (device_id != null)
		{
			res = res + "&imei=" + device_id;
		}

    	// An empty string from getMacAddress means no address was found, so mac is omitted.
    	if (macAdress != null && macAdress.equals("") == false)
    	{
    		res = res + "&mac=" + macAdress;
    	}

        return res;
    }

    /**
     * Each call builds a new WebView tied to the game activity and overwrites the shared field, so
     * the latest preload is the page the activity shows.
     */
    public static void Preload(String p_deviceId)
    {
        Log.v("MobileSDKAPI", "Enter java OfferwallActivity.Preload(" + p_deviceId + ")");
        m_deviceId         = p_deviceId;

    	
    	m_offerWallWebView = new WebView(Utils.GetGameActivity());

		m_offerWallWebView.setWebViewClient( new WebViewClient() );
		m_offerWallWebView.getSettings().setJavaScriptEnabled(true);
		m_offerWallWebView.getSettings().setUseWideViewPort(true);
		m_offerWallWebView.getSettings().setLoadWithOverviewMode(true);
		m_offerWallWebView.getSettings().setBuiltInZoomControls(true);
		m_offerWallWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_offerWallWebView.loadUrl(getCompleteURL());
        // This client replaces the plain one set above; it keeps http and https links inside the
        // WebView and hands every other scheme to the system.
        m_offerWallWebView.setWebViewClient( new WebViewClient() {

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url)
        	{
	        	if(url.startsWith("http"))
        		{
                    view.loadUrl(url);
        		}
	        	else
	        	{
	        		// The prefix is stripped before dispatch, so "tpbow" followed by an http
	        		// address becomes that address and opens in an outside app instead of the
	        		// wall.
	        		if (url.startsWith("tpbow"))
	        		{
	        			url = url.substring(5);
	        		}
	        		Intent    myIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        		myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	        		// With no component set, any installed app that handles the link may resolve
	        		// the intent.
	        		myIntent.setComponent(null);
	        		try
	        		{
			        	Utils.GetGameActivity().startActivity(myIntent);
	        		}
	        		catch (ActivityNotFoundException e)
	        		{
	        			// No installed app opens that link: the offer wall stays as it is.
	        		}
	        	}
                // Returning true tells the WebView this URL was dealt with here, so it does not
                // load it again on its own.
                return true;
        	}


        	public void onPageFinished(WebView view, String url)
        	{
                Log.v("MobileSDKAPI", "Finish loading : " + url);
                // Only a page whose URL carries the tp_base_page=1 marker counts as a finished
                // preload; other pages send nothing.
                if (url.contains("tp_base_page=1"))
                {
    				AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_FINISH_PRELOAD.ordinal());
                } 
            }
        	
        	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        	{
        		Log.v("MobileSDKAPI", "onReceivedError : " + errorCode + " check: http://developer.android.com/reference/android/webkit/WebViewClient.html for more info");
        		// Every error reported here is sent as a failed preload, even when it happens
        		// after the base page has loaded.
        		AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_FAIL_PRELOAD.ordinal());
        	}
        });
        m_offerWallWebView.loadUrl(getCompleteURL());
        Log.v("MobileSDKAPI", "Leave java OfferwallActivity.Preload(" + p_deviceId + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams lp       = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
        LinearLayout              mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The window feature must be requested before setContentView, which is why that call comes
        // at the very end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The icon and label come from the game activity's application info, so the banner shows
        // the game's own icon and name.
        Context		mainContext  = Utils.GetGameActivity();

		RelativeLayout	   	bannerLayout		 = new RelativeLayout(this);
		RelativeLayout.LayoutParams bannerLayoutlp	 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

		ImageView	imageView 		 = new ImageView(getApplicationContext());
		imageView.setBackgroundResource(mainContext.getApplicationInfo().icon);
		RelativeLayout.LayoutParams	imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		imageViewParams.setMargins(3, 3, 3, 3);
		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bannerLayout.addView(imageView, imageViewParams);

		int				   	 stringId		 = mainContext.getApplicationInfo().labelRes;
		TextView			 gameNameLabel	 = new TextView(mainContext);
		gameNameLabel.setText(mainContext.getString(stringId));
		RelativeLayout.LayoutParams	gameNameLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		gameNameLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameNameLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bannerLayout.addView(gameNameLabel,gameNameLabelParams);

        Button				 closeButton		 = new Button(this);
		closeButton.setText("X");

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{  
				//If we are in the button case, we check if the trialpay webview is showing
				if (m_offerWallWebView.getUrl() == null || m_offerWallWebView.getUrl().contains("tp_base_page=1"))
				{
					  // RESULT_OK is for any caller that started this activity for a result.
					  setResult(RESULT_OK);
					  AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
					  finish();
				}
				else
				{
					m_offerWallWebView.loadUrl(getCompleteURL());
					m_offerWallWebView.clearHistory();
				}
			}
		});

		RelativeLayout.LayoutParams	closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bannerLayout.addView(closeButton,closeButtonParams);

		// Covers a launch after DeleteAd: the new view belongs to this activity and has a plain
		// client, so no preload events are sent and links load inside it.
		if (m_offerWallWebView == null)
		{
			m_offerWallWebView = new WebView(this);
			m_offerWallWebView.setWebViewClient( new WebViewClient() );
			m_offerWallWebView.getSettings().setJavaScriptEnabled(true);
			m_offerWallWebView.getSettings().setUseWideViewPort(true);
			m_offerWallWebView.getSettings().setLoadWithOverviewMode(true);
			m_offerWallWebView.getSettings().setBuiltInZoomControls(true);
			m_offerWallWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		    m_offerWallWebView.loadUrl(getCompleteURL());
		}

		mainLayout.addView(bannerLayout, bannerLayoutlp);
		// addView throws if the shared view still has a parent, so any earlier layout holding it
		// must have released it.
		mainLayout.addView(m_offerWallWebView);

		// AD_TP_OPENED is sent before setContentView, while the layout is still being installed.
		AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_OPENED.ordinal());
        setContentView(mainLayout, lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    		boolean handled;

            // Back is consumed while the WebView is visible and handled by goBack; otherwise back
            // reports closing and falls through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && m_offerWallWebView.getVisibility() == View.VISIBLE)
            {
            	goBack(keyCode, event);
            	handled = true;
            }
              else
            {
            	if (keyCode == KeyEvent.KEYCODE_BACK)
            		AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
            	handled =  super.onKeyDown(keyCode, event);
            }

            return handled;
    }

    /**
     * Steps back through page history; with none left, it reports closing and passes the key to
     * the superclass as a normal back press.
     */
    private void goBack(int keyCode, KeyEvent event)
    {
    	if(m_offerWallWebView.canGoBack())
    	{
    		m_offerWallWebView.goBack();
    	}
    	else
    	{
    		AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
            super.onKeyDown(keyCode, event);
    	}
    }
}
