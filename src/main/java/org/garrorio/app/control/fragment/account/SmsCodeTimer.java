package org.garrorio.app.control.fragment.account;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;

/**
 * The 60 s countdown of a 获取验证码 button: started once the server has sent the code, the button
 * stays disabled and counts down until it may ask again.
 */
public class SmsCodeTimer extends CountDownTimer {

    private TextView sendText;

    public SmsCodeTimer(TextView sendText) {
        super(60000, 1000);
        this.sendText = sendText;
    }

    /**
     * The answer to a send-code request (made with loadWithMessage): closes the loading dialog,
     * then starts the countdown on 200 or shows the server's message.
     */
    public DataLoadListener sendListener(final Activity activity) {
        return new DataLoadListener() {
            @Override
            public void OnLoadDataListener(BaseInfo baseInfo) {
                DialogHelper.dismiss();
                if (200 != baseInfo.getCode()) {
                    DialogHelper.showToast(activity, baseInfo.getMessage());
                } else {
                    DialogHelper.showToast(activity, "验证码已发送!");
                    sendText.setEnabled(false);
                    start();
                }
            }
        };
    }

    @Override
    public void onTick(long millisUntilFinished) {
        sendText.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        sendText.setEnabled(true);
        sendText.setText("获取验证码");
    }

}
