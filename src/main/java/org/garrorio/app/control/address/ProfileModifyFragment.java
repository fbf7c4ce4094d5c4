/*
 * Edits the signed-in user's profile. It prefills the form from AppUtils.currentUser, uploads a
 * newly picked avatar, and saves the edited fields. The avatar path starts in onRefreshReceived,
 * which wraps the picked image in imageList, runs through the synchronous upload in loadNetwork,
 * and ends in onLoadFinished, which applies the returned URL. The save path validates the form in
 * onClick, builds userInfo, and sends it from loadNetwork after a confirm dialog. On success the
 * response is copied into currentUser, stored through UserDao and announced via
 * RefreshBroadcaster, and then the screen closes.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.TextResultListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.third.picker.ImagePicker;
import org.garrorio.app.model.util.EmailValidator;

public class ProfileModifyFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout iconLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout addressLayout;
    private ImageView iconImage;
    private TextView phoneText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView levelText;
    private TextView confirmText;
    private EditText nameEdit;
    private EditText realNameEdit;
    private EditText emailEdit;

    private Gson gson;
    /**
     * Holds the one image to upload; it is rebuilt for each picked image.
     */
    private List<ImageInfo> imageList;
    private ImageInfo uploadedImage;
    /**
     * Written by the code-3 branch of loadNetwork and read in onLoadFinished, so it is only
     * meaningful after a code-3 load.
     */
    private BaseInfo uploadResult;
    private String avatarUrl;
    /**
     * Order matters: the index chosen in the sex dialog is used directly into this array.
     */
    private String[] sexOptions;

    /**
     * These five fields are a snapshot of the form, taken when confirm is tapped.
     */
    private String inputName;
    private String inputRealName;
    private String inputSex;
    private String inputEmail;
    private String inputBirthday;

    /**
     * Built from the form before a save, then replaced by the server's copy after a successful
     * one.
     */
    private UserInfo userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_modify;
    }

    @Override
    public void onStartLoading(int loadingCode) {
        // Only warns; nothing here stops loading when the user name is empty.
        if (0 == loadingCode) {
            if (TextUtils.isEmpty(AppUtils.currentUser.getUserName())) {
                DialogHelper.showToast(getActivity(), "请先完善个人资料再进行下一步操作!");
            }
        }
    }

    @Override
    public void onRefreshReceived(int refreshCode, Bundle data) {
        // an image was chosen for the avatar: upload it
        if (203 == refreshCode) {
            // The picked image arrives as JSON under image_info; if it decodes to null, a failure
            // toast is shown and nothing is uploaded.
            uploadedImage = gson.fromJson(data.getString("image_info"), ImageInfo.class);
            if (null == uploadedImage) {
                DialogHelper.showToast(getActivity(), "头像上传失败!");
            } else {
                imageList = new ArrayList<>();
                imageList.add(uploadedImage);
                loadWithMessage(3, "正在上传头像");
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        sexOptions = new String[]{"男", "女", "保密"};
    }

    @Override
    public void initView(LayoutInflater inflater) {
        phoneText.setText(AppUtils.currentUser.getUserPhone());
        // Maps the stored sex code to its label, and any code other than the two known ones shows
        // as the third option; onClick maps the label back the same way when saving.
        sexText.setText(UserInfo.SEX_MAN == AppUtils.currentUser.getUserSex() ? "男" : UserInfo.SEX_WOMAN == AppUtils.currentUser.getUserSex() ? "女" : "保密");
        // The placeholder shown for an empty birthday is the same text the save check rejects, so
        // the two must change together.
        birthdayText.setText(TextUtils.isEmpty(AppUtils.currentUser.getUserBirthday()) ? "请选择" : AppUtils.currentUser.getUserBirthday());
        levelText.setText(AppUtils.currentUser.getUserLevel());

        nameEdit.setText(AppUtils.currentUser.getUserName());
        realNameEdit.setText(AppUtils.currentUser.getRealName());
        emailEdit.setText(AppUtils.currentUser.getUserEmail());
        // Moves each cursor to the end of its prefilled text.
        nameEdit.setSelection(nameEdit.getText().length());
        realNameEdit.setSelection(realNameEdit.getText().length());
        emailEdit.setSelection(emailEdit.getText().length());

        // The default circle drawable serves as both the placeholder and the error image.
        ImageLoader2.getInstance().loadCircle(AppUtils.currentUser.getPhotoUrl(),
                iconImage, R.drawable.default_user_circle, R.drawable.default_user_circle);
    }

    @Override
    public void bindViews(View targetView) {
        iconLayout = (RelativeLayout) targetView.findViewById(R.id.relative_icon);
        sexLayout = (RelativeLayout) targetView.findViewById(R.id.relative_sex);
        birthdayLayout = (RelativeLayout) targetView.findViewById(R.id.relative_birthday);
        addressLayout = (RelativeLayout) targetView.findViewById(R.id.relative_address);
        iconImage = (ImageView) targetView.findViewById(R.id.image_icon);
        phoneText = (TextView) targetView.findViewById(R.id.text_phone);
        sexText = (TextView) targetView.findViewById(R.id.text_sex);
        birthdayText = (TextView) targetView.findViewById(R.id.text_birthday);
        levelText = (TextView) targetView.findViewById(R.id.text_level);
        confirmText = (TextView) targetView.findViewById(R.id.text_confirm);
        nameEdit = (EditText) targetView.findViewById(R.id.edit_name);
        realNameEdit = (EditText) targetView.findViewById(R.id.edit_real);
        emailEdit = (EditText) targetView.findViewById(R.id.edit_email);
    }

    @Override
    public void initListener() {
        iconLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int loadCode) {
        if (3 == loadCode) {
            // synchronous upload; the result is handled in onLoadFinished
            uploadResult = UserApi.uploadAvatar(imageList);
        } else if (5 == loadCode) {
            // Sends the userInfo built in onClick, so this branch is only valid after the confirm
            // step.
            UserApi.editPersonInfo(userInfo, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo response) {
                    DialogHelper.dismiss();
                    if (200 != response.getCode()) {
                        DialogHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        // The server's reply replaces userInfo. Only the seven fields below are
                        // copied into currentUser, so the phone and photo URL keep their local
                        // values.
                        userInfo = gson.fromJson(response.getData(), UserInfo.class);
                        AppUtils.currentUser.setUserName(userInfo.getUserName());
                        AppUtils.currentUser.setRealName(userInfo.getRealName());
                        AppUtils.currentUser.setUserSex(userInfo.getUserSex());
                        AppUtils.currentUser.setUserEmail(userInfo.getUserEmail());
                        AppUtils.currentUser.setUserBirthday(userInfo.getUserBirthday());
                        AppUtils.currentUser.setUserLevel(userInfo.getUserLevel());
                        AppUtils.currentUser.setLeftMoney(userInfo.getLeftMoney());
                        // Persists the merged user, then notifies other screens, then closes this
                        // one.
                        UserDao.updateUser(AppUtils.currentUser);
                        RefreshBroadcaster.refreshUser();
                        DialogHelper.showToast(getActivity(), "个人资料保存成功!");
                        finishWithoutAnimation();
                    }
                }
            });
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int loadCode) {
        if (3 == loadCode) {
            DialogHelper.dismiss();
            // On success, the data field of uploadResult is the new avatar URL.
            if (200 != uploadResult.getCode()) {
                DialogHelper.showToast(getActivity(), uploadResult.getMessage());
            } else {
                avatarUrl = uploadResult.getData();
                // The URL is stored on currentUser and saved right away, without waiting for the
                // save button.
                AppUtils.currentUser.setPhotoUrl(avatarUrl);
                UserDao.updateUser(AppUtils.currentUser);
                RefreshBroadcaster.refreshUser();
                // On success the server's own message is shown rather than a fixed text.
                DialogHelper.showToast(getActivity(), uploadResult.getMessage());
                ImageLoader2.getInstance().loadCircle(avatarUrl,
                        iconImage, R.drawable.default_user_circle, R.drawable.default_user_circle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_icon:
                // Each case first hides the keyboard, using nameEdit as the view to hide it from.
                AppUtils.hideSoftInput(nameEdit);
                // Opening the picker uploads nothing itself; the upload starts only from
                // onRefreshReceived.
                ImagePicker.getInstance().showPicker(getActivity(), true);
                break;
            case R.id.relative_sex:
                AppUtils.hideSoftInput(nameEdit);
                DialogHelper.showListDialog(getActivity(), "请选择性别", Arrays.asList(sexOptions), new ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only the label changes here; the sex code is derived from it when
                        // saving.
                        sexText.setText(sexOptions[which]);
                    }
                });
                break;
            case R.id.relative_birthday:
                AppUtils.hideSoftInput(nameEdit);
                // The picker is seeded with the current text, which may still be the placeholder.
                DialogHelper.showDatePickerDialog(getActivity(), "请选择生日", birthdayText.getText().toString(), new TextResultListener() {
                    @Override
                    public void onResult(String date) {
                        birthdayText.setText(date);
                    }
                });
                break;
            case R.id.relative_address:
                AppUtils.hideSoftInput(nameEdit);
                // Opens the address list with argument 0; the address is not part of this form's
                // save.
                DetailJumper.openAddressList(0);
                break;
            case R.id.text_confirm:
                AppUtils.hideSoftInput(nameEdit);
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: nickname, real name, sex, email presence, email format, birthday.
                inputName = nameEdit.getText().toString();
                inputRealName = realNameEdit.getText().toString();
                inputSex = sexText.getText().toString();
                inputEmail = emailEdit.getText().toString();
                inputBirthday = birthdayText.getText().toString();
                if (TextUtils.isEmpty(inputName)) {
                    DialogHelper.showToast(getActivity(), "请输入昵称!");
                    return;
                }
                if (TextUtils.isEmpty(inputRealName)) {
                    DialogHelper.showToast(getActivity(), "请输入姓名!");
                    return;
                }
                if ("请选择".equals(inputSex)) {
                    DialogHelper.showToast(getActivity(), "请选择性别!");
                    return;
                }
                if (TextUtils.isEmpty(inputEmail)) {
                    DialogHelper.showToast(getActivity(), "请输入邮箱!");
                    return;
                }
                if (!EmailValidator.isValid(inputEmail)) {
                    DialogHelper.showToast(getActivity(), "请输入正确的邮箱!");
                    return;
                }
                if ("请选择".equals(inputBirthday)) {
                    DialogHelper.showToast(getActivity(), "请选择生日!");
                    return;
                }
                // The phone number comes from currentUser, not from the form, which only displays
                // it.
                userInfo = new UserInfo();
                userInfo.setUserPhone(AppUtils.currentUser.getUserPhone());
                userInfo.setUserName(inputName);
                userInfo.setRealName(inputRealName);
                // Example: the female label maps to SEX_WOMAN, and any label other than the two
                // named ones becomes SEX_NONE.
                userInfo.setUserSex("男".equals(inputSex) ? UserInfo.SEX_MAN : "女".equals(inputSex) ? UserInfo.SEX_WOMAN : UserInfo.SEX_NONE);
                userInfo.setUserEmail(inputEmail);
                userInfo.setUserBirthday(inputBirthday);
                // Nothing is sent until the dialog is confirmed; code 5 matches the save branch of
                // loadNetwork.
                DialogHelper.showConfirmDialog(getActivity(), "是否确认保存个人资料?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        loadWithMessage(5, "正在保存");
                    }
                });
                break;
        }
    }
}
