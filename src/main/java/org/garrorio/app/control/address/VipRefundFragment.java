/*
 * Shows a card parsed from the vip_info argument and pages its records into a RecyclerView under a
 * SwipyRefreshLayout. A top pull runs load 0, which starts again from page 1, and a bottom pull
 * runs load 1, which appends the next page. Both go through requestRecords, and each response
 * decides whether bottom pulls stay allowed. Subclasses change the request, adapter and display by
 * overriding requestRecords, createAdapter and showRecords, while page, recordList and vipInfo
 * stay shared state.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonVip;
import org.garrorio.app.bean.VipInfo;
import org.garrorio.app.bean.VipRecordInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.api.request.WalletApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.mine.VipPayAdapter;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * VIP卡 (412): the card from "vip_info" over its recharge records, one page at a time. The title
 * bar's extra button (退款记录) opens the card's spending records (413), which reuse this screen
 * with another request and adapter.
 */
public class VipRefundFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    // *********************
    // Widget
    // *********************
    private RelativeLayout extraLayout;
    private TextView textCard;
    private TextView textName;
    private TextView textMoney;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    // *********************
    // Data
    // *********************
    private Gson gson;
    private VipPayAdapter payAdapter;
    protected VipInfo vipInfo;
    private GsonVip vipRecords;
    private List<VipRecordInfo> recordList;
    /**
     * The next page to fetch: 1 on a reload, raised after each page while more remain.
     */
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_refund;
    }

    @Override
    public void onStartLoading(int handleType) {
        // Only a reload resets the page and limits pulling to the top while the spinner shows; a
        // next-page load keeps the page already advanced.
        if (0 == handleType) {
            page = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // initView reads vipInfo, so initData must run first; a missing vip_info argument makes
        // Gson return null here.
        vipInfo = gson.fromJson(bundle.getString("vip_info"), VipInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        textCard.setText("卡号: " + vipInfo.getCard());
        textName.setText("持卡人: " + vipInfo.getName());
        textMoney.setText("余额: " + vipInfo.getMoney());

        refreshLayout.setEnabled(true);
        emptyText.setText("暂无数据");
        // The empty view starts visible and is hidden only after a load returns records.
        emptyLayout.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter(inflater));
    }

    @Override
    public void bindViews(View rootView) {
        // the extra button lives in the hosting activity's title bar
        extraLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_extra);
        textCard = (TextView) rootView.findViewById(R.id.text_card);
        textName = (TextView) rootView.findViewById(R.id.text_name);
        textMoney = (TextView) rootView.findViewById(R.id.text_money);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.linear_empty);
        emptyText = (TextView) rootView.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        extraLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // 0 reloads from the first page, 1 appends the next page
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            load(1);
        }
    }

    @Override
    public void loadNetwork(final int handleType) {
        if (0 == handleType || 1 == handleType) {
            // The field page is passed, so a reload fetches page 1 and a bottom pull fetches
            // whatever page the last success advanced to.
            requestRecords(page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // Stops the spinner whether or not the request succeeded.
                    refreshLayout.setRefreshing(false);
                    // On failure the list, page and pull direction stay as they were.
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        vipRecords = gson.fromJson(baseInfo.getData(), GsonVip.class);
                        // Example with total_page 3: a reload fetches page 1, page becomes 2 and
                        // both directions open; bottom pulls fetch 2 then 3; after 3 the test 3 <
                        // 3 fails, page stays 3 and only top pulls remain. A total_page of 0 or 1
                        // allows top pulls only.
                        if (page < vipRecords.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // A reload starts a fresh list, a next page is appended.
                        if (0 == handleType || null == recordList) {
                            // The null test also builds the list when no reload has succeeded yet.
                            recordList = new ArrayList<>();
                        }
                        // A null infoList adds nothing, so the empty view follows the accumulated
                        // list, not the last page.
                        if (null != vipRecords.getInfoList()) {
                            recordList.addAll(vipRecords.getInfoList());
                        }
                        emptyLayout.setVisibility(recordList.isEmpty() ? View.VISIBLE : View.GONE);
                        // The same accumulated list goes through the overridable hook after each
                        // successful load.
                        showRecords(recordList);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        if (R.id.relative_extra == v.getId()) {
            // Opens the spending-record screen with this card.
            DetailJumper.openVipRefundDetail(vipInfo);
        }
    }

    /**
     * Called from initView; an override must also override showRecords, since payAdapter is only
     * set here.
     */
    protected RecyclerView.Adapter createAdapter(LayoutInflater inflater) {
        payAdapter = new VipPayAdapter(inflater);
        return payAdapter;
    }

    /**
     * The parameter shadows the field, so overrides receive the page to fetch as an argument.
     */
    protected void requestRecords(int page, DataLoadListener listener) {
        WalletApi.getRechargeList(page, vipInfo.getCard(), listener);
    }

    protected void showRecords(List<VipRecordInfo> records) {
        payAdapter.setRecords(records);
    }

}
