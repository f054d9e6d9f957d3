package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handle message send to the Facebook API This class is use into native C code
 */

public class FacebookBindings
{
	/**
	 * Shared by all the static entry points; FacebookAuthorize and FacebookAutoConnect replace
	 * both fields, so only the latest session and its callback are kept.
	 */
	private static SessionCallBack	s_sessionCallBack	= null;
	private static Session			s_session			= null;

	public static native void InitEnv();

	/**
	 * Function callback when a facebook request is finished
	 * 
	 * @param p_isSuccess
	 * @param p_ret
	 * @param p_requestId
	 */
	public static native void GraphAPICallback(boolean p_isSuccess,
			String p_ret, byte p_requestId);

	/**
	 * Function callback when a feed dialog is finished
	 * 
	 * @param p_requestId
	 * @param p_retCode
	 */
	public static native void FacebookRequestDialogCallback(byte p_requestId,
			int p_retCode);

	/**
	 * Function callback when a facebook invite is finished
	 * 
	 * @param p_requestId
	 * @param p_retCode
	 */
	public static native void FacebookInviteCallback(byte p_requestId,
			int p_retCode);

	/**
	 * Function callback when a api request is end
	 * 
	 * @param p_data
	 * @param p_requestId
	 * @param p_appId
	 * @param p_accessToken
	 * @param p_autoconnect
	 */
	public static native void FacebookCallback(String p_data, byte p_requestId,
			String p_appId, String p_accessToken, boolean p_autoconnect);

	/**
	 * This function is call when Activity send onActivityResult callback
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		Utils.Log(Utils.MSDK_LOG_DBG, "-> FacebookBindings.onActivityResult");
		if (null != s_session)
		{
			s_session.onActivityResult(Utils.GetGameActivity(), requestCode,
					resultCode, data);
			// Runs after the session has handled the result, so a pending request is relaunched
			// only once the session has processed the new permission. A session that was never
			// opened has no callback.
			if (null != s_sessionCallBack)
			{
				s_sessionCallBack
						.CheckNewPermission(requestCode, resultCode, data);
			}
		}
		Utils.Log(Utils.MSDK_LOG_DBG, "<- FacebookBindings.onActivityResult");
	}

	/**
	 * This function is call to authorise a user to use the facebook plugin
	 * 
	 * @param p_appID
	 * @param p_requestId
	 */
	public static void FacebookAuthorize(String p_appID, byte p_requestId,
			String p_permissions)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter FacebookBindings.FacebookAuthorize(" + p_appID
				+ ", " + p_requestId + ", " + p_permissions + ")");
		Activity activity = Utils.GetGameActivity();
		if (null != activity)
		{
			Session.Builder sb = new Session.Builder(activity);
			sb.setApplicationId(p_appID);
			s_session = sb.build();
			// Only a new session or one with a cached token is opened; in any other state this
			// call only logs and the native side gets no callback.
			if (s_session.getState() == SessionState.CREATED
					|| s_session.getState() == SessionState.CREATED_TOKEN_LOADED)
			{
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				openRequest
						.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				s_sessionCallBack = new SessionCallBack(p_requestId, p_appID,
						false);

				s_session.addCallback(s_sessionCallBack);

				if (null != p_permissions && !p_permissions.equals(""))
				{
					openRequest.setPermissions(p_permissions);
				}

				// Any permission containing "publish_" makes the whole open a publish request;
				// otherwise it opens for read.
				if (null != p_permissions && p_permissions.contains("publish_"))
				{
					s_session.openForPublish(openRequest);
				}
				else
				{
					s_session.openForRead(openRequest);
				}
			}
			else
			{
				Utils.Log(Utils.MSDK_LOG_WARNING, "Invalid state while creating "
						+ "facebook Session instance : "
						+ s_session.getState().name());
			}
		}
		else
		{
			Utils.Log(Utils.MSDK_LOG_ERR, "Null Activity : You need to initialise "
					+ "the mobile SDK before calling: "
					+ "FacebookBindings.FacebookAuthorize");
		}
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Leave FacebookBindings.FacebookAuthorize");
	}
	
	public static void FacebookAutoConnect(String p_appID, byte p_requestId)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter FacebookBindings.FacebookAutoConnect(" + p_appID + ", " + p_requestId + ")");
		Activity activity = Utils.GetGameActivity();
		if (null != activity)
		{
			if (null != p_appID)
			{
				SharedPreferences sp = Utils.GetGameActivity().getSharedPreferences("msdk_facebook", Context.MODE_PRIVATE);
				boolean do_autoconnect = sp.getBoolean("do_autoconnect", false);
				if (do_autoconnect == true)
				{
					Session.Builder sb = new Session.Builder(activity);
					sb.setApplicationId(p_appID);
					s_session = sb.build();
					// Auto connect only works with a token cached from an earlier login; the flag
					// alone is not enough.
					if (s_session.getState() == SessionState.CREATED_TOKEN_LOADED)
					{
						Session.OpenRequest openRequest = new Session.OpenRequest(activity);
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						s_sessionCallBack = new SessionCallBack(p_requestId, p_appID, true);
						s_session.addCallback(s_sessionCallBack);
						s_session.openForRead(openRequest);
					}
					else
					{
						Log.w("MobileSDKAPI", "Impossible to autoconnect !!");
						// Every failure path still calls back with the autoconnect flag set, so
						// the native side always gets an answer.
						FacebookCallback("fail", p_requestId, p_appID, s_session.getAccessToken(), true);
					}
				}
				else
				{
					FacebookCallback("fail", p_requestId, p_appID, null, true);
				}
			}
			else
			{
				Log.e("MobileSDKAPI", "Facebook app id == NULL");
				FacebookCallback("fail", p_requestId, p_appID, null, true);
			}
		}
		else
		{
			Log.e("MobileSDKAPI", "Null Activity : You need to initialise "
				+ "the mobile SDK before calling: "
				+ "FacebookBindings.FacebookAuthorize");
			FacebookCallback("fail", p_requestId, p_appID, null, true);
		}
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Leave FacebookBindings.FacebookAuthorize");
	}

	public static void FacebookLogout()
	{
		// Before FacebookAuthorize or FacebookAutoConnect there is no session to close.
		if (null != s_session)
		{
			s_session.closeAndClearTokenInformation();
		}
	}

	public static void GraphAPIRequest(String p_request,
			Bundle p_requestParams, Bundle p_requestParamsBinary,
			String p_httpMethod, byte p_requestId)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "-> GraphAPIRequest(...)");
		HttpMethod httpMode = null;
		if (p_httpMethod.equals("GET"))
		{
			httpMode = HttpMethod.GET;
		}
		else if (p_httpMethod.equals("DELETE"))
		{
			httpMode = HttpMethod.DELETE;
		}
		else
		{
			// Any method other than GET or DELETE is sent as POST.
			httpMode = HttpMethod.POST;
		}

		if (null != p_requestParamsBinary)
		{
			for (String key : p_requestParamsBinary.keySet())
			{
				String value = p_requestParamsBinary.getString(key);
				if (null != value)
				{
					// Each binary value is a file path; the image is decoded and sent as a JPEG at
					// quality 100 under the same key. A file that cannot be decoded fails the request.
					Bitmap bitmap = BitmapFactory.decodeFile(value);
					if (null == bitmap)
					{
						Utils.Log(Utils.MSDK_LOG_ERR, "GraphAPIRequest: No image could be read from: " + value);
						FacebookBindings.GraphAPICallback(false, "", p_requestId);
						return;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					p_requestParams.putByteArray(key, baos.toByteArray());
				}
				else
				{
					Utils.Log(Utils.MSDK_LOG_WARNING,
							"GraphAPIRequest: No value found for binary parameter: "
									+ key);
				}
			}
		}

		Request req = new Request(s_session, p_request, p_requestParams,
				httpMode);

		// executeAndWait blocks, so the request runs on its own thread and the result comes back
		// on that thread through GraphAPICallback.
		Thread th = new Thread(new GraphApiRequestRunnable(req, p_requestId));
		th.start();
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "<- GraphAPIRequest");
	}

	/**
	 * Session status callback: reports the login result or relaunches a
	 * request waiting for a new permission
	 */
	private static class SessionCallBack implements Session.StatusCallback
	{

		/**
		 * Set the id of the request to handle
		 * 
		 * @param p_requestId
		 *            : request id calling FacebookAuthorize
		 */
		public SessionCallBack(byte p_requestId, String p_appId,
				boolean p_autoconnect)
		{
			m_requestId = p_requestId;
			m_appId = p_appId;
			m_autoconnect = p_autoconnect;
			m_req = null;
		}

		/**
		 * Set the request to launch after a new permission is accepted or
		 * rejected
		 * 
		 * @param p_req
		 *            : graphApi request to performe again
		 * @param p_reqId
		 */
		public void AfterNewPermissionLaunchRequest(Request p_req,
				byte p_reqId)
		{
			Utils.Log(Utils.MSDK_LOG_DBG, "Facebook : AfterNewPermissionLaunchRequest: "
					+ p_reqId);
			m_req = p_req;
			m_reqId = p_reqId;
		}

		/**
		 * This function looks at onActivityResult if a granted permission is
		 * needed and relaunch the request
		 * 
		 * @param requestCode
		 * @param resultCode
		 * @param data
		 */
		public void CheckNewPermission(int requestCode, int resultCode,
				Intent data)
		{
			// Only results carrying this request code are treated as the answer to the pending
			// permission request.
			if ((null != m_req) && (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE))
			{
				Utils.Log(Utils.MSDK_LOG_DBG, "Facebook : CheckNewPermission: "
						+ requestCode + " ; " + resultCode + " ; "
						+ (null == data || null == data.getExtras() ? 0 : data.getExtras().size()));
				// A result of 0 is a refusal: the waiting request is reported failed with
				// "user_cancel" and dropped.
				if (resultCode == Activity.RESULT_CANCELED)
				{
					Utils.Log(Utils.MSDK_LOG_ERR, "Fail of the facebook "
							+ "request ID: User refuse permission request");
					FacebookBindings.GraphAPICallback(false, "user_cancel",
							m_reqId);
					m_req = null;
				}
				else if (resultCode == Activity.RESULT_OK)
				{
					Thread th = new Thread(new GraphApiRequestRunnable(m_req,
							m_reqId));
					th.start();
					m_reqId = 0;
					m_req = null;
				}
			}
		}

		@Override
		public void call(Session p_session, SessionState p_state,
				Exception p_exception)
		{
			Utils.Log(Utils.MSDK_LOG_DBG, "Facebook : Status of the session changed: "
					+ p_state.name());

			// While a request waits for a permission, session changes are routed to that request
			// and no login result is reported.
			if (null != m_req)
			{
				if (p_state == SessionState.OPENED_TOKEN_UPDATED)
				{
					Thread th = new Thread(new GraphApiRequestRunnable(m_req,
							m_reqId));
					th.start();
				}
				else
				{
					// Any other state change fails the waiting request. Since m_req is not cleared
					// here, later changes reach the same branch again.
					FacebookBindings.GraphAPICallback(false, "", m_reqId);
				}
			}
			else
			{
				if ((p_state == SessionState.OPENED)
						|| (p_state == SessionState.OPENED_TOKEN_UPDATED))
				{
					Utils.Log(Utils.MSDK_LOG_INFORMATION, "Facebook login success");

					SharedPreferences sp = Utils.GetGameActivity().getSharedPreferences("msdk_facebook", Context.MODE_PRIVATE);
					// Stored after a successful login so that FacebookAutoConnect will try to
					// reconnect on later launches.
					sp.edit().putBoolean("do_autoconnect", true).commit();

					FacebookBindings.FacebookCallback("success", m_requestId,
							m_appId, p_session.getAccessToken(), m_autoconnect);
					// Removed after the first final login result, so this callback reports each
					// login only once.
					p_session.removeCallback(this);
				}
				else
				{
					if ((p_state == SessionState.CLOSED)
							|| (p_state == SessionState.CLOSED_LOGIN_FAILED))
					{
						Log.d("MobileSDKAPI", "Facebook login fail");
						FacebookBindings.FacebookCallback("fail", m_requestId,
								m_appId, p_session.getAccessToken(), m_autoconnect);
						p_session.removeCallback(this);
					}
				}
			}
		}

		private byte	m_requestId;
		private byte	m_reqId;
		private String	m_appId;
		private boolean	m_autoconnect;
		private Request	m_req;
	}

	/**
	 * This function call to send a request
	 */
	private static class GraphApiRequestRunnable implements Runnable
	{
		GraphApiRequestRunnable(Request p_req, byte p_reqId)
		{
			m_req = p_req;
			m_reqId = p_reqId;
		}

		@Override
		public void run()
		{
			Utils.Log(Utils.MSDK_LOG_VERBOSE, "Running facebook request ID : " + m_reqId);
			Response res = m_req.executeAndWait();

			FacebookRequestError err = res.getError();
			String perm_needed = null;
			if (err == null)
			{
				Utils.Log(Utils.MSDK_LOG_INFORMATION, "Success of the facebook request ID : " + m_reqId);
				FacebookBindings.GraphAPICallback(true, res.getGraphObject()
						.getInnerJSONObject().toString(), m_reqId);
			}
			else
			{
				Utils.Log(Utils.MSDK_LOG_ERR,
						"Error description : " + err.getErrorMessage());
				if (err.getCategory() == FacebookRequestError.Category.PERMISSION)
				{
					String perm = err.getErrorMessage();
					String valToFind = "permission:";
					int index = perm.indexOf(valToFind);

					if (index > -1)
					{
						// Skips the marker and one more character, presumably a space. For
						// "...permission: publish_actions" this leaves "publish_actions".
						index += valToFind.length() + 1;
						perm_needed = perm.substring(index);

						Utils.Log(
								Utils.MSDK_LOG_DBG,
								"Try to add the permission : " + perm_needed
										+ " to the facebook session");

						// Only publish permissions are requested again; any other missing
						// permission fails the request.
						if (perm_needed.startsWith("publish_"))
						{
							s_sessionCallBack.AfterNewPermissionLaunchRequest(
									m_req, m_reqId);
							List<String> perms = new LinkedList<String>();
							perms.add(perm_needed);
							Session.NewPermissionsRequest permReq = new Session.NewPermissionsRequest(
									Utils.GetGameActivity(), perms);
							s_session.requestNewPublishPermissions(permReq);
						}
						else
						{
							FacebookBindings.GraphAPICallback(false, "", m_reqId);
						}
					}
					else
					{
						// When the message names no permission, "publish_stream" is requested by
						// default.
						Utils.Log(Utils.MSDK_LOG_DBG, "Try to add the permission : "
								+ "\"publish_stream\" to the facebook session");
						perm_needed = "publish_stream";
						s_sessionCallBack.AfterNewPermissionLaunchRequest(
								m_req, m_reqId);
						List<String> perms = new LinkedList<String>();
						perms.add(perm_needed);
						Session.NewPermissionsRequest permReq = new Session.NewPermissionsRequest(
								Utils.GetGameActivity(), perms);
						s_session.requestNewPublishPermissions(permReq);
					}
				}
				else
				{
					Utils.Log(Utils.MSDK_LOG_ERR, "Fail of the facebook request ID : "
							+ m_reqId + " error code(" + err.getErrorCode()
							+ ", " + err.getSubErrorCode() + ")");
					FacebookBindings.GraphAPICallback(false, "", m_reqId);
				}
			}
		}

		Request	m_req;
		byte	m_reqId;
	}

	/**
	 * This function open a facebook dialog for post and do facebook callback
	 * function
	 * 
	 * @param p_params
	 *            : parametter to init the facebook dialog
	 * @param p_requestId
	 *            : Id of the request
	 */
	public static void OpenFeedDialog(Bundle p_params, byte p_requestId)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter FacebookBindings.OpenFeedDialog(3" + p_params
				+ ", " + p_requestId + ")");

		// The Handler is bound to the main looper, so the dialog is built and shown on the UI
		// thread whichever thread called this.
		Handler myHandler = new OpenFacebookFeedDialogHandler(Utils
				.GetGameActivity().getMainLooper(), p_requestId, p_params);
		myHandler.sendMessage(myHandler.obtainMessage());

		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Leave FacebookBindings.OpenFeedDialog");
	}

	/**
	 * This function allows the sending of invitations between application users
	 * of facebook and do facebook callback function
	 */
	public static void OpenFacebookRequestDialog(byte p_requestId,
			String p_message, String p_title, String[] p_extraDatas)
	{
		Handler myHandler = new OpenFacebookRequestDialogHandler(Utils
				.GetGameActivity().getMainLooper(), p_requestId, p_message,
				p_title, p_extraDatas);
		myHandler.sendMessage(myHandler.obtainMessage());
	}

	/**
	 * This function open public page of the facebook user
	 * 
	 * @param p_wallId
	 */
	public static void OpenWall(String p_wallId)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter OpenWall(" + p_wallId + ")");

		try
		{
			Utils.GetGameActivity()
					.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			// Opening the profile in the Facebook app is tried only when that package is
			// installed; otherwise getPackageInfo throws and the web page opens instead.
			Utils.GetGameActivity().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
							+ p_wallId)));
		}
		catch (Exception e)
		{
			Utils.GetGameActivity().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://www.facebook.com/" + p_wallId)));
		}
	}

	/**
	 * This function allows the sending of invitations between application users
	 * of facebook and do facebook callback function
	 */
	private static class OpenFacebookRequestDialogHandler extends Handler
	{
		byte			m_requestId;
		String			m_message;
		String			m_title;
		String[]		m_extraDatas;

		OpenFacebookRequestDialogHandler(Looper p_looper, byte p_requestId,
				String p_message, String p_title, String[] p_extraDatas)
		{
			super(p_looper);
			m_requestId = p_requestId;
			m_message = p_message;
			m_title = p_title;
			m_extraDatas = p_extraDatas;
		}

		@Override
		public void handleMessage(Message msg)
		{
			Bundle params = new Bundle();
			params.putString("message", m_message);
			params.putString("title", m_title);

			String extraDataStr = null;
			if (m_extraDatas != null && m_extraDatas.length > 0)
			{
				extraDataStr = "{";
				// The extras are read as key and value pairs; a last key without a value is left
				// out. Keys and values are quoted and escaped as JSON strings.
				for (int i = 0; i + 1 < m_extraDatas.length; i += 2)
				{
					if (i > 0)
					{
						extraDataStr += ", ";
					}
					String key = m_extraDatas[i];
					String val = m_extraDatas[i + 1];
					extraDataStr += JSONObject.quote(key) + ":" + JSONObject.quote(val);
				}
				extraDataStr += "}";
				Log.v("MobileSDKAPI", "Extra data: " + extraDataStr);
			}
			if (extraDataStr != null)
			{
				params.putString("data", extraDataStr);
			}

			WebDialog.RequestsDialogBuilder reqDialogBuilder = new WebDialog.RequestsDialogBuilder(
					Utils.GetGameActivity(), s_session, params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener()
					{
						@Override
						public void onComplete(Bundle values,
								FacebookException error)
						{
							if (error != null)
							{
								if (error instanceof FacebookOperationCanceledException)
								{
									// Invite result codes are 0 when sent, 1 when cancelled or no
									// request id came back, and 2 for any other error.
									FacebookBindings.FacebookInviteCallback(
											m_requestId, 1);
								}
								else
								{
									FacebookBindings.FacebookInviteCallback(
											m_requestId, 2);
								}
							}
							else
							{
								final String requestId = values
										.getString("request");
								if (requestId != null)
								{
									FacebookBindings.FacebookInviteCallback(
											m_requestId, 0);
								}
								else
								{
									FacebookBindings.FacebookInviteCallback(
											m_requestId, 1);
								}
							}
						}
					});

			WebDialog requestsDialog = reqDialogBuilder.build();
			requestsDialog.show();
		}
	}

	/**
	 * This function open a facebook dialog for post and do facebook callback
	 * function
	 * 
	 * @param p_requestId
	 *            : Id of the request
	 */
	private static class OpenFacebookFeedDialogHandler extends Handler
	{
		byte	m_requestId;
		Bundle	m_params;

		OpenFacebookFeedDialogHandler(Looper p_looper, byte p_requestId,
				Bundle p_params)
		{
			super(p_looper);
			m_requestId = p_requestId;
			m_params = p_params;
		}

		@Override
		public void handleMessage(Message msg)
		{
			WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(
					Utils.GetGameActivity(), s_session, m_params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener()
					{
						@Override
						public void onComplete(Bundle values,
								FacebookException error)
						{
							if (error == null)
							{
								// A post id means the story was posted.
								final String postId = values
										.getString("post_id");
								if (postId != null)
								{
									FacebookBindings.FacebookRequestDialogCallback(
											m_requestId, 0);
								}
								else
								{
									// The feed dialog uses the same codes: 0 when posted, 1 when
									// there is no post id or it was cancelled, 2 for any other
									// error.
									FacebookBindings.FacebookRequestDialogCallback(
											m_requestId, 1);
								}
							}
							else
							{
								if (error instanceof FacebookOperationCanceledException)
								{
									FacebookBindings.FacebookRequestDialogCallback(
											m_requestId, 1);
								}
								else
								{
									FacebookBindings.FacebookRequestDialogCallback(
											m_requestId, 2);
								}
							}
						}
					});

			WebDialog feedDialog = feedDialogBuilder.build();
			feedDialog.show();
		}
	}

	/**
	 * Activate App response
	 * 
	 * @param p_appId
	 *            - App ID
	 */
	public static void ActivateApp(String p_appId)
	{
		Utils.Log(Utils.MSDK_LOG_VERBOSE, "Enter ActivateApp(" + p_appId + ")");
		AppEventsLogger.activateApp(Utils.GetGameActivity(), p_appId);
	}
}
