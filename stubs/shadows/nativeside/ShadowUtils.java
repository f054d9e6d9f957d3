// Stand-in for the game's native code behind ubisoft.mobile.mobileSDK.Utils: records each call of
// its native method in NativeCalls.
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.Utils;

@Implements(Utils.class)
public class ShadowUtils {

	@Implementation
	public static void CallCppFunction(long p_functionPointer, long p_paramPointer) {
		// Records only; nothing native runs.
		NativeCalls.record("CallCppFunction", p_functionPointer, p_paramPointer);
	}
}
