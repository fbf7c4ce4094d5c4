/*
 * Shows one order's details and the action buttons that fit its status, and carries out those
 * actions. Button taps open confirm or input dialogs whose callbacks call loadWithMessage with a
 * type. loadNetwork turns each type into an OrderApi or WalletApi call: 2 cancels, 3 deletes, 4
 * confirms receipt, 5 pays, and 6 runs the Alipay SDK call. A successful action updates the shared
 * orderInfo and broadcasts it. onRefreshReceived merges broadcasts from other screens back into
 * orderInfo, and updateButtons redraws the buttons and list from it. Fields such as cancelReason,
 * payType, payInfo and selectedVipCode carry values from a dialog callback to the later load step.
 */
package org.garrorio.app.control.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.Arrays;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.order.OrderDetailAdapter;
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

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView cancelButton;
    private TextView paybackButton;
    private TextView payButton;
    private TextView logisticsButton;
    private TextView receiveButton;
    private TextView deleteButton;
    private TextView commentButton;

    private LinearLayout bottomLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OrderDetailAdapter adapter;

    private Gson gson;
    private OrderInfo orderInfo;
    /**
     * Holds the order parsed from a broadcast bundle, so its ID can be compared with this screen's
     * order before anything is merged.
     */
    private OrderInfo newOrderInfo;
    private ProductInfo productInfo;

    /**
     * Set by the type 6 branch of loadNetwork and read in onLoadFinished(6), so that branch must
     * run before the finish step.
     */
    private BaseInfo responseInfo;

    /**
     * The payment string returned by the pay API in type 5, which is then passed to the Alipay,
     * WeChat or web pay step.
     */
    private String payInfo;
    /**
     * The ID chosen in PayMethodChooser; it picks the pay branch in both onClick and loadNetwork.
     */
    private int payType;

    /**
     * Only used inside the 605 refresh to tell whether any product in the order still has comment
     * flag 0.
     */
    private boolean hasUncommented;
    private String cancelReason;
    /**
     * Kept as a field so the list dialog callback can map the picked index back to the code
     * string.
     */
    private String[] vipCodes;
    private String selectedVipCode;

    /**
     * Each status branch sets all six action buttons, so no button keeps a visibility from an
     * earlier status. The last branch also hides the bottom bar, but a showReturn of 1 brings it
     * back with only the refund button. For example, a cancelled order with showReturn 1 shows
     * delete and refund. The list is redrawn from orderInfo at the end, so every caller also
     * refreshes the rows.
     */
    private void updateButtons() {
        bottomLayout.setVisibility(View.VISIBLE);
        if (OrderInfo.TYPE_WAIT_PAY == orderInfo.getStatus()) {
            cancelButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            logisticsButton.setVisibility(View.GONE);
            receiveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_WAIT_RECEIVE == orderInfo.getStatus()) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.VISIBLE);
            receiveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_WAIT_COMMENT == orderInfo.getStatus()) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.VISIBLE);
            receiveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else if (OrderInfo.TYPE_FINISH == orderInfo.getStatus()) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.VISIBLE);
            receiveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_CANCEL == orderInfo.getStatus() || OrderInfo.TYPE_RETURN == orderInfo.getStatus()) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.GONE);
            receiveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.GONE);
            receiveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        // Refund visibility is independent of status, so it is decided after the status chain and
        // can override the hidden bottom bar from the last branch.
        if (1 == orderInfo.getShowReturn()) {
            bottomLayout.setVisibility(View.VISIBLE);
            paybackButton.setVisibility(View.VISIBLE);
        } else {
            paybackButton.setVisibility(View.GONE);
        }
        adapter.setData(orderInfo, orderInfo.getAddressInfo(), orderInfo.getInfoList());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_detail;
    }

    @Override
    public void onStartLoading(int type) {

    }

    @Override
    public void onRefreshReceived(int code, Bundle bundle) {
        // 605 carries an order and the product that was just commented. The whole local order is
        // replaced by the broadcast one, that product is marked commented, and when no product
        // with comment flag 0 is left, the order becomes finished and is broadcast again.
        if (code == 605) {
            newOrderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
            productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            // The update is dropped when the broadcast is for a different order, because several
            // order screens can receive the same refresh.
            if (orderInfo.getOrderId().equals(newOrderInfo.getOrderId())) {
                orderInfo = newOrderInfo;
                for (int i = 0; i < orderInfo.getInfoList().size(); i++) {
                    if (orderInfo.getInfoList().get(i).getId().equals(productInfo.getId())) {
                        orderInfo.getInfoList().get(i).setTypeComment(1);
                        break;
                    }
                }
                hasUncommented = false;
                for (int i = 0; i < orderInfo.getInfoList().size(); i++) {
                    if (0 == orderInfo.getInfoList().get(i).getTypeComment()) {
                        hasUncommented = true;
                        break;
                    }
                }
                if (!hasUncommented) {
                    // The status changes here, but updateButtons is not called in this branch, so
                    // the buttons only change when a later 604 refresh for this order arrives.
                    orderInfo.setStatus(OrderInfo.TYPE_FINISH);
                    orderInfo.setStatusContent("已完成");
                    RefreshBroadcaster.refreshOrder(orderInfo);
                }
            }
        } else if (code == 603) {
            productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
            if (orderInfo.getInfoList() != null) {
                for (int i = 0; i < orderInfo.getInfoList().size(); i++) {
                    if (orderInfo.getInfoList().get(i).getId().equals(productInfo.getId())) {
                        orderInfo.getInfoList().get(i).setLimitNumber(productInfo.getLimitNumber());
                        orderInfo.getInfoList().get(i).setTypeCollect(productInfo.getTypeCollect());
                        orderInfo.getInfoList().get(i).setStatusVideo(productInfo.getStatusVideo());
                        orderInfo.getInfoList().get(i).setSpecialTimeEnd(productInfo.getSpecialTimeEnd());
                        orderInfo.getInfoList().get(i).setNewPrice(productInfo.getNewPrice());
                        adapter.setData(orderInfo, orderInfo.getAddressInfo(), orderInfo.getInfoList());
                        break;
                    }
                }
            }
        } else if (code == 604) {
            newOrderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
            if (orderInfo.getOrderId().equals(newOrderInfo.getOrderId())) {
                orderInfo.setStatus(newOrderInfo.getStatus());
                orderInfo.setStatusContent(newOrderInfo.getStatusContent());
                orderInfo.setReturnContent(newOrderInfo.getReturnContent());
                orderInfo.setShowReturn(newOrderInfo.getShowReturn());
                // 19: the order was deleted
                if (OrderInfo.TYPE_DELETE == orderInfo.getStatus()) {
                    finishWithoutAnimation();
                } else {
                    // This is the only place besides initView that redraws the buttons, so the
                    // status changes made by the action callbacks become visible through this
                    // refresh.
                    updateButtons();
                }
            }
        } else if (code == 306) {
            orderInfo.setStatus(OrderInfo.TYPE_WAIT_SEND);
            orderInfo.setStatusContent("正在处理");
            orderInfo.setShowReturn(1);
            RefreshBroadcaster.refreshOrder(orderInfo);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // This screen has no pull-to-refresh; its data comes from the bundle and from broadcasts.
        refreshLayout.setEnabled(false);

        emptyText.setText("暂无数据");
        // The empty view starts hidden here, unlike in the logistics list, because the order data
        // is already in the bundle.
        emptyLayout.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OrderDetailAdapter(inflater);
        recyclerView.setAdapter(adapter);

        // It needs adapter and orderInfo, so it must come after the adapter is created and after
        // initData.
        updateButtons();
    }

    @Override
    public void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.text_cancel);
        paybackButton = (TextView) view.findViewById(R.id.text_payback);
        payButton = (TextView) view.findViewById(R.id.text_pay);
        logisticsButton = (TextView) view.findViewById(R.id.text_logistics);
        receiveButton = (TextView) view.findViewById(R.id.text_receive);
        deleteButton = (TextView) view.findViewById(R.id.text_delete);
        commentButton = (TextView) view.findViewById(R.id.text_comment);

        bottomLayout = (LinearLayout) view.findViewById(R.id.linear_bottom);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        cancelButton.setOnClickListener(this);
        paybackButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        logisticsButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int type) {
        // In types 2 to 4, each callback first dismisses the progress dialog opened by
        // loadWithMessage, then either shows the server message or updates the local status and
        // broadcasts the order.
        if (type == 2) {
            // cancelReason was set by the edit dialog in onClick just before this call, and is
            // sent with the order ID and number.
            OrderApi.cancelOrder(orderInfo.getOrderId(), orderInfo.getOrderNumber(), cancelReason, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    DialogHelper.dismiss();
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        orderInfo.setStatus(OrderInfo.TYPE_CANCEL);
                        orderInfo.setStatusContent("已取消");
                        RefreshBroadcaster.refreshOrder(orderInfo);
                        DialogHelper.showToast(getActivity(), "该订单取消成功!");
                    }
                }
            });
        } else if (type == 3) {
            OrderApi.deleteReceipt(orderInfo.getOrderId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    DialogHelper.dismiss();
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        orderInfo.setStatus(OrderInfo.TYPE_DELETE);
                        orderInfo.setStatusContent("已删除");
                        RefreshBroadcaster.refreshOrder(orderInfo);
                        DialogHelper.showToast(getActivity(), "该订单删除成功!");
                    }
                }
            });
        } else if (type == 4) {
            OrderApi.confirmReceipt(orderInfo.getOrderId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    DialogHelper.dismiss();
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        orderInfo.setStatus(OrderInfo.TYPE_WAIT_COMMENT);
                        orderInfo.setStatusContent("待评价");
                        RefreshBroadcaster.refreshOrder(orderInfo);
                        DialogHelper.showToast(getActivity(), "感谢您的购买, 祝您购物愉快!");
                    }
                }
            });
        } else if (type == 5) {
            // 2: Alipay, 1: WeChat, 0: Kuaiqian, anything else pays with a VIP card
            if (2 == payType) {
                OrderApi.payAlipay(orderInfo.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo info) {
                        DialogHelper.dismiss();
                        if (200 != info.getCode()) {
                            DialogHelper.showToast(getActivity(), info.getMessage());
                        } else {
                            // The order is not marked paid here; load(6) runs the Alipay step, and
                            // onLoadFinished(6) updates the status from its result.
                            payInfo = info.getData();
                            load(6);
                        }
                    }
                });
            } else if (1 == payType) {
                OrderApi.payWechat(orderInfo.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo info) {
                        DialogHelper.dismiss();
                        if (200 != info.getCode()) {
                            DialogHelper.showToast(getActivity(), info.getMessage());
                        } else {
                            payInfo = info.getData();
                            // No status change follows in this code; the WeChat result is not
                            // handled in this fragment.
                            ThirdPartyPay.pay(getActivity(), payInfo);
                        }
                    }
                });
            } else if (payType == 0) {
                OrderApi.payKuaiqian(orderInfo.getOrderId(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo info) {
                        DialogHelper.dismiss();
                        if (200 != info.getCode()) {
                            DialogHelper.showToast(getActivity(), info.getMessage());
                        } else {
                            payInfo = info.getData();
                            // The order and the pay string go to a web pay screen, and nothing
                            // here changes the local status.
                            DetailJumper.openWebPay(orderInfo, payInfo);
                        }
                    }
                });
            } else {
                // Charges the order total to the chosen VIP code. On success the paid-order refresh
                // (306) marks this order paid.
                WalletApi.submitExpend(selectedVipCode, orderInfo.getOrderId(), orderInfo.getOrderNumber(), orderInfo.getTotalPrice(), new DataLoadListener() {
                    @Override
                    public void OnLoadDataListener(BaseInfo info) {
                        DialogHelper.dismiss();
                        if (200 != info.getCode()) {
                            DialogHelper.showToast(getActivity(), info.getMessage());
                        } else {
                            DialogHelper.showToast(getActivity(), "订单支付成功!");
                            RefreshBroadcaster.refreshOrderPaid();
                        }
                    }
                });
            }
        } else if (type == 6) {
            // The SDK result is kept in responseInfo for onLoadFinished(6).
            responseInfo = PayHelper.pay(getActivity(), payInfo);
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int type) {
        // The message from the pay result is shown whatever its code, while the status and refund
        // flag change only on code 200.
        if (type == 6) {
            if (200 == responseInfo.getCode()) {
                orderInfo.setStatus(OrderInfo.TYPE_WAIT_SEND);
                orderInfo.setStatusContent("正在处理");
                orderInfo.setShowReturn(1);
                RefreshBroadcaster.refreshOrder(orderInfo);
            }
            DialogHelper.showToast(getActivity(), responseInfo.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.text_cancel: {
                // The reason is limited to 50 characters, and the text passed after the limit is
                // shown when the input is empty. The entered text is saved first, so the confirm
                // dialog can show it and type 2 can send it.
                DialogHelper.showEditDialog(getActivity(), "请输入取消理由", null, 50, "请输入取消理由!", new TextResultListener() {
                    @Override
                    public void onResult(String data) {
                        cancelReason = data;
                        DialogHelper.showConfirmDialog(getActivity(), "取消理由: " + cancelReason + "\n"
                                + "是否确认取消该订单?", new ConfirmListener() {
                            @Override
                            public void onConfirm(int data) {
                                loadWithMessage(2, "正在取消");
                            }
                        });
                    }
                });
                break;
            }

            case R.id.text_pay: {
                PayMethodChooser.getInstance().request(getActivity(), "请选择支付方式",
                        new ConfirmListener() {
                            @Override
                            public void onConfirm(int id) {
                                // payType is stored before the branch so that loadNetwork(5) later
                                // takes the same branch.
                                payType = id;
                                if (2 == payType) {
                                    loadWithMessage(5, "正在获取支付宝支付信息");
                                } else if (1 == payType) {
                                    loadWithMessage(5, "正在获取微信支付信息");
                                } else if (payType == 0) {
                                    loadWithMessage(5, "正在获取快钱支付信息");
                                } else {
                                    // With no invite code, the only offer is to open the VIP card
                                    // screen, and nothing is paid.
                                    if (TextUtils.isEmpty(AppUtils.currentUser.getInviteCode())) {
                                        DialogHelper.showConfirmDialog(getActivity(), "暂未绑定VIP卡, 是否前去绑定?", new ConfirmListener() {
                                            @Override
                                            public void onConfirm(int data) {
                                                DetailJumper.openVipAdd();
                                            }
                                        });
                                    } else if (AppUtils.currentUser.getInviteCode().contains(",")) {
                                        // A comma-separated code string is split into one entry
                                        // per card. For example, "A1,B2" gives two choices, and
                                        // picking index 1 selects "B2".
                                        vipCodes = AppUtils.currentUser.getInviteCode().split(",");
                                        DialogHelper.showListDialog(getActivity(), "请选择使用哪张VIP卡进行支付", Arrays.asList(vipCodes), new ConfirmListener() {
                                            @Override
                                            public void onConfirm(int index) {
                                                selectedVipCode = vipCodes[index];
                                                DialogHelper.showConfirmDialog(getActivity(), "是否确认使用VIP卡" + selectedVipCode + "支付?", new ConfirmListener() {
                                                    @Override
                                                    public void onConfirm(int data) {
                                                        loadWithMessage(5, "正在进行VIP支付");
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // With one code and no comma, that code is used directly
                                        // and only a confirmation is asked.
                                        selectedVipCode = AppUtils.currentUser.getInviteCode();
                                        DialogHelper.showConfirmDialog(getActivity(), "是否确认使用VIP卡" + selectedVipCode + "支付?", new ConfirmListener() {
                                            @Override
                                            public void onConfirm(int data) {
                                                loadWithMessage(5, "正在进行VIP支付");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                break;
            }

            case R.id.text_logistics: {
                DetailJumper.openLogistics(orderInfo);
                break;
            }

            case R.id.text_receive: {
                DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int data) {
                        loadWithMessage(4, "正在确认收货");
                    }
                });
                break;
            }

            case R.id.text_payback: {
                DialogHelper.showConfirmDialog(getActivity(), "是否确认申请退款?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int data) {
                        // The refund screen opens after confirmation; the request itself is not
                        // made in this fragment.
                        DetailJumper.openOrderRefund(orderInfo);
                    }
                });
                break;
            }

            case R.id.text_delete: {
                DialogHelper.showConfirmDialog(getActivity(), "是否确认删除该订单?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int data) {
                        loadWithMessage(3, "正在删除");
                    }
                });
                break;
            }

            case R.id.text_comment: {
                // An order with one product goes straight to the comment form for it. Two or more
                // open a review list, and a null or empty list only shows a toast.
                if (orderInfo.getInfoList() != null && !orderInfo.getInfoList().isEmpty()) {
                    if (orderInfo.getInfoList().size() == 1) {
                        DetailJumper.openCommentSubmit(orderInfo, orderInfo.getInfoList().get(0));
                    } else {
                        DetailJumper.openOrderReview(orderInfo);
                    }
                } else {
                    DialogHelper.showToast(getActivity(), "暂无订单商品信息!");
                }
                break;
            }

            default:
                break;
        }
    }

}
