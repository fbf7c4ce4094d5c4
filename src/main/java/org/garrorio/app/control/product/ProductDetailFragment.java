/*
 * Shows one product's detail page and runs its favourite, cart and buy actions. The product
 * decoded from the start bundle is drawn at once. Load 0 then sends two requests together. The
 * detail reply replaces the product and keeps the chosen quantity. The description reply fills the
 * comments and the description list, which the adapter draws with the product. Codes 5 and 6 start
 * through loadWithMessage and answer in loadNetwork's callbacks. Each change to the held product
 * is passed back to the adapter and to the favourite button.
 */
package org.garrorio.app.control.product;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonProductIntroduce;
import org.garrorio.app.bean.ProductCommentInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.bean.ProductNatureInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.ProductApi;
import org.garrorio.app.model.comment.ProductDetailAdapter;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 商品详情 (501): the product passed as "product_info", reloaded from the server and shown through
 * ProductDetailAdapter, which calls back onNatureClick and onOrderNumberChanged. The bottom bar
 * toggles the favourite, adds to the cart and buys now; all three need a user.
 */
public class ProductDetailFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    // *********************
    // Widget
    // *********************
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView textCollect;
    private TextView textCart;
    private TextView textBuy;

    // *********************
    // Data
    // *********************
    private Gson gson;
    /**
     * Draws the whole page from product, commentInfo and introduceList. Every setData call here
     * passes all three, so a reply from one request keeps what the other request set.
     */
    private ProductDetailAdapter adapter;
    /**
     * The product shown. The adapter changes its orderNumber in place.
     */
    private ProductInfo product;
    /**
     * Holds the product decoded from a 603 broadcast. It is used only in onRefreshReceived, where
     * its values are copied into product.
     */
    private ProductInfo changedProduct;
    /**
     * Stays null until the description reply arrives, as does introduceList; until then the
     * adapter receives null for both.
     */
    private ProductCommentInfo commentInfo;
    private List<String> introduceList;
    /**
     * The id load 0 fetches: the product's own, or the nature picked in onNatureClick.
     */
    private String productId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product_detail;
    }

    @Override
    public void onStartLoading(int handleType) {
        // Only load 0 shows the pull spinner. Codes 5 and 6 go through loadWithMessage instead,
        // and their callbacks close that message with DialogHelper.dismiss.
        if (0 == handleType) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        // 603: the same product changed elsewhere (favourite, stock, price, countdown)
        if (603 == refreshType) {
            // The broadcast carries the whole product as JSON, under the same key as the start
            // bundle.
            changedProduct = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            // A broadcast for another product id is ignored. For a match, only the five fields
            // below are copied, so the quantity the user picked is kept.
            if (product.getId().equals(changedProduct.getId())) {
                product.setLimitNumber(changedProduct.getLimitNumber());
                product.setTypeCollect(changedProduct.getTypeCollect());
                product.setStatusVideo(changedProduct.getStatusVideo());
                product.setSpecialTimeEnd(changedProduct.getSpecialTimeEnd());
                product.setNewPrice(changedProduct.getNewPrice());
                // Redraws with the comments and description already held, then updates the
                // favourite button from the new typeCollect.
                adapter.setData(product, commentInfo, introduceList);
                showCollect();
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        product = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
        // productId starts as the product's own id; onNatureClick may later point it at another
        // nature.
        productId = product.getId();
        // A missing or zero quantity is raised to 1, so the quantity shown and sent to the cart
        // starts at 1 or more.
        if (product.getOrderNumber() < 1) {
            product.setOrderNumber(1);
        }
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Pull to refresh is on, but onRefresh acts only on a pull from the top.
        refreshLayout.setEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProductDetailAdapter(this, inflater);
        // The top row reads the product without a check, so it is set before the first layout.
        adapter.setData(product, null, null);
        recyclerView.setAdapter(adapter);
        // The button is set from the bundle's copy, before any server reply.
        showCollect();
    }

    @Override
    public void bindViews(View rootView) {
        // Must run before initView and initListener, which use these views.
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main);
        textCollect = (TextView) rootView.findViewById(R.id.text_collect);
        textCart = (TextView) rootView.findViewById(R.id.text_cart);
        textBuy = (TextView) rootView.findViewById(R.id.text_buy);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
        textCollect.setOnClickListener(this);
        textCart.setOnClickListener(this);
        textBuy.setOnClickListener(this);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads productId, which may be a nature picked earlier rather than
        // the starting product.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        }
    }

    /**
     * Load codes: 0 fetches the detail and the description of productId, 5 toggles the favourite,
     * 6 adds the chosen quantity to the cart.
     */
    @Override
    public void loadNetwork(int handleType) {
        if (0 == handleType) {
            // The detail and description requests are sent together and may answer in either
            // order.
            ProductApi.getProductDetail(productId, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // The spinner stops on the detail reply alone, whether it succeeded or failed.
                    refreshLayout.setRefreshing(false);
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // Saves the quantity before the fresh object replaces product, since the
                        // server copy does not carry the user's choice.
                        int orderNumber = product.getOrderNumber();
                        product = gson.fromJson(baseInfo.getData(), ProductInfo.class);
                        // The chosen quantity stays, within the stock and at least 1.
                        product.setOrderNumber(Math.max(1, Math.min(orderNumber, product.getLimitNumber())));
                        adapter.setData(product, commentInfo, introduceList);
                        showCollect();
                        // The server copy is passed to RefreshBroadcaster so that other screens
                        // can update.
                        RefreshBroadcaster.refreshProduct(product);
                    }
                }
            });
            ProductApi.getProductDescription(productId, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // commentInfo and introduceList are replaced together from one parsed
                        // reply.
                        GsonProductIntroduce introduce = gson.fromJson(baseInfo.getData(), GsonProductIntroduce.class);
                        commentInfo = introduce.getCommentInfo();
                        introduceList = introduce.getInfoList();
                        adapter.setData(product, commentInfo, introduceList);
                    }
                }
            });
        } else if (5 == handleType) {
            // No target state is sent. The local flag is flipped only after a 200 reply, so a
            // failed call leaves the button as it was.
            ProductApi.updateWishlist(product.getId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // Example: typeCollect 1 becomes 0, and any other value becomes 1.
                        product.setTypeCollect(1 == product.getTypeCollect() ? 0 : 1);
                        showCollect();
                        RefreshBroadcaster.refreshProduct(product);
                        // The toast reads the flag after the flip, so it reports the new state.
                        DialogHelper.showToast(getActivity(), 1 == product.getTypeCollect() ? "收藏成功!" : "取消收藏成功!");
                    }
                }
            });
        } else if (6 == handleType) {
            // Sends the quantity now held in product, which onOrderNumberChanged keeps current.
            OrderApi.addToCart(product.getId(), product.getOrderNumber(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    // One toast covers both outcomes: the server message on failure, or a fixed
                    // success text.
                    DialogHelper.showToast(getActivity(), 200 != baseInfo.getCode() ? baseInfo.getMessage() : "加入购物车成功!");
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        // With no signed-in user, any tap on the bottom bar opens login and does nothing else.
        if (AppUtils.currentUser == null) {
            DetailJumper.openLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.text_collect:// 收藏
                // The waiting message is chosen from the current flag, naming the action about to
                // happen.
                loadWithMessage(5, 1 == product.getTypeCollect() ? "正在取消收藏" : "正在收藏");
                break;
            case R.id.text_cart:// 加入购物车
                // A stock of 0 or less blocks the request before it is sent.
                if (product.getLimitNumber() <= 0) {
                    DialogHelper.showToast(getActivity(), "该商品没有库存了!");
                } else {
                    loadWithMessage(6, "正在加入购物车");
                }
                break;
            case R.id.text_buy:// 立即购买
                if (product.getLimitNumber() <= 0) {
                    DialogHelper.showToast(getActivity(), "该商品没有库存了!");
                } else {
                    // The order screen gets an immutable one-item list holding this product with
                    // its current quantity.
                    DetailJumper.openOrderConfirm(Collections.singletonList(product));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the adapter's spec row: a list of the nature names; a pick other than the shown
     * product reloads the screen with that nature's id.
     */
    public void onNatureClick() {
        // Names are built in list order, so the dialog's index which points at the same entry in
        // natureList.
        final List<ProductNatureInfo> natureList = product.getNatureList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < natureList.size(); i++) {
            names.add(natureList.get(i).getName());
        }
        DialogHelper.showListDialog(getActivity(), "请选择规格", names, new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Picking the nature already shown does nothing. Any other pick moves productId
                // and refetches; the quantity carries over and is clamped to the new stock.
                if (!natureList.get(which).getId().equals(product.getId())) {
                    productId = natureList.get(which).getId();
                    load(0);
                }
            }
        });
    }

    /**
     * Called by the adapter after it changed the quantity within 1 and the stock.
     */
    public void onOrderNumberChanged(ProductInfo productInfo) {
        // Replaces the held reference with the adapter's object, so later cart and buy calls send
        // its quantity.
        product = productInfo;
    }

    private void showCollect() {
        // typeCollect 1 means favourited and shows red text; any other value shows the plain black
        // label.
        textCollect.setText(1 == product.getTypeCollect() ? "已收藏" : "收藏");
        textCollect.setTextColor(ColorUtil.getColor(1 == product.getTypeCollect() ? R.color.red : R.color.black));
    }

}
