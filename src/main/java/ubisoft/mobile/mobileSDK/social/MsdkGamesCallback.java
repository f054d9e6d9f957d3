/*
 * Connects the game to Amazon GameCircle with the achievements and leaderboards features and
 * reports the result to native code. init posts the connection to the game activity's main looper;
 * its callback stores the client and sends MsdkGameCircleEvent tagged with the request id that
 * init saved. Every request method reads the shared static client and forwards to it only when it
 * is set, returning null otherwise, so calls made before onServiceReady or after release yield
 * null. resume reconnects without sending any event, and release drops the client.
 */
package ubisoft.mobile.mobileSDK.social;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkGamesCallback implements AmazonGamesCallback 
{
	/**
	 * Set only by an onServiceReady callback (from init or resume) and cleared by release; while
	 * null, every request method returns null.
	 */
	static AmazonGamesClient agsGameClient;
	static final EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of( AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);
	/**
	 * Read when a callback fires, not when init is called, so a later init replaces the id that
	 * events from an earlier pending init will carry.
	 */
	static byte m_reqId;

	//Event codes sent to the native side through MsdkGameCircleEvent
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_AUTHORIZE = 0;
	/**
	 * Each AmazonGamesStatus handled in onServiceNotReady maps to one of these codes, and success
	 * is reported with 6.
	 */
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_BIND = 1;
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_NOT_AUTHENTICATED = 4;
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_NOT_AUTHORIZED = 5;
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_SUCCESS = 6;
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_SERVICE_NOT_OPTED_IN = 8;
	private static final int MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_INITIALIZE = 9;

	//Static Initializator
	public static void init(byte p_reqId)
	{
		// Stored before the post, so the id is in place by the time any callback reports.
		m_reqId = p_reqId;
		// Bound to the activity's main looper so that initialize runs on the UI thread; if
		// GetGameActivity returns null, getMainLooper throws a NullPointerException here.
		Handler myHandler = new Handler(Utils.GetGameActivity().getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				AmazonGamesClient.initialize(Utils.GetGameActivity(), new MsdkGamesCallback(), agsGameFeatures);
			}
		};

		// The message carries nothing and only triggers handleMessage. init returns before
		// initialization finishes, and the result arrives later through the callback.
		myHandler.sendMessage(myHandler.obtainMessage());
	}
	
	//Static release
	public static void release()
	{
		// When no client was ever stored, AmazonGamesClient.release is not called, and repeated
		// calls do nothing.
		if(agsGameClient != null)
		{
			AmazonGamesClient.release();
			// Cleared so that later request methods return null instead of using a released
			// client.
			agsGameClient = null;
		}
	}

	public static void resume()
	{
		Log.i("MobileSDKAPI", "Java enter MsdkGamesCallback.resume()");

		Handler myHandler = new Handler(Utils.GetGameActivity().getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				// Unlike init, this callback sends no event to native code: a failure is only
				// logged, and agsGameClient keeps its previous value.
				AmazonGamesClient.initialize(Utils.GetGameActivity(), new AmazonGamesCallback()
				{
					public void onServiceNotReady(AmazonGamesStatus p_status)
					{
						Log.e("MobileSDKAPI", "Java MsdkGamesCallback.resume() onServiceNotReady");
					}

					public void onServiceReady(AmazonGamesClient p_amazonGamesClient)
					{
						Log.i("MobileSDKAPI", "Java MsdkGamesCallback.resume() onServiceReady");
						MsdkGamesCallback.agsGameClient = p_amazonGamesClient;
					}

				}, agsGameFeatures);
			}
		};

		myHandler.sendMessage(myHandler.obtainMessage());

		Log.i("MobileSDKAPI", "Java leave MsdkGamesCallback.resume");
	}

	//Authentication Confirmation
	@Override
	public void onServiceReady(AmazonGamesClient amazonGamesClient) 
	{
		Log.v("MobileSDKAPI", "Java onServiceReady");
		// Stored before the event is sent, so a request made in response to success finds the
		// client.
		agsGameClient = amazonGamesClient;
		MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_SUCCESS);
	}

	//Error Management
	@Override
	public void onServiceNotReady(AmazonGamesStatus serviceStatus) 
	{
		Log.v("MobileSDKAPI", "Java: onServiceNotReady(" + serviceStatus.name() + ")");

		// Each known status sends its own code; for example NOT_AUTHORIZED sends 5. Any other
		// status is only logged, so native code gets no event for it.
		switch(serviceStatus)
		{
			//	Service Is Not Ready State
			case CANNOT_AUTHORIZE:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_AUTHORIZE);
				break;

			case CANNOT_BIND:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_BIND);
				break;

			case NOT_AUTHENTICATED:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_NOT_AUTHENTICATED);
				break;

			case NOT_AUTHORIZED:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_NOT_AUTHORIZED);
				break;

			case SERVICE_NOT_OPTED_IN:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_SERVICE_NOT_OPTED_IN);
				break;

			case CANNOT_INITIALIZE:
				MsdkGameCircleEvent(m_reqId, MSDKGAMECIRCLE_EVENT_CODE_INIT_FAIL_CANNOT_INITIALIZE);
				break;

			//	Default Case
			default:
			{
				Log.e("MobileSDKAPI", "MsdkGamesCallback.onServiceNotReady reach default case in switch statement: " + serviceStatus.toString());
			}
			break;
		}
	}
	
	//Static Functionality
	public static AGResponseHandle<UpdateProgressResponse> updateAchievement(String p_achievementID, int p_progression) 
	{ 
		AGResponseHandle <UpdateProgressResponse> l_result = null;
		// When not connected the handle is null, so callers must check for null before waiting on
		// it.
		if(agsGameClient != null)
		{ 
			// The log treats p_progression as a percentage.
			Log.v("MobileSDKAPI", "Updating achievement: " + p_achievementID + "to: " + p_progression + "%");
			l_result = agsGameClient.getAchievementsClient().updateProgress(p_achievementID, p_progression);
		}

		return l_result;
	}
	
	public static AGResponseHandle<GetAchievementsResponse> getAchievements( ) 
	{ 
		AGResponseHandle <GetAchievementsResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			Log.v("MobileSDKAPI", "Getting achievements");
			l_result = agsGameClient.getAchievementsClient().getAchievements( );
		}

		return l_result;
	}

	public static AGResponseHandle<RequestResponse> showAchievementsOverlay( ) 
	{ 
		AGResponseHandle <RequestResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			Log.v("MobileSDKAPI", "Showing achievements overlay");
			l_result = agsGameClient.getAchievementsClient().showAchievementsOverlay( );
		}

		return l_result;
	}

	public static AGResponseHandle<RequestResponse> showLeaderboardsOverlay( ) 
	{ 
		AGResponseHandle <RequestResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			Log.v("MobileSDKAPI", "Showing leaderboards overlay");
			l_result = agsGameClient.getLeaderboardsClient().showLeaderboardsOverlay( );
		}

		return l_result;
	}

	public static AGResponseHandle<RequestPlayerProfileResponse> getUserInfos( ) 
	{ 
		AGResponseHandle <RequestPlayerProfileResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			Log.v("MobileSDKAPI", "Getting user infos");
			l_result = agsGameClient.getProfilesClient().getLocalPlayerProfile();
		}

		return l_result;
	}

	public static AGResponseHandle<SubmitScoreResponse> submitScore(String p_leaderboardID, long p_score)
	{
		AGResponseHandle <SubmitScoreResponse> l_result = null;
		if(agsGameClient != null)
		{  
			Log.v("MobileSDKAPI", "Submitting player score(" + p_score + ") to leaderboard: " + p_leaderboardID);
			l_result = agsGameClient.getLeaderboardsClient().submitScore(p_leaderboardID, p_score);
		}

		return l_result;
	}

	public static AGResponseHandle<GetScoresResponse> getScores(String p_leaderboardID, LeaderboardFilter p_filter, int p_startRank, int p_count) 
	{ 
		AGResponseHandle <GetScoresResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			// p_filter is dereferenced for the log, so a null filter throws here whenever a client
			// is connected.
			Log.v("MobileSDKAPI", "Getting scores of leaderboard: (" + p_leaderboardID + ", " + p_filter.name() + ", " + p_startRank + ", " + p_count + ")");
			l_result = agsGameClient.getLeaderboardsClient().getScores(p_leaderboardID, p_filter, p_startRank, p_count);
		}

		return l_result;
	}

	public static AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String p_leaderboardID, LeaderboardFilter p_filter) 
	{ 
		AGResponseHandle <GetPlayerScoreResponse> l_result = null;
		if(agsGameClient != null)
		{ 
			// As in getScores, a null p_filter throws on this line while connected.
			Log.v("MobileSDKAPI", "Getting local player score: (" + p_leaderboardID + ", " + p_filter.name() + ")");
			l_result = agsGameClient.getLeaderboardsClient().getLocalPlayerScore(p_leaderboardID, p_filter);
		}

		return l_result;
	}

	//Forwards Game Circle events to the native side
	public native void MsdkGameCircleEvent(byte reqId, int eventCode);
}
