/*
 * Stand-in for the Alipay payment SDK, which is not served here. PayHelper hands the signed order
 * string to it. It is a billing stand-in: nothing is charged and every payment answers unpaid with
 * a message. Only a test's own call to setPaidForTest(true) makes it answer paid.
 */
package org.garrorio.stub.billing;

import android.app.Activity;

public final class AlipayCheckout {

    private static volatile boolean paidForTest;

    private AlipayCheckout() {
    }

    /** For tests only: answer later payments as paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Pays the signed order string; blocks like the real SDK, so call it off the main thread. */
    public static Outcome checkout(Activity activity, String orderString) {
        if (paidForTest) {
            return new Outcome(true, "支付成功");
        }
        return new Outcome(false, "支付宝支付暂不可用, 订单未支付");
    }

    public static final class Outcome {
        public final boolean paid;
        public final String memo;

        Outcome(boolean paid, String memo) {
            this.paid = paid;
            this.memo = memo;
        }
    }
}
