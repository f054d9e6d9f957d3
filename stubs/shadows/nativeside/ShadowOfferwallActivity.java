// Stand-in for the game's native code: OfferwallActivity's native callback, recorded in NativeCalls.
// OfferwallActivity is an Activity, so its shadow extends ShadowActivity.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import ubisoft.mobile.mobileSDK.ads.trialpay.OfferwallActivity;

@Implements(OfferwallActivity.class)
public class ShadowOfferwallActivity extends ShadowActivity {
	@Implementation
	public static void AndroidTrialpayEventCallback(int p_eventType) {
		// Records only; nothing native runs.
		NativeCalls.record("AndroidTrialpayEventCallback", p_eventType);
	}
}
