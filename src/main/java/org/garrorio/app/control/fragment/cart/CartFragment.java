/*
 * Shows the shopping cart as groups of products and lets the user check products, change
 * quantities and delete them, then passes the checked products to order confirmation. Server work
 * goes through BaseFragment.load with type 5 (fetch the cart), 2 (update a quantity) and 3 (delete
 * a product). Those callbacks change cartList and send it through
 * RefreshBroadcaster.refreshCartList instead of calling refreshCartView. onRefreshReceived type
 * 602 is where a cart_info JSON list replaces cartList and the screen is redrawn. groupIndex,
 * childIndex and orderCount describe the one pending operation that loadNetwork reads.
 * refreshCartView rebuilds totals, the select-all state and visibility from cartList after each
 * local change.
 */
package org.garrorio.app.control.fragment.cart;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.CartInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.cart.CartAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class CartFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;

    private LinearLayout checkLayout;
    private ImageView checkAllImage;
    private TextView totalCountText;
    private TextView totalPriceText;
    private LinearLayout buyLayout;
    private LinearLayout bottomLayout;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private CartAdapter cartAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Quantity to send in the pending type 2 update, which is the current order number plus or
     * minus one.
     */
    private int orderCount;
    /**
     * Set by the adapter-driven methods before load(2) or load(3). The response callback reads
     * them again, so it acts on whatever item they point to when the answer arrives.
     */
    private int groupIndex;
    private int childIndex;
    private Gson gson;
    /**
     * True when the fragment has no arguments; it decides whether refresh type 601 triggers a cart
     * fetch.
     */
    private boolean firstLoad;

    /**
     * Select-all state. The select-all button flips it, and refreshCartView recomputes it from the
     * products.
     */
    private boolean allChecked;
    private double totalPrice;
    /**
     * Count of checked products; the buy button requires it to be above zero.
     */
    private int checkedCount;
    private List<CartInfo> cartList;
    private ProductInfo updatedProduct;
    /**
     * Rebuilt from scratch on each buy tap, in group then product order.
     */
    private List<ProductInfo> checkedProducts;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart;
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // A fragment created with arguments is not a first load and ignores type 601 refreshes.
        firstLoad = (null == bundle);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        refreshLayout.setEnabled(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        cartAdapter = new CartAdapter(this, inflater);
        recyclerView.setAdapter(cartAdapter);

        // cartList is still null here, so this shows the empty layout until the type 5 fetch fills
        // the list. The load(0) from onActivityCreated does nothing in this class, because
        // loadNetwork and onStartLoading handle only types 5, 2 and 3.
        refreshCartView();
        load(5);
    }

    @Override
    public void bindViews(View root) {
        checkAllImage = (ImageView) root.findViewById(R.id.image_check);
        totalCountText = (TextView) root.findViewById(R.id.text_total_number);
        totalPriceText = (TextView) root.findViewById(R.id.text_total_price);
        bottomLayout = (LinearLayout) root.findViewById(R.id.linear_bottom);
        checkLayout = (LinearLayout) root.findViewById(R.id.linear_check);
        buyLayout = (LinearLayout) root.findViewById(R.id.linear_buy);
        emptyLayout = (LinearLayout) root.findViewById(R.id.linear_empty);
        emptyText = (TextView) root.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) root.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        emptyText.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_empty:
                // The empty-cart text closes detail screens and switches the home tabs to index 0.
                RefreshBroadcaster.closeDetailScreens();
                RefreshBroadcaster.refreshHomeTab(0);
                break;
            case R.id.linear_check:
                if (null == cartList || cartList.isEmpty()) {
                    DialogHelper.showToast(getActivity(), "购物车为空!");
                } else {
                    // Flips the select-all state and applies it to every product. Products whose
                    // limitNumber is 0 or less stay unchecked and each shows its own toast, so a
                    // cart with two such products shows two toasts.
                    allChecked = !allChecked;
                    for (int index = 0; index < cartList.size(); index++) {
                        cartList.get(index).setCheck(allChecked);
                        for (int pos = 0; pos < cartList.get(index).getInfoList().size(); pos++)
                            if (allChecked) {
                                if (cartList.get(index).getInfoList().get(pos).getLimitNumber() > 0)
                                    cartList.get(index).getInfoList().get(pos).setCheck(true);
                                else {
                                    cartList.get(index).getInfoList().get(pos).setCheck(false);
                                    DialogHelper.showToast(getActivity(), "库存不足商品不可选择, 该商品数量最多为" + cartList.get(index).getInfoList().get(pos).getLimitNumber() + "!");
                                }
                            } else {
                                cartList.get(index).getInfoList().get(pos).setCheck(false);
                            }
                        // The group is checked only if every product in it is checked
                        cartList.get(index).setCheck(true);
                        for (int i = 0; i < cartList.get(index).getInfoList().size(); i++)
                            if (!cartList.get(index).getInfoList().get(i).isCheck()) {
                                cartList.get(index).setCheck(false);
                                break;
                            }
                    }
                    // refreshCartView recomputes allChecked from the products, so the flipped
                    // value only decides the direction of this pass.
                    refreshCartView();
                }
                break;
            case R.id.linear_buy:
                if (null == cartList || cartList.isEmpty()) {
                    DialogHelper.showToast(getActivity(), "购物车为空!");
                } else if (checkedCount <= 0) {
                    DialogHelper.showToast(getActivity(), "您未选择任何商品!");
                } else {
                    // Validation stops at the first checked product with an order number below 1,
                    // no stock, or an order number above limitNumber. For example, order 3 with
                    // limit 2 shows the maximum-2 toast and opens nothing.
                    checkedProducts = new ArrayList<>();
                    for (int index = 0; index < cartList.size(); index++)
                        for (int pos = 0; pos < cartList.get(index).getInfoList().size(); pos++)
                            if (cartList.get(index).getInfoList().get(pos).isCheck())
                                checkedProducts.add(cartList.get(index).getInfoList().get(pos));
                    for (int index = 0; index < checkedProducts.size(); index++) {
                        if (checkedProducts.get(index).getOrderNumber() < 1) {
                            DialogHelper.showToast(getActivity(), checkedProducts.get(index).getName() + "数量最小为1!");
                            return;
                        } else if (checkedProducts.get(index).getLimitNumber() <= 0) {
                            DialogHelper.showToast(getActivity(), checkedProducts.get(index).getName() + "没有库存了!");
                            return;
                        } else if (checkedProducts.get(index).getOrderNumber() > checkedProducts.get(index).getLimitNumber()) {
                            DialogHelper.showToast(getActivity(), checkedProducts.get(index).getName() + "数量最多为" + checkedProducts.get(index).getLimitNumber() + "!");
                            return;
                        }
                    }
                    // Reached only when every checked product passes all three checks.
                    DetailJumper.openOrderConfirm(checkedProducts);
                }
                break;
        }
    }

    /**
     * Recomputes checkedCount, totalPrice and allChecked from cartList, then redraws the bottom
     * bar and the adapter. totalPrice accumulates ColorUtil.multiply(newPrice, orderNumber) for
     * each checked product. For example, a group with one checked in-stock product and one
     * unchecked out-of-stock product gives checkedCount 1 and leaves allChecked true.
     */
    private void refreshCartView() {
        allChecked = true;
        checkedCount = 0;
        totalPrice = 0;
        if (null != cartList && !cartList.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            for (int index = 0; index < cartList.size(); index++)
                for (int pos = 0; pos < cartList.get(index).getInfoList().size(); pos++)
                    if (cartList.get(index).getInfoList().get(pos).isCheck()) {
                        checkedCount++;
                        totalPrice = ColorUtil.add(totalPrice, ColorUtil.multiply(cartList.get(index).getInfoList().get(pos).getNewPrice(), cartList.get(index).getInfoList().get(pos).getOrderNumber()));
                    } else if (cartList.get(index).getInfoList().get(pos).getLimitNumber() > 0)
                        // out-of-stock products, which select-all never checks, leave it set
                        allChecked = false;
            // With nothing checked, select-all shows off even when every product is out of stock.
            if (checkedCount == 0)
                allChecked = false;
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            // A null or empty list shows the empty layout, hides the bottom bar and leaves count 0
            // and total 0.
            allChecked = false;
        }
        checkAllImage.setImageResource(allChecked ? R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
        totalCountText.setText(String.valueOf(checkedCount));
        totalPriceText.setText(ColorUtil.formatPrice(totalPrice));
        // The buy bar turns red only when at least one product is checked, and gray otherwise.
        buyLayout.setBackgroundColor(ColorUtil.getColor(checkedCount > 0 ? R.color.red : R.color.gray));
        // The adapter receives this same list reference, which may be null.
        cartAdapter.setCartItems(cartList);
    }

    /**
     * Records the target product and the requested quantity, then starts update type 2 with a
     * loading dialog; the product changes only when the server answers. It rejects out-of-stock
     * products and order numbers already at 1 or below. For example, order 3 sends a request for
     * 2.
     */
    public void decreaseCount(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        orderCount = cartList.get(groupIndex).getInfoList().get(childIndex).getOrderNumber();
        if (cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() <= 0)
            DialogHelper.showToast(getActivity(), "该商品没有库存了!");
        else if (orderCount <= 1)
            DialogHelper.showToast(getActivity(), "该商品数量最小为1!");
        else {
            orderCount--;
            loadWithMessage(2, "正在提交");
        }
    }

    /**
     * Works like decreaseCount but rejects an order number already at or above limitNumber. For
     * example, limit 5 with order 5 shows the maximum toast and sends nothing.
     */
    public void increaseCount(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        orderCount = cartList.get(groupIndex).getInfoList().get(childIndex).getOrderNumber();
        if (cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() <= 0)
            DialogHelper.showToast(getActivity(), "该商品没有库存了!");
        else if (orderCount >= cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber())
            DialogHelper.showToast(getActivity(), "该商品数量最多为" + cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() + "!");
        else {
            orderCount++;
            loadWithMessage(2, "正在提交");
        }
    }

    /**
     * The indices are stored now, but delete type 3 starts only if the user confirms the dialog.
     */
    public void confirmDelete(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        DialogHelper.showConfirmDialog(getActivity(), "是否确认删除" + cartList.get(groupIndex).getInfoList().get(childIndex).getName() + "?", new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                loadWithMessage(3, "正在删除");
            }
        });
    }

    /**
     * Checking an out-of-stock product leaves it unchecked and shows a toast. The group flag is
     * then recomputed from its products.
     */
    public void toggleProductCheck(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        boolean check = !cartList.get(groupIndex).getInfoList().get(childIndex).isCheck();
        if (check) {
            if (cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() > 0)
                cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(true);
            else {
                cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(false);
                DialogHelper.showToast(getActivity(), "库存不足商品不可选择, 该商品数量最多为" + cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() + "!");
            }
        } else
            cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(false);
        cartList.get(groupIndex).setCheck(true);
        for (int i = 0; i < cartList.get(groupIndex).getInfoList().size(); i++)
            if (!cartList.get(groupIndex).getInfoList().get(i).isCheck()) {
                cartList.get(groupIndex).setCheck(false);
                break;
            }
        refreshCartView();
    }

    /**
     * Flips the group's edit flag and copies it to each of its products; local only, with no
     * server call.
     */
    public void toggleEdit(int groupIndex) {
        boolean edit = !cartList.get(groupIndex).isEdit();
        cartList.get(groupIndex).setEdit(edit);
        for (int part = 0; part < cartList.get(groupIndex).getInfoList().size(); part++)
            cartList.get(groupIndex).getInfoList().get(part).setEdit(edit);
        refreshCartView();
    }

    /**
     * Flips the group flag and applies it to each product, keeping out-of-stock products
     * unchecked. Because the flag is then recomputed from the products, a group that holds an
     * out-of-stock product ends up unchecked right after being checked.
     */
    public void toggleGroupCheck(int groupIndex) {
        this.groupIndex = groupIndex;
        boolean check = !cartList.get(groupIndex).isCheck();
        cartList.get(groupIndex).setCheck(check);
        for (int childIndex = 0; childIndex < cartList.get(groupIndex).getInfoList().size(); childIndex++)
            if (check) {
                if (cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() > 0)
                    cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(true);
                else {
                    cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(false);
                    DialogHelper.showToast(getActivity(), "库存不足商品不可选择, 该商品数量最多为" + cartList.get(groupIndex).getInfoList().get(childIndex).getLimitNumber() + "!");
                }
            } else
                cartList.get(groupIndex).getInfoList().get(childIndex).setCheck(false);
        // This recomputation overrides the value set from the flip.
        cartList.get(groupIndex).setCheck(true);
        for (int i = 0; i < cartList.get(groupIndex).getInfoList().size(); i++)
            if (!cartList.get(groupIndex).getInfoList().get(i).isCheck()) {
                cartList.get(groupIndex).setCheck(false);
                break;
            }
        refreshCartView();
    }

    /**
     * Type 201 always reloads the cart, and 601 reloads only on a first load. Type 603 merges one
     * product's stock, collect, video, special-end and price fields into matching cart entries.
     * Type 602 replaces the whole list. Any other type is ignored.
     */
    @Override
    public void onRefreshReceived(int type, Bundle bundle) {
        if (type == 201)
            load(5);
        else if (type == 601) {
            if (firstLoad)
                load(5);
        } else if (type == 603) {
            // The break leaves only the inner loop, so each group updates at most its first
            // product with a matching id. Only the adapter is refreshed here; the bottom totals
            // change on the next refreshCartView.
            updatedProduct = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            if (null != cartList)
                for (int index = 0; index < cartList.size(); index++) {
                    if (null != cartList.get(index).getInfoList())
                        for (int pos = 0; pos < cartList.get(index).getInfoList().size(); pos++)
                            if (cartList.get(index).getInfoList().get(pos).getId().equals(updatedProduct.getId())) {
                                cartList.get(index).getInfoList().get(pos).setLimitNumber(updatedProduct.getLimitNumber());
                                cartList.get(index).getInfoList().get(pos).setTypeCollect(updatedProduct.getTypeCollect());
                                cartList.get(index).getInfoList().get(pos).setStatusVideo(updatedProduct.getStatusVideo());
                                cartList.get(index).getInfoList().get(pos).setSpecialTimeEnd(updatedProduct.getSpecialTimeEnd());
                                cartList.get(index).getInfoList().get(pos).setNewPrice(updatedProduct.getNewPrice());
                                cartAdapter.setCartItems(cartList);
                                break;
                            }
                }
        } else if (type == 602) {
            // The bundle's cart_info JSON becomes the new list, and refreshCartView recounts
            // everything from it.
            cartList = gson.fromJson(bundle.getString("cart_info"), new TypeToken<List<CartInfo>>() {
            }.getType());
            refreshCartView();
        }
    }

    @Override
    public void onStartLoading(int handleType) {
        // The spinner appears only for a cart fetch with a logged-in user, which matches the case
        // where loadNetwork sends a request.
        if (5 == handleType && null != AppUtils.currentUser)
            refreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the cart.
        if (SwipyRefreshLayoutDirection.TOP == direction)
            load(5);
    }

    /**
     * Runs on BaseFragment's worker thread and only sends requests; results come back through the
     * DataLoadListener callbacks. Type 5 without a logged-in user just stops the spinner.
     */
    @Override
    public void loadNetwork(int loadType) {
        if (5 == loadType) {
            if (null == AppUtils.currentUser) {
                refreshLayout.setRefreshing(false);
            } else {
                OrderApi.getCartList(new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo dataInfo) {
                        refreshLayout.setRefreshing(false);
                        // Code 201 empties the cart without a toast, any other code except 200
                        // empties it and shows the server message, and 200 parses the data as a
                        // JSON list of CartInfo. Each case broadcasts the resulting list.
                        if (201 == dataInfo.getCode()) {
                            cartList = null;
                            RefreshBroadcaster.refreshCartList(cartList);
                        } else if (200 != dataInfo.getCode()) {
                            cartList = null;
                            RefreshBroadcaster.refreshCartList(cartList);
                            DialogHelper.showToast(getActivity(), dataInfo.getMessage());
                        } else {
                            cartList = gson.fromJson(dataInfo.getData(), new TypeToken<List<CartInfo>>() {
                            }.getType());
                            RefreshBroadcaster.refreshCartList(cartList);
                        }
                    }
                });
            }
        } else if (2 == loadType)
            OrderApi.updateCartQuantity(cartList.get(groupIndex).getInfoList().get(childIndex).getId(), orderCount, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo dataInfo) {
                    DialogHelper.dismiss();
                    if (200 != dataInfo.getCode())
                        DialogHelper.showToast(getActivity(), dataInfo.getMessage());
                    else {
                        // The server answers with the quantity it actually accepted
                        int serverNumber = orderCount;
                        // If the data is not an integer, serverNumber stays equal to orderCount
                        // and the update counts as accepted as sent.
                        try {
                            serverNumber = Integer.parseInt(dataInfo.getData());
                        } catch (Exception e) {
                        }
                        // A different server number becomes both the stock limit and the order
                        // number. For example, asking for 6 when the server returns 4 sets both to
                        // 4, shows the maximum-4 toast and broadcasts the product so other screens
                        // pick up the new limit.
                        if (orderCount != serverNumber) {
                            cartList.get(groupIndex).getInfoList().get(childIndex).setLimitNumber(serverNumber);
                            cartList.get(groupIndex).getInfoList().get(childIndex).setOrderNumber(serverNumber);
                        } else
                            cartList.get(groupIndex).getInfoList().get(childIndex).setOrderNumber(orderCount);
                        RefreshBroadcaster.refreshCartList(cartList);
                        if (orderCount != serverNumber) {
                            DialogHelper.showToast(getActivity(), "该商品数量最多为" + serverNumber + "!");
                            RefreshBroadcaster.refreshProduct(cartList.get(groupIndex).getInfoList().get(childIndex));
                        }
                    }
                }
            });
        else if (3 == loadType)
            OrderApi.removeFromCart(cartList.get(groupIndex).getInfoList().get(childIndex).getCartId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo dataInfo) {
                    DialogHelper.dismiss();
                    if (200 != dataInfo.getCode())
                        DialogHelper.showToast(getActivity(), dataInfo.getMessage());
                    else {
                        // groupIndex and childIndex are int, so these are index removals. An
                        // emptied group is dropped along with its last product.
                        cartList.get(groupIndex).getInfoList().remove(childIndex);
                        if (cartList.get(groupIndex).getInfoList().isEmpty())
                            cartList.remove(groupIndex);
                        RefreshBroadcaster.refreshCartList(cartList);
                        DialogHelper.showToast(getActivity(), "该商品删除成功!");
                    }
                }
            });
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

}
