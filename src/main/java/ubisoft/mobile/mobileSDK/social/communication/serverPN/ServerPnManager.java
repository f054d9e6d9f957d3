/*
 * Registers the device for push messages, first with GCM and then with a game server over HTTP.
 * Register reuses a GCM registration id cached in the game activity's shared preferences. If there
 * is none, or it was saved under a different app versionCode, it registers with GCM on an
 * AsyncTask, reports the new id to the server, and caches it only once the server answers HTTP
 * 200. With a cached id it reports to the server directly on the calling thread.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ubisoft.mobile.mobileSDK.Utils;

public class ServerPnManager
{
    // --------------------------------------------------------
    // Constants
    // --------------------------------------------------------
    private static final String PROPERTY_REG_ID = "GCM_Registration_Id";
    /**
     * Version code stored alongside the id; a mismatch with the running app's version makes the
     * cached id count as missing.
     */
    private static final String PROPERTY_APP_VERSION = "GCM_App_Version";
	
    // --------------------------------------------------------
    // Local members
    // --------------------------------------------------------
	private static GoogleCloudMessaging gcm;
	
	// --------------------------------------------------------
	// Registration
	// 
	// Use separated thread if needed
	// --------------------------------------------------------
	static public void Register(String p_senderId, String p_baseUrl, String p_productId, String p_deviceId, String p_store)
	{
		Utils.Log(Utils.MSDK_LOG_DBG, "->Register("+p_senderId+", "+p_baseUrl+", "+p_productId+", "+p_deviceId+", "+p_store);
		String regid = getRegistrationId(Utils.GetGameActivity());
		
		// An empty id means no usable cached registration, so a new one is requested.
		if (regid.isEmpty())
		{
			gcm = GoogleCloudMessaging.getInstance(Utils.GetGameActivity());
			registerInBackground(p_senderId, p_baseUrl, p_productId, p_deviceId, p_store);
		}
		else
		{
			// Performs the blocking HTTP request on the caller's thread; Android rejects network
			// calls on the main thread, hence the note above about a separate thread.
			MakeServerRegistration(regid, p_senderId, p_baseUrl, p_productId, p_deviceId, p_store);
		}
		Utils.Log(Utils.MSDK_LOG_DBG, "<-Register");
	}
	
	// --------------------------------------------------------
	// Registration to GCM server
	// --------------------------------------------------------
	private static String getRegistrationId(Context context)
	{
		// getGCMPreferences reads the game activity's preferences file, named by its simple class
		// name, which is the same file MsdkGcmReceiver keeps its push slots and counter in.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		
		if (registrationId.isEmpty())
		{
			Utils.Log(Utils.MSDK_LOG_WARNING, "Registration not found.");
			registrationId = "";
		}
		else
		{
			// Check if app was updated; if so, the registration ID is cleared.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = 0;
			try
			{
				currentVersion = Utils.GetGameActivity().getPackageManager().getPackageInfo(Utils.GetGameActivity().getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the lookup fails, currentVersion stays 0, which matches an id saved while the
				// same lookup also failed in setRegistrationId.
				Utils.Log(Utils.MSDK_LOG_ERR, "Exception while getting version code !");
			}
			if (registeredVersion != currentVersion)
			{
				Utils.Log(Utils.MSDK_LOG_WARNING, "App version changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}
	
	private static SharedPreferences getGCMPreferences(Context context)
	{
		return Utils.GetGameActivity().getSharedPreferences(Utils.GetGameActivity().getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
	
	private static void registerInBackground(final String p_senderId, final String p_baseUrl, final String p_productId, final String p_deviceId, final String p_store)
	{
		// The params and progress types are unused; the result is the new id, or empty when GCM
		// registration throws.
		new AsyncTask<Object, Integer, String>() {
		    @Override
		    protected String doInBackground(Object... params) {
		    	String msg = "";
                try
                {
        			if (gcm == null)
        			{
        				gcm = GoogleCloudMessaging.getInstance(Utils.GetGameActivity());
        			}
                    String regid = gcm.register(p_senderId);
                    msg = regid;
                    // The id is cached only after the server accepted it, so a failed server call
                    // makes the next Register ask GCM again.
                    if ( MakeServerRegistration(regid, p_senderId, p_baseUrl, p_productId, p_deviceId, p_store) )
                    {
                        // Persist the regID - no need to register again.
                        setRegistrationId(regid);
                    }
                }
                catch (IOException e)
                {
                    Utils.Log(Utils.MSDK_LOG_ERR, e.getMessage());
                }
                return msg;
		    }

		    @Override
		    protected void onPostExecute(String msg) {
                // Runs on the main thread after doInBackground, only to log the outcome.
                Utils.Log(Utils.MSDK_LOG_INFORMATION, "GCM registration result: " + msg);
		    }
		}.execute(null, null, null);    
	}

	private static boolean MakeServerRegistration(String p_regid, String p_senderId, String p_baseUrl, String p_productId, String p_deviceId, String p_store)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "->MakeServerRegistration("+p_regid+", "+p_senderId+", "+p_baseUrl+", ...)");
		// The request is a GET with every field URL-encoded as UTF-8 and appended to the base URL
		// after action=register_device.
		HttpClient httpclient = new DefaultHttpClient();
		String REQ = p_baseUrl + "?action=register_device";
		String Params;
		try
		{
			Params = "&productid="+ URLEncoder.encode(p_productId, "UTF-8") + "&devicetype=google&deviceuid="+ URLEncoder.encode(p_deviceId, "UTF-8") + "&gcm_regid="+ URLEncoder.encode(p_regid, "UTF-8")
					+ "&timezone="+ URLEncoder.encode(Utils.getTimezone(), "UTF-8") + "&os_model="+ URLEncoder.encode(android.os.Build.MODEL, "UTF-8") + "&os_device="+ URLEncoder.encode(android.os.Build.DEVICE, "UTF-8")
					+ "&lang="+ URLEncoder.encode(Utils.getLanguage(), "UTF-8") + "&appversion="+ URLEncoder.encode(Utils.getDeviceGameVersion(), "UTF-8") + "&store=" + URLEncoder.encode(p_store, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support.
			Utils.Log(Utils.MSDK_LOG_ERR, "UnsupportedEncodingException: " + e.getMessage());
			Utils.Log(Utils.MSDK_LOG_VERBOSE, "<-MakeServerRegistration false");
			return false;
		}
		REQ += Params;
		Utils.Log(Utils.MSDK_LOG_DBG, "requete: " + REQ);
		HttpGet getReq = new HttpGet(REQ);
		try
		{
			HttpResponse response = httpclient.execute(getReq);
			StatusLine statusLine = response.getStatusLine();
			// Only HTTP 200 counts as success; the body is read fully and logged but not otherwise
			// checked.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				Utils.Log(Utils.MSDK_LOG_INFORMATION, "Server answer: " + out.toString());
				Utils.Log(Utils.MSDK_LOG_VERBOSE, "<-MakeServerRegistration true");
				return true;
			}
			else
			{
				// Closes the connection.
				response.getEntity().getContent().close();
			}
		}
		catch (Exception e)
		{
			// Network and protocol failures, like any other exception, yield false just as a
			// non-200 status does.
			Utils.Log(Utils.MSDK_LOG_ERR, "Exception: " + e.getMessage());
		}
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "<-MakeServerRegistration false");
		return false;
	}
	
	private static void setRegistrationId(String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(Utils.GetGameActivity());
		int appVersion = 0;
		try
		{
			appVersion = Utils.GetGameActivity().getPackageManager().getPackageInfo(Utils.GetGameActivity().getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "Exception while getting version code !");
		}
		Utils.Log(Utils.MSDK_LOG_DBG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; this runs inside doInBackground, off the main thread.
		editor.commit();
	}
	
}
