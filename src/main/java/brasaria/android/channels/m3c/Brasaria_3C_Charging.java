/*
 * Routes in-app charges to one of three carrier billing SDKs, chosen by SIM operator: SMSPurchase
 * for CMCC, the Unicom Utils pay call for CUM and EgamePay for CTM. Init prepares the SDK for the
 * detected operator, reports the outcome through Brasaria_Statics.mCallBackListener, and loads an
 * optional encrypted offline_fee.cfg table into mMap. Analysis_ChargrInfo must run before Pay. It
 * sets isNet, picks mPayType and fills the matching pay code, taken from the server JSON when the
 * network is up or from mMap when offline. Pay then builds a local order id and charge time and
 * calls the chosen SDK, whose callbacks report through Brasaria_Statics.PaymentSuccess or
 * PaymentFail; CUM and CTM successes also sync the order on a background thread.
 */
package brasaria.android.channels.m3c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_SSID_Info;
import brasaria.android.pay.Brasaria_Sixtytwo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_3C_Charging extends Brasaria_Base_Charging{
	
	/**
	 * 中国移动支付方式
	 */
	private static final int PayType_cmcc = 1;
	
	/**
	 * 联通支付方式
	 */
	private static final int PayType_cum = 2;
	
	/**
	 * 电信支付方式
	 */
	private static final int PayType_ctm = 3;
	
	
	/**
	 * mm初始化及支付结果回调
	 */
	private OnSMSPurchaseListener mBrasaria_MMSmslistener;

	
	/**
	 * mm支付代码
	 */
	private String mm_Pay_Code = "";
	
	/**
	 * 联通支付代码
	 */
	private String mVacCustomCode = "";
	
	/**
	 * 电信支付代码
	 */
	private String mEgame_Prop_Alias = "";
	
	/**
	 * mm sdk id
	 */
	private String mmAppId;
	
	/**
	 * mm sdk key
	 */
	private String mmAppKey;

	/**
	 * SDK订单号
	 */
	private String sdkOrderId;
	
	/**
	 * 支付时间
	 */
	private String chargeTime;
	
	/**
	 * 支付类型
	 */
	private int mPayType = 0;

	/**
	 * 计费点id， 离线支付需要使用
	 */
	private String chargeunitId;
	
	/**
	 * 是否联网
	 */
	private boolean isNet;
	
	/**
	 * Builds one SMSPurchase listener that serves both smsInit in Init and smsOrder in Pay, so
	 * CMCC init outcomes and CMCC purchase results both arrive here asynchronously rather than
	 * from those calls.
	 */
	public Brasaria_3C_Charging()
	{
		super();
		mBrasaria_MMSmslistener = new OnSMSPurchaseListener() {
			@Override
			public void onBillingFinish(int code, HashMap info) {
				Logs.i("info", "3C Pay mm result, code == "+code);
				// Only result code 1001 counts as a paid order; any other code is reported as
				// failure 102. No server sync is started here, unlike the CUM and CTM paths.
				if(code==1001)
				{
					Brasaria_Statics.PaymentSuccess();
				}else{
					Brasaria_Statics.PaymentFail(102);
				}
			}
			
			@Override
			public void onInitFinish(int code) {
				Logs.i("info", "3C Init mm result, code == "+code);
				// Only code 1000 is treated as successful initialization and any other code
				// reports Brasaria_InitFail(0); for CMCC this callback, not Init itself, delivers
				// the init outcome.
				if(code == 1000)
				{
					//初始化成功
					if(Brasaria_Statics.mCallBackListener!=null)
					{
						Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
						
					}else{
						Logs.e("info", "mCallBackListener is null");
					}
				}else{
					//初始化失败
					if(Brasaria_Statics.mCallBackListener!=null)
					{
						Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
						
					}else{
						Logs.e("info", "mCallBackListener is null");
					}
				}
			}
		};
		
	}
    
	/**
	 * One offline charge point parsed from offline_fee.cfg: its chargeunitId plus the name/value
	 * pairs of its params array, later read by key such as paycode, customCode or prop_alias.
	 */
	class chargeUnit
	{
		/**
		 * 参数列表
		 */
		private HashMap<String,String > mMap_params = new HashMap<String, String>();
		
		/**
		 * 计费点id
		 */
		String chargeunitId;
	}
	
	/**
	 * Offline fee table filled by Analysis_Default, nested three levels: price string to a map of
	 * operator flag to a map of prop id to chargeUnit. It stays empty when offline_fee.cfg is
	 * absent or fails to parse, and offline Analysis_ChargrInfo then returns false.
	 */
	private HashMap<String, Object> mMap = new HashMap<String, Object>();
	
	@Override
	public void Init() {

		// appInfo stays null if the package lookup fails; that case is handled below by failing
		// init for CMCC and CUM while still succeeding for other operators.
		ApplicationInfo appInfo = null;
		try {
			appInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(),
			        PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(null != appInfo)
		{
			//初始化sdk
			Utils.getInstances().initSDK(Brasaria_Entry_Model.mActivity, 1);
			
			if("CMCC".equals(getSimType()))
			{
				// Both values come from this package's manifest meta-data, and the CMCC init
				// result is not reported in this branch but later through onInitFinish once
				// smsInit completes.
				mmAppId = appInfo.metaData.getString("mmAppId");
				mmAppId = mmAppId.substring(3);//去掉前三个字符
				
				mmAppKey = appInfo.metaData.getString("mmAppKey");
				Logs.i("info", "mmAppId == "+mmAppId);
				
				SMSPurchase.getInstance().setAppInfo(mmAppId, mmAppKey,1);
				SMSPurchase.getInstance().smsInit(Brasaria_Entry_Model.mActivity, mBrasaria_MMSmslistener);
			}
			else if("CTM".equals(getSimType()))
			{
				// EgamePay.init is called and success is reported at once, without waiting for any
				// callback.
				EgamePay.init(Brasaria_Entry_Model.mActivity);
				if(Brasaria_Statics.mCallBackListener!=null)
				{
					Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
					
				}else{
					Logs.e("info", "mCallBackListener is null");
				}
			}else{
				 //初始化成功
				 if(Brasaria_Statics.mCallBackListener!=null)
				 {
					// CUM, and any SIM whose operator is unrecognized or unreadable, report
					// success immediately; the Unicom SDK was already set up by initSDK above.
					Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
						
				 }else{
					Logs.e("info", "mCallBackListener is null");
				 }
			}
		}else{
			// Without meta-data, CMCC and CUM cannot be set up and init fails with code 0; CTM
			// still initializes EgamePay, and an unknown operator still reports success.
			if(!"CMCC".equals(getSimType()) && !"CUM".equals(getSimType()))
			{
				if("CTM".equals(getSimType()))
				{
					EgamePay.init(Brasaria_Entry_Model.mActivity);
				}
				
				//初始化成功
				if(Brasaria_Statics.mCallBackListener!=null)
				{
					Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
					
				}else{
					Logs.e("info", "mCallBackListener is null");
				}
			}else{
				if(Brasaria_Statics.mCallBackListener!=null)
				{
					Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
					
				}else{
					Logs.e("info", "mCallBackListener is null");
				}
			}
		}
		
		//离线支付
		if (Brasaria_Statics.FileIsExist_Assets("offline_fee.cfg")) {
			// Runs whatever the operator init result was. The asset is decrypted through the JNI
			// helper and must yield a JSON array, otherwise the JSONException is caught and mMap
			// stays empty; the array is wrapped under the key data because Analysis_Default reads
			// it from there.
			String des_data = Brasaria_Statics.getFile_Assets("offline_fee.cfg");
			String data = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(des_data);
			
			Logs.i("info", "offline_payment_cfg, data == "+data);
			
			try {
				JSONObject json = new JSONObject();
				
				JSONArray array = new JSONArray(data);
				
				json.put("data", array);
				
				Analysis_Default(json);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 支付
	 */
	@Override
	public boolean Pay() {
		
		// The local order id is the current time string with '-', ' ' and ':' stripped, followed
		// by CreateRandomString(2), so a time shaped like YYYY-MM-DD hh:mm:ss gives a 14-digit
		// prefix. It and chargeTime are kept in fields because the CUM and CTM callbacks read them
		// later when syncing.
		sdkOrderId = Brasaria_Statics.getTimeDate().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + Brasaria_Statics.CreateRandomString(2);
		Logs.i("info", "sdkOrderId == "+sdkOrderId);
		
		chargeTime = Brasaria_Statics.getTimeDate();
		Logs.i("info", "chargeTime == "+chargeTime);
		
		try {
			// mPayType comes from the latest Analysis_ChargrInfo call; if it is still 0, no case
			// matches and nothing is reported.
			switch (mPayType) {
			case PayType_cmcc:{
				String extra = "";
				// Online, extra encodes the server order id. The first two characters are dropped
				// and the rest is split after ten characters, and each half is parsed as a long
				// and passed through Brasaria_Sixtytwo.TentoN. For example a remainder of
				// 123456789012345 splits into 1234567890 and 12345. A non-digit or too-short id
				// throws and lands in the catch below as failure 102.
				if(isNet)
				{
					//生成extra字段
					String tmp = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId().substring(2);
					String tmp1 = tmp.substring(0, 10);
					String tmp2 = tmp.substring(10);
					Logs.i("info", "orderId tmp1 == "+tmp1+", tmp2 == "+tmp2);
					
					tmp1 = Brasaria_Sixtytwo.TentoN(Long.parseLong(tmp1));
					tmp2 = Brasaria_Sixtytwo.TentoN(Long.parseLong(tmp2));
					
					extra = tmp1 + tmp2;
					Logs.i("info", "extra == " + extra);
				}else{
					//生成extra字段
					String tmp = Brasaria_Entry_Model.getInstance().localInitData.channelId;
					// Offline, extra is the channel id, parsed as a long and passed through
					// TentoN, followed by the chargeunitId picked from the offline table.
					tmp = Brasaria_Sixtytwo.TentoN(Long.parseLong(tmp));
					
					extra = tmp + chargeunitId;
					
					Logs.i("info", "extra == " + extra);
				}
			
				// The purchase result arrives in mBrasaria_MMSmslistener.onBillingFinish, not from
				// this call.
				SMSPurchase.getInstance().smsOrder(Brasaria_Entry_Model.mActivity, mm_Pay_Code, mBrasaria_MMSmslistener, extra);
			}break;
				
			case PayType_cum:{
				//联通话费支付
				String customcode = mVacCustomCode.substring(mVacCustomCode.length() - 3, mVacCustomCode.length());
				Logs.i("info", "Pay, PayType_cum, customcode == "+customcode);
				
				Utils.getInstances().pay(Brasaria_Entry_Model.mActivity, customcode, new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String paycode, int flag, String desc) {

						Logs.i("info", "3C Pay vac result, paycode == "+paycode+", flag == "+flag+", desc == "+desc);
						
						/**
						 *  成功
						 */
						if(flag == 9)
						{
							// Flags 9 and 15 are both treated as paid. Success is reported first,
							// then the charge info, user id, sdkOrderId, chargeTime and
							// chargeunitId are sent through SynSSID on a separate thread.
							Brasaria_Statics.PaymentSuccess();
							
							//同步服务器
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									new Brasaria_SSID_Info().SynSSID(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName(), 
											 Brasaria_Entry_Model.getInstance().userInfo.getUserID(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoinUnit(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoin(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), sdkOrderId, chargeTime,chargeunitId,true);
								}
							}).start();
							
						}else if(flag == 15)//按成功处理
						{
							Brasaria_Statics.PaymentSuccess();
							
							//同步服务器
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									new Brasaria_SSID_Info().SynSSID(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName(), 
											 Brasaria_Entry_Model.getInstance().userInfo.getUserID(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoinUnit(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoin(), 
											 Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), sdkOrderId, chargeTime,chargeunitId,true);
								}
							}).start();
						}else if(flag == 2)
						{
							// Flag 2 shows a toast with the SDK description and reports failure
							// 102. Flag 3 reports 103 with no toast, the same code the CTM path
							// uses for cancel, and any other flag behaves like flag 2.
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail")+"["+desc+"]", Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentFail(102);
						
						}else if (flag == 3) {
							Brasaria_Statics.PaymentFail(103);
							
						}else{
							/**
							 * 其他失败
							 */
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail")+"["+desc+"]", Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentFail(102);
						}
					}
				});

			}break;
				
			case PayType_ctm:{
				//电信支付
				HashMap<String, String> payParams = new HashMap<String, String>();
				// The alias comes from mEgame_Prop_Alias, set by Analysis_ChargrInfo either from
				// egame_prop_alias online or from the offline prop_alias param.
				payParams.put("toolsAlias", mEgame_Prop_Alias); // toolsAlias为计费道具的标识
				payParams.put("toolsDesc", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName());
		                   
			    EgamePay.pay(Brasaria_Entry_Model.mActivity, payParams, new EgamePayListener() {
			 
			        @Override
			        public void paySuccess(Map<String, String> params) {
			        	// Success syncs the order just as the CUM path does, while payFailed maps
			        	// to 102 and payCancel to 103; the SDK's errorInt is not passed on.
			        	Brasaria_Statics.PaymentSuccess();
			        	
			        	//同步服务器
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								new Brasaria_SSID_Info().SynSSID(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName(), 
										 Brasaria_Entry_Model.getInstance().userInfo.getUserID(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoinUnit(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getVirtualCoin(), 
										 Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), sdkOrderId, chargeTime,chargeunitId,true);
							}
						}).start();
			        }
			 
			        @Override
			        public void payFailed(Map<String, String> params, int errorInt) {
			        	Brasaria_Statics.PaymentFail(102);
			        }
			 
			        @Override
			        public void payCancel(Map<String, String> params) {
			        	Brasaria_Statics.PaymentFail(103);
			        }
			    });

			}break;
			}
			
		} catch (Exception e) {
			// Any exception thrown while starting a payment is reported as failure 102 with a
			// generic failure toast. The SDK callbacks run later, outside this try.
			e.printStackTrace();
			Logs.e("info", "3C Pay is error, e == "+e);
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"), Toast.LENGTH_SHORT);
		}
		// Always returns true; the real outcome reaches the caller only through Brasaria_Statics.
		return true;
	}
	
	@Override
	public boolean Login() {
		// This channel offers no login, so Login returns false and GetEnableInterface returns
		// null.
		return false;
	}
	
	@Override
	public String GetEnableInterface() {
		return null;
	}

	/**
	 * This and the remaining overrides down to logout do nothing in this channel.
	 */
	@Override
	public void Destroyed() {

	}

	@Override
	public void SwitchAccount() {

	}

	@Override
	public void ShowFloatFrame() {

	}

	@Override
	public void CloseFloatFrame() {

	}

	@Override
	public void Goto_UserCenter() {

	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void logout() {
		
	}
	
    /**
	 * 返回运营商类型
	 * @return	CMCC：中国移动
	 * 			CUM：中国联通
	 * 			CTM：中国电信
	 * 			其他返回空字符串
	 */
    private String getSimType() {
	    // An empty string is returned for any operator code not listed and whenever reading the
	    // SIM operator throws; callers then fall into their non-CMCC, non-CTM branches. Nothing is
	    // cached, so every call queries TelephonyManager again.
	    String simtype = "";
	    try
	    {
	      TelephonyManager mTelephonyManager = (TelephonyManager)Brasaria_Entry_Model.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	      String SimOperator = mTelephonyManager.getSimOperator();
	      if ((SimOperator.equals("46000")) || (SimOperator.equals("46002")) || (SimOperator.equals("46007"))) {
	        simtype = "CMCC";
	      } else if ((SimOperator.equals("46001")) || (SimOperator.equals("46006"))) {
	        simtype = "CUM";
	      } else if ((SimOperator.equals("46003")) || (SimOperator.equals("46005")) || (SimOperator.equals("46011"))) {
	        simtype = "CTM";
	      }
	    }
	    catch (Exception e) {}
	    return simtype;
    }
    
	
   @Override
   public boolean Analysis_ChargrInfo(JSONObject data) {
		
	    boolean result = false;
	    
	    boolean isok = false;

	    // The mode is chosen by current connectivity, and isNet records it for Pay, which builds
	    // the CMCC extra field differently for each mode.
	    if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
	    	//离线
	    	isNet = false;
	    	Logs.i("info", "offine analysis");
	    	if(mMap.size()>0)
	    	{
	    		//价格
	    		HashMap<String, Object> map_operators = (HashMap<String, Object>) mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
	    		if(map_operators==null)
	    		{
	    			Logs.i("info", "price is not found in offline_fee.cfg");
	    			return result;
	    		}
	    		
	    		//运营商
	    		HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_operators.get(getSimType());
	    	    // When the SIM operator has no table for this price, which includes the
	    	    // empty-string unknown case, the CUM table is used and Pay goes through the Unicom
	    	    // SDK whatever the SIM is.
	    	    if(map_chargeUnits == null)
	    	    {
	    	    	//如果没有找到对应的，尝试使用CUM
	    	    	map_chargeUnits = (HashMap<String, Object>) map_operators.get("CUM");
	    	    	
	    			if(map_chargeUnits != null && map_chargeUnits.size()>0)
	    			{
	    				chargeUnit mchargeUnit;
	    				
	    				//道具
	    				if(map_chargeUnits.size() == 1)
	    				{
	    					// A table with one entry is stored under the literal key gamepropId by
	    					// Analysis_Default, so it serves any prop id; with several entries the
	    					// current prop id must match exactly.
	    					mchargeUnit =  (chargeUnit) map_chargeUnits.get("gamepropId");
	    				}else{
	    					mchargeUnit =  (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
	    				}
	    			
	    				if(mchargeUnit!= null)
	    				{
	    					try {
	    						mVacCustomCode = mchargeUnit.mMap_params.get("customCode").trim();
	    						chargeunitId = mchargeUnit.chargeunitId.trim();
									    					
	    						isok = true;
	    						mPayType = PayType_cum;
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				    					
	    				}
	    			}
	    	   }else{
	    		   
	    		   if(map_chargeUnits.size()>0)
	    		   {
	    				chargeUnit mchargeUnit;
	    				
	    				//道具
	    				if(map_chargeUnits.size() == 1)
	    				{
	    					mchargeUnit =  (chargeUnit) map_chargeUnits.get("gamepropId");
	    				}else{
	    					mchargeUnit =  (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
	    				}
	    			
	    				if(mchargeUnit!= null)
	    				{
	    					try {
	    						// The param read depends on the operator: paycode for CMCC,
	    						// customCode for CUM, prop_alias for CTM. A missing param makes
	    						// trim throw, which is caught before mPayType or isok change.
	    						if("CMCC".equals(getSimType()))
	    						{
	    							//移动
	    							mm_Pay_Code = mchargeUnit.mMap_params.get("paycode").trim();
	    							
	    							mPayType = PayType_cmcc;
	    						}else if("CUM".equals(getSimType())){
	    							//联通
	    							mVacCustomCode = mchargeUnit.mMap_params.get("customCode").trim();

	    							mPayType = PayType_cum;
	    						}else if("CTM".equals(getSimType())){
	    							//电信
	    							mEgame_Prop_Alias = mchargeUnit.mMap_params.get("prop_alias").trim();
	    							
	    							mPayType = PayType_ctm;
	    						}
	    						
	    						chargeunitId = mchargeUnit.chargeunitId;
								    					
	    						isok = true;
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}
	    		   }
	    		   
	    	   }   		
	    	}
	    }else{
	    	//联网
	    	isNet = true;
	    	Logs.i("info", "online analysis");
	    	
	    	// Online, each of the three server keys is tried in turn and every success overwrites
	    	// mPayType, so when several are present the last wins: mm_pay_code over
	    	// vac_custom_code over egame_prop_alias. The SIM operator plays no part here, and the
	    	// result is true if any key was found.
	    	try {
				mEgame_Prop_Alias = data.getString("egame_prop_alias").trim();

				isok = true;
				mPayType = PayType_ctm;
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", "Analysis_ChargrInfo is error, ctm e = "+e);
			}
	    	
	    	try {
				mVacCustomCode = data.getString("vac_custom_code").trim();

				isok = true;
				mPayType = PayType_cum;
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", "Analysis_ChargrInfo is error, cum e = "+e);
			}
	    	
	    	try {
	    		mm_Pay_Code = data.getString("mm_pay_code").trim();

	    		isok = true;
	    		mPayType = PayType_cmcc;
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", "Analysis_ChargrInfo is error, cmcc e = "+e);
			}
	    }
		
		result = isok;

		Logs.i("info", "3C, mPayType == "+mPayType);
		return result;
	}
   /**
    * 解析json,离线支付
    * @param data
    */
   private void Analysis_Default(JSONObject data)
   {
	   // A missing key or wrong type aborts the rest of the parse, but prices already added to
	   // mMap before the failure remain usable.
	   try {
		    //价格
			JSONArray priceArray = data.getJSONArray("data");
			for(int i=0;i<priceArray.length();i++)
			{
			   //每种价格
			   JSONObject priceJson = priceArray.getJSONObject(i);	
			   // Prices become map keys and must match getCurrencyPrice as exact text; a repeated
			   // price replaces the earlier entry.
			   String price = priceJson.getString("price");
			   
			   //运营商集合
			   JSONArray operatorArray = priceJson.getJSONArray("operators");
			   HashMap<String, Object> map_operators = new HashMap<String, Object>();
			   
			   for(int j=0; j<operatorArray.length(); j++)
			   {
				   //每种运营商
				   JSONObject operatorJson = operatorArray.getJSONObject(j);
				  
				   String operatorFlag = operatorJson.getString("operatorFlag");
				  
				   //计费点集合
				   JSONArray chargeUnitArray = operatorJson.getJSONArray("chargeUnits");
				   HashMap<String, Object> map_chargeUnits = new HashMap<String, Object>();
				  
				   for(int k=0; k<chargeUnitArray.length(); k++)
				   {
					   //每个计费点
					   JSONObject chargeUnitJson = chargeUnitArray.getJSONObject(k);
					   
					   String gamepropId = chargeUnitJson.getString("gamepropId");
				
					   //参数集合
					   JSONArray paramArray = chargeUnitJson.getJSONArray("params");
					   chargeUnit mchargeUnit = new chargeUnit();
					   
					   mchargeUnit.chargeunitId = chargeUnitJson.getString("chargeunitId");
					   
					   for(int p=0; p<paramArray.length(); p++)
					   {
						   //每种参数
						   JSONObject paramJson = paramArray.getJSONObject(p);
						   String name = paramJson.getString("name");
						   String value = paramJson.getString("value");
						
						   mchargeUnit.mMap_params.put(name, value);
					   }
					
					   // A sole charge point is filed under the literal key gamepropId whatever
					   // its own id, which the offline lookup relies on when a map has one entry;
					   // with several, each is keyed by its gamepropId and duplicates overwrite
					   // one another.
					   if(chargeUnitArray.length() == 1)
					   {
						//只有一个计费点，则不管计费点id是否是gamepropId
							map_chargeUnits.put("gamepropId", mchargeUnit);
					   }else{
							map_chargeUnits.put(gamepropId, mchargeUnit);
					   }
				   }
				
				   // A repeated operatorFlag within one price replaces the earlier operator's
				   // charge points.
				   map_operators.put(operatorFlag, map_chargeUnits);
				 
				}
			   
			   mMap.put(price, map_operators);
			}
		   
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "Analysis_Default is error, e == "+e);
		}	
   }
}
