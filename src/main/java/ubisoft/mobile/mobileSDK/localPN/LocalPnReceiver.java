package ubisoft.mobile.mobileSDK.localPN;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import ubisoft.mobile.mobileSDK.Utils;

// Receives the alarms scheduled by LocalPnManager and shows their notification.

public class LocalPnReceiver extends BroadcastReceiver
{
	/**
	 * Extras set by SchedulePn arrive here under the MSDK_PN_* keys. The notification is shown
	 * under MSDK_PN_ID; tapping it opens the game activity (the app's launch activity when the game
	 * is not running) with MSDK_PN_ID in its intent, which IsLaunchByPN reads.
	 */
	@Override
	public void onReceive(Context context, Intent p_intent) 
	{
		int pnId = p_intent.getIntExtra(LocalPnManager.MSDK_PN_ID, 0);
		Utils.Log(Utils.MSDK_LOG_DBG, "LOCAL PN RECEIVED: " + pnId);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		String storedString = p_intent.getStringExtra(LocalPnManager.MSDK_PN_TITLE);
		if (storedString == null)
		{
			//title by default is the name of the application
			storedString = context.getString(context.getApplicationInfo().labelRes);
		}
		mBuilder.setContentTitle(storedString);
		mBuilder.setTicker(storedString);

		storedString = p_intent.getStringExtra(LocalPnManager.MSDK_PN_BODY);
		mBuilder.setContentText(storedString != null ? storedString : "");
		mBuilder.setSmallIcon(context.getApplicationInfo().icon);

		// A sound is the name of a file in the app's private files directory; otherwise, or when
		// no such file exists, the default notification sound plays.
		storedString = p_intent.getStringExtra(LocalPnManager.MSDK_PN_SOUND);
		File sound = storedString != null ? context.getFileStreamPath(storedString) : null;
		if (sound != null && sound.isFile())
		{
			mBuilder.setSound(Uri.fromFile(sound));
		}
		else
		{
			if (storedString != null)
				Utils.Log(Utils.MSDK_LOG_ERR, "Invalide sound, not available in that game");
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		Intent launchIntent = Utils.GetGameIntent(context);
		if (launchIntent != null)
		{
			// As for a GCM push: a running game activity is reused. The request code is the id so
			// that each local PN keeps its own pending intent and extras.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra(LocalPnManager.MSDK_PN_ID, pnId);
			mBuilder.setContentIntent(PendingIntent.getActivity(context, pnId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		mBuilder.setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(pnId, mBuilder.build());
	}
}
