// Stand-in for the game's native code behind ubisoft.mobile.mobileSDK.social.MsdkGamesCallback:
// records each GameCircle event in NativeCalls.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.social.MsdkGamesCallback;

@Implements(MsdkGamesCallback.class)
public class ShadowMsdkGamesCallback {

	@Implementation
	protected void MsdkGameCircleEvent(byte reqId, int eventCode) {
		// Records only; nothing native runs.
		NativeCalls.record("MsdkGameCircleEvent", reqId, eventCode);
	}
}
