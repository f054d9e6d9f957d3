// Stand-in for ShareSDK's Unity bridge: the sharing SDK is not here. prepare keeps the context
// that the SDK's sharing calls would use.
package cn.sharesdk.unity3d;

import android.content.Context;
import android.util.Log;

public class ShareSDKUtils {
	private static Context sContext;

	public static void prepare(Context context) {
		sContext = context;
		Log.i("ShareSDK", "prepared for " + context.getPackageName());
	}
}
