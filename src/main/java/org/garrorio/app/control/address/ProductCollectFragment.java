/*
 * Shows the signed-in user's collected products in a pull-to-refresh list, pages through the
 * wishlist API, and lets the user cancel a collection. A top pull reloads from page 1 and replaces
 * productList. A bottom pull is allowed only while more pages remain, and it appends the next
 * page. The page field carries paging state between onStartLoading and the two list branches of
 * loadNetwork. productList is what the adapter shows and what item positions index into, and
 * collect changes broadcast from elsewhere are merged into it by product id in onRefreshReceived.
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
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonProductCollect;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mine.CollectAdapter;
import org.garrorio.app.model.api.request.ProductApi;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * Acts as its own item listener and refresh listener; CollectAdapter is also handed this fragment
 * when it is built.
 */
public class ProductCollectFragment extends BaseFragment
        implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CollectAdapter adapter;

    private Gson gson;
    /**
     * Null until the first list load or the first inserted product; each later change either
     * replaces or edits this list and then passes it to the adapter again.
     */
    private List<ProductInfo> productList;
    private GsonProductCollect collectInfo;
    /**
     * Product decoded from the latest collect broadcast.
     */
    private ProductInfo changedProduct;
    /**
     * Set in confirmCancelCollect; both the code-5 request and its success handler read it, so it
     * must be set before that load runs.
     */
    private ProductInfo selectedProduct;

    /**
     * Next page to request. Example with 3 total pages: a reload fetches page 1 and moves this to
     * 2, a bottom pull fetches 2 and moves it to 3, and fetching 3 leaves it at 3 and limits
     * refreshing to the top.
     */
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(final int loadingCode) {
        // Code 0 is a full reload: page goes back to 1, and the bottom direction stays off until a
        // response shows that more pages exist.
        if (0 == loadingCode) {
            page = 1;
            swipyRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
            swipyRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int refreshCode, Bundle data) {
        // a product's collect state changed elsewhere: update, insert or remove it here
        if (603 == refreshCode) {
            // The bundle carries the product as JSON under product_info.
            changedProduct = gson.fromJson(data.getString("product_info"), ProductInfo.class);
            // A type-collect value of 1 keeps the product in the list; any other value removes it.
            if (1 == changedProduct.getTypeCollect()) {
                emptyLayout.setVisibility(View.GONE);
                if (null == productList) {
                    productList = new ArrayList<>();
                }
                boolean isContain = false;
                // Linear search by id; the loop breaks, so only the first entry with a matching id
                // is updated.
                for (int i=0; i<productList.size(); i++) {
                    if (productList.get(i).getId().equals(changedProduct.getId())) {
                        // Only these five fields are copied onto the existing entry; its other
                        // fields keep their loaded values.
                        productList.get(i).setLimitNumber(changedProduct.getLimitNumber());
                        productList.get(i).setTypeCollect(changedProduct.getTypeCollect());
                        productList.get(i).setStatusVideo(changedProduct.getStatusVideo());
                        productList.get(i).setSpecialTimeEnd(changedProduct.getSpecialTimeEnd());
                        productList.get(i).setNewPrice(changedProduct.getNewPrice());
                        adapter.setProducts(productList);
                        isContain = true;
                        break;
                    }
                }
                // An id not yet in the list is inserted at the top, so a newly collected product
                // shows first.
                if (!isContain) {
                    productList.add(0, changedProduct);
                    adapter.setProducts(productList);
                }
            } else {
                // Before any list exists there is nothing to remove, and the empty state is left
                // as it is.
                if (null != productList) {
                    for (int i=0; i<productList.size(); i++) {
                        if (productList.get(i).getId().equals(changedProduct.getId())) {
                            // Breaking right after the removal keeps the loop from going on over
                            // indices that have shifted down by one.
                            productList.remove(i);
                            if (null == productList || productList.isEmpty()) {
                                emptyText.setText("暂无数据");
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            adapter.setProducts(productList);
                            break;
                        }
                    }
                }
            }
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
        adapter = new CollectAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void bindViews(View targetView) {
        emptyLayout = (LinearLayout) targetView.findViewById(R.id.linear_empty);
        emptyText = (TextView) targetView.findViewById(R.id.text_empty);
        swipyRefresh = (SwipyRefreshLayout) targetView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) targetView.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            load(1);
        }
    }

    @Override
    public void initListener() {
        swipyRefresh.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadCode) {
        if (0 == loadCode) {
            ProductApi.getWishlist(page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo response) {
                    // Refreshing stops whether the request succeeded or failed.
                    swipyRefresh.setRefreshing(false);
                    if (200 != response.getCode()) {
                        DialogHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        collectInfo = gson.fromJson(response.getData(), GsonProductCollect.class);
                        // BOTH turns on the bottom pull only while the page just fetched is below
                        // the total page count; page then moves on to the next one to fetch.
                        if (null != collectInfo && page < collectInfo.getTotal_page()) {
                            swipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            swipyRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        // A missing or empty result still resets productList to a new empty list,
                        // so item positions and adapter rows stay in step.
                        if (null == collectInfo || null == collectInfo.getInfoList() || collectInfo.getInfoList().isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                            productList = new ArrayList<>();
                            adapter.setProducts(productList);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            // A fresh list is built, so a reload drops any pages appended earlier.
                            productList = new ArrayList<>();
                            if (null != collectInfo.getInfoList()) {
                                for (int i=0; i<collectInfo.getInfoList().size(); i++) {
                                    productList.add(collectInfo.getInfoList().get(i));
                                }
                            }
                            adapter.setProducts(productList);
                        }
                    }
                }
            });
        } else if (1 == loadCode) {
            // next page: append to the current list
            ProductApi.getWishlist(page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo response) {
                    swipyRefresh.setRefreshing(false);
                    if (200 != response.getCode()) {
                        DialogHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        collectInfo = gson.fromJson(response.getData(), GsonProductCollect.class);
                        // Same paging rule as the reload branch: BOTH plus an advanced page while
                        // more pages remain, otherwise top only.
                        if (page < collectInfo.getTotal_page()) {
                            swipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            swipyRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        if (null != collectInfo.getInfoList()) {
                            for (int i=0; i<collectInfo.getInfoList().size(); i++) {
                                // Appends to the productList that the reload branch created.
                                productList.add(collectInfo.getInfoList().get(i));
                            }
                        }
                        adapter.setProducts(productList);
                    }
                }
            });
        } else if (5 == loadCode) {
            // Code 5 is the load started by confirmCancelCollect. On success it only marks the
            // product uncollected and broadcasts it; rows leave productList only through the
            // removal branch of onRefreshReceived.
            ProductApi.updateWishlist(selectedProduct.getId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo response) {
                    // The dialog is dismissed before either outcome is reported.
                    DialogHelper.dismiss();
                    if (200 != response.getCode()) {
                        DialogHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        selectedProduct.setTypeCollect(0);
                        RefreshBroadcaster.refreshProduct(selectedProduct);
                        DialogHelper.showToast(getActivity(), "取消收藏成功!");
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

    /**
     * Position indexes productList, which matches the rows last passed to the adapter; nothing is
     * sent until the user confirms the dialog.
     */
    public void confirmCancelCollect(final int position) {
        selectedProduct = productList.get(position);
        DialogHelper.showConfirmDialog(getActivity(), "是否确认取消收藏?", new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                loadWithMessage(5, "正在取消收藏");
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen for the tapped entry of productList.
        DetailJumper.openProduct(productList.get(position));
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
