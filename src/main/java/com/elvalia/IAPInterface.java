/*
 * Unity player activity that sets up the Brasaria payment SDK, FlurryHelper and ShareSDK at
 * creation and serves Unity-facing calls for purchases, dialogs and channel features. A purchase
 * starts in doPay. It resolves the pay code, cent price, name and description through an
 * IAPIdentifier, then posts the SDK pay call to the UI thread along with the shared listener.
 * purchaseSuccess and purchaseFailed forward outcomes to the Unity object IAPCNManager. init must
 * run before doPay, because it creates the identifier table and the listener.
 */
package com.elvalia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.unity3d.ShareSDKUtils;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;

/**
 * Unity activity that also bridges in-app purchases through the Brasaria SDK. The Brasaria SDK
 * receives every lifecycle callback after the matching super call.
 */
public class IAPInterface extends UnityPlayerActivity {
	private static final String TAG = "HSE";
	private Context mContext;
	public IAPIdentifier mIAPIdentifier;
	/**
	 * Carrier code from the last getMobileType call: 1 China Mobile, 2 China Unicom, 3 China
	 * Telecom, 0 no SIM or unknown. It starts at 1 until init overwrites it.
	 */
	public static int 	mobileType = 1;
	/**
	 * Pay code of the latest doPay call. The posted runnable reads this field when it runs on the
	 * UI thread, not at the moment it was posted.
	 */
	private String mPaycode;

	private BrasariaIAPListener mListener;
	private ProgressDialog mProgressDialog;

	/**
	 * Gates purchase notifications: purchaseSuccess and purchaseFailed reach Unity only while this
	 * is false, and init sets it to true.
	 */
	private boolean canBuy = false;

	public boolean isCanBuy() {
		return canBuy;
	}

	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before init, which passes mContext to FlurryHelper and getMobileType.
		mContext = this;
		init();
		ShareSDKUtils.prepare(getApplicationContext());
	}


	/**
	 * 初始化
	 */
	public void init() {
		Log.d(TAG, "内购接口初始化");
		FlurryHelper.init(mContext);
		getMobileType(mContext);
		Log.d(TAG, mContext.getPackageName() + "++" + mContext.toString());

		// The lookup table and listener are built before Brasaria_Init, which receives that
		// listener.
		mIAPIdentifier = new IAPIdentifier();
		mListener = new BrasariaIAPListener(this);
		Brasaria_Entry.getInstance(this).Brasaria_Init("2", "1.0", "1.0", 
				mListener);
		this.setCanBuy(true);
	}

	public static int getMobileType(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

		// 获取移动国家码和移动网号，前3位是移动国家码，中国是460；后2或3位是移动网络号，中国移动系统为00和02，中国联通为01和06
		String simOperator = telephonyManager.getSimOperator();
		// Stays 0 when there is no SIM or the code matches none of the listed carriers.
		int type = 0;
		if (simOperator.length() > 0) {
			// Example: "46001" fails this test and matches the next branch, which gives type 2.
			if (simOperator.equals("46000") || simOperator.equals("46002")
					|| simOperator.equals("46007")) {
				type = 1;// 中国移动
				Log.d(TAG, "中国移动");
			} else if (simOperator.equals("46001") || simOperator.equals("46006")) {
				type = 2;// 中国联通
				Log.d(TAG, "中国联通");
			} else if (simOperator.equals("46003") || simOperator.equals("46005")) {
				type = 3;// 中国电信
				Log.d(TAG, "中国电信");
			} else {
				Log.d(TAG, "中国未知");
			}
		} else {
			Log.d(TAG, "未找到sim卡");
		}
		// The result is also cached in the static field, so callers can read mobileType without a
		// Context.
		mobileType = type;
		return mobileType;
	}

	/**
	 * 根据商品id查出支付代码，在UI线程中调起奥帕支付
	 */
	public void doPay(final String productIdentifier) {
		Log.d(TAG, "支付 测试:" + productIdentifier);
		// Example: "com.elvalia.HungrySharkEvolution.coins5" yields pay code "5", and getPriceCent
		// gives "1500". An unknown identifier yields empty strings for every lookup.
		mPaycode = mIAPIdentifier.getItemPayCode(productIdentifier);
		Log.d(TAG, "支付代码:" + mPaycode);
		// The try only covers posting the runnable. An exception inside the SDK call happens later
		// on the UI thread and is not caught here.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Passes the pay code, cent price, name and description from the same
					// identifier table, plus the fixed "1" and empty values shown.
					Brasaria_Entry.getInstance(IAPInterface.this).Brasaria_Pay_Console(
							mPaycode, getPriceCent(productIdentifier),"1", getName(productIdentifier), "1", getDes(productIdentifier), "", "", "", mListener);

				}
			});

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public String getPrice(String productIdentifier) {
		return mIAPIdentifier.getItemPrice(productIdentifier);
	}

	public String getPriceCent(String productIdentifier) {
		return mIAPIdentifier.getItemPriceCent(productIdentifier);
	}

	public String getName(String productIdentifier) {
		return mIAPIdentifier.getItemName(productIdentifier);
	}

	public String getDes(String productIdentifier) {
		return mIAPIdentifier.getItemDes(productIdentifier);
	}

	public String getChannelName() {
		// Reads the channelName entry from the Brasaria configuration.
		return Brasaria_Statics.get_cfg_value("channelName");
	}

	/**
	 * Forwards the transaction id to IAPCNManager.purchaseSucceeded, subject to the canBuy gate.
	 */
	public void purchaseSuccess(String transactionID) {
		Log.d(TAG, "通知unity购买成功+" + transactionID);
		if (!this.isCanBuy()) {
			UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseSucceeded",
					transactionID);
		}
	}

	/**
	 * Forwards the transaction id to IAPCNManager.purchaseFailed, subject to the canBuy gate.
	 */
	public void purchaseFailed(String transactionID) {
		Log.d(TAG, "通知unity购买失败+" + transactionID);
		if (!this.isCanBuy()) {
			UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseFailed",
					transactionID);
		}
	}

	private void showProgressDialog() {
		// Built lazily on first use with an indeterminate spinner, then reused. show is skipped
		// when the dialog is already visible.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍后...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created or is not showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showDebugToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts a non-cancelable alert with a single Ok button to the UI thread. Pressing it sends
	 * "id:OK", for example "3:OK", to FGOLNativeReceiver.MessageBoxClick, unless msg_id is -1, in
	 * which case the box closes without a callback.
	 */
	public void ShowMessageBox(final String title, final String message,
			final int msg_id) {
			try {
				// Creating alert Dialog with one button
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									IAPInterface.this);
							builder.setTitle(title);
							builder.setMessage(message);
							builder.setCancelable(false).setPositiveButton(
									"Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											if (msg_id != -1)
												UnityPlayer
														.UnitySendMessage(
																"FGOLNativeReceiver",
																"MessageBoxClick",
																msg_id + ":OK");
											dialog.cancel();
										}
									});
							builder.create().show();
						} catch (Exception e) {
							System.out.println("ShowMessageBox.run: "
									+ e.toString());
						}
					}
				});
				// Printed right after posting, so it can appear before the dialog is shown.
				System.out.println("ShowMessageBox: " + title + " msg="
						+ message);
			} catch (Exception e) {
				System.out.println("ShowMessageBoxWithButtons: " + e.toString());
			}
	}

	// 打开更多游戏
	public void viewMoreGame() {
		Log.d(TAG, "click view more game");
		// Asks the SDK for its more-games feature under the key "moregame" and logs whatever
		// string it returns.
		String res = Brasaria_Entry
				.getInstance(this)
				.Brasaria_Channel_Spreads("moregame");
		Log.d(TAG, "click return : " + res);
	}

	public void brasariaQuit() {

		// Hands the exit flow to the Brasaria SDK.
		Brasaria_Entry.getInstance(IAPInterface.this).Brasaria_ExitGame(true);
	}

	/* 以下生命周期转发给奥帕 */
	@Override
	protected void onPause() {
		super.onPause();
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is passed through unfiltered.
		Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(
				newConfig);
	}

}
