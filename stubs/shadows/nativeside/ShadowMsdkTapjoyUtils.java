// Stand-in for the game's native code: MsdkTapjoyUtils' native callback, recorded in NativeCalls.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.ads.MsdkTapjoyUtils;

@Implements(MsdkTapjoyUtils.class)
public class ShadowMsdkTapjoyUtils {
	@Implementation
	public static void AndroidTapjoyCallback(int p_eventType, byte p_adId, long p_interfacePointer, String p_errorMessage, Object p_extra) {
		// Records only; nothing native runs.
		NativeCalls.record("AndroidTapjoyCallback", p_eventType, p_adId, p_interfacePointer, p_errorMessage, p_extra);
	}
}
