package brasaria.android.pay;

/**
 * Base 62 numbers, written with 0-9, a-z and A-Z.
 */
public class Brasaria_Sixtytwo {
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * @param number a number of base 10, not negative
	 * @return the same number in base 62
	 */
	public static String TentoN(long number) {
		StringBuilder sb = new StringBuilder();
		// A do-while, so 0 gives "0". Example: 125 = 2*62 + 1 gives "21". A negative number makes
		// charAt throw.
		do {
			sb.insert(0, DIGITS.charAt((int) (number % 62)));
			number /= 62;
		} while (number > 0);
		return sb.toString();
	}
}
