package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Signs the player in to the Google Play services for GameServicesUtils
 * 
 * <p>
 * Makes the requested clients, connects them one after the other and
 * tells its listener once all of them are connected, or that the sign-in
 * failed. A failed connection is resolved (the sign-in screen) only when
 * the player asks for it through beginUserInitiatedSignIn.
 */
public class MsdkGameHelper implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener
{
	/**
	 * Told when a sign-in attempt ends
	 */
	public interface GameHelperListener
	{
		void onSignInSucceeded();
		void onSignInFailed();
	}

	/**
	 * Bits for setup's p_clientsToUse; 3 asks for both clients.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;

	private static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	private static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	private Activity m_Activity;
	private GameHelperListener m_Listener = null;
	private GamesClient m_GamesClient = null;
	private PlusClient m_PlusClient = null;
	// the clients still to connect in the running attempt; the first one is connecting
	private ArrayList<GooglePlayServicesClient> m_PendingClients = new ArrayList<GooglePlayServicesClient>();
	/**
	 * True from connectClients until all clients connect, a connection fails, or onStop or signOut
	 * runs. It stops onStart and beginUserInitiatedSignIn from starting a second attempt.
	 */
	private boolean m_Connecting = false;
	// the failure of the last attempt, kept until the player asks to resolve it
	private ConnectionResult m_ConnectionResult = null;
	/**
	 * Set only by beginUserInitiatedSignIn. While it is true, a connection failure opens the
	 * sign-in screen instead of being reported.
	 */
	private boolean m_UserInitiatedSignIn = false;
	private boolean m_DebugLog = false;
	private String m_DebugTag = "MsdkGameHelper";

	public MsdkGameHelper(Activity p_activity)
	{
		m_Activity = p_activity;
	}

	public void enableDebugLog(boolean p_enabled, String p_tag)
	{
		m_DebugLog = p_enabled;
		m_DebugTag = p_tag;
	}

	/**
	 * setup
	 * 
	 * <p>
	 * Make the requested clients with their scopes
	 * 
	 * @param p_listener told when a sign-in attempt ends
	 * @param p_clientsToUse CLIENT_GAMES and/or CLIENT_PLUS bits (no other client is made here)
	 * @param p_additionalScopes scopes asked for beside the clients' own, may be null
	 */
	public void setup(GameHelperListener p_listener, int p_clientsToUse, String... p_additionalScopes)
	{
		m_Listener = p_listener;
		ArrayList<String> scopes = new ArrayList<String>();
		if ((p_clientsToUse & CLIENT_GAMES) != 0)
		{
			scopes.add(SCOPE_GAMES);
		}
		if ((p_clientsToUse & CLIENT_PLUS) != 0)
		{
			scopes.add(SCOPE_PLUS_LOGIN);
		}
		if (p_additionalScopes != null)
		{
			for (String scope : p_additionalScopes)
			{
				scopes.add(scope);
			}
		}
		// Both clients get the same scopes: each client's own, the other's when both are asked
		// for, and the additional ones.
		String[] scopeArray = scopes.toArray(new String[scopes.size()]);
		if ((p_clientsToUse & CLIENT_GAMES) != 0)
		{
			// Both callbacks are this helper, so the events of either client reach onConnected and
			// onConnectionFailed.
			m_GamesClient = new GamesClient.Builder(this, this).setScopes(scopeArray).create();
		}
		if ((p_clientsToUse & CLIENT_PLUS) != 0)
		{
			m_PlusClient = new PlusClient.Builder(this, this).setScopes(scopeArray).create();
		}
		debugLog("setup: clients " + p_clientsToUse + ", scopes " + scopes);
	}

	public GamesClient getGamesClient()
	{
		return m_GamesClient;
	}

	public PlusClient getPlusClient()
	{
		return m_PlusClient;
	}

	/**
	 * onStart
	 * 
	 * <p>
	 * Connect the clients for the given activity, without
	 * opening any screen if the connection fails
	 */
	public void onStart(Activity p_activity)
	{
		m_Activity = p_activity;
		// setup must have run first, because m_Listener is called without a null check.
		if (isSignedIn())
		{
			m_Listener.onSignInSucceeded();
		}
		else if (!m_Connecting)
		{
			connectClients();
		}
	}

	public void onStop()
	{
		debugLog("onStop: disconnecting clients");
		m_Connecting = false;
		m_PendingClients.clear();
		disconnectClients();
	}

	/**
	 * beginUserInitiatedSignIn
	 * 
	 * <p>
	 * The player asks to sign in: resolve the last failure (the
	 * sign-in screen, request code Utils.REQUEST_RESOLVE), or connect
	 * and resolve a failure of that attempt
	 */
	public void beginUserInitiatedSignIn()
	{
		if (isSignedIn())
		{
			m_Listener.onSignInSucceeded();
			return;
		}
		m_UserInitiatedSignIn = true;
		// A failure kept from an earlier attempt is resolved at once, without connecting again.
		if (m_ConnectionResult != null)
		{
			resolveConnectionResult();
		}
		else if (!m_Connecting)
		{
			connectClients();
		}
	}

	/**
	 * onActivityResult
	 * 
	 * <p>
	 * Only the sign-in screen's result is the helper's: on RESULT_OK
	 * the clients connect again, else the sign-in failed
	 */
	public void onActivityResult(int p_requestCode, int p_responseCode, Intent p_data)
	{
		if (p_requestCode != Utils.REQUEST_RESOLVE)
		{
			return;
		}
		debugLog("onActivityResult: sign-in screen answered " + p_responseCode);
		// a failure of the attempt that follows is reported, not resolved again
		m_UserInitiatedSignIn = false;
		if (p_responseCode == Activity.RESULT_OK)
		{
			// Starts a whole new attempt with every client, not only the one that failed.
			connectClients();
		}
		else
		{
			notifyFailure();
		}
	}

	/**
	 * signOut
	 * 
	 * <p>
	 * Sign the player out of the connected clients and disconnect them
	 */
	public void signOut()
	{
		if (m_GamesClient != null && m_GamesClient.isConnected())
		{
			m_GamesClient.signOut();
		}
		if (m_PlusClient != null && m_PlusClient.isConnected())
		{
			m_PlusClient.clearDefaultAccount();
		}
		m_Connecting = false;
		m_PendingClients.clear();
		// With the failure forgotten, the next beginUserInitiatedSignIn connects afresh instead of
		// resolving an old result.
		m_ConnectionResult = null;
		disconnectClients();
	}

	@Override
	public void onConnected(Bundle p_connectionHint)
	{
		// The head of the list is the client that just connected, because only the head is told to
		// connect.
		if (!m_PendingClients.isEmpty())
		{
			m_PendingClients.remove(0);
		}
		// Connects the next client, or reports success when none is left.
		connectNextClient();
	}

	@Override
	public void onDisconnected()
	{
		debugLog("onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult p_result)
	{
		debugLog("onConnectionFailed: " + p_result.getErrorCode());
		m_Connecting = false;
		m_PendingClients.clear();
		// Kept so that a later beginUserInitiatedSignIn can resolve it without connecting again.
		m_ConnectionResult = p_result;
		// the next attempt starts from no connected client
		disconnectClients();
		if (m_UserInitiatedSignIn)
		{
			resolveConnectionResult();
		}
		else
		{
			notifyFailure();
		}
	}

	private boolean isSignedIn()
	{
		// Signed in only when at least one client exists and every client made is connected; false
		// before setup.
		return (m_GamesClient != null || m_PlusClient != null)
				&& (m_GamesClient == null || m_GamesClient.isConnected())
				&& (m_PlusClient == null || m_PlusClient.isConnected());
	}

	private void connectClients()
	{
		m_Connecting = true;
		// Each attempt forgets the previous failure; a failure of this attempt replaces it.
		m_ConnectionResult = null;
		m_PendingClients.clear();
		if (m_GamesClient != null)
		{
			m_PendingClients.add(m_GamesClient);
		}
		if (m_PlusClient != null)
		{
			m_PendingClients.add(m_PlusClient);
		}
		connectNextClient();
	}

	private void connectNextClient()
	{
		if (m_PendingClients.isEmpty())
		{
			debugLog("all clients connected");
			// Clearing the flag makes a later failure, for example on the next onStart, be
			// reported rather than resolved.
			m_Connecting = false;
			m_UserInitiatedSignIn = false;
			m_Listener.onSignInSucceeded();
		}
		else
		{
			m_PendingClients.get(0).connect();
		}
	}

	private void disconnectClients()
	{
		if (m_GamesClient != null)
		{
			m_GamesClient.disconnect();
		}
		if (m_PlusClient != null)
		{
			m_PlusClient.disconnect();
		}
	}

	private void resolveConnectionResult()
	{
		if (m_ConnectionResult.hasResolution())
		{
			try
			{
				debugLog("resolving the connection failure");
				// The answer arrives in the activity's onActivityResult, which must pass it on to
				// this helper's onActivityResult.
				m_ConnectionResult.startResolutionForResult(m_Activity, Utils.REQUEST_RESOLVE);
			}
			catch (IntentSender.SendIntentException e)
			{
				// the resolution is gone: try once more, reporting a new failure
				m_UserInitiatedSignIn = false;
				connectClients();
			}
		}
		else
		{
			// No screen can fix this failure, so it is reported. Only a new request from the
			// player resolves again.
			m_UserInitiatedSignIn = false;
			notifyFailure();
		}
	}

	private void notifyFailure()
	{
		m_Listener.onSignInFailed();
	}

	private void debugLog(String p_message)
	{
		// The message is built even when logging is off; only the write is skipped.
		if (m_DebugLog)
		{
			Log.d(m_DebugTag, p_message);
		}
	}
}
