/*
 * Shows one refund record in a vertical list. initView at once displays the record parsed from the
 * "payback_info" argument. Load 0 then shows the top spinner and asks the server for the same
 * record by its payback id, and a successful response replaces the adapter's record. Each pull
 * from the top repeats load 0 keyed by the id of that argument copy, which is never reassigned.
 * bindViews must run before initView and initListener, and initData before initView and any load.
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
import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.payback.PaybackDetailAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class PaybackDetailFragment extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    private PaybackDetailAdapter adapter;
    /**
     * Record from the last successful response; payback itself is never overwritten, so every
     * refresh reuses the id that was passed in.
     */
    private PaybackInfo fetchedPayback;

    private PaybackInfo payback;

    private Gson gson;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    /**
     * Only load 0 shows the top spinner. The response callback in loadNetwork clears it on
     * success and on failure alike.
     */
    @Override
    public void onStartLoading(int loadType) {
        switch (loadType) {
            case 0:
                refreshLayout
                        .setDirection(SwipyRefreshLayoutDirection.TOP);
                refreshLayout.setRefreshing(true);
                break;
        }
    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // Must parse to a non-null record, since initView shows it and loadNetwork reads its id;
        // Gson yields null for a missing key.
        payback = gson.fromJson(bundle.getString("payback_info"), PaybackInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        refreshLayout.setEnabled(true);

        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PaybackDetailAdapter(getActivity(), inflater, false);
        recyclerView.setAdapter(adapter);
        // Shows the argument copy right away, so the screen has content before any response
        // arrives.
        adapter.setPayback(payback);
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
        // Only a pull from the top starts a reload; onStartLoading only ever sets the TOP
        // direction.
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
                OrderApi.getReturnInfo(payback.getPaybackId(), new DataLoadListener() {

                    @Override
                    public void OnLoadDataListener(BaseInfo baseInfo) {
                        refreshLayout.setRefreshing(false);
                        // On a code other than 200 the server's message is shown as a toast and
                        // the record already displayed stays.
                        if (200 != baseInfo.getCode()) {
                            DialogHelper.showToast(
                                    getActivity(),
                                    baseInfo.getMessage());
                            return;
                        }
                        // Parsed with the Gson made in initData, so initData must have run before
                        // any load.
                        fetchedPayback = gson.fromJson(baseInfo.getData(), PaybackInfo.class);
                        adapter.setPayback(fetchedPayback);
                    }
                });
                break;
        }
    }

    @Override
    public void releaseResources() {

    }
}
