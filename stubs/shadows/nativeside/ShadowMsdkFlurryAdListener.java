// Stand-in for the game's native code: MsdkFlurryAdListener's native callbacks, recorded in NativeCalls.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.MsdkFlurryAdListener;

/**
 * Replaces the listener's native methods, so these calls need no native library.
 */
@Implements(MsdkFlurryAdListener.class)
public class ShadowMsdkFlurryAdListener {
	@Implementation
	protected void AndroidFlurryCallback(String p_adSpace, int p_userId) {
		NativeCalls.record("AndroidFlurryCallback", p_adSpace, p_userId);
	}

	@Implementation
	protected void AndroidFlurryEventCallback(int p_eventId, String p_adSpace) {
		NativeCalls.record("AndroidFlurryEventCallback", p_eventId, p_adSpace);
	}
}
