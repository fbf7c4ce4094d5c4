package org.garrorio.app.control.address;

import android.widget.Toast;

import org.garrorio.app.control.fragment.setting.AboutFragment;
import org.garrorio.app.model.dialog.VipToast;

/**
 * 绑定VIP卡 (416): the success page of the card passed as "string", with the VIP toast.
 */
public class BindVipCardSuccessFragment extends AboutFragment {

    @Override
    protected void showText() {
        textName.setText("VIP卡绑定成功");
        textContent.setText("卡号: " + getArguments().getString("string"));
        VipToast.makeVipToast(getActivity(), Toast.LENGTH_SHORT).show();
    }

}
