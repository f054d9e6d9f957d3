/*
 * Forwards each payment result to the IAPInterface with the SDK's order id, which may be null.
 * Init results and failure codes are only logged, so the IAPInterface cannot tell a failed payment
 * from a cancelled one.
 */
package com.elvalia;

import android.util.Log;

import brasaria.android.pay.Brasaria_CallBackListener;

/**
 * Hands the Brasaria SDK's results to the IAPInterface, which tells Unity.
 */
public class BrasariaIAPListener implements Brasaria_CallBackListener {
	private static final String TAG = "HSE";
	private IAPInterface mIAPInterface;

	public BrasariaIAPListener(IAPInterface iapInterface) {
		mIAPInterface = iapInterface;
	}

	@Override
	public void Brasaria_InitSuccess() {
		Log.d(TAG, "Brasaria init success");
	}

	@Override
	public void Brasaria_InitFail(int code) {
		Log.d(TAG, "Brasaria init fail: " + code);
	}

	@Override
	public void Brasaria_PaySuccess(String orderId) {
		mIAPInterface.purchaseSuccess(orderId);
	}

	@Override
	public void Brasaria_PayFail(int code, String orderId) {
		Log.d(TAG, "Brasaria pay fail: " + code);
		mIAPInterface.purchaseFailed(orderId);
	}
}
