/*
 * Plain JUnit tests of the price, countdown and contact-check helpers, with no Android runner,
 * each asserting exact values or strings.
 */
package org.garrorio.app.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the shop's screens rest on: order totals, price text, the special-offer countdown and
 * the checks on contact phone and email.
 */
public class HelperRulesTest {

    @Test
    public void orderTotalIsExactAndShownAsPrice() {
        // 3 × 1.1 plus 0.2 freight, summed the way the order and cart screens sum them
        double total = ColorUtil.add(0, ColorUtil.multiply(1.1, 3));
        total = ColorUtil.add(total, 0.2);

        assertEquals(3.5, total, 0.0);
        assertEquals("3.50", ColorUtil.format(total));
        assertEquals("¥3.50", ColorUtil.formatPrice(total));
        // The double nearest 2.675 lies just below it, so rounding the binary value would give
        // 2.67; this expects the half-up 2.68.
        assertEquals("¥2.68", ColorUtil.formatPrice(2.675));
    }

    @Test
    public void countdownShowsTimeLeftToTheOfferEnd() throws Exception {
        long end = DateUtils.CountdownFormatter.parse("2017-09-02 12:00:00").getTime();
        long now = DateUtils.CountdownFormatter.parse("2017-09-01 10:58:30").getTime();

        // The gap is one day, one hour, one minute and thirty seconds. A gap under a day, such as
        // 90000 ms, drops the day part.
        assertEquals("1天01:01:30", DateUtils.format(end - now));
        assertEquals("00:01:30", DateUtils.format(90000));
    }

    @Test
    public void contactPhoneAcceptsMobileAndFixedLineNumbers() {
        assertTrue(EmailValidator.isPhoneValid("13812345678"));
        assertTrue(EmailValidator.isPhoneValid("021-12345678"));
        assertFalse(EmailValidator.isPhoneValid("1381234567"));
        assertFalse(EmailValidator.isPhoneValid("12812345678"));
        assertFalse(EmailValidator.isPhoneValid("138-1234-5678"));
    }

    @Test
    public void emailNeedsNameDomainAndSuffix() {
        assertTrue(EmailValidator.isValid("zhang.san@example.com"));
        assertFalse(EmailValidator.isValid("zhang.san@example"));
        assertFalse(EmailValidator.isValid("zhang.san.example.com"));
    }
}
