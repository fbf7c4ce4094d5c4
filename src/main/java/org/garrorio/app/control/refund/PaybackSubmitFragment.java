/*
 * Builds an after-sales return request for one order. The screen shows the order summary, lets the
 * user choose whether the goods were received and a return reason, write a description and attach
 * up to three photos, then submits. The reason list is fetched only when the reason row is first
 * tapped, through loadNetwork(0) and its own callback. Submission runs as load id 5: its result is
 * stored in baseInfo and handled in onLoadFinished. Photos come back as a JSON list in the 503
 * refresh and replace imageList, and a successful submit marks the local order as waiting,
 * broadcasts it and closes the screen.
 */
package org.garrorio.app.control.refund;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.PaybackReasonInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.payback.PaybackPhotoAdapter;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.emoji.ContainsEmojiEditText;

/**
 * 申请售后
 */
public class PaybackSubmitFragment extends BaseFragment implements ItemClickListener, View.OnClickListener{
    // 界面控件
    private TextView textStepOne, textStepTwo, textStepThree; // 退款步骤
    private ImageView imageStepOne, imageStepTwo, imageStepThree; // 步骤方块
    private TextView textTime, textCode, textFreight, textSubPrice, textTotalPrice, textDetail; // 订单基本信息
    private TextView textSend, textReceive, textReason, textLimit, textPaybackPrice; // 申请售后
    private ContainsEmojiEditText editContent; // 退货说明
    private RelativeLayout relativeReceive, relativeReason; // 是否收货、退款原因
    private RecyclerView recyclerMain; // 售后照片
    // 适配器相关
    private GridLayoutManager layoutManager;
    private PaybackPhotoAdapter adapter;
    // 数据相关
    private int receiveIndex, reasonIndex; // 是否收货、退款原因
    private List<String> receiveOptions, reasonNames; // 是否收货、退款原因
    private List<PaybackReasonInfo> reasonList; // 退货原因列表
    private List<ImageInfo> imageList; // 售后照片列表
    private Gson gson;
    private OrderInfo orderInfo;
    private String returnDescription; // 退货说明
    /**
     * Set when the reason row is tapped before the list exists, so the fetch callback opens the
     * chooser straight away.
     */
    private boolean reasonRequested; // 请求退货原因标识
    /**
     * Holds the value returned by addReturn in loadNetwork(5), which onLoadFinished(5) reads.
     */
    private BaseInfo baseInfo; // 申请售后结果

    @Override
    public int getLayoutId() {
        return R.layout.fragment_payback_submit;
    }

    @Override
    public void onStartLoading(int id) {

    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // Replaces the whole photo list with the list confirmed in the picker, rather than adding
        // to it.
        if (what == 503){
            // 收到确认图片列表指令
            imageList = gson.fromJson(bundle.getString("image_list"), new TypeToken<List<ImageInfo>>(){}.getType());
            adapter.setImages(imageList);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson(); // GSON解析类
        orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class); // 订单详情
        // 是否收货数据
        receiveOptions = new ArrayList<>();
        // This order fixes the meaning of receiveIndex: 0 for not received, 1 for received.
        receiveOptions.add("未收到货品");
        receiveOptions.add("已收到货品");
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // 退款进度显示
        textStepOne.setTextColor(ColorUtil.getColor(R.color.red));
        // Step one is red and the other two are gray, marking the first stage of the process.
        textStepTwo.setTextColor(ColorUtil.getColor(R.color.gray));
        textStepThree.setTextColor(ColorUtil.getColor(R.color.gray));
        imageStepOne.setBackgroundResource(R.drawable.payback_progress_pressed);
        imageStepTwo.setBackgroundResource(R.drawable.payback_progress_normal);
        imageStepThree.setBackgroundResource(R.drawable.payback_progress_normal);
        // 订单基本信息显示
        textTime.setText(orderInfo.getTime());
        textCode.setText(orderInfo.getOrderNumber());
        // Freight comes from the first entry of the info list, or 0 when that list is null or
        // empty.
        double freight = orderInfo.getInfoList() == null ? 0 : orderInfo.getInfoList().isEmpty() ? 0 : orderInfo.getInfoList().get(0).getFreightPrice();
        textFreight.setText(String.valueOf(freight));
        // The subtotal shown is fixed at 0.0, and the refund amount shown equals the order total.
        textSubPrice.setText(String.valueOf(0.0));
        textTotalPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
        // 申请售后信息显示
        textPaybackPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
        editContent.setMaxLength(textLimit, 140);
        // 售后照片列表
        layoutManager = new GridLayoutManager(getActivity(), 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerMain.setLayoutManager(layoutManager);
        adapter = new PaybackPhotoAdapter(inflater);
        recyclerMain.setAdapter(adapter);
        adapter.setOnItemClickListener(this); // 设置售后照片点击监听
    }

    @Override
    public void bindViews(View view) {
        // 退款进度控件
        textStepOne = (TextView) view.findViewById(R.id.text_first);
        textStepTwo = (TextView) view.findViewById(R.id.text_second);
        textStepThree = (TextView) view.findViewById(R.id.text_third);
        imageStepOne = (ImageView) view.findViewById(R.id.image_first);
        imageStepTwo = (ImageView) view.findViewById(R.id.image_second);
        imageStepThree = (ImageView) view.findViewById(R.id.image_third);
        // 订单基本信息控件
        textTime = (TextView) view.findViewById(R.id.text_time);
        textCode = (TextView) view.findViewById(R.id.text_code);
        textFreight = (TextView) view.findViewById(R.id.text_freight);
        textSubPrice = (TextView) view.findViewById(R.id.text_sub_price);
        textTotalPrice = (TextView) view.findViewById(R.id.text_total_price);
        textDetail = (TextView) view.findViewById(R.id.text_detail);
        // 申请售后信息控件
        textSend = (TextView) view.findViewById(R.id.text_send);
        textReceive = (TextView) view.findViewById(R.id.text_receive);
        textReason = (TextView) view.findViewById(R.id.text_reason);
        textLimit = (TextView) view.findViewById(R.id.text_limit);
        textPaybackPrice = (TextView) view.findViewById(R.id.text_payback_price);
        editContent = (ContainsEmojiEditText) view.findViewById(R.id.edit_content);
        relativeReceive = (RelativeLayout) view.findViewById(R.id.relative_receive);
        relativeReason = (RelativeLayout) view.findViewById(R.id.relative_reason);
        recyclerMain = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        // 设置点击监听器
        relativeReceive.setOnClickListener(this);
        relativeReason.setOnClickListener(this);
        textDetail.setOnClickListener(this);
        textSend.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int id) {
        // This request reports through a DataLoadListener callback rather than onLoadFinished, so
        // the callback dismisses the progress dialog itself.
        if (id == 0){
            // 获取退货原因列表
            OrderApi.getReturnReasons(new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    DialogHelper.dismiss();
                    // Only code 200 counts as success; any other code shows the server's message.
                    if (200 == baseInfo.getCode()) {
                        // 退货原因列表没有错误
                        reasonList = gson.fromJson(baseInfo.getData(), new TypeToken<List<PaybackReasonInfo>>(){}.getType());
                        // 退货原因列表数据
                        reasonNames = new ArrayList<>();
                        if (reasonList != null && !reasonList.isEmpty()){
                            for (PaybackReasonInfo info : reasonList){
                                reasonNames.add(info.getName());
                            }
                        }
                        // 用户点击过退货原因时直接显示列表
                        if(reasonRequested){
                            // 显示退货原因列表
                            DialogHelper.showListDialog(getActivity(), "请选择退货原因", reasonNames, new ConfirmListener() {
                                @Override
                                public void onConfirm(int index) {
                                    // 选择完毕
                                    reasonIndex = index;
                                    // Picking sets both the index used at submit time and the
                                    // label that the send check reads.
                                    textReason.setText(reasonNames.get(index));
                                }
                            });
                        }
                    } else {
                        // 服务器返回错误
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    }
                }
            });
        }else if (id == 5){
            // 申请退货
            baseInfo = OrderApi.addReturn(orderInfo.getOrderId(), receiveIndex, reasonList.get(reasonIndex).getId(), orderInfo.getTotalPrice(),
                    returnDescription, imageList);
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int id) {
        // Load 5 sends the order id, receiveIndex, the chosen reason's id, the full order total,
        // the description and imageList. imageList is null when no photos were added.
        if (id == 5){
            // 申请退款结束
            DialogHelper.dismiss();
            // On code 200 the local order copy is updated and broadcast before the screen closes;
            // otherwise the server message is shown and the user stays on the form.
            if (200 == baseInfo.getCode()) {
                // 申请退款成功
                DialogHelper.showToast(getActivity(), "申请成功, 请耐心等待!");
                // 更新本地订单显示
                orderInfo.setReturnContent("退款等待处理");
                // The return content and the show flag are changed on the local order object,
                // which is what gets broadcast.
                orderInfo.setShowReturn(0);
                RefreshBroadcaster.refreshOrder(orderInfo);
                finishWithoutAnimation();
            } else {
                // 服务器返回错误
                DialogHelper.showToast(getActivity(), baseInfo.getMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relative_receive:
                // 是否收货列表
                AppUtils.hideSoftInput(editContent);
                DialogHelper.showListDialog(getActivity(), "请选择是否收货", receiveOptions, new ConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        receiveIndex = index;
                        textReceive.setText(receiveOptions.get(index));
                    }
                });
                break;
            case R.id.relative_reason:
                // 退款原因列表 未获取过原因列表
                AppUtils.hideSoftInput(editContent);
                // A null reasonNames means no successful fetch yet, so the request is flagged and
                // load 0 starts with a progress message. The callback then shows the chooser.
                if (reasonNames == null){
                    reasonRequested = true;
                    loadWithMessage(0, "正在获取退货原因");
                } else {
                    // 已经获取过退货原因列表
                    DialogHelper.showListDialog(getActivity(), "请选择退货原因", reasonNames, new ConfirmListener() {
                        @Override
                        public void onConfirm(int index) {
                            // 选择完毕
                            reasonIndex = index;
                            textReason.setText(reasonNames.get(index));
                        }
                    });
                }
                break;
            case R.id.text_detail:
                // 点击查看订单详情
                AppUtils.hideSoftInput(editContent);
                DetailJumper.openOrderPayback(orderInfo, null);
                break;
            case R.id.text_send:
                // 申请退款
                AppUtils.hideSoftInput(editContent);
                returnDescription = editContent.getText().toString(); // 退货说明
                // Checks run in order: received choice, then reason, then description. A row whose
                // label still shows the placeholder stops submission with a toast, and the reason
                // label changes only after a reason has been picked from the fetched list.
                if ("请选择".equals(textReceive.getText().toString())){
                    DialogHelper.showToast(getActivity(), "请选择是否收货!");
                } else if ("请选择".equals(textReason.getText().toString())){
                    DialogHelper.showToast(getActivity(), "请选择退货原因!");
                } else if (TextUtils.isEmpty(returnDescription)){
                    DialogHelper.showToast(getActivity(), "请输入退货说明!");
                } else {
                    // 已经选择完毕
                    DialogHelper.showConfirmDialog(getActivity(), "是否确认申请退货?", new ConfirmListener() {
                        @Override
                        public void onConfirm(int index) {
                            // 提交申请
                            loadWithMessage(5, "正在申请");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // With no photos yet, any tap opens the picker with a limit of 3. Otherwise the cell at
        // index size is the add cell, unless three photos are present. Example: with 2 photos,
        // positions 0 and 1 open a preview and position 2 opens the picker; with 3 photos, every
        // position opens a preview.
        AppUtils.hideSoftInput(editContent);
        // 点击图片列表
        if (imageList == null){
            DetailJumper.openPhotoPicker(imageList, 3);
        } else {
            if (imageList.size() == 3){
                DetailJumper.openPhotoPreview(imageList, position, 3);
            } else {
                if (imageList.size() == position){
                    DetailJumper.openPhotoPicker(imageList, 3);
                } else {
                    DetailJumper.openPhotoPreview(imageList, position, 3);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
