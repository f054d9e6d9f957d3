package ubisoft.mobile.msdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.prime31.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MsdkCustomActivity extends UnityPlayerActivity {

	public static native void MSDK_onActivityResult(int request, int result, Intent dataIn) ;
	
	// appends the byte as two uppercase hex digits
	private void byteToString(StringBuilder sb, byte b)
	{
		int c = b;
		
		// Java bytes are signed, so -1 must become 255 to print as "FF".
		if (c < 0)
			c += 256;
		
		// For example, 0xAB is 171, so 171/16 = 10 gives "A" and 171%16 = 11 gives "B".
		int b0 = c / 16;
		int b1 = c % 16;
		
		sb.append("0123456789ABCDEF".substring(b0, b0+1));		
		sb.append("0123456789ABCDEF".substring(b1, b1+1));
	}
	
	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// logs the signing key hashes (Facebook, SHA1, MD5)
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {

				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the encoded text with a newline.
				String something = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", "Facebook: " + something);

				{
					byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < sha1.length; i++)
					{
						// A colon goes only between bytes, so a 20-byte SHA1 prints as 59
						// characters.
						if (i > 0)
							sb.append(":");
						byteToString(sb, sha1[i]);
					}
					Log.d("KeyHash:", "SHA1: " + sb.toString());
				}
				{
					byte[] md5_ = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < md5_.length; i++)
					{
						if (i > 0)
							sb.append(":");
						byteToString(sb, md5_[i]);
					}
					Log.d("KeyHash:", "MD5: " + sb.toString());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go straight to the native handler; super is not called.
		MSDK_onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onResume()
	{
		super.onResume();
		
		// The immersive sticky flag exists only from API 19.
		if(Build.VERSION.SDK_INT >= 19) { 
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			// immersive sticky
			uiOptions |= 0x00001000;
			findViewById(android.R.id.content).setSystemUiVisibility(uiOptions);            
		}
	}
}
