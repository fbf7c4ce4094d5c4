/*
 * Shows the details of one order in a vertical list. When the arguments carry the order as JSON
 * under "order_info", initView hands it straight to the adapter and turns pull-to-refresh off.
 * Otherwise load 0 shows the top spinner and requests the order by the order id of the payback
 * parsed from "payback_info", and a successful response fills the adapter. bindViews must run
 * before initView and initListener, and initData before initView and any load, since each uses
 * fields the earlier one sets.
 */
package org.garrorio.app.control.refund;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.order.OrderDetailAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class OrderDetailFragment extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    private OrderDetailAdapter adapter;

    /**
     * Order parsed from the arguments; null selects the fetch path in both onStartLoading and
     * loadNetwork.
     */
    private OrderInfo order;
    /**
     * Order from the last successful response, kept apart from order so that order stays null and
     * each later pull from the top fetches again.
     */
    private OrderInfo fetchedOrder;
    /**
     * Its order id is the key for the fetch, so it must parse to a non-null value whenever order
     * is null.
     */
    private PaybackInfo payback;

    private Gson gson;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int loadType) {
        switch (loadType) {
            case 0:
                // Same condition as loadNetwork, so the spinner starts only when a request will be
                // sent whose callback turns it off again.
                if (null == order) {
                    refreshLayout
                            .setDirection(SwipyRefreshLayoutDirection.TOP);
                    refreshLayout.setRefreshing(true);
                }
                break;
        }
    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // Gson returns null for a null string, so a missing "order_info" key leaves order null and
        // the order is fetched instead.
        order = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
        payback = gson.fromJson(bundle.getString("payback_info"), PaybackInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Turned back off below when an order was passed in, so no pull can start a load that
        // loadNetwork would skip.
        refreshLayout.setEnabled(true);

        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderDetailAdapter(inflater);
        recyclerView.setAdapter(adapter);

        // An order passed in the arguments is shown as is, without refreshing
        if (null != order) {
            refreshLayout.setEnabled(false);

            adapter.setData(order, order.getAddressInfo(),
                    order.getInfoList());
        }
    }

    @Override
    public void bindViews(View contentView) {
        emptyLayout = (LinearLayout) contentView
                .findViewById(R.id.linear_empty);
        emptyText = (TextView) contentView.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) contentView
                .findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) contentView
                .findViewById(R.id.recycler_main);
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; this fragment only ever sets the TOP direction.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        switch (loadType) {
            case 0:
                if (null == order) {
                    OrderApi.getOrderInfo(payback.getOrderId(), new DataLoadListener() {
                        @Override
                        public void OnLoadDataListener(BaseInfo baseInfo) {
                            // Cleared before the code check so that a failed request does not
                            // leave the spinner running.
                            refreshLayout.setRefreshing(false);
                            // Any code other than 200 shows the server's message and keeps
                            // whatever the adapter already shows.
                            if (200 != baseInfo
                                    .getCode()) {
                                DialogHelper.showToast(
                                        getActivity(),
                                        baseInfo.getMessage());
                                return;
                            }
                            fetchedOrder = gson.fromJson(
                                    baseInfo.getData(), OrderInfo.class);
                            // The adapter takes the order together with its address and item list
                            // as separate arguments, the same call initView makes for a passed-in
                            // order.
                            adapter.setData(fetchedOrder,
                                    fetchedOrder.getAddressInfo(),
                                    fetchedOrder.getInfoList());

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void releaseResources() {

    }
}
