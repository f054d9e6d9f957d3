/*
 * Turns incoming GCM push intents into status-bar notifications and hands each push's data to the
 * game, either at once or later. onReceive builds the notification from the intent extras and
 * shows it under an id taken from a counter in the game activity's shared preferences. It then
 * serializes the extras to JSON, which it either passes to the native PushNotificationCallback
 * while the SDK is running or saves in the first free of ten numbered slots. GetPushes later
 * drains those slots in order into one JSON array, cancels notifications by counting down from the
 * counter, and reports which saved push has the id the activity was started with.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkGcmReceiver extends BroadcastReceiver
{
	public static final String MSDK_PN_TITLE = "title";
	public static final String MSDK_PN_BODY = "body";
	public static final String MSDK_PN_ICON = "icon";
	public static final String MSDK_PN_SOUND = "sound";
	public static final String MSDK_PN_TICKER = "ticker";
	public static final String MSDK_PN_VIBRATE = "vibrate";
	
	public static final String MSDK_PN_ACTION = "action";
	public static final String MSDK_PN_URL = "url";
	
	public static final String MSDK_PN_ID = "id";
	public static final String MSDK_PN_TIME = "time";
	
	/**
	 * Prefix of the push slots: slot i is stored under this prefix followed by i, for i from 0 to
	 * 9.
	 */
	private static final String PROPERTY_PN = "GCM_PN_";
	/**
	 * Counter of notifications shown: onReceive uses its current value as the notification id and
	 * then stores that value plus one.
	 */
	private static final String PROPERTY_PN_ID = "GCM_PN_ID";
	/**
	 * Implemented in native code; receives the push extras as one JSON object string while the
	 * game is running.
	 */
	static public native void PushNotificationCallback(String p_pnJson);
	/**
	 * Returns null when slot 0 is empty. Otherwise it returns a pair: the first entry is the
	 * index, as text, of the saved push carrying the id the activity was started with (or "-1"),
	 * and the second is a JSON array of all saved pushes. Every slot read is removed, so a second
	 * call returns null until new pushes are saved.
	 */
	static public String[] GetPushes()
	{
		Utils.Log(Utils.MSDK_LOG_DBG, "-> GetPushes()");
		int nbPush = 0;
		SharedPreferences prefs = Utils.GetGameActivity().getSharedPreferences(Utils.GetGameActivity().getClass().getSimpleName(), Context.MODE_PRIVATE);
		int pnId = prefs.getInt(PROPERTY_PN_ID, 0);
		// The counter points one past the last id shown, so the last id is one less; for a counter
		// of 5 with three saved pushes, ids 4, 3 and 2 are cancelled.
		pnId--;
		
		// Counting stops at the first missing slot, since onReceive always fills the lowest free
		// slot.
		for(int i = 0; i < 10; i++)
		{
			if (prefs.contains(PROPERTY_PN + i) == false)
			{
				break;
			}
			nbPush++;
		}
		
		if (nbPush == 0)
		{
			Utils.Log(Utils.MSDK_LOG_DBG, "<- GetPushes: null");
			return null;
		}
		Utils.Log(Utils.MSDK_LOG_DBG, "nb pushes: " + nbPush);
		
		String startPNId = null;
		Intent startIntent = null;
		if (Utils.GetGameActivity() != null)
		{
			startIntent = Utils.GetGameActivity().getIntent();
		}
		// This extra is the one onReceive attaches to the launch intent of a LAUNCH notification.
		if (startIntent != null && startIntent.getExtras() !=null && startIntent.getExtras().containsKey(Utils.GetGameActivity().getPackageName() + ".msdk_PN_id"))
		{
			startPNId = startIntent.getStringExtra(Utils.GetGameActivity().getPackageName() + ".msdk_PN_id");			
		}
		// Each saved value is already JSON object text, so joining them with commas inside
		// brackets yields a JSON array.
		String[] res =new String[2];
		SharedPreferences.Editor ed = prefs.edit();
		res[0] ="-1";
		res[1]="[";
		NotificationManager mNotificationManager = (NotificationManager) Utils.GetGameActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 10; i++)
		{
			if (prefs.contains(PROPERTY_PN + i) == false)
			{
				break;
			}
			if (i > 0)
			{
				res[1] = res[1] + ",";
			}
			res[1] = res[1] + prefs.getString(PROPERTY_PN + i, "");
			Utils.Log(Utils.MSDK_LOG_DBG, "push " + i + ": " + res[1]);
			// Matches the push whose id key holds exactly that id, as the JSON text writes it.
			if (startPNId != null && prefs.getString(PROPERTY_PN + i, "").contains(JSONObject.quote(MSDK_PN_ID) + ":" + JSONObject.quote(startPNId)))
			{
				// A later match overwrites an earlier one, so the last matching index wins.
				res[0] ="" + i;
			}
			// Removals take effect together through the apply after the loop.
			ed.remove(PROPERTY_PN + i);
			mNotificationManager.cancel((pnId - i));
		}
		ed.apply();
		res[1] = res[1] + "]";
		Utils.Log(Utils.MSDK_LOG_DBG, "<- GetPushes");
		return res;
	}
	
    // --------------------------------------------------------
    // Will be called when a push notification is received
    // --------------------------------------------------------	
	@Override
	public void onReceive(Context context, Intent p_intent)
	{
		Utils.Log(Utils.MSDK_LOG_INFORMATION, "PUSH RECEIVED");
		if (context != null)
		{
			// Send-error and deleted-message types are only logged; every other type is treated as
			// a push to display.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			String messageType = gcm.getMessageType(p_intent);
			
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
				Utils.Log(Utils.MSDK_LOG_ERR, "GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
				Utils.Log(Utils.MSDK_LOG_DBG, "GoogleCloudMessaging.MESSAGE_TYPE_DELETED");
			}
			else
			{
				Utils.Log(Utils.MSDK_LOG_DBG, "Received: " + p_intent.getExtras().toString());
				// prepare push notification bar
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				
				// prepare content of push notification
				int iconid;
				Bundle extras = p_intent.getExtras();
				if (extras != null)
				{
					String storedString = extras.getString(MSDK_PN_TITLE);
					if (storedString != null)
					{
						mBuilder.setContentTitle(storedString);
					}
					else
					{
						//title by default is the name of the application
						mBuilder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
					}
					storedString = extras.getString(MSDK_PN_BODY);
					if (storedString != null)
					{
						mBuilder.setContentText(storedString);
					}
					else
					{
						mBuilder.setContentText("");
					}
					storedString = extras.getString(MSDK_PN_ICON);
					if (storedString != null)
					{
						//Search for ui resources
						iconid = context.getResources().getIdentifier(storedString, "drawable", context.getPackageName() );
						// getIdentifier returns 0 when no drawable of that name exists in the app
						// package, so the app icon is used instead.
						if (iconid != 0)
						{
							mBuilder.setSmallIcon( iconid );
						}
						else
						{
							iconid = context.getApplicationInfo().icon;
							mBuilder.setSmallIcon(iconid);
						}
					}
					else
					{
						// icon by default is the icon of the application
						iconid = context.getApplicationInfo().icon;
						mBuilder.setSmallIcon(iconid);
					}
					
					storedString = extras.getString(MSDK_PN_SOUND);
					if (storedString != null)
					{
						// The sound is the name of a file in the app's private files directory.
						File sound = context.getFileStreamPath(storedString);
						if (sound.exists() && sound.isFile())
						{
							mBuilder.setSound(Uri.fromFile(sound));
						}
						else
						{
							Utils.Log(Utils.MSDK_LOG_ERR, "Invalide sound, not available in that game");
							mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						}
					}
					else //by default android
					{
						mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					}
					
					storedString = extras.getString(MSDK_PN_TICKER);
					if (storedString != null)
					{
						mBuilder.setTicker(storedString);
					}
					else
					{
						//title by default is the name of the application
						mBuilder.setTicker(context.getString(context.getApplicationInfo().labelRes));						
					}
					storedString = extras.getString(MSDK_PN_VIBRATE);
					if (storedString != null)
					{
						// Vibration is only set when the app holds the VIBRATE permission;
						// otherwise no vibration pattern is given.
						if (context.getPackageManager().checkPermission(Manifest.permission.VIBRATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
						{
							long vibrationLength;
							try
							{
								vibrationLength = Long.parseLong(storedString);
							}
							catch(NumberFormatException nfe)
							{
								Utils.Log(Utils.MSDK_LOG_ERR, "The received push contain a key ["+MSDK_PN_VIBRATE+"]with value: "+storedString);
								Utils.Log(Utils.MSDK_LOG_ERR, "It can't be parsed as a long !!!!");
								// A value that is not a whole number, such as "yes", gives 500 ms.
								vibrationLength = 500;
							}
							// The pattern is a 0 ms delay followed by vibrationLength ms of
							// vibration, so "300" vibrates once for 300 ms.
							mBuilder.setVibrate(new long[]{0L, vibrationLength});
						}
						else
						{
							Utils.Log(Utils.MSDK_LOG_WARNING, "Can't add vibration to the push, you miss the permission " + Manifest.permission.VIBRATE + " if you want to enable that optional functionality.");
						}						
					}		
					
					storedString = extras.getString(MSDK_PN_ACTION);
					if (storedString != null)
					{
						// The action text is matched exactly and case-sensitively; any other value
						// leaves the notification without a content intent.
						if ( storedString.equals("LAUNCH") )
						{
							// Without a known game activity, LAUNCH sets no content intent either.
							if (Utils.GetGameActivity() != null)
							{
								Intent launchIntent = new Intent(context, Utils.GetGameActivity().getClass());
								launchIntent.addFlags(
								          Intent.FLAG_ACTIVITY_SINGLE_TOP |
								          Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// SINGLE_TOP with CLEAR_TOP reuses a running game activity, which
								// then gets the push extras; the request code is the id this
								// notification is shown under, so each keeps its own extras.
								launchIntent.putExtra(context.getPackageName() + ".msdk_PN", extras);
								
								String pn_id = extras.getString(MSDK_PN_ID);
								if (pn_id != null)
								{
									launchIntent.putExtra(context.getPackageName() + ".msdk_PN_id", pn_id);
								}
								// Read from the same preferences file as the counter before it is
								// increased below.
								int requestCode = context.getSharedPreferences(Utils.GetGameActivity().getClass().getSimpleName(), Context.MODE_PRIVATE).getInt(PROPERTY_PN_ID, 0);
								mBuilder.setContentIntent(PendingIntent.getActivity(context,
										requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
							}
						}
						else if ( storedString.equals("URL") )
						{
							String urlString = extras.getString(MSDK_PN_URL);
							if (urlString != null)
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( urlString ) );
								mBuilder.setContentIntent(PendingIntent.getActivity(context,
										0, browserIntent, 0));
							}
							else
							{
								Intent launchIntent = Utils.GetGameIntent(context);
								mBuilder.setContentIntent(PendingIntent.getActivity(context,
										0, launchIntent, 0));
							}
						}
					}
					else
					{
						Intent launchIntent = Utils.GetGameIntent(context);
						// With request code 0 and no flags, Android returns any existing matching
						// PendingIntent unchanged instead of creating a new one.
						mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
					}
				}
				else
				{
					//title by default is the name of the application
					mBuilder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));						
					mBuilder.setContentText("");
					mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				}
				// Auto-cancel removes the notification from the bar when the user taps it.
				mBuilder.setAutoCancel(true);
				
				//show the push in the notification bar
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Without a game activity the counter is neither read nor advanced, so every such
				// push is shown under id 0 and replaces the previous one.
				int pnId = 0;
				if (Utils.GetGameActivity() != null)
				{
					SharedPreferences prefs = context.getSharedPreferences(Utils.GetGameActivity().getClass().getSimpleName(), Context.MODE_PRIVATE);
					pnId = prefs.getInt(PROPERTY_PN_ID, 0);
					
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt(PROPERTY_PN_ID, pnId + 1);
					ed.apply();
				}

				mNotificationManager.notify(pnId, mBuilder.build());
				
				// Each extra is copied as is; a value JSONObject rejects is logged and skipped,
				// and the rest are still kept.
				JSONObject jsonObj = new JSONObject();
				Set<String> keys = extras.keySet();
				for (String key: keys)
				{
					try
					{
						jsonObj.put(key, extras.get(key));
					}
					catch (JSONException e)
					{
						Utils.Log(Utils.MSDK_LOG_ERR, "Can't insert key-value: " + key);
					}
				}
				//Application running ?
				if (Utils.GetGameActivity() != null && Utils.msdkState == Utils.MsdkState.MSDK_RUNNING)
				{
					PushNotificationCallback(jsonObj.toString());
				}
				else
				{
					//store it, under the simple name of the activity that GetPushes will run in
					String gameClass = Utils.GetGameIntent(context).getComponent().getClassName().replace('$', '.');
					// The lowest free slot of ten is filled; when all ten are in use the push is
					// not saved.
					for (int i = 0; i < 10; i++)
					{
						SharedPreferences prefs = context.getSharedPreferences(gameClass.substring(gameClass.lastIndexOf('.') + 1), Context.MODE_PRIVATE);
						if (prefs.contains(PROPERTY_PN + i) == false)
						{
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString(PROPERTY_PN + i, jsonObj.toString());
							ed.apply();
							break;
						}
					}
				}
			}
		}
		else
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "GCM, received context is null");
		}
	}
}
