package brasaria.android.channels;

import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A payment channel of the SDK. Brasaria_Entry creates the game's channel at Brasaria_Init and
 * hands it each payment and each lifecycle call of the game's activity.
 */
public abstract class Brasaria_Base_Charging {

	/**
	 * Initialises the channel's SDK; the result goes to Brasaria_Statics.mCallBackListener.
	 */
	public abstract void Init();

	/**
	 * Reads the charge codes of the payment under way.
	 * @param data the pay server's answer for the order; empty when there is none
	 * @return true when the channel can pay it
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	/**
	 * Pays the payment that Analysis_ChargrInfo accepted; the result goes to
	 * Brasaria_Statics.PaymentSuccess or PaymentFail.
	 */
	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void logout();

	public abstract void SwitchAccount();

	/**
	 * @return the features the channel offers, separated by commas, or null for none
	 */
	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void Goto_UserCenter();

	/**
	 * Called by Brasaria_onDestroy, and also by Brasaria_ExitGame just before it finishes the
	 * activity.
	 */
	public abstract void Destroyed();

	/**
	 * This and the lifecycle calls below are passed on unchanged from the matching Brasaria_on...
	 * methods of Brasaria_Entry.
	 */
	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);
}
