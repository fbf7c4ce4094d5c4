/*
 * Runs a blocking Alipay checkout for an order string and turns the outcome into a BaseInfo. When
 * paid it gets code 200 and a success message; otherwise it gets code 400 and the checkout's memo.
 */
package org.garrorio.app.model.third.pay.alipay;

import android.app.Activity;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.stub.billing.AlipayCheckout;

/**
 * 支付宝支付. 同步调用, 须在子线程执行; 结果: 200 为支付成功, 其它为未支付, message为提示
 */
public class PayHelper {

    public static BaseInfo pay(Activity activity, String orderString) {
        AlipayCheckout.Outcome outcome = AlipayCheckout.checkout(activity, orderString);
        BaseInfo result = new BaseInfo();
        if (outcome.paid) {
            result.setCode(200);
            result.setMessage("订单支付成功!");
        } else {
            result.setCode(400);
            result.setMessage(outcome.memo);
        }
        return result;
    }
}
