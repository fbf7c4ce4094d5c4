/*
 * Lists the user's delivery addresses in a RecyclerView and handles refresh, delete, set-default,
 * edit and pick. Work runs through load types: 0 fetches the list, 3 deletes selectedAddress and 2
 * makes it the default. Each successful response carries the full updated list, which replaces
 * addresses, is given to the adapter and toggles the empty hint. editAddress, confirmDelete and
 * confirmSetDefault take a position that indexes addresses. The confirm listeners store
 * selectedAddress before starting load 3 or 2, which read it. A 401 refresh swaps in a list
 * broadcast from elsewhere. In mode 1, tapping an item broadcasts that address and closes the
 * screen.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mine.AddressAdapter;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 收货地址列表
 */
public class AddressListFragment extends BaseFragment implements OnClickListener,
        ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Created in initData; parses every address list, whether from a server response or from the
     * 401 bundle.
     */
    private Gson gson;

    private AddressAdapter adapter;

    /**
     * Parsed from the "string" argument in initData; only 1 makes item taps return an address, and
     * any other value ignores taps.
     */
    private int mode;
    // 选中项
    private AddressInfo selectedAddress;
    // 当前地址列表
    private List<AddressInfo> addresses;
    // 当前新增的地址
    private List<AddressInfo> addressList;

    // 新增收货地址按钮
    private TextView textSend;
    // 列表
    private RecyclerView recyclerView;
    // 刷新控件
    private SwipyRefreshLayout refreshLayout;
    // 列表为空提示
    private LinearLayout layoutEmpty;
    /**
     * Shows "暂无数据" whenever the current list is null or empty.
     */
    private TextView textEmpty;
    // 布局构造器
    private LinearLayoutManager layoutManager;

    @Override
    public int getLayoutId() {
        // Uses a shared layout, so initView sets the bottom button's label itself.
        return R.layout.fragment_common;
    }

    @Override
    public void onStartLoading(int loadType) {
        // Only the list query (load 0) shows the pull spinner.
        if (0 == loadType) {
            // The spinner is turned off again at the start of the load 0 callback, whatever the
            // result code.
            this.refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // 401 delivers a list from a broadcast; the bundle key "address_list" holds its JSON.
        if (what == 401) {// 有新的地址添加
            // 获取新增地址列表
            this.addressList = this.gson.fromJson(bundle.getString("address_list"),
                    new TypeToken<List<AddressInfo>>() {
                    }.getType());

            // Copies the items one by one into a fresh list, so addresses and addressList are
            // separate list objects.
            this.addresses = new ArrayList<AddressInfo>();
            {
                for (int i = 0; i < this.addressList.size(); i++) {
                    this.addresses.add(this.addressList.get(i));
                }

                // An empty list shows the hint; otherwise the hint hides and the adapter gets the
                // new list.
                if (this.addresses == null || this.addresses.isEmpty()) {
                    this.textEmpty.setText("暂无数据");
                    this.layoutEmpty.setVisibility(View.VISIBLE);
                } else {
                    this.layoutEmpty.setVisibility(View.GONE);
                    this.adapter.setAddresses(this.addresses);
                }
                this.adapter.setAddresses(addresses);
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        this.gson = new Gson();

        // Integer.parseInt throws NumberFormatException on a null or non-numeric value, so the
        // caller must pass a decimal string.
        this.mode = Integer.parseInt(bundle.getString("string"));
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The empty hint shows from the start and stays until a non-empty list arrives.
        this.textSend.setText("新增收货地址");

        this.refreshLayout.setEnabled(true);

        this.textEmpty.setText("暂无数据");
        this.layoutEmpty.setVisibility(View.VISIBLE);

        // 设置布局管理器
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        // Vertical linear layout, so addresses appear as a single scrolling column.
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // 设置适配器
        this.adapter = new AddressAdapter(this, inflater);
        this.recyclerView.setAdapter(this.adapter);
        // 设置点击监听
        this.adapter.setListener(this);
    }

    @Override
    public void bindViews(View content) {
        this.textSend = (TextView) content.findViewById(R.id.text_send);

        this.layoutEmpty = (LinearLayout) content.findViewById(R.id.linear_empty);
        this.textEmpty = (TextView) content.findViewById(R.id.text_empty);

        this.refreshLayout = (SwipyRefreshLayout) content.findViewById(R.id.swipy_main);
        this.recyclerView = (RecyclerView) content.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; a pull from the bottom does nothing.
        if (SwipyRefreshLayoutDirection.TOP == direction) {// 当向下滑动触发刷新
            this.load(0);
        }
    }

    @Override
    public void initListener() {
        this.textSend.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        if (0 == loadType) {// 查询地址列表
            // Fetches the full list; on code 200 the response data replaces addresses entirely.
            UserApi.getAddressInfo(new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // Stops the spinner before checking the code, so a failure also ends the pull
                    // animation.
                    refreshLayout.setRefreshing(false);
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(),
                                baseInfo.getMessage());
                    } else {
                        addresses = gson.fromJson(baseInfo.getData(),
                                new TypeToken<List<AddressInfo>>() {
                                }.getType());
                        // Null covers a response whose data field is missing; both null and empty
                        // show the hint.
                        if (addresses == null || addresses.isEmpty()) {
                            textEmpty.setText("暂无数据");
                            layoutEmpty.setVisibility(View.VISIBLE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                        }
                        adapter.setAddresses(addresses);
                    }
                }
            });
        } else if (3 == loadType) {// 地址删除
            // selectedAddress must already be set; only the confirmDelete listener starts this
            // load.
            UserApi.deleteAddress(selectedAddress.getId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // Closes the progress dialog opened by loadWithMessage.
                    DialogHelper.dismiss();
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(),
                                baseInfo.getMessage());
                    } else {
                        // 刷新列表
                        addresses = gson.fromJson(baseInfo.getData(),
                                new TypeToken<List<AddressInfo>>() {
                                }.getType());
                        if (addresses == null || addresses.isEmpty()) {
                            textEmpty.setText("暂无数据");
                            layoutEmpty.setVisibility(View.VISIBLE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                            adapter.setAddresses(addresses);
                        }
                        adapter.setAddresses(addresses);
                        DialogHelper.showToast(getActivity(), "收货地址删除成功!");
                    }
                }
            });
        } else if (2 == loadType) {// 设为默认地址
            // Uses the selectedAddress stored by the confirmSetDefault listener.
            UserApi.setDefaultAddress(selectedAddress.getId(),
                    new DataLoadListener() {
                        @Override
                        public void OnLoadDataListener(BaseInfo baseInfo) {
                            // The response returns the whole list, so the new default flag shows
                            // without a separate load 0.
                            DialogHelper.dismiss();
                            if (200 != baseInfo.getCode()) {
                                DialogHelper
                                        .showToast(getActivity(), baseInfo.getMessage());
                            } else {
                                // 刷新列表
                                addresses = gson.fromJson(baseInfo.getData(),
                                        new TypeToken<List<AddressInfo>>() {
                                        }.getType());
                                if (addresses == null || addresses.isEmpty()) {
                                    textEmpty.setText("暂无数据");
                                    layoutEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    layoutEmpty.setVisibility(View.GONE);
                                    adapter.setAddresses(addresses);
                                }
                                adapter.setAddresses(addresses);
                                DialogHelper.showToast(getActivity(),
                                        "收货地址设为默认成功!");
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

    public void editAddress(int position) {
        // Opens the edit screen with the item at this position in the current list.
        DetailJumper.openAddressEdit(addresses.get(position));
    }

    /**
     * position is final so the dialog listener can read it; the item is looked up only when the
     * user confirms.
     */
    public void confirmDelete(final int position) {
        // 确认是否删除
        DialogHelper.showConfirmDialog(this.getActivity(), "是否确认删除该收货地址?",
                new ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // 删除选中项
                        selectedAddress = addresses.get(position);
                        // The load 3 callback replaces the list with the server's copy after the
                        // delete.
                        loadWithMessage(3, "正在删除");
                    }
                }
        );
    }

    public void confirmSetDefault(final int position) {
        // isDefault equal to 1 marks the current default; choosing it again only shows a toast and
        // sends no request.
        if (1 == addresses.get(position).getIsDefault()) {
            DialogHelper.showToast(getActivity(), "该地址已经为默认地址!");
        } else {
            // 确认是否设为默认
            DialogHelper.showConfirmDialog(
                    this.getActivity(), "是否确认将该收货地址设为默认地址?",
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            // 设为默认
                            selectedAddress = addresses.get(position);
                            loadWithMessage(2, "正在设置");
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_send:// 添加地址
                // Opens the add form; its successful result reaches this screen as refresh code
                // 401.
                DetailJumper.openAddressAdd();
                return;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Picking only applies in mode 1, e.g. when an address is chosen for another screen.
        if (1 == this.mode) {
            // Broadcasts the tapped address, then closes this list.
            RefreshBroadcaster.refreshAddress(addresses.get(position));
            this.finishWithoutAnimation();
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
