// Stand-in for Android's rule on implicit service intents, as the device applies it: Android
// refuses a service intent with neither component nor package only for apps that target API 21
// or later, and lets older targets (this app: 19) bind with a warning. Robolectric's
// ShadowContextImpl refuses them for every target; this shadow applies the target check first.
package host;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		int target = RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
		if (target >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}
