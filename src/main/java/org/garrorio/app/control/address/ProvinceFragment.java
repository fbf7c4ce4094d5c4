/*
 * First step of zone picking. It loads and lists the top-level zones through UserApi.getRegionList
 * with the "zone" level, the only request here without a parent zone's id. A top swipe calls
 * load(0), and loadNetwork(0) parses the reply into provinces and passes that same list to the
 * grid adapter while toggling the empty-state layout. Tapping a province with no further level
 * hands it alone to RefreshBroadcaster.refreshZone; otherwise it opens the city step with that
 * province. The fragment closes itself when it receives refresh code 402, unwinding the picker
 * after any step completes the choice.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ZoneInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.mine.ZoneGridAdapter;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class ProvinceFragment extends BaseFragment implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private Gson gson;

    /**
     * Null until the first successful load. onItemClick indexes it by adapter position, so it must
     * be the list last given to the adapter.
     */
    private List<ZoneInfo> provinces;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private ZoneGridAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int what) {
        // The spinner shows only for load code 0; the network callback hides it.
        if (what == 0) {
            // 刷新布局
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // a zone has been chosen
        if (what == 402) {
            // Closes once a zone has been chosen, whether at this step or a later one.
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // 设置SwipyRefreshLayout可用
        refreshLayout.setEnabled(true);
        // 设置空白UI提示
        emptyText.setText("暂无数据");
        // Shown until a load returns at least one province.
        emptyLayout.setVisibility(View.VISIBLE);
        // 创建LinearLayoutManager
        layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置RecyclerView布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 创建适配器
        adapter = new ZoneGridAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // 设置Item点击监听
        adapter.setListener(this);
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
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            // Only a pull from the top triggers a reload.
            load(0);
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int what) {
        if (what == 0) {
            UserApi.getRegionList("", "zone", new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    // Stops the spinner before checking the result, so errors stop it as well.
                    refreshLayout.setRefreshing(false);
                    // A non-200 reply shows the server message and keeps the previous list and
                    // empty state.
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        provinces = gson.fromJson(info.getData(), new TypeToken<List<ZoneInfo>>() {
                        }.getType());
                        if (null == provinces || provinces.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // The same list object goes to the adapter and to onItemClick, so
                        // positions line up.
                        adapter.setZones(provinces);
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
    public void onItemClick(int position) {
        // A hasNext of 0 ends the choice at province level, with city and county passed as null;
        // otherwise the city step opens for this province.
        if (provinces.get(position).getHasNext() == 0) {
            RefreshBroadcaster.refreshZone(provinces.get(position), null, null);
        } else {
            DetailJumper.openCity(provinces.get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
