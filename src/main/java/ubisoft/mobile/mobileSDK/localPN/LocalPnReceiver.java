package ubisoft.mobile.mobileSDK.localPN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarms scheduled by LocalPnManager.

public class LocalPnReceiver extends BroadcastReceiver
{
	/**
	 * Extras set by SchedulePn arrive here under the MSDK_PN_* keys.
	 */
	@Override
	public void onReceive(Context context, Intent p_intent) 
	{
		// Nothing is done with the received alarm.
	}
}
