/*
 * Collects a new delivery address from a form, checks it and posts it to the server. Zone
 * selection is asynchronous: tapping the zone row opens the province picker, and the choice comes
 * back through onRefreshReceived as code 402 with province, city and county JSON. That refresh
 * fills the three ZoneInfo fields and the zone label. On confirm, the form text is captured and
 * checked field by field, and the user is asked to confirm. newAddress is then built from the
 * captured text and zone ids, and load type 5 starts. loadNetwork posts newAddress, and on code
 * 200 it broadcasts the server's returned address list and closes the screen.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ZoneInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.EmailValidator;

/**
 * 添加收货地址的界面
 */
public class AddressAddFragment extends BaseFragment implements OnClickListener {

    /**
     * Created in initData; parses both the picker's zone JSON and the address list returned by a
     * successful add.
     */
    private Gson gson;

    /**
     * Set by the last 402 refresh and null before it; their ids are copied into newAddress when
     * the user confirms.
     */
    private ZoneInfo province;
    private ZoneInfo city;
    private ZoneInfo county;

    /**
     * Filled from the form on each confirm tap, before any check runs, because the confirm
     * dialog's listener reads these fields later rather than the views.
     */
    private String name;
    private String phone;
    private String zoneText;
    private String detailAddress;

    /**
     * Built in the confirm listener and read by load 5. It must be set before loadWithMessage(5).
     */
    private AddressInfo newAddress;

    /**
     * The server's full address list after a successful add, handed to
     * RefreshBroadcaster.refreshAddressList.
     */
    private List<AddressInfo> addressList;

    private RelativeLayout layoutZone;

    private TextView textZone;
    private TextView textConfirm;

    private EditText editName;
    private EditText editPhone;
    private EditText editAddress;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_address_add;
    }

    @Override
    public void onStartLoading(int loadType) {

    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // 402 is the zone pick result; the bundle carries one JSON string per level.
        if (what == 402) { // 区域选中信息
            this.province = this.gson.fromJson(bundle.getString("zone_province_info"),
                    ZoneInfo.class);
            this.city = this.gson.fromJson(bundle.getString("zone_city_info"),
                    ZoneInfo.class);
            this.county = this.gson.fromJson(bundle.getString("zone_county_info"),
                    ZoneInfo.class);
            // Gson returns null for a null string, so a missing city or county key becomes a
            // placeholder with id "0" and an empty name; the request then sends "0" for that level
            // and the label skips it.
            if (this.city == null) {
                this.city = new ZoneInfo();
                this.city.setId("0");
                this.city.setName("");
            }
            if (this.county == null) {
                this.county = new ZoneInfo();
                this.county.setId("0");
                this.county.setName("");
            }

            // Names are joined with no separator, e.g. province "P", city "C" and a missing county
            // give "PC".
            this.textZone.setText(this.province.getName()
                    + this.city.getName() + this.county.getName());
        }
    }

    @Override
    public void initData(Bundle bundle) {
        this.gson = new Gson();
    }

    @Override
    public void initView(LayoutInflater inflater) {

    }

    @Override
    public void bindViews(View content) {

        this.layoutZone = (RelativeLayout) content.findViewById(R.id.relative_zone);

        this.textZone = (TextView) content.findViewById(R.id.text_zone);
        this.textConfirm = (TextView) content.findViewById(R.id.text_confirm);

        this.editName = (EditText) content.findViewById(R.id.edit_name);
        this.editPhone = (EditText) content.findViewById(R.id.edit_phone);
        this.editAddress = (EditText) content.findViewById(R.id.edit_address);

    }

    @Override
    public void initListener() {

        this.layoutZone.setOnClickListener(this);

        this.textConfirm.setOnClickListener(this);

    }

    @Override
    public void loadNetwork(int loadType) {
        // Only loadType 5 is handled here.
        if (5 == loadType) {// 地址新增
            // Reads newAddress, so this load must only start from the confirm listener after that
            // field is built.
            UserApi.addAddress(this.newAddress,
                    new DataLoadListener() {
                        @Override
                        public void OnLoadDataListener(BaseInfo baseInfo) {
                            // Closes the progress dialog opened by loadWithMessage before either
                            // outcome is shown.
                            DialogHelper.dismiss();
                            // Any code other than 200 shows the server's message and keeps the
                            // form open with its contents, so the user can resubmit.
                            if (200 != baseInfo.getCode()) {
                                DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                            } else {
                                // 返回地址列表刷新
                                addressList = gson.fromJson(baseInfo.getData(),
                                        new TypeToken<List<AddressInfo>>() {
                                        }.getType());
                                // 返回地址集合
                                DialogHelper.showToast(getActivity(), "收货地址新增成功!");
                                // Broadcasts the parsed list before finishing, so listeners get it
                                // while this screen is still attached.
                                RefreshBroadcaster.refreshAddressList(addressList);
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
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_zone:// 区域选中
                // 隐藏键盘
                AppUtils.hideSoftInput(this.editName);
                // The picker's answer comes back later as refresh code 402, not as a return value.
                DetailJumper.openProvince();
                return;

            case R.id.text_confirm:// 确认新增
                // 隐藏键盘
                AppUtils.hideSoftInput(this.editName);
                // 校验数据
                this.zoneText = this.textZone.getText().toString();
                // Raw text, not trimmed, is stored; only empty strings fail the checks below.
                this.name = this.editName.getText().toString();
                this.phone = this.editPhone.getText().toString();
                this.detailAddress = this.editAddress.getText().toString();

                // Checks run in the order name, phone, zone, detail; the first failure shows its
                // toast and returns, so one message appears per tap.
                if (TextUtils.isEmpty(this.name)) {
                    DialogHelper.showToast(getActivity(), "请输入收件人!");
                    return;
                }
                if (TextUtils.isEmpty(this.phone)) {
                    DialogHelper.showToast(getActivity(), "请输入联系方式!");
                    return;
                }
                // The zone check compares the label text with the prompt "请选择" rather than testing
                // the zone fields.
                if ("请选择".equals(this.zoneText)) {
                    DialogHelper.showToast(getActivity(), "请选择所属区域!");
                    return;
                }
                if (TextUtils.isEmpty(this.detailAddress)) {
                    DialogHelper.showToast(getActivity(), "请输入详细地址!");
                    return;
                }

                // Phone format is judged by EmailValidator.isPhoneValid; a failing number shows
                // the same "请输入正确的联系方式!" toast from the else branch.
                if (EmailValidator.isPhoneValid(phone)) {
                    if (!EmailValidator.isPhoneValid(phone)) {
                        DialogHelper.showToast(getActivity(), "请输入正确的联系方式!");
                    } else {
                        // 确认是否新增
                        DialogHelper.showConfirmDialog(
                                this.getActivity(),
                                "是否确认新增该收货地址?",
                                new ConfirmListener() {
                                    @Override
                                    public void onConfirm(int which) {
                                        // 构造新地址信息
                                        newAddress = new AddressInfo();
                                        // Runs only when the user confirms; cancelling sends
                                        // nothing and leaves any earlier newAddress in place.
                                        newAddress.setName(name);
                                        newAddress.setPhone(phone);
                                        // Ids come from the zone fields, so a county placeholder
                                        // from a 402 refresh sends "0" here.
                                        newAddress.setProvinceId(province.getId());
                                        newAddress.setCityId(city.getId());
                                        newAddress.setCountyId(county.getId());
                                        newAddress.setAddress(detailAddress);
                                        // 添加新地址
                                        loadWithMessage(5, "正在新增");
                                    }
                                }
                        );
                    }
                } else {
                    DialogHelper.showToast(getActivity(), "请输入正确的联系方式!");
                }
        }
    }

}
