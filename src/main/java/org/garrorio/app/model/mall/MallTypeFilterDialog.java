/*
 * Popup that filters a mall type by its second-level types, their third-level entries and a price
 * range. setOptions must come before initData, which fills the views that createView found. The
 * second-level list holds the caller's objects, so every tap flips check flags on those objects
 * and refreshTags redraws both tag rows from the flags. checkedIndex marks the second-level type
 * that taps treat as selected. Confirm checks the prices and hands the list and prices to
 * MallTypeFragment.onFilterChanged, and cancel clears the flags and the price fields.
 */
package org.garrorio.app.model.mall;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.bean.MallTypeThirdInfo;
import org.garrorio.app.control.mall.MallTypeFragment;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.view.tag.TagContainerLayout;

public class MallTypeFilterDialog extends org.garrorio.app.view.material.dialog.widget.popup.base.BasePopup<MallTypeFilterDialog> {
    /**
     * Receives onFilterChanged once confirm passes the price checks, and its activity is the
     * popup's context.
     */
    private MallTypeFragment controller;
    private MallTypeInfo typeInfo;
    private List<MallTypeSecondInfo> secondInfos;
    /**
     * Index in secondInfos of the type that taps treat as selected, or -1 when there is none. The
     * cancel button and the detail tag handler act on this index.
     */
    private int checkedIndex;
    /**
     * Price bounds as text, where empty or null means no bound. Confirm overwrites both with the
     * field contents, even when the checks then refuse them.
     */
    private String lowPrice, topPrice;

    private View rootView;
    private TagContainerLayout mainTags, detailTags;
    private TextView nameText, confirmText, cancelText;
    private EditText lowEdit, topEdit;
    private RelativeLayout mainLayout;

    public MallTypeFilterDialog(MallTypeFragment controller, MallTypeInfo typeInfo) {
        super(controller.getActivity());
        this.controller = controller;
        this.typeInfo = typeInfo;
    }

    /**
     * Redraws both tag rows from the check flags. With no types it hides the main row and returns
     * before touching the detail row, so the detail row keeps whatever visibility it had.
     */
    private void refreshTags(List<MallTypeSecondInfo> types) {
        if (types == null || types.isEmpty()) {
            mainTags.setVisibility(View.GONE);
            return;
        }
        mainTags.setVisibility(View.VISIBLE);
        fillMainTags(types);
        // Hidden first so that it stays hidden when no checked type has third-level entries.
        detailTags.setVisibility(View.GONE);
        // show the detail tags of the first checked type that has any
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isCheck() && types.get(i).getInfoList() != null && !types.get(i).getInfoList().isEmpty()) {
                detailTags.setVisibility(View.VISIBLE);
                fillDetailTags(types.get(i).getInfoList());
                return;
            }
        }
    }

    /**
     * Rebuilds the row in list order, so tag positions equal list indexes, which the main tag
     * click handler relies on. The second addTag argument is 3 for checked entries and 0
     * otherwise.
     */
    private void fillMainTags(List<MallTypeSecondInfo> types) {
        mainTags.removeAllTags();
        for (int i = 0; i < types.size(); i++) {
            mainTags.addTag(types.get(i).getTitle(), types.get(i).isCheck() ? 3 : 0);
        }
    }

    /**
     * Same rebuild for the third-level entries of one type. Tag positions again equal list
     * indexes, which the detail click handler uses directly.
     */
    private void fillDetailTags(List<MallTypeThirdInfo> types) {
        detailTags.removeAllTags();
        for (int i = 0; i < types.size(); i++) {
            detailTags.addTag(types.get(i).getTitle(), types.get(i).isCheck() ? 3 : 0);
        }
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.adapter_mall_type_check, null);

        mainTags = (TagContainerLayout) rootView.findViewById(R.id.tag_main);
        detailTags = (TagContainerLayout) rootView.findViewById(R.id.tag_detail);
        nameText = (TextView) rootView.findViewById(R.id.text_name);
        confirmText = (TextView) rootView.findViewById(R.id.text_confirm);
        cancelText = (TextView) rootView.findViewById(R.id.text_cancel);
        lowEdit = (EditText) rootView.findViewById(R.id.edit_low);
        topEdit = (EditText) rootView.findViewById(R.id.edit_top);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relative_main);

        return rootView;
    }

    /**
     * Must run before initData(), which reads secondInfos and both prices. The new list holds the
     * caller's objects, so tag taps change their flags directly. A null list gives an empty list
     * and -1. When several options are checked, checkedIndex ends on the last one.
     */
    public void setOptions(List<MallTypeSecondInfo> options, String lowPrice, String topPrice) {
        // A new list on every call, so entries the caller adds to its own list afterwards are not
        // seen. Entries it changes are seen, because the objects are shared.
        secondInfos = new ArrayList<MallTypeSecondInfo>();
        checkedIndex = -1;
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).isCheck()) {
                    checkedIndex = i;
                    options.get(i).setCheck(true);
                } else {
                    options.get(i).setCheck(false);
                }
                secondInfos.add(options.get(i));
            }
        }

        this.lowPrice = lowPrice;
        this.topPrice = topPrice;
    }

    @Override
    public void initData() {
        ((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).leftMargin = AppUtils.screenWidth / 3;
        nameText.setText(typeInfo.getTitle());
        lowEdit.setText(TextUtils.isEmpty(lowPrice) ? "" : lowPrice);
        topEdit.setText(TextUtils.isEmpty(topPrice) ? "" : topPrice);
        // Puts the cursor after any restored text.
        lowEdit.setSelection(lowEdit.getText().length());
        topEdit.setSelection(topEdit.getText().length());
        refreshTags(secondInfos);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field skips its checks and is passed on as an empty string. Negative
                // values are refused and zero is accepted. Low may equal top, for example 10 and
                // 10.
                // Text that is no number, such as "." or "-", is refused like a negative value.
                lowPrice = lowEdit.getText().toString();
                topPrice = topEdit.getText().toString();
                try {
                    if (!TextUtils.isEmpty(lowPrice) && Float.parseFloat(lowPrice) < 0) {
                        DialogHelper.showToast(AppUtils.getContext(), "请输入大于零的数字!");
                    } else if (!TextUtils.isEmpty(topPrice) && Float.parseFloat(topPrice) < 0) {
                        DialogHelper.showToast(AppUtils.getContext(), "请输入大于零的数字!");
                    } else if (!TextUtils.isEmpty(lowPrice) && !TextUtils.isEmpty(topPrice) && Float.parseFloat(lowPrice) > Float.parseFloat(topPrice)) {
                        DialogHelper.showToast(AppUtils.getContext(), "最低价不能高于最高价!");
                    } else {
                        // The list passed on holds the caller's objects with the flags that taps
                        // have set.
                        controller.onFilterChanged(secondInfos, lowPrice, topPrice);
                    }
                } catch (NumberFormatException e) {
                    DialogHelper.showToast(AppUtils.getContext(), "请输入大于零的数字!");
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every second-level flag, but third-level flags only for the type at
                // checkedIndex. Entries of other types keep their flags.
                if (secondInfos != null) {
                    for (int i = 0; i < secondInfos.size(); i++) {
                        secondInfos.get(i).setCheck(false);
                    }
                }
                // Only the fields are cleared. lowPrice and topPrice keep their old values until
                // the next confirm, and the controller is not told of the reset.
                lowEdit.setText("");
                topEdit.setText("");
                if (checkedIndex != -1) {
                    secondInfos.get(checkedIndex).setCheck(false);
                    if (secondInfos.get(checkedIndex).getInfoList() != null) {
                        for (int i = 0; i < secondInfos.get(checkedIndex).getInfoList().size(); i++) {
                            secondInfos.get(checkedIndex).getInfoList().get(i).setCheck(false);
                        }
                    }
                    checkedIndex = -1;
                }
                refreshTags(secondInfos);
            }
        });
        mainTags.setOnTagClickListener(new org.garrorio.app.view.tag.TagClickEvents.OnTagClickListener() {
            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagClick(int position, String text) {
                // Hides the soft keyboard before the selection changes.
                AppUtils.hideSoftInput(topEdit);
                // Tapping the selected type toggles it, and unchecking it also clears its
                // third-level entries. Tapping another type clears the old one and its entries,
                // then checks the new one. Example: with checkedIndex 2, tapping 0 clears type 2
                // and its entries, sets checkedIndex to 0 and checks type 0.
                if (checkedIndex == position) {
                    // checkedIndex is kept after the type is unchecked, so the next tap on it
                    // checks it again.
                    if (secondInfos.get(checkedIndex).isCheck()) {
                        secondInfos.get(checkedIndex).setCheck(false);
                        if (secondInfos.get(checkedIndex).getInfoList() != null) {
                            for (int j = 0; j < secondInfos.get(checkedIndex).getInfoList().size(); j++) {
                                secondInfos.get(checkedIndex).getInfoList().get(j).setCheck(false);
                            }
                        }
                    } else {
                        secondInfos.get(checkedIndex).setCheck(true);
                    }
                } else {
                    // With nothing selected there is no previous type to clear, and both branches
                    // then select the tapped position.
                    if (checkedIndex != -1) {
                        secondInfos.get(checkedIndex).setCheck(false);
                        if (secondInfos.get(checkedIndex).getInfoList() != null) {
                            for (int j = 0; j < secondInfos.get(checkedIndex).getInfoList().size(); j++) {
                                secondInfos.get(checkedIndex).getInfoList().get(j).setCheck(false);
                            }
                        }
                        checkedIndex = position;
                        secondInfos.get(checkedIndex).setCheck(true);
                    } else {
                        checkedIndex = position;
                        secondInfos.get(checkedIndex).setCheck(true);
                    }
                }
                refreshTags(secondInfos);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        detailTags.setOnTagClickListener(new org.garrorio.app.view.tag.TagClickEvents.OnTagClickListener() {
            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagClick(int position, String text) {
                AppUtils.hideSoftInput(topEdit);
                // Toggles the tapped entry of the type at checkedIndex, and several third-level entries may
                // be checked at once.
                secondInfos.get(checkedIndex).getInfoList().get(position).setCheck(!secondInfos.get(checkedIndex).getInfoList().get(position).isCheck());
                refreshTags(secondInfos);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the keyboard opened from either price field is hidden.
        super.dismiss();
        AppUtils.hideSoftInput(topEdit);
    }
}
