/*
 * Second step of zone picking. It shows the cities under the province passed as JSON under
 * "zone_province_info", titled with that province's name. A top swipe calls load(0), and
 * loadNetwork(0) fetches the "city" level for the province's id, keeps the parsed list and hands
 * that same list to the adapter while toggling the empty-state layout. Tapping a city with no
 * further level hands province and city to RefreshBroadcaster.refreshZone; otherwise it opens the
 * district step. The fragment closes itself when it receives refresh code 402.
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
import org.garrorio.app.model.mine.ZoneAdapter;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class CityFragment extends BaseFragment implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private Gson gson;

    /**
     * Decoded once in initData and used both for the title and as the parent id of the city
     * request, so the bundle must carry it.
     */
    private ZoneInfo provinceInfo;

    /**
     * Stays null until the first successful load. onItemClick indexes into it, so it must be the
     * same list the adapter was given.
     */
    private List<ZoneInfo> cities;

    private TextView titleText;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private ZoneAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int what) {
        // Only load code 0 shows the spinner; the network callback clears it again.
        if (what == 0) {
            // 刷新布局
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // a zone has been chosen
        if (what == 402) {
            // Closes this step once a zone has been chosen anywhere in the chain, so the picker
            // stack unwinds back to the form.
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();

        provinceInfo = gson.fromJson(bundle.getString("zone_province_info"), ZoneInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Needs bindViews to have run first, and provinceInfo from initData.
        titleText.setText(provinceInfo.getName());

        // 设置SwipyRefreshLayout可用
        refreshLayout.setEnabled(true);
        // 设置空白UI提示
        emptyText.setText("暂无数据");
        // The empty hint is visible from the start and is hidden only once a load returns at least
        // one city.
        emptyLayout.setVisibility(View.VISIBLE);
        // 创建LinearLayoutManager
        layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置RecyclerView布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 创建适配器
        adapter = new ZoneAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // 设置Item点击监听
        adapter.setListener(this);
    }

    @Override
    public void bindViews(View view) {
        // The title view is looked up in the host activity's layout, not in this fragment's view.
        titleText = (TextView) getActivity().findViewById(R.id.text_title);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            // Only a pull from the top reloads; other directions are ignored.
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
            // Asks for the "city" level under the chosen province's id.
            UserApi.getRegionList(provinceInfo.getId(), "city", new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    // The spinner is cleared before the result is checked, so it stops on errors
                    // too.
                    refreshLayout.setRefreshing(false);
                    // On a non-200 code the toast is shown and both the previous list and the
                    // empty state are left unchanged.
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        cities = gson.fromJson(info.getData(), new TypeToken<List<ZoneInfo>>() {
                        }.getType());
                        // Covers both a null parse result and an empty array.
                        if (null == cities || cities.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // Passes the very list the click handler indexes, so adapter positions
                        // match list positions.
                        adapter.setZones(cities);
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
        // A hasNext of 0 ends the chain at city level and the county is passed as null; any other
        // value opens the district step for this province and city.
        if (cities.get(position).getHasNext() == 0) {
            RefreshBroadcaster.refreshZone(provinceInfo, cities.get(position), null);
        } else {
            DetailJumper.openDistrict(provinceInfo, cities.get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
