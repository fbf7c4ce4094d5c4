/*
 * Shows one paged list of the user's orders, filtered by the order type passed in the arguments,
 * and runs every action a user can take on an order from that list. Each public action method
 * resolves an adapter position into selectedOrder, shows a dialog, and then calls load or
 * loadWithMessage with a numbered load type; loadNetwork branches on that number to call the
 * matching API. Successful actions change the local OrderInfo and pass it to RefreshBroadcaster,
 * while incoming refresh notifications arrive in onRefreshReceived, which patches, removes or
 * completes entries in orders and redraws the adapter. Paging state lives in page and in the
 * refresh layout's allowed swipe direction. initView and initListener dereference views that
 * bindViews assigns, so bindViews has to run before them.
 */
package org.garrorio.app.control.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonOrder;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.order.OrderAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.WalletApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.TextResultListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.third.pay.PayMethodChooser;
import org.garrorio.app.model.third.pay.alipay.PayHelper;
import org.garrorio.app.model.third.pay.wechat.ThirdPartyPay;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * Acts as the click listener for the activity's confirm bar, the item listener for the order
 * adapter, and the swipe-refresh listener for the list.
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Parses both the server's data strings and the JSON strings carried in refresh bundles.
     */
    private Gson gson;
    /**
     * Set once in initData; it picks the title, is sent to getOrderList as the filter, and decides
     * which status changes remove an order in refresh 604.
     */
    private int orderType;
    /**
     * Null before the first successful load and after a load that returns no orders; load type 1
     * appends to it.
     */
    private List<OrderInfo> orders;
    private LinearLayout emptyLayout;
    private TextView emptyText, titleView;
    /**
     * Written by load type 6 and read only in onLoadFinished for the same type.
     */
    private BaseInfo payResult;
    private OrderAdapter adapter;
    /**
     * payData holds the raw data string returned by a pay endpoint; cancelReason holds the text
     * entered in showCancelDialog and is sent by load type 2.
     */
    private String payData, cancelReason;
    /**
     * page is the next page number to request: onStartLoading(0) resets it to 1, and each
     * successful page raises it while more pages remain. payType is the index chosen in the pay
     * method dialog.
     */
    private int page, payType;
    private RecyclerView recyclerView;
    /**
     * selectedOrder is the target of every action. Callbacks read this field when they run, so
     * whichever method set it last decides which order a pending response changes.
     */
    private OrderInfo orderInfo, selectedOrder;
    private GsonOrder gsonOrder;
    /**
     * Scratch flag for refresh 605; it is recomputed for each matched order.
     */
    private boolean hasUnreviewedItems;
    private SwipyRefreshLayout refreshLayout;
    private RelativeLayout confirmLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Kept as a field so the list dialog callback can map the chosen index back to a code.
     */
    private String[] inviteCodes;
    private String selectedInviteCode;
    private ProductInfo productInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // The type arrives as text under the "string" key; a missing or non-numeric value makes
        // Integer.parseInt throw, so the fragment cannot start without it.
        orderType = Integer.parseInt(bundle.getString("string"));
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The empty layout starts visible so the placeholder text shows until the first load
        // returns orders.
        refreshLayout.setEnabled(true);
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);
        // Each known wait state gets its own title; any other type, such as the unfiltered list,
        // falls back to the general order title.
        if (OrderInfo.TYPE_WAIT_PAY == orderType) {
            titleView.setText("待付款");
        } else if (OrderInfo.TYPE_WAIT_SEND == orderType) {
            titleView.setText("待发货");
        } else if (OrderInfo.TYPE_WAIT_RECEIVE == orderType) {
            titleView.setText("待收货");
        } else if (OrderInfo.TYPE_WAIT_COMMENT == orderType) {
            titleView.setText("待评价");
        } else {
            titleView.setText("我的订单");
        }
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this fragment; the public action methods below take an adapter
        // position and resolve it against orders.
        adapter = new OrderAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);
    }

    @Override
    public void bindViews(View fragmentView) {
        // The title and confirm bar belong to the host activity's layout, not the fragment's view,
        // so they are looked up through getActivity().
        titleView = (TextView) getActivity().findViewById(R.id.text_title);
        confirmLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_confirm);
        emptyLayout = (LinearLayout) fragmentView.findViewById(R.id.linear_empty);
        emptyText = (TextView) fragmentView.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) fragmentView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        confirmLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        // Type 0 requests the current page (reset to 1 by onStartLoading) and replaces the whole
        // list with the response.
        if (0 == loadType) {
            OrderApi.getOrderList(orderType, page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        gsonOrder = gson.fromJson(baseInfo.getData(), GsonOrder.class);
                        // Paging trace: with total_page 3, page 1 < 3 allows swiping both ways and
                        // moves page to 2; a bottom swipe loads 2 and moves to 3; loading 3 finds
                        // 3 < 3 false, so only the top swipe stays enabled.
                        if (null != gsonOrder && page < gsonOrder.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // A body that fails to parse, has no list or has an empty list clears
                        // orders to null and shows the placeholder.
                        if (null == gsonOrder || null == gsonOrder.getInfoList() || gsonOrder.getInfoList().isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            orders = null;
                            adapter.setOrders(orders);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            // A fresh list is built from the response so that load type 1 can
                            // append later pages to it.
                            orders = new ArrayList<>();
                            if (null != gsonOrder.getInfoList()) {
                                for (int i = 0; i < gsonOrder.getInfoList().size(); i++) {
                                    orders.add(gsonOrder.getInfoList().get(i));
                                }
                            }
                            adapter.setOrders(orders);
                        }
                    }
                }
            });
        } else if (1 == loadType) {
            // Type 1 appends the next page; it relies on type 0 having already filled orders and
            // advanced page.
            OrderApi.getOrderList(orderType, page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        gsonOrder = gson.fromJson(baseInfo.getData(), GsonOrder.class);
                        if (page < gsonOrder.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        if (null != gsonOrder.getInfoList()) {
                            for (int i = 0; i < gsonOrder.getInfoList().size(); i++) {
                                orders.add(gsonOrder.getInfoList().get(i));
                            }
                        }
                        adapter.setOrders(orders);
                    }
                }
            });
        } else if (2 == loadType) {
            // Type 2 cancels selectedOrder, sending the reason gathered by showCancelDialog.
            OrderApi.cancelOrder(selectedOrder.getOrderId(), selectedOrder.getOrderNumber(), cancelReason, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // The list is not redrawn here; the changed order is only marked and
                        // handed to RefreshBroadcaster.
                        selectedOrder.setStatus(OrderInfo.TYPE_CANCEL);
                        selectedOrder.setStatusContent("已取消");
                        RefreshBroadcaster.refreshOrder(selectedOrder);
                        DialogHelper.showToast(getActivity(), "该订单取消成功!");
                    }
                }
            });
        } else if (3 == loadType) {
            // Type 3 deletes selectedOrder on the server and, on success, marks it deleted and
            // broadcasts it.
            OrderApi.deleteReceipt(selectedOrder.getOrderId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        selectedOrder.setStatus(OrderInfo.TYPE_DELETE);
                        selectedOrder.setStatusContent("已删除");
                        RefreshBroadcaster.refreshOrder(selectedOrder);
                        DialogHelper.showToast(getActivity(), "该订单删除成功!");
                    }
                }
            });
        } else if (4 == loadType) {
            // Type 4 confirms receipt; success moves the order to the waiting-for-review state.
            OrderApi.confirmReceipt(selectedOrder.getOrderId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        selectedOrder.setStatus(OrderInfo.TYPE_WAIT_COMMENT);
                        selectedOrder.setStatusContent("待评价");
                        RefreshBroadcaster.refreshOrder(selectedOrder);
                        DialogHelper.showToast(getActivity(), "感谢您的购买, 祝您购物愉快!");
                    }
                }
            });
        } else if (5 == loadType) {
            // payType: 2 alipay, 1 wechat, 0 kuaiqian, otherwise VIP card
            if (2 == payType) {
                // This path takes two steps: the response data is stored in payData, then load(6)
                // passes it to PayHelper.pay and onLoadFinished(6) handles the result.
                OrderApi.payAlipay(selectedOrder.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo baseInfo) {
                        DialogHelper.dismiss();
                        if (200 != baseInfo.getCode()) {
                            DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                        } else {
                            payData = baseInfo.getData();
                            load(6);
                        }
                    }
                });
            } else if (1 == payType) {
                // The response data goes straight to ThirdPartyPay.pay; no order status is changed
                // on this path.
                OrderApi.payWechat(selectedOrder.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo baseInfo) {
                        DialogHelper.dismiss();
                        if (200 != baseInfo.getCode()) {
                            DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                        } else {
                            payData = baseInfo.getData();
                            ThirdPartyPay.pay(getActivity(), payData);
                        }
                    }
                });
            } else if (0 == payType) {
                // The response data and the order are passed to DetailJumper.openWebPay; no status
                // is changed here either.
                OrderApi.payKuaiqian(selectedOrder.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo baseInfo) {
                        DialogHelper.dismiss();
                        if (200 != baseInfo.getCode()) {
                            DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                        } else {
                            payData = baseInfo.getData();
                            DetailJumper.openWebPay(selectedOrder, payData);
                        }
                    }
                });
            } else {
                // Any other index pays with the VIP card chosen in showPayMethodDialog, sending
                // the invite code together with the order's id, number and total price.
                WalletApi.submitExpend(selectedInviteCode, selectedOrder.getOrderId(), selectedOrder.getOrderNumber(), selectedOrder.getTotalPrice(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo baseInfo) {
                        DialogHelper.dismiss();
                        if (200 != baseInfo.getCode()) {
                            DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                        } else {
                            DialogHelper.showToast(getActivity(), "订单支付成功!");
                            // Success broadcasts refreshOrderPaid instead of editing
                            // selectedOrder.
                            RefreshBroadcaster.refreshOrderPaid();
                        }
                    }
                });
            }
        } else if (6 == loadType) {
            // Only stores the outcome; the reaction happens in onLoadFinished(6).
            payResult = PayHelper.pay(getActivity(), payData);
        }
    }

    @Override
    public void onLoadFinished(int loadType) {
        if (6 == loadType) {
            // Code 200 moves the order to waiting-to-send, sets showReturn to 1 and broadcasts it;
            // the result message is shown whether or not the payment succeeded.
            if (200 == payResult.getCode()) {
                selectedOrder.setStatus(OrderInfo.TYPE_WAIT_SEND);
                selectedOrder.setStatusContent("正在处理");
                selectedOrder.setShowReturn(1);
                RefreshBroadcaster.refreshOrder(selectedOrder);
            }
            DialogHelper.showToast(getActivity(), payResult.getMessage());
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Top swipes reload from page 1 and bottom swipes fetch the next page; bottom swipes are
        // only possible once a load has set the direction to BOTH.
        if (SwipyRefreshLayoutDirection.TOP == swipyRefreshLayoutDirection) {
            load(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == swipyRefreshLayoutDirection) {
            load(1);
        }
    }

    @Override
    public void onStartLoading(int loadType) {
        if (0 == loadType) {
            // Resetting page here, before type 0 runs, makes every top refresh start again at the
            // first page; limiting the direction to TOP blocks load-more until the response shows
            // more pages.
            page = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        // Example: an order holds two items, the first already marked 1; reviewing the second sets
        // it to 1, the scan finds no 0 left, and the order becomes finished.
        if (refreshType == 605) {
            // a product was reviewed; the order is completed once none is left unreviewed
            orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
            productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            if (null != orders) {
                for (int i = 0; i < orders.size(); i++) {
                    // Orders are matched by order id and items by product id; only the first
                    // matching item is marked reviewed.
                    if (orders.get(i).getOrderId().equals(orderInfo.getOrderId())) {
                        for (int j = 0; j < orders.get(i).getInfoList().size(); j++) {
                            if (orders.get(i).getInfoList().get(j).getId().equals(productInfo.getId())) {
                                orders.get(i).getInfoList().get(j).setTypeComment(1);
                                break;
                            }
                        }
                        hasUnreviewedItems = false;
                        for (int j = 0; j < orders.get(i).getInfoList().size(); j++) {
                            if (0 == orders.get(i).getInfoList().get(j).getTypeComment()) {
                                hasUnreviewedItems = true;
                                break;
                            }
                        }
                        if (!hasUnreviewedItems) {
                            // Completing the order overwrites selectedOrder with the matched
                            // entry.
                            selectedOrder = orders.get(i);
                            selectedOrder.setStatus(OrderInfo.TYPE_FINISH);
                            selectedOrder.setStatusContent("已完成");
                            RefreshBroadcaster.refreshOrder(selectedOrder);
                        }
                        break;
                    }
                }
            }
        } else if (refreshType == 603) {
            // Refresh 603 copies five product fields onto matching items; the inner break stops at
            // the first match within each order, but every order is still scanned, and the adapter
            // is reset after each match.
            productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            if (null != orders) {
                for (int i = 0; i < orders.size(); i++) {
                    if (null != orders.get(i).getInfoList()) {
                        for (int j = 0; j < orders.get(i).getInfoList().size(); j++) {
                            if (orders.get(i).getInfoList().get(j).getId().equals(productInfo.getId())) {
                                orders.get(i).getInfoList().get(j).setLimitNumber(productInfo.getLimitNumber());
                                orders.get(i).getInfoList().get(j).setTypeCollect(productInfo.getTypeCollect());
                                orders.get(i).getInfoList().get(j).setStatusVideo(productInfo.getStatusVideo());
                                orders.get(i).getInfoList().get(j).setSpecialTimeEnd(productInfo.getSpecialTimeEnd());
                                orders.get(i).getInfoList().get(j).setNewPrice(productInfo.getNewPrice());
                                adapter.setOrders(orders);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (refreshType == 604) {
            // an order changed its status; drop it when it no longer belongs to this list
            orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
            if (null != orders) {
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getOrderId().equals(orderInfo.getOrderId())) {
                        // A deleted order always leaves the list; otherwise it leaves only when
                        // this list filters by a wait state the new status no longer matches.
                        // Example: in the wait-pay list, an order whose status becomes
                        // TYPE_WAIT_SEND is removed, while the unfiltered list updates its four
                        // fields in place.
                        if (OrderInfo.TYPE_DELETE == orderInfo.getStatus()) {
                            orders.remove(i);
                        } else if (OrderInfo.TYPE_WAIT_PAY == orderType && OrderInfo.TYPE_WAIT_PAY != orderInfo.getStatus()) {
                            orders.remove(i);
                        } else if (OrderInfo.TYPE_WAIT_SEND == orderType && OrderInfo.TYPE_WAIT_SEND != orderInfo.getStatus()) {
                            orders.remove(i);
                        } else if (OrderInfo.TYPE_WAIT_RECEIVE == orderType && OrderInfo.TYPE_WAIT_RECEIVE != orderInfo.getStatus()) {
                            orders.remove(i);
                        } else if (OrderInfo.TYPE_WAIT_COMMENT == orderType && OrderInfo.TYPE_WAIT_COMMENT != orderInfo.getStatus()) {
                            orders.remove(i);
                        } else {
                            orders.get(i).setStatus(orderInfo.getStatus());
                            orders.get(i).setStatusContent(orderInfo.getStatusContent());
                            orders.get(i).setReturnContent(orderInfo.getReturnContent());
                            orders.get(i).setShowReturn(orderInfo.getShowReturn());
                        }
                        // The placeholder is recomputed because a removal can empty the list.
                        if (null == orders || orders.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.setOrders(orders);
                        // Only the first order with a matching id is handled, and the loop stops
                        // before the index shifts from the removal can matter.
                        break;
                    }
                }
            }
        } else if (refreshType == 306) {
            // Refresh 306 applies the same change as a successful payment in onLoadFinished(6) to
            // whatever order selectedOrder currently holds.
            selectedOrder.setStatus(OrderInfo.TYPE_WAIT_SEND);
            selectedOrder.setStatusContent("正在处理");
            selectedOrder.setShowReturn(1);
            RefreshBroadcaster.refreshOrder(selectedOrder);
        }
    }

    /**
     * Two dialogs run in sequence: the edit dialog (given 50 and an error hint) collects the
     * reason, and the confirm dialog shows it before load type 2 starts.
     */
    public void showCancelDialog(final int position) {
        selectedOrder = orders.get(position);
        DialogHelper.showEditDialog(getActivity(), "请输入取消理由", null, 50, "请输入取消理由!", new TextResultListener() {
            @Override
            public void onResult(String content) {
                cancelReason = content;
                DialogHelper.showConfirmDialog(getActivity(), "取消理由: " + cancelReason + "\n是否确认取消该订单?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        loadWithMessage(2, "正在取消");
                    }
                });
            }
        });
    }

    /**
     * The chosen index is stored in payType before loadWithMessage(5), because loadNetwork reads
     * the field to pick the endpoint.
     */
    public void showPayMethodDialog(int position) {
        selectedOrder = orders.get(position);
        PayMethodChooser.getInstance().request(getActivity(), "请选择支付方式", new ConfirmListener() {
            @Override
            public void onConfirm(int index) {
                payType = index;
                if (2 == payType) {
                    loadWithMessage(5, "正在获取支付宝支付信息");
                } else if (1 == payType) {
                    loadWithMessage(5, "正在获取微信支付信息");
                } else if (0 == payType) {
                    loadWithMessage(5, "正在获取快钱支付信息");
                } else {
                    // With no invite code bound, the user is only offered the VIP card screen and
                    // nothing is paid.
                    if (TextUtils.isEmpty(AppUtils.currentUser.getInviteCode())) {
                        DialogHelper.showConfirmDialog(getActivity(), "暂未绑定VIP卡, 是否前去绑定?", new ConfirmListener() {
                            @Override
                            public void onConfirm(int index) {
                                DetailJumper.openVipAdd();
                            }
                        });
                    } else {
                        // Several cards are kept as one comma-separated string; for example "A,B"
                        // splits into two entries, and the list dialog's index selects one of
                        // them.
                        if (AppUtils.currentUser.getInviteCode().contains(",")) {
                            inviteCodes = AppUtils.currentUser.getInviteCode().split(",");
                            DialogHelper.showListDialog(getActivity(), "请选择使用哪张VIP卡进行支付", Arrays.asList(inviteCodes), new ConfirmListener() {
                                @Override
                                public void onConfirm(int index) {
                                    selectedInviteCode = inviteCodes[index];
                                    DialogHelper.showConfirmDialog(getActivity(), "是否确认使用VIP卡" + selectedInviteCode + "支付?", new ConfirmListener() {
                                        @Override
                                        public void onConfirm(int index) {
                                            loadWithMessage(5, "正在进行VIP支付");
                                        }
                                    });
                                }
                            });
                        } else {
                            // A single code is used directly, with only a confirmation before
                            // paying.
                            selectedInviteCode = AppUtils.currentUser.getInviteCode();
                            DialogHelper.showConfirmDialog(getActivity(), "是否确认使用VIP卡" + selectedInviteCode + "支付?", new ConfirmListener() {
                                @Override
                                public void onConfirm(int index) {
                                    loadWithMessage(5, "正在进行VIP支付");
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the logistics screen for the order without any request.
     */
    public void openLogistics(int position) {
        selectedOrder = orders.get(position);
        DetailJumper.openLogistics(selectedOrder);
    }

    /**
     * After confirmation, load type 4 runs against the order stored here.
     */
    public void confirmReceipt(int position) {
        selectedOrder = orders.get(position);
        DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?", new ConfirmListener() {
            @Override
            public void onConfirm(int index) {
                loadWithMessage(4, "正在确认收货");
            }
        });
    }

    public void openComment(int position) {
        // The order is stored first because openCommentSubmit and openOrderReview both take it.
        selectedOrder = orders.get(position);
        // No items shows a toast, one item opens its comment screen, and several open the order's
        // review list.
        if (null == selectedOrder.getInfoList() || selectedOrder.getInfoList().isEmpty()) {
            DialogHelper.showToast(getActivity(), "暂无订单商品信息!");
        } else if (1 == selectedOrder.getInfoList().size()) {
            DetailJumper.openCommentSubmit(selectedOrder, selectedOrder.getInfoList().get(0));
        } else {
            DetailJumper.openOrderReview(selectedOrder);
        }
    }

    /**
     * After confirmation, load type 3 deletes the stored order.
     */
    public void confirmDelete(int position) {
        selectedOrder = orders.get(position);
        DialogHelper.showConfirmDialog(getActivity(), "是否确认删除该订单?", new ConfirmListener() {
            @Override
            public void onConfirm(int index) {
                loadWithMessage(3, "正在删除");
            }
        });
    }

    /**
     * No request is sent from here; confirmation only opens the refund screen for the order.
     */
    public void applyRefund(int position) {
        selectedOrder = orders.get(position);
        DialogHelper.showConfirmDialog(getActivity(), "是否确认申请退款?", new ConfirmListener() {
            @Override
            public void onConfirm(int index) {
                DetailJumper.openOrderRefund(selectedOrder);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm bar is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.relative_confirm:
                // The activity's confirm bar, "退款管理", leads to the refund list.
                DetailJumper.openRefund();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // A plain tap opens the order's detail screen.
        selectedOrder = orders.get(position);
        DetailJumper.openOrderDetail(selectedOrder);
    }

    @Override
    public void onItemLongClick(int position) {

    }

}
