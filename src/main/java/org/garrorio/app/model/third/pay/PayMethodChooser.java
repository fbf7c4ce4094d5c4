/*
 * Shows a list dialog of four payment methods through DialogHelper and hands the chosen position
 * to the listener.
 */
package org.garrorio.app.model.third.pay;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 支付方式选择. 回调的序号即支付方式: 0 快钱, 1 微信, 2 支付宝, 3 VIP卡
 */
public class PayMethodChooser {

    /**
     * The callback index is the position in this list, so reordering it changes which payment
     * method an index means.
     */
    private static final List<String> PAY_METHODS = Arrays.asList("快钱支付", "微信支付", "支付宝支付", "VIP卡支付");

    private static PayMethodChooser instance;

    private PayMethodChooser() {
    }

    public static PayMethodChooser getInstance() {
        if (instance == null) {
            instance = new PayMethodChooser();
        }
        return instance;
    }

    public void request(Activity activity, String title, ConfirmListener listener) {
        DialogHelper.showListDialog(activity, title, PAY_METHODS, listener);
    }
}
