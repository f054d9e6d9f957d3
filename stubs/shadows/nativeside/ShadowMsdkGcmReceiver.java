// Stand-in for the game's native code: takes the place of MsdkGcmReceiver's native callback and
// records each push handed to it.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import ubisoft.mobile.mobileSDK.social.communication.serverPN.MsdkGcmReceiver;

@Implements(MsdkGcmReceiver.class)
public class ShadowMsdkGcmReceiver extends ShadowBroadcastReceiver {
	@Implementation
	public static void PushNotificationCallback(String p_pnJson) {
		// Records the push; nothing native runs.
		NativeCalls.record("PushNotificationCallback", p_pnJson);
	}
}
