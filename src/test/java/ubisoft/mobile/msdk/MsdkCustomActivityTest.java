/*
 * Builds MsdkCustomActivity with a given package signature and checks three effects. It logs three
 * hashes of that signature under the tag "KeyHash:", it sets immersive full-screen flags on the
 * content view, and it hands each activity result to native MSDK_onActivityResult as request code,
 * result code and data.
 */
package ubisoft.mobile.msdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;

import java.util.List;

import nativeside.NativeCalls;
import nativeside.ShadowMsdkCustomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMsdkCustomActivity.class)
public class MsdkCustomActivityTest {

	@Before
	public void setUp() {
		NativeCalls.clear();
	}

	@Test
	public void logsKeyHashesGoesImmersiveAndHandsResultsToNative() {
		Application app = RuntimeEnvironment.getApplication();
		// The app is signed: SHA1("abc") = a9993e36..., MD5("abc") = 90015098...: bytes above
		// 0x7F included.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.signatures = new Signature[] { new Signature("abc".getBytes()) };

		MsdkCustomActivity act = Robolectric.buildActivity(MsdkCustomActivity.class).setup().get();
		List<LogItem> logs = ShadowLog.getLogsForTag("KeyHash:");
		assertEquals(3, logs.size());
		// The first line is Base64 text ending in a newline, unlike the two hex lines.
		assertEquals("Facebook: qZk+NkcGgWq6PiVxeFDCbJzQ2J0=\n", logs.get(0).msg);
		// Each digest byte is written as two uppercase hex digits, separated by colons.
		assertEquals("SHA1: A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D", logs.get(1).msg);
		assertEquals("MD5: 90:01:50:98:3C:D2:4F:B0:D6:96:3F:7D:28:E1:7F:72", logs.get(2).msg);

		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				act.findViewById(android.R.id.content).getSystemUiVisibility());

		Intent request = new Intent("pick");
		Intent data = new Intent("picked");
		act.startActivityForResult(request, 8001);
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, data);
		// The three values reach native unchanged; here request 8001, RESULT_OK and the same data
		// intent.
		assertArrayEquals(new Object[] { 8001, Activity.RESULT_OK, data },
				NativeCalls.of("MSDK_onActivityResult").get(0));
	}
}
