/*
 * Shows system push messages in a list that reloads on push broadcasts and on pull gestures.
 * onRefreshReceived parses the pushed JSON into pushInfo, and for types 1 to 4 it calls load(0).
 * onRefresh maps a top pull to load(0) and a bottom pull to load(1). Pull-to-refresh is disabled
 * in initView, so while it stays off, only pushes trigger loads.
 */
package org.garrorio.app.control.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.PushInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.message.SystemMessageAdapter;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 推送列表
 */
public class PushListFragment extends BaseFragment implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    public PushListFragment() {
    }

    private Gson gson;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SystemMessageAdapter adapter;

    /**
     * Holds the most recent pushed payload and is overwritten by each code-302 broadcast.
     */
    private PushInfo pushInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int what) {
    }

    @Override
    public void onRefreshReceived(int what, Bundle data) {
        // Code 201 is accepted but changes nothing.
        if(201 == what){

        }else if(302 == what){
            // Requires data to carry a JSON string under the push_info key.
            pushInfo = gson.fromJson(data.getString("push_info"), PushInfo.class);

            // Only types 1 through 4 call load(0); any other type is stored but changes nothing on
            // screen.
            if(1 == pushInfo.getType() ||
                    2 == pushInfo.getType() ||
                    3 == pushInfo.getType() ||
                    4 == pushInfo.getType()){
                load(0);
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // initListener still registers the refresh listener, but no pull fires until the layout is
        // enabled.
        refreshLayout.setEnabled(false);

        emptyText.setText("暂无数据");
        // The empty view shows until data reaches the adapter.
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SystemMessageAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void bindViews(View view) {
        emptyLayout = view.findViewById(R.id.linear_empty);
        emptyText = view.findViewById(R.id.text_empty);
        refreshLayout = view.findViewById(R.id.swipy_main);
        recyclerView = view.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP loads with 0 and BOTTOM with 1; any other direction is ignored.
        if(SwipyRefreshLayoutDirection.TOP == direction){
            load(0);
        }else if(SwipyRefreshLayoutDirection.BOTTOM == direction){
            load(1);
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int what) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int what) {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }
}
