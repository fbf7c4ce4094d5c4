/*
 * Shows a paged list of refund records filtered by status and by time period. initData builds two
 * fixed option lists, five statuses and six periods, with entry 0 checked in each, and two indices
 * mark the checked entries whose ids are sent with every request. Load 0 starts again at page 1
 * and replaces the rows, while load 1, from a pull at the bottom, appends the next page.
 * pageNumber moves forward only after a successful response while pages remain, so it always holds
 * the page the next bottom pull asks for. onFilterSelected applies a new pair of indices and
 * reloads, and tapping a row opens the detail of the matching record.
 */
package org.garrorio.app.control.refund;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import org.garrorio.app.bean.GsonPayback;
import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.payback.PaybackChooseView;
import org.garrorio.app.model.payback.PaybackListAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.material.animation.enter.BottomEnterAnimation;
import org.garrorio.app.view.material.animation.exit.BottomExitAnimation;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class PaybackListFragment extends BaseFragment implements View.OnClickListener,
        ItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Looked up in the activity's view, not the fragment's content view, so the hosting activity's
     * layout must hold R.id.relative_choose before initListener attaches the click listener.
     */
    private RelativeLayout chooseLayout;

    private LinearLayoutManager layoutManager;
    private PaybackListAdapter adapter;

    /**
     * Scratch reference used only while initData builds the option lists.
     */
    private SingleInfo currentItem;
    /**
     * Six period options with ids "0" to "5"; the id at periodIndex is sent as the period filter.
     */
    private List<SingleInfo> periodItems;
    /**
     * Five status options with ids "0" to "4"; the id at statusIndex is sent as the status filter.
     */
    private List<SingleInfo> statusItems;
    private int periodIndex;
    private int statusIndex;

    /**
     * One-based page number sent by the next request; reset to 1 by load 0 and advanced after each
     * successful page that is not the last.
     */
    private int pageNumber;
    /**
     * Rows handed to the adapter; replaced on load 0, appended to on load 1, and indexed by item
     * clicks.
     */
    private List<PaybackInfo> paybackList;
    private GsonPayback pageInfo;

    private Gson gson;

    private PaybackChooseView filterDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int loadType) {
        switch (loadType) {
            case 0:
                // loadType 0 starts over from the first page; loadNetwork(0) sends this number.
                pageNumber = 1;
                refreshLayout
                        .setDirection(SwipyRefreshLayoutDirection.TOP);
                refreshLayout.setRefreshing(true);
                break;
        }
    }

    /**
     * Moves the check marks to the chosen entries and reloads with load 0 under the new filter.
     * Both indices must be valid positions, 0 to 4 for status and 0 to 5 for period.
     */
    public void onFilterSelected(int statusIndex, int periodIndex) {
        // Closed first, so the list reloads behind the dialog rather than under it.
        filterDialog.dismiss();

        // Keeps exactly one entry checked: going from status 0 to 2 unchecks entry 0, then entry 2
        // is checked below.
        if (this.statusIndex != statusIndex) {
            statusItems.get(this.statusIndex).setCheck(false);
        }
        this.statusIndex = statusIndex;
        statusItems.get(this.statusIndex).setCheck(true);

        if (this.periodIndex != periodIndex) {
            periodItems.get(this.periodIndex).setCheck(false);
        }
        this.periodIndex = periodIndex;
        periodItems.get(this.periodIndex).setCheck(true);

        // Load 0 resets pageNumber to 1, so the new filter starts from the first page and replaces
        // the old rows.
        load(0);
    }


    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();

        // Ids are strings, sent as they are; entry 0 starts checked to match statusIndex 0 set
        // below.
        statusItems = new ArrayList<SingleInfo>();
        currentItem = new SingleInfo();
        currentItem.setId("0");
        currentItem.setName("全部");
        currentItem.setCheck(true);
        statusItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("1");
        currentItem.setName("等待处理");
        currentItem.setCheck(false);
        statusItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("2");
        currentItem.setName("等待商品退回");
        currentItem.setCheck(false);
        statusItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("3");
        currentItem.setName("完成");
        currentItem.setCheck(false);
        statusItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("4");
        currentItem.setName("拒绝退款");
        currentItem.setCheck(false);
        statusItems.add(currentItem);

        statusIndex = 0;


        // Entry 0 starts checked to match periodIndex 0 set below.
        periodItems = new ArrayList<SingleInfo>();
        currentItem = new SingleInfo();
        currentItem.setId("0");
        currentItem.setName("全部");
        currentItem.setCheck(true);
        periodItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("1");
        currentItem.setName("一个月内");
        currentItem.setCheck(false);
        periodItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("2");
        currentItem.setName("一至三个月");
        currentItem.setCheck(false);
        periodItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("3");
        currentItem.setName("三至六个月");
        currentItem.setCheck(false);
        periodItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("4");
        currentItem.setName("六个月至一年");
        currentItem.setCheck(false);
        periodItems.add(currentItem);

        currentItem = new SingleInfo();
        currentItem.setId("5");
        currentItem.setName("一年以上");
        currentItem.setCheck(false);
        periodItems.add(currentItem);

        periodIndex = 0;
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Created once per view and reused on each open, so it keeps working with the same two
        // option lists.
        filterDialog = new PaybackChooseView(this, inflater);
        filterDialog.setCanceledOnTouchOutside(true);

        refreshLayout.setEnabled(true);

        emptyText.setText("暂无数据");
        // Empty view stays shown until a first page with rows arrives.
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PaybackListAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void bindViews(View contentView) {
        chooseLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_choose);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.linear_empty);
        emptyText = (TextView) contentView.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) contentView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull is only possible after a response has set the BOTH direction, which
        // happens only while pages remain.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        }
        else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            load(1);
        }
    }

    @Override
    public void initListener() {
        chooseLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        switch (loadType) {
            case 0:
                // Sends page 1, set by onStartLoading, with the ids of the checked status and
                // period entries.
                OrderApi.getReturnList(pageNumber,
                        statusItems.get(statusIndex).getId(),
                        periodItems.get(periodIndex).getId(),
                        new DataLoadListener() {
                            @Override
                            public void OnLoadDataListener(BaseInfo baseInfo) {
                                // Cleared before the code check so a failed request also stops the
                                // spinner; a non-200 code keeps the current rows.
                                refreshLayout.setRefreshing(false);
                                if (200 != baseInfo.getCode()) {
                                    DialogHelper.showToast(
                                            getActivity(),
                                            baseInfo.getMessage());
                                    return;
                                }
                                pageInfo = gson.fromJson(baseInfo.getData(),
                                        GsonPayback.class);
                                // Allow pulling up for the next page while more pages remain
                                if (pageNumber < pageInfo.getTotal_page()) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                    // Example with total_page 3: after page 1 pageNumber becomes 2
                                    // and a bottom pull fetches page 2; after page 3, 3 < 3 fails,
                                    // only the top pull is left and pageNumber stays 3.
                                    pageNumber++;
                                } else {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                // A missing or empty item list shows the empty text and clears the
                                // rows instead of keeping the previous filter's results.
                                if (null != pageInfo
                                        && null != pageInfo.getInfoList()
                                        && !pageInfo.getInfoList().isEmpty()) {
                                    emptyLayout.setVisibility(View.GONE);
                                    // A fresh list, so earlier pages loaded under the old filter
                                    // or before the refresh are dropped.
                                    paybackList = new ArrayList<PaybackInfo>();
                                    if (null != pageInfo.getInfoList()) {
                                        paybackList.addAll(pageInfo.getInfoList());
                                    }
                                } else {
                                    emptyText.setText("暂无数据");
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    paybackList = null;
                                }
                                adapter.setPaybacks(paybackList);
                            }
                        });
                break;
            case 1:
                // Same filter ids as load 0, with the page number that the previous successful
                // response advanced.
                OrderApi.getReturnList(pageNumber,
                        statusItems.get(statusIndex).getId(),
                        periodItems.get(periodIndex).getId(),
                        new DataLoadListener() {
                            @Override
                            public void OnLoadDataListener(BaseInfo baseInfo) {
                                refreshLayout.setRefreshing(false);
                                if (200 != baseInfo.getCode()) {
                                    DialogHelper.showToast(
                                            getActivity(),
                                            baseInfo.getMessage());
                                    return;
                                }
                                pageInfo = gson.fromJson(baseInfo.getData(),
                                        GsonPayback.class);
                                // Same paging rule as load 0: the bottom pull stays on only while
                                // pages remain.
                                if (pageNumber < pageInfo.getTotal_page()) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                    pageNumber++;
                                } else {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                if (null != pageInfo.getInfoList()) {
                                    // Appends to the rows of earlier pages and hands the whole
                                    // list back to the adapter.
                                    paybackList.addAll(pageInfo.getInfoList());
                                }
                                adapter.setPaybacks(paybackList);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_choose:
                // Receives the live option lists, so the dialog shows the entries that are checked
                // now.
                filterDialog.setData(
                        statusItems,
                        periodItems);
                filterDialog
                        .gravity(Gravity.BOTTOM)
                        .anchorView(null)
                        .dimEnabled(true)
                        .showAnim(new BottomEnterAnimation())
                        .dismissAnim(new BottomExitAnimation()).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes paybackList, the same list last handed to the adapter, so rows and
        // records line up.
        DetailJumper.openPayback(paybackList.get(position));
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
