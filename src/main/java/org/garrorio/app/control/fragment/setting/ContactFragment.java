/*
 * Reuses AboutFragment's layout and binding, replacing only its two texts with a label and
 * AppUtils.supportEmail.
 */
package org.garrorio.app.control.fragment.setting;

import org.garrorio.app.model.common.AppUtils;

/**
 * 联系我们 (204): the support email.
 */
public class ContactFragment extends AboutFragment {

    @Override
    protected void showText() {
        textName.setText("客服邮箱");
        textContent.setText(AppUtils.supportEmail);
    }

}
