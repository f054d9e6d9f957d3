/*
 * Connects a native game layer to the Samsung in-app purchase client. All state is static, and
 * results go back through native callbacks rather than return values. Iab_Initialization checks
 * that the client package is installed and signed as expected, then launches its account activity
 * with request code 1001. The host activity must forward onActivityResult here, which binds the
 * IAP service and stores the connector. Iab_AsynchGetSkus and Iab_purchasedSkus must run only
 * after that connector is set, and the catalog query fills m_identifiers, which Iab_PurchaseSku
 * needs before it launches the payment activity with request code 1000.
 */
package ubisoft.mobile.mobileSDK.Iab.Samsung;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.iap.IAPConnector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabSamsungUtils
{
	/**
	 * Request id of the latest purchase, echoed back in every SamsungBuyCallback. There is one
	 * slot, so a second Iab_PurchaseSku before the first result arrives replaces it.
	 */
	static private byte                            BuyRequest = -1;
	/**
	 * Maps the game-facing sku id (from mReserved1) to the store's mItemId. It is filled only by
	 * Iab_AsynchGetSkus, and a repeated id replaces the earlier entry.
	 */
	static private Hashtable<String, String> m_identifiers = new Hashtable<String, String>();
	/**
	 * Set in onServiceConnected and cleared on disconnect; the item queries dereference it
	 * directly, so initialization must have completed first.
	 */
	private static IAPConnector mIAPConnector;
	/**
	 * Mode given at initialization, forwarded unchanged to init and getItemList.
	 */
	private static int MODE = 0;
	/**
	 * Item group from initialization, sent with every catalog, inbox and payment request.
	 */
	private static String ITEM_GROUP_ID = null;
	static Hashtable<String, Integer> BuyRequestTable = new Hashtable<String, Integer>();
	   
	/**
	 * Compared with the hash code of the first signature of the installed IAP package.
	 */
	private static final int IAP_SIGNATURE_HASHCODE = 2055122763;
	
	// Signature verification must be done to ensure the IAP package is an official package.
	public static boolean isValidIAPPackage(Context _context)
	{
		boolean hashCodeEqual = true;
		
		try
		{
			// Reads the installed IAP package with its signatures and compares the first
			// signature's hash code to the constant. Any failure, such as the package being absent
			// or the array being empty, falls into the catch.
			PackageInfo packageInfo = Utils.GetGameActivity().getPackageManager().getPackageInfo("com.sec.android.iap", PackageManager.GET_SIGNATURES);
		
			return (packageInfo.signatures[0].hashCode() == IAP_SIGNATURE_HASHCODE);
		}
		catch(Exception e)
		{
		// Only the exception path reaches the final return, so it yields false.
		hashCodeEqual = false;
		}
		
		return hashCodeEqual;
	}
			
	/**
	 * Stores group id and mode before any checks, so later calls see them even when setup fails.
	 * Failures are reported at once through SamsungInitCallback, while the success path finishes
	 * later in onActivityResult.
	 */
	public static void Iab_Initialization(String p_item_group_id, int p_devMode)
	{
		Log.v("MobileSDKAPI", "-> Iab_Initialization(" + p_item_group_id + ", " + p_devMode + ")");
		
		ITEM_GROUP_ID = p_item_group_id;
		MODE = p_devMode;
		
		boolean mStartInApp = true;
		
		// check if Samsung IAP client is installed on Android phone or Tablet
		PackageManager packageManager = Utils.GetGameActivity().getPackageManager();
		try 
		{
			ApplicationInfo info = packageManager.getApplicationInfo("com.sec.android.iap", PackageManager.GET_META_DATA);
			// Reached only when getApplicationInfo finds the package; a NameNotFoundException
			// leaves mStartInApp true, which below means the client is missing.
			mStartInApp = false;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{}
					
		if(mStartInApp == true) // Samsung IAP client is not installed			
			SamsungInitCallback("iab_not_installed");
		else
		{
		    // check Signature
		    boolean res = IabSamsungUtils.isValidIAPPackage(Utils.GetGameActivity());
		    if(res == true)
		    {
		    	Log.v("MobileSDKAPI", "Java Launch activity com.sec.android.iap.activity.AccountActivity");            
		        ComponentName com = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.AccountActivity");
		        Intent intent = new Intent();
		        intent.setComponent(com);
		        // Request code 1001 must match the branch in onActivityResult that binds the
		        // service.
		        Utils.GetGameActivity().startActivityForResult(intent, 1001);
		    }
		    else
		    {
		    	Log.e("MobileSDKAPI", "Java Signature test fail for Samsung IAP");
		    	SamsungInitCallback("iab_package_invalid");
		    }
		}
		Log.v("MobileSDKAPI", "<- Iab_Initialization");
	}
	
	/**
	 * The remote call and the native callback both happen on the calling thread before this method
	 * returns.
	 */
	public static void Iab_AsynchGetSkus()
	{
		Log.d("MobileSDKAPI", "-> IabSamsungUtils.GetItemList(" + ITEM_GROUP_ID + ")");
		
		try 
        {	
            // Asks for items 1 to 50 of the group, so a group with more items is cut off at 50.
            Bundle result  = mIAPConnector.getItemList(MODE, Utils.GetGameActivity().getPackageName(), ITEM_GROUP_ID, 1, 50, "10");

            int statusCode = result.getInt("STATUS_CODE");
			
            Log.d("MobileSDKAPI", "IabSamsungUtils.GetItemList status code = " + statusCode);
			
            // Status -1007 is reported to native as -2, zero as success with a list, and any other
            // status as -1.
            if(statusCode == -1007)
            {
                String errorString = result.getString("ERROR_STRING");
				
                Log.d("MobileSDKAPI", "IabSamsungUtils.GetItemList error message : " + errorString);
				
                SamsungGetSkusCallback(-2, null);
            }
            else if (statusCode == 0)
            {
                ArrayList<Sku> skus = new ArrayList<Sku>();
				
                ArrayList<String> productList = result.getStringArrayList("RESULT_LIST");

                for (String str : productList) 
                {
                	Sku sku = new Sku();
                	
					String samsungIdentifier;
			   	
					try
					{
				   		JSONObject jObject = new JSONObject(str);

						Log.i("MobileSDKAPI", "item retrieved:"); 
			        	Log.i("MobileSDKAPI", "\tid: " + jObject.getString("mItemId")); 
			        	Log.i("MobileSDKAPI", "\tname: " + jObject.getString("mItemName")); 
			        	Log.i("MobileSDKAPI", "\tprice: " + jObject.getString("mItemPrice")); 
			      	 	Log.i("MobileSDKAPI", "\tcurrency: " + jObject.getString("mCurrencyUnit")); 
			        	Log.i("MobileSDKAPI", "\tmReserved1: " + jObject.getString("mReserved1")); 
			        	Log.i("MobileSDKAPI", "\tmType: " + jObject.getString("mType")); 

		                // The sku id comes from mReserved1, not mItemId; mItemId is kept in
		                // m_identifiers so a purchase can be mapped back to the store's own item
		                // id.
		                sku.id    			= jObject.getString("mReserved1");
		                sku.title 			= jObject.getString("mItemName");

						sku.price 			= Double.parseDouble(jObject.getString("mItemPrice"));
                        sku.currency        = jObject.getString("mCurrencyUnit");
                        // The amount and currency are joined with no separator, so price "0.99"
                        // with currency "USD" gives "0.99USD".
                        sku.formattedPrice	= jObject.getString("mItemPrice") + sku.currency;
				   		sku.description		= jObject.getString("mItemDesc");

				      	samsungIdentifier			= jObject.getString("mItemId");
						// Stored only after every field above was read without a JSONException.
						m_identifiers.put(sku.id, samsungIdentifier);
			        	
				        String type 					= jObject.getString("mType");
						// Type "00" maps to Consumable, "01" to Managed, "02" to Subscription, and
						// any other value falls back to Consumable.
						if (type.equals("00"))
						{
							sku.type = Sku.SkuType.Consumable;
						}
						else if ( type.equals("01") )
						{
							sku.type = Sku.SkuType.Managed;
						}
						else if ( type.equals("02") )
						{
							sku.type = Sku.SkuType.Subscription;
						}
						else
						{
							sku.type = Sku.SkuType.Consumable;
						}
					}
					catch(JSONException e)
			   		{
						Log.e("MobileSDKAPI", "JSONException: " + e.getMessage());
                        // A malformed item reports -1 and stops reading further items.
                        SamsungGetSkusCallback(-1, null);
                        break;
			   		}

                    skus.add(sku);
                }
				
                SamsungGetSkusCallback(0, skus);
            }
			else 
            {
                String errorString = result.getString("ERROR_STRING");                
                Log.d("MobileSDKAPI", "IabSamsungUtils.GetItemList error message : "+ errorString);                
				
                SamsungGetSkusCallback(-1, null);
            }
        } 
        catch(RemoteException e)
        {
	        Log.e("MobileSDKAPI", "RemoteException: " + e.getMessage());
	        SamsungGetSkusCallback(-1, null);
	    }
		
		Log.d("MobileSDKAPI", "<- IabSamsungUtils.GetItemList");
    }
		
	/**
	 * Lists owned items from a fixed start date up to today; only the sku id and payment id of
	 * each item are passed on to native.
	 */
	public static void Iab_purchasedSkus()
	{
		Log.d("MobileSDKAPI", "-> IabSamsungUtils.Iab_purchasedSkus()");

		// current date
        Date date = Calendar.getInstance().getTime();       
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd");         
		// Today's date as four-digit year, month and day with no separators, the form the inbox
		// query takes.
		String currentDateFormat = formatter.format(date);
		
        try 
        {
            // Like the catalog query, this reads only the first 50 entries.
            Bundle result = mIAPConnector.getItemsInbox(Utils.GetGameActivity().getPackageName(), ITEM_GROUP_ID, 1, 50, "20130901", currentDateFormat);
            int statusCode = result.getInt("STATUS_CODE");
			
            Log.d("MobileSDKAPI", "Iab_purchasedSkus.getItemsInbox status code = "+ statusCode);
			
            if (statusCode != 0) 
            {
                String errorString = result.getString("ERROR_STRING");
				
                Log.d("MobileSDKAPI", "Iab_purchasedSkus.getItemsInbox error message : " + errorString);
				
                SamsungPurchasedSkusCallback(-1, null);
            } 
            else 
            {
                ArrayList<Sku> skus = new ArrayList<Sku>();
				
                ArrayList<String> ownedItemList = result.getStringArrayList("RESULT_LIST");
                
                // A malformed entry is logged and skipped, and the remaining entries are still
                // read.
                for(String str : ownedItemList) 
                {
	           		try
			   		{
				   		JSONObject jObject = new JSONObject(str);

					   	Log.i("MobileSDKAPI", "item purchased:"); 
				       	Log.i("MobileSDKAPI", "\tid: " + jObject.getString("mItemId")); 
				       	Log.i("MobileSDKAPI", "\tname: " + jObject.getString("mItemName")); 
				       	Log.i("MobileSDKAPI", "\tprice: " + jObject.getString("mItemPrice")); 
					   	Log.i("MobileSDKAPI", "\tcurrency: " + jObject.getString("mCurrencyUnit")); 
				       	Log.i("MobileSDKAPI", "\tmReserved1: " + jObject.getString("mReserved1")); 
				       	Log.i("MobileSDKAPI", "\tmType: " + jObject.getString("mType")); 
				       	Log.i("MobileSDKAPI", "\tmPurchaseDate: " + jObject.getString("mPurchaseDate"));

				       	Sku sku = new Sku();
				       	sku.id = jObject.getString("mReserved1");
				       	// The payment id serves as the purchase token, the same field the purchase
				       	// result uses.
				       	sku.purchaseToken = jObject.getString("mPaymentId");
				       	skus.add(sku);
			   		}
				   	catch(JSONException e)
				   	{
				   		Log.e("MobileSDKAPI", "JSONException: " + e.getMessage());
				   	}
                }
				
                SamsungPurchasedSkusCallback(0, skus);
            }
        } 
        catch(RemoteException e)
        {
	        Log.e("MobileSDKAPI", "RemoteException: " + e.getMessage());
	    }
		
		Log.d("MobileSDKAPI", "<- IabSamsungUtils.Iab_purchasedSkus");
    }
	
	/**
	 * Returns 0 when the payment activity was launched and -1 when the sku is unknown; the
	 * purchase outcome arrives later through onActivityResult. BuyRequest is set in both cases.
	 */
	public static int Iab_PurchaseSku(byte p_requestID, String p_sku)
	{
		Log.d("MobileSDKAPI", "-> IabSamsungUtils.Iab_PurchaseSku(" + p_requestID + ", " + p_sku + ")");

		int res = -1;
		BuyRequest = p_requestID;
		
        // A sku is known only if a successful Iab_AsynchGetSkus listed it in this process.
        if(m_identifiers.containsKey(p_sku) == true)
        {        	
			Bundle bundle = new Bundle();
			bundle.putString("THIRD_PARTY_NAME", Utils.GetGameActivity().getPackageName());
			bundle.putString("ITEM_GROUP_ID", ITEM_GROUP_ID);
			bundle.putString("ITEM_ID", m_identifiers.get(p_sku));

			ComponentName com = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(com);
			
			intent.putExtras(bundle);        
			// Request code 1000 selects the purchase branch of onActivityResult.
			Utils.GetGameActivity().startActivityForResult(intent, 1000);  
			
			res = 0;
		}
        else
        {
        	Log.w("MobileSDKAPI", "identifier not present into m_identifiers");
        	
        	// Logs every known mapping so a missing id can be compared with what the catalog
        	// returned.
        	for (String key : m_identifiers.keySet())
        	{
        		Log.i("MobileSDKAPI", "key[" + key + "] value[" + m_identifiers.get(key) + "]");
        	}
        }
        
		Log.d("MobileSDKAPI", "<- IabSamsungUtils.Iab_PurchaseSku: " + res);
		
        return res; 
    }
	
	/**
	 * Receives one status string per initialization attempt, such as "success",
	 * "iab_not_installed" or "fail_init".
	 */
	static native void SamsungInitCallback(String res);
    
	/**
	 * Opens the store's product page for the IAP client so the user can update it; it is called
	 * when init reports status -1001.
	 */
	public static void UpdateVersionIAP()
	{
		Intent intent = new Intent();
		String iap_package_name = "com.sec.android.iap";           

		intent.setData(Uri.parse("samsungapps://ProductDetail/" + iap_package_name));

		// FLAG_INCLUDE_STOPPED_PACKAGES is added only from HONEYCOMB_MR1 onward; older levels get
		// only the task flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{               
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		} 
		else 
		{            
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		Utils.GetGameActivity().startActivity(intent);
	}
	
	/**
	 * Result 0 carries the catalog, -1 a general failure and -2 the status -1007 case.
	 */
	static native void SamsungGetSkusCallback(int res, ArrayList<Sku> skus);
	
	/**
	 * Result 0 is a completed purchase, 1 a user cancel and 2 any other activity result.
	 */
	static native void SamsungBuyCallback(int requestId, int res, Sku skus);
	
	static native void SamsungPurchasedSkusCallback(int res, ArrayList<Sku> skus);
	
	/**
	 * Dispatches on the request codes set in this class: 1001 from Iab_Initialization and 1000
	 * from Iab_PurchaseSku. Any other code only produces the log lines.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("MobileSDKAPI", "-> IabSamsungUtils.onActivityResult(" + requestCode + ", " + resultCode + ", data)");

        if(requestCode == 1001) 
        {
            if(resultCode == Activity.RESULT_OK)
            {
            	// The connection finishes initialization: when bound, it wraps the binder as the
            	// connector, calls init with MODE and turns the status into one init callback
            	// string.
            	ServiceConnection mServiceConn = new ServiceConnection() 
                {
                    @Override
                    public void onServiceDisconnected(ComponentName name) 
                    {
                        Log.e("MobileSDKAPI","Fail IabSamsungUtils.onActivityResult: onServiceDisconnected");

                        // After a disconnect the connector is null, so the item queries need a
                        // fresh initialization first.
                        mIAPConnector = null;
                        SamsungInitCallback("fail_service_Connection");
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) 
                    {
                        mIAPConnector = IAPConnector.Stub.asInterface(service);

                        try 
                        {
                            Bundle result = mIAPConnector.init(MODE);
                            if (result != null)
                            {
	                            int statusCode = result.getInt("STATUS_CODE");
	                        
	                            // Status 0 means success and -1001 means the client needs an
	                            // update; every other status and a null bundle map to "fail_init".
	                            if(statusCode == 0)// no error
	                            	SamsungInitCallback("success");
	                            else if (statusCode == -1001)// need update
	                            {            		
	                                String errorString = result.getString("ERROR_STRING");
	                                Log.e("MobileSDKAPI", "statusCode (of the init) = " + statusCode);
	                                Log.e("MobileSDKAPI", "error message: " + errorString);
	                                
	                                SamsungInitCallback("fail_init_update_iap");
	                                // The failure is reported first, then the store page is opened
	                                // so the user can update the client.
	                                UpdateVersionIAP();                                
	                            }
	                            else// other error
	                            {                               
	                                String errorString = result.getString("ERROR_STRING");
	                                Log.e("MobileSDKAPI", "statusCode (of the init) = " + statusCode);
	                                Log.e("MobileSDKAPI", "error message: " + errorString);
	                                
	                                SamsungInitCallback("fail_init");
	                            }
                            }
                            else
                            {
                                Log.e("MobileSDKAPI", "result == null");
                                SamsungInitCallback("fail_init");
                            }
                        } 
                        catch (RemoteException e) 
                        {
                        	SamsungInitCallback("fail_init_remote_exception");
                        }
                    }
                };
                Intent intent = new Intent("com.sec.android.iap.service.iapService");
                // Success is reported only from onServiceConnected, not when the bind call
                // returns.
                Utils.GetGameActivity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
            }
            else
            {
                Log.e("MobileSDKAPI", "Fail IabSamsungUtils.onActivityResult: resultCode = " + resultCode);
                SamsungInitCallback("fail");
            }
        }
        else if( requestCode == 1000)
        {
        	if(resultCode == Activity.RESULT_OK)
            {
        		Bundle extras = data.getExtras();

        		//receive & parsing Bundle of result object
        		int statusCode= 1;
        		String itemId = "";
        		String resultObject = "";
        		String thirdPartyName = "";
        		String errorString = "";

        		if(extras != null){
                	thirdPartyName = extras.getString("THIRD_PARTY_NAME");
                	statusCode = extras.getInt("STATUS_CODE");
                	errorString = extras.getString("ERROR_STRING");
                	itemId = extras.getString("ITEM_ID") ;
                	resultObject = extras.getString("RESULT_OBJECT");
            	}

				if (Activity.RESULT_OK == resultCode)
				{
            		try
            		{
						// Every key read below must be present, because a missing one throws
						// JSONException and the whole result is dropped.
						JSONObject jObject = new JSONObject(resultObject);

						String mPaymentId 			= jObject.getString("mPaymentId");
						String mItemDesc 			= jObject.getString("mItemDesc");
						String mItemPrice 			= jObject.getString("mItemPrice");
						String mCurrencyUnit 		= jObject.getString("mCurrencyUnit");
						String mItemImageUrl 		= jObject.getString("mItemImageUrl");
						String mItemName 			= jObject.getString("mItemName");

						String mPurchaseDate 		= jObject.getString("mPurchaseDate");
						Long date 					= Long.parseLong(jObject.getString("mPurchaseDate"));

						String mPurchaseId 			= jObject.getString("mPurchaseId");
						String mReserved1 			= jObject.getString("mReserved1");
						String mReserved2 			= jObject.getString("mReserved2");
						String mItemDownloadUrl 	= jObject.getString("mItemDownloadUrl");
						String mItemId 				= jObject.getString("mItemId");
						String mItemPriceString		= jObject.getString("mItemPriceString");
						String mVerifyUrl           = jObject.getString("mVerifyUrl");
                        
                        // Only status 0 produces a success callback. Its id comes from mReserved1,
                        // matching the ids the catalog query hands out.
                        if (statusCode == 0)
                        {
                            Sku sku            = new Sku();
                            sku.id             = mReserved1;
                            sku.purchaseToken  = mPaymentId;

                            Log.d("MobileSDKAPI", "Java sku.id: " + sku.id);
                            Log.d("MobileSDKAPI", "Java sku.purchaseToken: " + sku.purchaseToken);
                            
							SamsungBuyCallback(BuyRequest, 0, sku);
						}
					} 
					catch(JSONException e)
					{
	            		Log.e("MobileSDKAPI", "Java IabSamsungUtils.onActivityResult JSONException: " + e.getMessage());
			       	}
               	}
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
            	// A cancel is reported as 1 and any other non-OK result as 2, both without a sku.
            	SamsungBuyCallback(BuyRequest, 1, null);  // 1 = USER_CANCELED
            }
            else
            {
                SamsungBuyCallback(BuyRequest, 2, null);  // 2 = OTHER ERROR CASES
            }
        }
        
		Log.d("MobileSDKAPI", "<- IabSamsungUtils.onActivityResult");
	}
}
