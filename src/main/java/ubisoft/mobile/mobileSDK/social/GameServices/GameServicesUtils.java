package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Hashtable;

import ubisoft.mobile.mobileSDK.Utils;

public class GameServicesUtils
{
	/**
	 * This stays null until Initialize runs. Only GetCurrentPlayer checks for null. Every other
	 * entry point dereferences it directly, so Initialize must be called first.
	 */
	private static MsdkGameHelper m_Helper = null;
	private static boolean m_logsEnabled = false;
	// games and plus clients
	private static int m_RequestedClients = 3;
	private static String[] m_AdditionalScopes = null;
	

	public static final int CLIENT_ALL = 7;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_PLUS = 2;
	
	/**
	 * The declaration order defines the ordinals sent through ConnectionCallback. SUCCESS must
	 * stay first (0) and FAIL second (1), or the native side will misread the result.
	 */
	enum ConnectionResult
	{
		MSDK_GAME_SERVICES_SUCCESS,
		MSDK_GAME_SERVICES_FAIL
	}
	
	/**
	 * This is a cache of every game achievement keyed by achievement id. It is shared by the three
	 * achievement calls. An empty table means "not loaded yet", so each of those calls reloads
	 * while it stays empty. That includes a successful load that returned no achievements. An update
	 * or a log out empties it, so the next call loads the player's current state.
	 */
	static Hashtable<String, Achievement> AchievementBuffer = new Hashtable<String, Achievement>();
	
	/**
	 * Initialize the connection
	 * 
	 * <p>
	 * Create the MsdkGameHelper and set it up
	 * with the requested clients and scopes,
	 * and the listener which will catch 
	 * the response of a connection 
	 */
	public static void Initialize()
	{
		// EnableLogs must run before this method, because the flag is read only once, when the
		// helper is created.
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter java GameServicesUtils.Initialize()"); 
		Activity act = Utils.GetGameActivity();
		m_Helper = new MsdkGameHelper(act);
		
		//enableDebugLog is set with the value we set with EnableLogs
		//before the Initialization
		m_Helper.enableDebugLog(m_logsEnabled, "MobileSDKAPI_GS");		
		m_Helper.setup(new MsdkGameHelperListener(), m_RequestedClients, m_AdditionalScopes);
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Leave java GameServicesUtils.Initialize");
	}
	public static void EnableLogs(boolean p_enable)
	{
		m_logsEnabled = p_enable;
	}
	public static void onStop()
	{
		m_Helper.onStop();
	}
	
	/**
	 * GetCurrentPlayer
	 * 
	 * <p>
	 * Return the information on the current player
	 * 
	 * @return Player player session, or null if not available
	 */
	public static Player GetCurrentPlayer()
	{
		Utils.Log(Utils.MSDK_LOG_DBG, "Enter java GameServicesUtils.GetCurrentPlayer()"); 
		Player res = null;
		if (m_Helper == null)
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "Java GameServicesUtils.GetCurrentPlayer: m_Helper == null"); 
		}
		else if (m_Helper.getGamesClient() == null)
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "Java GameServicesUtils.GetCurrentPlayer: m_Helper.getGamesClient() == null");
		}
		else
		{
			// Returns whatever the games client reports, which may still be null when no player is
			// signed in.
			res = m_Helper.getGamesClient().getCurrentPlayer();			
		}
		if (res != null)
		{
			Utils.Log(Utils.MSDK_LOG_DBG,"Leave java GameServicesUtils.GetCurrentPlayer: " + res.getPlayerId()); 
		}
		else
		{
			Utils.Log(Utils.MSDK_LOG_DBG,"Leave java GameServicesUtils.GetCurrentPlayer: null"); 			
		}
		return res;
	}
	
	/**
	 * CallFriendsList
	 * 
	 * <p>
	 * Call the friendList loaded
	 * For the time beeing we retrieve only the VISIBLE freinds
	 */
	public static void CallFriendsList()
	{
		m_Helper.getPlusClient().loadVisiblePeople(new PlusClient.OnPeopleLoadedListener()
		{
			@Override
			public void onPeopleLoaded(com.google.android.gms.common.ConnectionResult p_result, PersonBuffer p_pBuffer, String p_nextToken)
			{
				Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter onPeopleLoaded("
											+ p_result.isSuccess() + ", " 
											+ ((p_pBuffer == null)?"null":p_pBuffer.getCount()) + ", " 
											+ p_nextToken + ")"); 
				ArrayList<Person> friends = new ArrayList<Person>();
				Utils.Log(Utils.MSDK_LOG_VERBOSE,"------------- ");
				if (p_result.isSuccess() && p_pBuffer != null)
				{
					// Iterating the buffer visits every person it holds. Results beyond the next
					// page token are not requested.
					for (Person frd : p_pBuffer)
					{
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: userid: " 		+ frd.getId());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: birthday: "		+ frd.getBirthday());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: displayName: "	+ frd.getDisplayName());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: gender: " 		+ frd.getGender());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: language: " 	+ frd.getLanguage());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: nickname: " 	+ frd.getNickname());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: +1Count: " 	+ frd.getPlusOneCount());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: url: " 		+ frd.getUrl());
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"java: url image: " 	+ ((frd.getImage() == null)?"null":frd.getImage().getUrl()));
						Utils.Log(Utils.MSDK_LOG_VERBOSE,"------------- ");
						friends.add(frd);
					}
				}
				// The native side always gets a non-null list. The list is empty on failure or
				// when the buffer is null, even if the result was a success.
				FriendsCallback(p_result.isSuccess()? 0 : 1, friends);
			}
		}, 1, null);
	}
	
	/**
	 * CallGameAchievements
	 * 
	 * <p>
	 * Call all the available Achievements for the current game
	 */
	public static void CallGameAchievements()
	{
		// On a cache hit, the achievements are answered synchronously from the table, and no
		// network call is made.
		if (AchievementBuffer.isEmpty())
		{
			
			m_Helper.getGamesClient().loadAchievements(
			new OnAchievementsLoadedListener()
			{	
				@Override
				public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
				{
					if (p_statusCode == 0)
					{
						// Clearing before refilling drops any entries a concurrent load may have
						// added, so the table mirrors exactly one server response.
						AchievementBuffer.clear();
						ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
						for (Achievement ach : p_buffer)
						{
							AchievementBuffer.put(ach.getAchievementId(), ach);
							Utils.Log(Utils.MSDK_LOG_DBG, "Game achievement id: " +ach.getAchievementId());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach name : " + ach.getName());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach type : " + ach.getType());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach desc : " + ach.getDescription());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach revealed uri : " + ach.getRevealedImageUri());
							gameAchievements.add(ach);
						}
						// On success the list may be empty. On failure the native side receives
						// null, not an empty list.
						GameAchievementsCallback(0, gameAchievements);
					}
					else
					{
						Utils.Log(Utils.MSDK_LOG_WARNING, "GameAchievements onAchievementsLoaded status code: " + p_statusCode);
						GameAchievementsCallback(1, null);
					}
				}
			},
			true);
		}
		else 
		{
			ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
			// Hashtable gives no ordering, so cached results can come back in a different order
			// than a fresh load.
			for (Achievement ach : AchievementBuffer.values())
			{
				gameAchievements.add(ach);
			}
			GameAchievementsCallback(0, gameAchievements);			
		}

	}

	/**
	 * CallUserAchievements
	 * 
	 * <p>
	 * call all the user achievement progression
	 * depending on the way you code your achievement
	 * you need to make some work here as it's up to
	 * you to interprete the incremental and basic 
	 * achievements
	 */
	public static void CallUserAchievements()
	{
		// to retrieve user achievement we reload all achievements
		// as we get the actual player unlocked achievements
		// then we go through all the achievements and
		// recover the "unlocked" ones and those "incremented" ones
		if (AchievementBuffer.isEmpty())
		{
			m_Helper.getGamesClient().loadAchievements(
			new OnAchievementsLoadedListener()
			{	
				@Override
				public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
				{
					if (p_statusCode == 0)
					{
						AchievementBuffer.clear();
						ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
						for (Achievement ach : p_buffer)
						{
							AchievementBuffer.put(ach.getAchievementId(), ach);
							Utils.Log(Utils.MSDK_LOG_DBG, "Game achievement id: " +ach.getAchievementId());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach name : " + ach.getName());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach type : " + ach.getType());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach desc : " + ach.getDescription());
							Utils.Log(Utils.MSDK_LOG_DBG, "     ach revealed uri : " + ach.getRevealedImageUri());
							// The user's progress is only standard achievements already unlocked,
							// plus incremental ones with at least one step. Locked standard and
							// untouched incremental achievements are left out.
							if ((ach.getType() == Achievement.TYPE_STANDARD  && ach.getState() == Achievement.STATE_UNLOCKED) ||
									(ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0))
							{
								gameAchievements.add(ach);
							}
						}
						UserAchievementsCallback(0, gameAchievements);
					}
					else
					{
						Utils.Log(Utils.MSDK_LOG_WARNING, "CallUserAchievements onAchievementsLoaded status code: " + p_statusCode);
						UserAchievementsCallback(1, null);
					}		
				}
			},
			true);
		}
		else 
		{
			ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();	
			for (Achievement ach : AchievementBuffer.values())
			{
				// This must stay identical to the filter used after a fresh load, so cached and
				// loaded answers agree.
				if ((ach.getType() == Achievement.TYPE_STANDARD  && ach.getState() == Achievement.STATE_UNLOCKED) ||
						(ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0))
				{
					gameAchievements.add(ach);
				}
			}
			UserAchievementsCallback(0, gameAchievements);
		}
		
	}
	
	/**
	 * InternalUpdateAchievement
	 * 
	 * <p>
	 * Internal call to update an achievement
	 * 
	 * @param ach the achievement you want to update
	 * @param p_completion the percentage completion of the achievement
	 */
	private static void InternalUpdateAchievement (Achievement ach, int p_completion)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE,"java enter InternalUpdateAchievement(" + ach.getAchievementId() + ", " + p_completion + ")");
		if (ach.getType() == Achievement.TYPE_STANDARD)
		{
			m_Helper.getGamesClient().unlockAchievement(ach.getAchievementId());
			// Success is reported as soon as the request is handed to the games client. No server
			// confirmation is awaited.
			UpdateAchievementCallback(0);
		}
		else // Achievement.TYPE_INCREMENTAL
		{
			// Converts the percentage into a step count, truncated toward zero. For example, 10
			// total steps at 55 percent gives 5.5, which becomes 5. Only the steps beyond those
			// already done are added, so a completion at or below the current one adds none.
			int stepsCompleted = (int)(ach.getTotalSteps() * ((float)p_completion/100.0f));
			if (stepsCompleted > ach.getCurrentSteps())
			{
				m_Helper.getGamesClient().incrementAchievement(ach.getAchievementId(), stepsCompleted - ach.getCurrentSteps());
			}
			UpdateAchievementCallback(0);
		}
		AchievementBuffer.clear();
	}
	
	/**
	 * CallUpdateAchievement
	 * <p>
	 * Unlock or increment an achievement through the GamesClient
	 * @param p_achievementId achievement id
	 * @param p_completion achievement percentage completion value updated
	 */
	public static void CallUpdateAchievement (final String p_achievementId, final int p_completion)
	{
		// in order to update an achievement we localy check if the list of achievement 
		// has already been loaded, if not we reload it before checking if the
		// achievement already exist
		if (AchievementBuffer.size() == 0)
		{
			m_Helper.getGamesClient().loadAchievements(
			new OnAchievementsLoadedListener()
			{	
				@Override
				public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
				{
					if (p_statusCode == 0)
					{
						Achievement toUpdate = null;
						AchievementBuffer.clear();
						for (Achievement ach : p_buffer)
						{
							AchievementBuffer.put(ach.getAchievementId(), ach);
							// The whole buffer is still cached even after the target is found, so
							// the loop does not stop early.
							if (ach.getAchievementId().equals(p_achievementId))
							{
								toUpdate = ach;
							}
						}
						if (toUpdate != null)
						{
							InternalUpdateAchievement(toUpdate, p_completion);
						}
						else
						{
							// Code 1 means the id is absent from the loaded list. Code 2 below
							// means the list itself could not be loaded.
							UpdateAchievementCallback(1);
						}
					}
					else
					{
						Utils.Log(Utils.MSDK_LOG_WARNING, "CallUpdateAchievement onAchievementsLoaded status code: " + p_statusCode);
						UpdateAchievementCallback(2);
					}
				}
			},
			true);
		}
		else
		{
			Achievement toUpdate = null;
			// Any id not in the cache leaves toUpdate null and reports code 1.
			if (AchievementBuffer.containsKey(p_achievementId))
			{
				toUpdate = AchievementBuffer.get(p_achievementId);
			}
			if (toUpdate != null)
			{
				InternalUpdateAchievement(toUpdate, p_completion);
			}
			else
			{
				UpdateAchievementCallback(1);
			}
			
		}
	}
	
	/**
	 * ShowAchievementInterface
	 * <p>
	 * Call the Achievement Activity through Google Play
	 * so that the player can see his own achievements
	 */
	public static void ShowAchievementInterface()
	{
		Intent achievementIntent = m_Helper.getGamesClient().getAchievementsIntent();
		// Every activity result is passed on to the helper through onActivityResult, so this
		// request code must not clash with codes the helper uses itself.
		Utils.GetGameActivity().startActivityForResult(achievementIntent, Utils.REQUEST_ACHIEVEMENT); 	
	}
	
	/**
	 * ShowLeaderboardInterface
	 * <p>
	 * Call the Leaderboard Activity through Google Play
	 * so that the player can see all the leaderboards available
	 */
	public static void ShowLeaderboardInterface()
	{
		Intent leaderboardIntent = m_Helper.getGamesClient().getAllLeaderboardsIntent();
		// This uses a request code distinct from the achievements screen, so the two results can
		// be told apart.
		Utils.GetGameActivity().startActivityForResult(leaderboardIntent, Utils.REQUEST_LEADERBOARD); 
	}
	
	/**
	 * CallSubmitScore
	 * <p>
	 * Call the SubmitScoreImmediate of the GoogleplayService API
	 * 
	 * @param p_leaderboardId the leaderboard you want to publish the score in
	 * @param p_value the value of the score
	 */
	public static void CallSubmitScore(String p_leaderboardId, String p_value)
	{
		try
		{
			// A null, empty or non-numeric value, or one outside the long range, throws
			// NumberFormatException. That is reported as code 2, and nothing is submitted.
			long score = Long.parseLong(p_value);
			m_Helper.getGamesClient().submitScoreImmediate(new OnScoreSubmittedListener()
				{
					@Override
					public void onScoreSubmitted(int p_statusCode, SubmitScoreResult p_result)
					{
						// status 5 is also reported as a success
						if ((p_statusCode == 0) ||
								(p_statusCode == 5))
						{
							SubmitScoreCallback(0);
						}
						else 
						{
							SubmitScoreCallback(1);
						}
					}
				},
				p_leaderboardId, 
				score);
		}
		catch (NumberFormatException e)
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "java CallSubmitScore NumberFormatException error: " + e.getMessage());
			SubmitScoreCallback(2);
		}

	}
	
	/**
	 * CallScoreList
	 * <p>
	 * Call the loadTopScores of the GoogleplayService API
	 * 
	 * @param p_leaderboardId the leaderboard you want to retrienve the list of score from
	 * @param p_timeSpan 0 daily, 1 weekly, anything else all time
	 */
	public static void CallScoreList(String p_leaderboardId, int p_timeSpan)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE,"Java enter CallScoreList("+ p_leaderboardId + ", " + p_timeSpan + ")");
		int span;
		// Any value other than 0 or 1, including negatives, falls through to span 2, the all-time
		// span.
		if (p_timeSpan == 0)
		{
			span = 0;
		}
		else if (p_timeSpan == 1)
		{
			span = 1;
		}
		else
		{
			span = 2;
		}
		
		m_Helper.getGamesClient().loadTopScores(new OnLeaderboardScoresLoadedListener()
				{
					@Override
					public void onLeaderboardScoresLoaded(int p_statusCode, LeaderboardBuffer p_leaderboard,
							LeaderboardScoreBuffer p_scores)
					{
						Utils.Log(Utils.MSDK_LOG_INFORMATION,"Enter onLeaderboardScoresLoaded");
						if (p_statusCode == 0)
						{
							ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
							for (LeaderboardScore scr : p_scores)
							{
								Utils.Log(Utils.MSDK_LOG_VERBOSE, "Score retrieved : " + scr.getRank() + " from: " + scr.getScoreHolder().getDisplayName());
								scores.add(scr);
							}
							ScoreListCallback(0, scores);
						}
						else if (p_statusCode == 3)
						{
							ScoreListCallback(1, null);
						}
						else if (p_statusCode == 2)
						{
							ScoreListCallback(2, null);
						}
						else if (p_statusCode == 7)
						{
							ScoreListCallback(3, null);
						}
						else
						{
							ScoreListCallback(4, null);
						}
						Utils.Log(Utils.MSDK_LOG_INFORMATION,"Leave onLeaderboardScoresLoaded");
					}
				}, p_leaderboardId, span, 0, 25);
	}
	
	/**
	 * CallSurroundingScoresList
	 * <p>
	 * Call the loadPlayerCenteredScores of the GoogleplayService API
	 * 
	 * @param p_leaderboardId the leaderboard you want to retrienve the list of score from
	 * @param p_timeSpan 0 daily, 1 weekly, anything else all time
	 */
	public static void CallSurroundingScoresList(String p_leaderboardId, int p_timeSpan)
	{
		int span;
		if (p_timeSpan == 0)
		{
			span = 0;
		}
		else if (p_timeSpan == 1)
		{
			span = 1;
		}
		else
		{
			span = 2;
		}
		
		m_Helper.getGamesClient().loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener()
				{
					@Override
					public void onLeaderboardScoresLoaded(int p_statusCode, LeaderboardBuffer p_leaderboard,
							LeaderboardScoreBuffer p_scores)
					{
						if (p_statusCode == 0)
						{
							ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
							for (LeaderboardScore scr : p_scores)
							{
								Utils.Log(Utils.MSDK_LOG_VERBOSE, "Score retrieved : " + scr.getRank() + " from: " + scr.getScoreHolder().getDisplayName());
								scores.add(scr);
							}
							SurroundingScoresListCallback(0, scores);
						}
						else if (p_statusCode == 3)
						{
							SurroundingScoresListCallback(1, null);
						}
						else if (p_statusCode == 2)
						{
							SurroundingScoresListCallback(2, null);
						}
						else if (p_statusCode == 7)
						{
							SurroundingScoresListCallback(3, null);
						}
						else
						{
							SurroundingScoresListCallback(4, null);
						}
					}
				}, p_leaderboardId, span, 0, 25);
	}
	
	/**
	 * onActivityResult
	 * 
	 * <p>
	 * Tell the MsdkGameHelper that an activity has returned onActivityResult
	 * 
	 * @param p_requestCode Request 
	 * @param p_responseCode Response
	 * @param p_data Intent data
	 */
	public static void onActivityResult(int p_requestCode, int p_responseCode, Intent p_data)
	{
		m_Helper.onActivityResult(p_requestCode, p_responseCode, p_data);
	}
	
	/**
	 * Connect
	 * 
	 * <p>
	 * Try to connect the player to the Google Play services
	 * to sign the user for this session
	 */
	public static void Connect()
	{
		// This is an explicit user sign-in. AutoConnect instead starts the helper with the
		// activity.
		m_Helper.beginUserInitiatedSignIn();
	}
	
	/**
	 * AutoConnect
	 * 
	 * <p>
	 * Try to Auto connect the player to the Google Play services
	 * by starting the helper with the game activity
	 */
	public static void AutoConnect()
	{
		m_Helper.onStart(Utils.GetGameActivity());
	}
	
	/**
	 * LogOut
	 * 
	 * <p>
	 * Sign the player out of the Google Play services
	 */
	public static void LogOut()
	{
		m_Helper.signOut();
		AchievementBuffer.clear();
	}
	
	/**
	 * OpenWall
	 * 
	 * <p>
	 * Just open a the p_url document in a browser
	 * 
	 * @param p_url the Url of the google plus wall to connect to
	 */
	public static void OpenWall(String p_url)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE,"Enter OpenPlusOne(" + p_url + ")");
		// The string is parsed without checks. Whatever activity handles ACTION_VIEW for that URI
		// is started.
		Utils.GetGameActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p_url)));
	}
	
	/**************************************************************************************
	 *
	 *
	 * 
	 * 
	 * JNI FUNCTION 
	 * 
	 * 
	 * 
	 **************************************************************************************/
	
	/** @brief ConnectionCallback: is triggerred when you try to connect to gameservices 
	  * @param p_connectionState the result of the connections
	  * 0  success
	  * 1  fail 
	  */
    public static native void ConnectionCallback(int p_connectionState);
    
    /** @brief FriendsCallback: is triggerred when you try to retrive friends list from google
	  * @param p_friendRetrieval the result of the retrieval
	  * 0  success
	  * 1  fail 
	  * @param p_friendlist the friend list object
	  */
    public static native void FriendsCallback(int p_friendRetrieval, ArrayList<Person> p_friendlist);
    
    /** @brief AchievementsCallback: is triggerred when you try to retrive achievements from google
	  * @param p_achievementRetrieval the result of the retrieval
	  * 0 success
	  * 1 fail 
	  * @param p_achievementInfos the list of structure containing the individual informations on achievements
	  */
    public static native void GameAchievementsCallback(int p_achievementRetrieval, ArrayList<Achievement> p_achievementInfos);
    
    /** @brief AchievementsCallback: is triggerred when you try to retrive achievements List from User
	  * @param p_achievementRetrieval the result of the retrieval
	  * 0 success
	  * 1 fail 
	  * @param p_achievementList the list of structure containing the individual informations on achievements
	  */
    public static native void UserAchievementsCallback(int p_achievementRetrieval, ArrayList<Achievement> p_achievementList); 
    
    /** @brief UpdateAchievementCallback: is triggerred when you achievement update has been done
	  * 0 success
	  * 1 achievement not found
	  * 2 achievements could not be loaded
	  */
    public static native void UpdateAchievementCallback(int p_result);
    
    /** @brief SubmitScoreCallback: is triggerred when a score submission has completed
	  * 0 success
	  * 1 fail
	  * 2 invalid score value
	  */
    public static native void SubmitScoreCallback(int p_result);
    
    /** @brief ScoreListCallback: is triggerred when the top scores have been loaded, with
	  * the list of Scorers and scores
	  */
    public static native void ScoreListCallback(int p_result, ArrayList<LeaderboardScore> p_scoreList);
    
    /** @brief SurroundingScoresListCallback: is triggerred when the player centered scores have been loaded, with
	  * the list of Scorers and scores
	  */
    public static native void SurroundingScoresListCallback(int p_result, ArrayList<LeaderboardScore> p_surroundingScoreList);
    
    /**************************************************************************************
	 *
	 *
	 * 
	 * 
	 * Listener OVERRIDE 
	 * 
	 * 
	 * 
	 **************************************************************************************/
	
	/**
	 * MsdkGameHelperListener
	 * 
	 * <p>
	 * Called by the MsdkGameHelper when a signin
	 * succeeds or fails, and forwards the result
	 * to the native code
	 */
	private static class MsdkGameHelperListener implements MsdkGameHelper.GameHelperListener
	{

		@Override
		public void onSignInFailed()
		{
			// The code sent to native code is the enum ordinal. Here FAIL is 1, which matches the
			// ConnectionCallback contract where 0 is success and 1 is fail.
			Utils.Log(Utils.MSDK_LOG_WARNING, "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
			GameServicesUtils.ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
		}

		@Override
		public void onSignInSucceeded()
		{
			// Sends ordinal 0 to native code. It relies on SUCCESS staying first in
			// ConnectionResult.
			Utils.Log(Utils.MSDK_LOG_INFORMATION, "MsdkGameHelperListener.onSignInSucceeded: " + ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
			// send callback to native code							
			GameServicesUtils.ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
		}
	}
	
}
