/*
 * Edits one saved delivery address. initData decodes the address passed as JSON under
 * "address_info" and seeds the province, city and county selection from it. bindViews and initView
 * then fill the form, and onClick either opens the province picker or validates the form and,
 * after a confirm dialog, submits it. A zone picked elsewhere arrives through onRefreshReceived
 * with code 402 and replaces the three zone fields and the zone label. The submit builds
 * newAddress in the dialog callback and starts load code 5, which posts it through
 * UserApi.editAddress, broadcasts the returned address list and closes the screen.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import org.garrorio.app.model.util.EmailValidator;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;

public class AddressEditFragment extends BaseFragment implements View.OnClickListener {

    private Gson gson;

    private AddressInfo addressInfo;
    /**
     * Current zone selection. These start as copies of the saved address's zone and are replaced
     * wholesale when code 402 arrives. Only their ids reach the server on submit, so the label and
     * the ids must always come from the same source.
     */
    private ZoneInfo province;
    private ZoneInfo city;
    private ZoneInfo county;

    /**
     * Holds the server's full address list after a successful edit; it is passed on to
     * RefreshBroadcaster.refreshAddressList.
     */
    private List<AddressInfo> addressList;
    /**
     * Built only inside the confirm callback and read by loadNetwork(5), so code 5 must not run
     * before a confirmation.
     */
    private AddressInfo newAddress;

    private RelativeLayout zoneLayout;
    private TextView zoneText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    private TextView confirmText;

    /**
     * Snapshots of the form, taken when confirm is clicked. The dialog callback reads these
     * copies, not the live EditTexts.
     */
    private String zone;
    private String name;
    private String phone;
    private String address;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_address_modify;
    }

    @Override
    public void onStartLoading(int what) {
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // a zone has been chosen
        if (what == 402) {
            // Province is not null-checked, unlike city and county, so a 402 bundle without
            // "zone_province_info" fails on getName below.
            province = gson.fromJson(bundle.getString("zone_province_info"), ZoneInfo.class);
            city = gson.fromJson(bundle.getString("zone_city_info"), ZoneInfo.class);
            county = gson.fromJson(bundle.getString("zone_county_info"), ZoneInfo.class);
            // A zone picked at province level leaves city and county absent. They are filled with
            // id "0" and an empty name, so submit still has ids to send and the label shows only
            // the province name, not "null".
            if (city == null) {
                city = new ZoneInfo();
                city.setId("0");
                city.setName("");
            }

            if (county == null) {
                county = new ZoneInfo();
                county.setId("0");
                county.setName("");
            }

            // The label is the plain concatenation of the names, with no separator, e.g. a
            // province name followed by an empty city and county gives just the province name.
            zoneText.setText(province.getName() + city.getName() + county.getName());
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();

        // Each of the three ZoneInfo objects is rebuilt from the address's separate id and name
        // getters, so no picker result is needed for an untouched address to resubmit its zone.
        addressInfo = gson.fromJson(bundle.getString("address_info"), AddressInfo.class);
        province = new ZoneInfo();
        province.setId(addressInfo.getProvinceId());
        province.setName(addressInfo.getProvince());
        city = new ZoneInfo();
        city.setId(addressInfo.getCityId());
        city.setName(addressInfo.getCity());
        county = new ZoneInfo();
        county.setId(addressInfo.getCountyId());
        county.setName(addressInfo.getCounty());
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Relies on bindViews having run and on initData having set addressInfo. Either missing
        // gives a NullPointerException here.
        zoneText.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getCounty());
        nameEdit.setText(addressInfo.getName());
        phoneEdit.setText(addressInfo.getPhone());
        addressEdit.setText(addressInfo.getAddress());

        // Moves each cursor to the end of the prefilled text so typing appends rather than inserts
        // at the start.
        nameEdit.setSelection(nameEdit.getText().length());
        phoneEdit.setSelection(phoneEdit.getText().length());
        addressEdit.setSelection(addressEdit.getText().length());
    }

    @Override
    public void bindViews(View view) {
        zoneLayout = (RelativeLayout) view.findViewById(R.id.relative_zone);
        zoneText = (TextView) view.findViewById(R.id.text_zone);
        confirmText = (TextView) view.findViewById(R.id.text_confirm);

        nameEdit = (EditText) view.findViewById(R.id.edit_name);
        phoneEdit = (EditText) view.findViewById(R.id.edit_phone);
        addressEdit = (EditText) view.findViewById(R.id.edit_address);
    }

    @Override
    public void initListener() {
        zoneLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int what) {
        // submit the edited address
        if (what == 5) {
            // Sends newAddress as built in onConfirm: id, name, phone, the three zone ids and the
            // street address. The zone names are not set on it.
            UserApi.editAddress(newAddress, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    DialogHelper.dismiss();
                    // On any non-200 code the server's message is shown and the screen stays open
                    // with the form intact.
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        // The success payload is parsed as the whole address list, not just the
                        // edited entry, and that list is what gets broadcast.
                        addressList = gson.fromJson(info.getData(), new TypeToken<List<AddressInfo>>() {
                        }.getType());
                        DialogHelper.showToast(getActivity(), "收货地址修改成功!");
                        RefreshBroadcaster.refreshAddressList(addressList);
                        // Closes only after the broadcast, so listeners receive the new list
                        // before this screen goes away.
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
    public void onLoadFinished(int what) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_zone:
                // Hides the keyboard before leaving for the picker.
                AppUtils.hideSoftInput(nameEdit);
                DetailJumper.openProvince();
                break;
            case R.id.text_confirm:
                AppUtils.hideSoftInput(nameEdit);
                // Reads the label text, not the zone ids, so the placeholder check below depends
                // on what the label currently shows.
                zone = zoneText.getText().toString();
                name = nameEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                address = addressEdit.getText().toString();
                // Checks run in order and the first failure shows its toast and stops. Emptiness
                // is checked for name, phone, zone and street address, and only then the phone
                // format, so an empty phone reports the missing-phone message rather than the
                // format one.
                if (TextUtils.isEmpty(name)) {
                    DialogHelper.showToast(getActivity(), "请输入收件人!");
                } else if (TextUtils.isEmpty(phone)) {
                    DialogHelper.showToast(getActivity(), "请输入联系方式!");
                } else if ("请选择".equals(zone)) {
                    DialogHelper.showToast(getActivity(), "请选择所属区域!");
                } else if (TextUtils.isEmpty(address)) {
                    DialogHelper.showToast(getActivity(), "请输入详细地址!");
                } else if (!EmailValidator.isPhoneValid(phone)) {
                    DialogHelper.showToast(getActivity(), "请输入正确的联系方式!");
                } else {
                    DialogHelper.showConfirmDialog(getActivity(), "是否确认修改该收货地址?", new ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            // A fresh object per confirmation keeps the saved addressInfo
                            // unchanged; only its id is reused to target the existing record.
                            newAddress = new AddressInfo();
                            newAddress.setId(addressInfo.getId());
                            newAddress.setName(name);
                            newAddress.setPhone(phone);
                            newAddress.setProvinceId(province.getId());
                            newAddress.setCityId(city.getId());
                            newAddress.setCountyId(county.getId());
                            newAddress.setAddress(address);
                            // Uses load code 5, the same code loadNetwork branches on to submit.
                            loadWithMessage(5, "正在修改");
                        }
                    });
                }
                break;
        }
    }
}
