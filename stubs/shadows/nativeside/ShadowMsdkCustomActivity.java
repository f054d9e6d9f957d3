// Stand-in for the game's native code behind ubisoft.mobile.msdk.MsdkCustomActivity: records each
// call of its native method in NativeCalls.
package nativeside;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import ubisoft.mobile.msdk.MsdkCustomActivity;

@Implements(MsdkCustomActivity.class)
public class ShadowMsdkCustomActivity extends ShadowActivity {

	@Implementation
	public static void MSDK_onActivityResult(int request, int result, Intent dataIn) {
		// Only records; no native code runs.
		NativeCalls.record("MSDK_onActivityResult", request, result, dataIn);
	}
}
