/*
 * Shows the shipping progress of one order in a pull-to-refresh list. initData parses the order
 * from the "order_info" JSON, and initView hands that order to the adapter and shows the empty
 * view until data arrives. A swipe from the top calls load(0), which pairs with the type 0 branch
 * of loadNetwork. That branch asks OrderApi for the order's ship info, parses the reply into a
 * LogisticsInfo and passes it with its entry list to the adapter. The views must be bound, and the
 * order parsed, before initView and initListener run.
 */
package org.garrorio.app.control.order;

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
import org.garrorio.app.bean.LogisticsInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.order.LogisticsAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class LogisticsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * The empty layout and its text stay visible until a successful reply parses to a non-null
     * LogisticsInfo, and they are shown again when the reply parses to null.
     */
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LogisticsAdapter adapter;

    /**
     * Created once in initData and reused by the network callback to parse the reply data.
     */
    private Gson gson;
    private OrderInfo orderInfo;
    private LogisticsInfo logisticsInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int type) {
        // Only type 0, the one used by the swipe and by loadNetwork, starts the spinner; the
        // callback in loadNetwork stops it.
        if (type == 0) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int code, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // The order ID queried in loadNetwork and the order given to the adapter both come from
        // this parsed object.
        orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The swipe must be enabled or onRefresh is never called and nothing reloads.
        refreshLayout.setEnabled(true);

        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LogisticsAdapter(this, inflater, orderInfo);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; a pull from the bottom is ignored and leaves the
        // spinner to the layout.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int type) {
        if (type == 0) {
            OrderApi.getShipInfo(orderInfo.getOrderId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    // The spinner is stopped before the code is checked, so it stops on a failed
                    // reply as well as a successful one.
                    refreshLayout.setRefreshing(false);
                    // On a non-200 code, the list and the empty view are left as they were and
                    // only the server message is shown.
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        logisticsInfo = gson.fromJson(info.getData(), LogisticsInfo.class);
                        // Gson returns null for null input, so a success reply with no data falls
                        // back to the empty view instead of the list.
                        if (logisticsInfo == null) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            adapter.setData(logisticsInfo, logisticsInfo.getInfoList());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int type) {

    }

}
