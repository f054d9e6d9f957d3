package ubisoft.mobile.mobileSDK.localPN;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import ubisoft.mobile.mobileSDK.Utils;

public class LocalPnManager
{
	public static final String MSDK_PN_TITLE = "msdk_pn_title";
	public static final String MSDK_PN_BODY = "msdk_pn_body";
	public static final String MSDK_PN_SOUND = "msdk_pn_sound";
	public static final String MSDK_PN_ID = "msdk_pn_id";
	enum MSDK_PN_TYPE
	{
		MSDK_RTC,
		MSDK_ELAPSED_REALTIME
	}

	//////////////////////
	// -- singleton --
	//////////////////////
	public static LocalPnManager GetInstance(Context p_context)
	{
		// Not synchronized; the first context passed is kept for the life of the process and later
		// contexts are ignored.
		if (m_instance == null)
			m_instance = new LocalPnManager(p_context);

		return m_instance;
	}
	private static LocalPnManager m_instance;

	/////////////////////////////////////////////////////////////////////
	// -- constructor -- 
	//  . p_context : application context
	/////////////////////////////////////////////////////////////////////
	private LocalPnManager(Context p_context)
	{
		m_context = p_context;
	}
	private Context m_context;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// -- SchedulePn -- 
	// . p_id : notification ID (unique among all local PNs in current application)
	// . p_pnType : can be either one of the following :
	//              . MSDK_RTC
	//              . MSDK_ELAPSED_REALTIME
	// . p_pnFireTime :
	//        if p_pnType = MSDK_RTC, absolute wall clock time in milliseconds
	//        (same base as System.currentTimeMillis()).
	//
	//        otherwise number of milliseconds before local PN fires, relative to SystemClock.elapsedRealtime()
	// . p_pnTitle : PN title
	// . p_pnBody : PN body
	// . p_pnSound : PN sound
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void SchedulePn(int p_pnId, MSDK_PN_TYPE p_pnType, long p_pnFireTime, String p_pnTitle, String p_pnBody, String p_pnSound)
	{
		// Get the alarm manager and get the alarm receiver
		AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		// The id is encoded as the intent data URI because extras are ignored by
		// Intent.filterEquals; without it every id would map to the same PendingIntent and a new
		// schedule would replace the previous one.
		Intent i = new Intent(null, Uri.parse(Integer.toString(p_pnId)), m_context, LocalPnReceiver.class);

		// Store the PN info in the intent extras
		if (p_pnTitle != null)
			i.putExtra(MSDK_PN_TITLE, p_pnTitle);

		if (p_pnBody != null)
			i.putExtra(MSDK_PN_BODY, p_pnBody);

		if (p_pnSound != null)
			i.putExtra(MSDK_PN_SOUND, p_pnSound);

		i.putExtra(MSDK_PN_ID, p_pnId);
		// Rescheduling an id replaces the extras of its PendingIntent with the new title, body
		// and sound.
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		if (p_pnType == MSDK_PN_TYPE.MSDK_RTC)
		{
			// RTC does not wake the device; the alarm is delivered at the next wake after the time
			// passes.
			am.set(
				AlarmManager.RTC, 
				p_pnFireTime,
				pi);
		}
		else if(p_pnType == MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME)
		{
			// Example: p_pnFireTime 60000 fires one minute after this call, counted on the boot
			// clock including deep sleep.
			am.set(
				AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime() + p_pnFireTime,
				pi);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// -- CancelPn -- 
	// . p_id : notification ID (unique among all local PNs in current application)
	// . return value : always true.
	// . The PN to cancel is matched by its id.
	//////////////////////////////////////////////////////////////////////////////////////////////
	public boolean CancelPn(int p_pnId)
	{
		AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		// Must be built exactly like the intent in SchedulePn (same data URI, component and
		// request code 0) so getBroadcast returns the matching PendingIntent and cancel finds the
		// alarm.
		Intent i = new Intent(null, Uri.parse(Integer.toString(p_pnId)), m_context, LocalPnReceiver.class);
		am.cancel(PendingIntent.getBroadcast(m_context, 0, i, 0));

		return true;
	}

	// Tells if the currently launched activity was launched by local PN: the id of that PN
	// (put in the game activity's intent by LocalPnReceiver), or null when none launched it.
	public Integer IsLaunchByPN()
	{
		// Callers must handle null, since an Integer is returned rather than an int.
		Activity game = Utils.GetGameActivity();
		if (game == null || game.getIntent() == null || !game.getIntent().hasExtra(MSDK_PN_ID))
			return null;

		return game.getIntent().getIntExtra(MSDK_PN_ID, 0);
	}
}
