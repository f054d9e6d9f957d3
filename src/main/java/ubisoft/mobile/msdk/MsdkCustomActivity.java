/*
 * Logs the app's signing certificate digests when the Unity player activity is created, forwards
 * activity results to a native handler, and hides the status and navigation bars on each resume.
 * The digests are computed three times per signature: as a Base64 string and as colon-separated
 * uppercase hex for SHA-1 and MD5.
 */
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
		int value = b;
		
		// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example, -1
		// becomes 255, giving high 15 and low 15, which appends "FF".
		if (value < 0)
			value += 256;
		
		int high = value / 16;
		int low = value % 16;
		
		sb.append("0123456789ABCDEF".substring(high, high+1));		
		sb.append("0123456789ABCDEF".substring(low, low+1));
	}
	
	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// logs the signing key hashes (Facebook, SHA1, MD5)
		try {
			// If the package is missing or a digest algorithm is unavailable, logging stops
			// silently and onCreate still completes.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {

				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the encoded string with a newline, which becomes part of the
				// logged line.
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", "Facebook: " + keyHash);

				{
					byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < sha1.length; i++)
					{
						// A colon goes before every byte but the first, so 20 SHA-1 bytes give 20
						// hex pairs and 19 colons.
						if (i > 0)
							sb.append(":");
						byteToString(sb, sha1[i]);
					}
					Log.d("KeyHash:", "SHA1: " + sb.toString());
				}
				{
					byte[] md5 = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < md5.length; i++)
					{
						if (i > 0)
							sb.append(":");
						byteToString(sb, md5[i]);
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
		// The native handler receives every result and super is not called.
		MSDK_onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onResume()
	{
		super.onResume();
		
		// The immersive sticky flag exists only from KitKat on, so older versions keep their bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			// immersive sticky
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			findViewById(android.R.id.content).setSystemUiVisibility(uiOptions);            
		}
	}
}
