/*
 * Checks that IabUtils splits a formatted store price into a number and a currency text, across
 * decimal and grouping marks and symbols placed before or after the number.
 */
package ubisoft.mobile.mobileSDK.Iab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IabUtilsTest {
    @Test
    public void splitsShopPricesIntoNumberAndCurrency() {
        String[][] cases = {{"$0.99", "0.99", "$"}, {"0,99\u00a0€", "0.99", "€"}, {"¥6", "6", "¥"},
                {"¥1,000", "1000", "¥"}, {"1.234,50 €", "1234.5", "€"}, {"US$ 12.00", "12", "US$"},
                {"Free", "0", "Free"}};
        for (String[] c : cases) {
            // Each input string is the assert message, so a failure names its case; "Free" has no
            // digits and gives 0, with the whole text as currency.
            assertEquals(c[0], Double.parseDouble(c[1]), IabUtils.findPrice(c[0]), 1e-9);
            assertEquals(c[0], c[2], IabUtils.findCurrency(c[0]));
        }
    }
}
