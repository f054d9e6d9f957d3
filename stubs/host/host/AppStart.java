// The start: stands in for Android and the Unity engine as hosts of the game. It launches the app
// under Robolectric as Android does (HSEApplication, then the launcher activity IAPInterface), on a
// device whose SIM is China Mobile's, and prints what the game gets. Run it with:
//   mvn -q test -Dtest=AppStart
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvalia.IAPInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		Robolectric.buildActivity(IAPInterface.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("application: " + app.getClass().getName());
		System.out.println("carrier type (IAPInterface.mobileType): " + IAPInterface.mobileType);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("HSE") || item.tag.equals("Unity")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
