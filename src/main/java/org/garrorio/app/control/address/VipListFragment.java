/*
 * Lists the user's cards from WalletApi in a pull-to-refresh list with an empty-state placeholder.
 * A load with code 0 fetches the whole list in one request and hands it to VipAdapter, with no
 * paging. vipList is both what the adapter shows and what item clicks index into. The hosting
 * activity's title-bar button opens card binding, and a refresh with code 2010 closes the screen.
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
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.VipInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mine.VipAdapter;
import org.garrorio.app.model.api.request.WalletApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class VipListFragment extends BaseFragment
        implements View.OnClickListener, ItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private RelativeLayout extraLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VipAdapter adapter;

    private Gson gson;
    /**
     * Replaced wholesale on each successful load; it can be null when the response holds no list.
     */
    private List<VipInfo> vipList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int loadingCode) {
        if (0 == loadingCode) {
            // Only turns the spinner on; the response handler turns it off.
            swipyRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int refreshCode, Bundle data) {
        if (2010 == refreshCode) {
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        swipyRefresh.setEnabled(true);
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VipAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void bindViews(View targetView) {
        // the extra button lives in the hosting activity's title bar
        extraLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_extra);
        emptyLayout = (LinearLayout) targetView.findViewById(R.id.linear_empty);
        emptyText = (TextView) targetView.findViewById(R.id.text_empty);
        swipyRefresh = (SwipyRefreshLayout) targetView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) targetView.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only the top direction triggers a load; any other direction does nothing.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        }
    }

    @Override
    public void initListener() {
        // This listener is attached to a view in the activity, outside the fragment's own layout.
        extraLayout.setOnClickListener(this);
        swipyRefresh.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadCode) {
        if (0 == loadCode) {
            WalletApi.getUserCards(new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo response) {
                    // Stops the spinner on both success and failure.
                    swipyRefresh.setRefreshing(false);
                    if (200 != response.getCode()) {
                        DialogHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        // A TypeToken is needed because Gson cannot recover the list's element
                        // type from a plain class literal.
                        vipList = gson.fromJson(response.getData(), new TypeToken<List<VipInfo>>() {}.getType());
                        // A null or empty list shows the placeholder, and the adapter is still
                        // given the list, even when it is null.
                        if (null == vipList || vipList.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.setCards(vipList);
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_extra:
                DetailJumper.openBindVipCard();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Position indexes vipList, the list last given to the adapter, and the chosen card is
        // passed to the refund screen.
        DetailJumper.openVipRefund(vipList.get(position));
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
