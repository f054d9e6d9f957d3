package ubisoft.mobile.mobileSDK.Iab;

/**
 * Splits a price as a shop formats it ("$0.99", "0,99 €", "¥1,000", "US$ 1.234,50") into its
 * number and its currency.
 */
public class IabUtils {

    /**
     * The number in a formatted price: 0.99 for "$0.99" or "0,99 €", 1000 for "¥1,000"; 0 when
     * there is no digit. The last '.' or ',' is the decimal mark when both kinds appear, or when it
     * appears once and is not followed by exactly three digits (or follows a lone 0); otherwise the
     * marks group thousands.
     */
    public static double findPrice(String formatted) {
        String number = numberPart(formatted);
        // A price with no digit at all, such as "Free" or null, gives 0.
        if (number.length() == 0) {
            return 0;
        }
        int dot = number.lastIndexOf('.');
        int comma = number.lastIndexOf(',');
        int last = Math.max(dot, comma);
        String whole = number;
        String fraction = "";
        if (last >= 0) {
            char mark = number.charAt(last);
            // once is true when this mark appears only here: "1,000" but not "1,000,000".
            boolean once = number.indexOf(mark) == last;
            String before = digits(number.substring(0, last));
            String after = digits(number.substring(last + 1));
            // Both marks: "1.234,50" gives 1234.50. Once with two digits after: "0,99" gives 0.99.
            // Once with three: "1,000" gives 1000. After a lone 0: "0.500" gives 0.5.
            if ((dot >= 0 && comma >= 0) || (once && (after.length() != 3 || before.equals("0")))) {
                whole = before;
                fraction = after;
            }
        }
        whole = digits(whole);
        // The trailing "0" keeps the text valid when fraction is empty: "1000." + "0" parses as
        // 1000.0.
        return Double.parseDouble((whole.length() == 0 ? "0" : whole) + "." + fraction + "0");
    }

    /** What is left of a formatted price without its number: "$" for "$0.99", "€" for "0,99 €". */
    public static String findCurrency(String formatted) {
        String text = formatted == null ? "" : formatted;
        String number = numberPart(text);
        // -1 when there is no number, which leaves the text whole.
        int at = number.length() == 0 ? -1 : text.indexOf(number);
        if (at >= 0) {
            // A space replaces the number so the text on either side stays apart: "0,99 €" gives
            // "€".
            text = text.substring(0, at) + " " + text.substring(at + number.length());
        }
        return trim(text);
    }

    // From the first digit to the last one.
    private static String numberPart(String formatted) {
        if (formatted == null) {
            return "";
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < formatted.length(); i++) {
            if (isDigit(formatted.charAt(i))) {
                if (first < 0) first = i;
                last = i;
            }
        }
        // Non-digits between the digits are kept: "US$ 1.234,50" gives "1.234,50".
        return first < 0 ? "" : formatted.substring(first, last + 1);
    }

    private static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (isDigit(s.charAt(i))) sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    // Also drops no-break spaces, which shops put between a number and its currency.
    private static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) start++;
        while (end > start && isSpace(s.charAt(end - 1))) end--;
        return s.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // isSpaceChar also catches U+00A0, which isWhitespace does not.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
