package brasaria.android.pay;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, as the SDK ships inside the game's package.
 */
public class Brasaria_GetResId {
	public static String GetString(Context context, String name) {
		// getIdentifier gives 0 for an unknown name, and getString then throws.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
