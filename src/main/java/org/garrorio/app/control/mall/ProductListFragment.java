/*
 * Shows a vertical pull-to-refresh list of products fetched page by page from the special search
 * list request, with no sort or filter state. In loadNetwork, branch 0 rebuilds products from a
 * fresh request and branch 1 appends the next page to the same list, and both use the total page
 * count to decide whether pulling up stays enabled. onStartLoading resets page to 1 for a full
 * reload, onRefresh maps the pull direction to those two branches, and onRefreshReceived patches
 * one product in place when event 603 reports that its details changed. Taps open the product at
 * the tapped index.
 */
package org.garrorio.app.control.mall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonProduct;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mall.ProductCommonAdapter;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class ProductListFragment extends BaseFragment implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private LinearLayout emptyLayout;
    private TextView titleView;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductCommonAdapter productAdapter;

    private Gson gson;
    private MallTypeInfo mallTypeInfo;
    private ProductInfo productInfo;
    private GsonProduct gsonProduct;
    private List<ProductInfo> products;
    /**
     * Next page to request; it is reset to 1 by onStartLoading(0) and advanced only after a
     * successful response that reports more pages.
     */
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int loadType) {
        // Only a full reload resets paging and disables pulling up until a response shows that
        // more pages exist; appends keep the current page.
        if (loadType == 0) {
            page = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int which, Bundle bundle) {
        switch (which) {
            case 603: // 商品信息变化
                // The changed product arrives as JSON under "product_info"; the first entry with
                // the same id gets five fields copied over and the adapter is refreshed. Nothing
                // happens if no load has created the list yet.
                productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
                if (products != null) {
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).getId().equals(productInfo.getId())) {
                            products.get(i).setLimitNumber(productInfo.getLimitNumber());
                            products.get(i).setTypeCollect(productInfo.getTypeCollect());
                            products.get(i).setStatusVideo(productInfo.getStatusVideo());
                            products.get(i).setSpecialTimeEnd(productInfo.getSpecialTimeEnd());
                            products.get(i).setNewPrice(productInfo.getNewPrice());
                            productAdapter.setProducts(products);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // Only the title is used from this argument; the request itself takes no category.
        mallTypeInfo = gson.fromJson(bundle.getString("mall_type_info"), MallTypeInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The title view comes from the host activity, which bindViews looked up.
        titleView.setText(mallTypeInfo.getTitle());
        refreshLayout.setEnabled(true);
        // The empty hint stays visible until a successful load returns at least one product.
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        productAdapter = new ProductCommonAdapter(inflater);
        recyclerView.setAdapter(productAdapter);
        productAdapter.setItemListener(this);
    }

    @Override
    public void bindViews(View view) {
        titleView = (TextView) getActivity().findViewById(R.id.text_title);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling down requests load type 0 (rebuild) and pulling up requests type 1 (append);
        // other directions do nothing.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            load(1);
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        if (loadType == 0) {
            // A non-200 code only shows the server message; the current list and page are left
            // untouched, so a retry asks for the same page.
            HomeApi.getSpecialSearchList(page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    refreshLayout.setRefreshing(false);
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        gsonProduct = gson.fromJson(info.getData(), GsonProduct.class);
                        // With total_page 2, page 1 succeeds and page becomes 2 with both pull
                        // directions allowed; page 2 then succeeds, page stays 2 and only the top
                        // pull remains, ending paging.
                        if (page < gsonProduct.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // 刷新数据
                        products = new ArrayList<>();
                        if (gsonProduct.getInfoList() != null) {
                            for (int i = 0; i < gsonProduct.getInfoList().size(); i++) {
                                products.add(gsonProduct.getInfoList().get(i));
                            }
                        }
                        // 显示或隐藏无数据提示信息
                        if (products == null || products.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        productAdapter.setProducts(products);
                    }
                }
            });
        } else if (loadType == 1) {
            // Same request and paging rule as branch 0, but the results are appended to products,
            // which must already exist from a successful branch-0 load.
            HomeApi.getSpecialSearchList(page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    refreshLayout.setRefreshing(false);
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        gsonProduct = gson.fromJson(info.getData(), GsonProduct.class);
                        if (page < gsonProduct.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // 刷新数据
                        if (gsonProduct.getInfoList() != null) {
                            for (int i = 0; i < gsonProduct.getInfoList().size(); i++) {
                                products.add(gsonProduct.getInfoList().get(i));
                            }
                        }
                        // 显示或隐藏无数据提示信息
                        if (products == null || products.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        productAdapter.setProducts(products);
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

    @Override
    public void onItemClick(int position) {
        // The adapter position indexes products directly, so the adapter must hold the same list
        // in the same order.
        DetailJumper.openProduct(products.get(position));
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
