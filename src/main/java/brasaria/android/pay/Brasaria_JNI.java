package brasaria.android.pay;

/**
 * The SDK's native library: it decrypts the offline fee table (assets/offline_fee.cfg). The
 * library is not part of this project, and no fee table ships with it.
 */
public class Brasaria_JNI {
	/**
	 * A native method; calling it before its library is loaded throws UnsatisfiedLinkError.
	 */
	public native String DecryptByDESFromKey(String data);
}
