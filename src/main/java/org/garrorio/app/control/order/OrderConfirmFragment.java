/*
 * Shows the products about to be ordered with a delivery address and a remark, shows the amount to
 * pay, and creates the order. initData parses the product list and works out the goods total and
 * the freight, and initView shows their sum. Loader 0 fetches the default address once; refresh
 * 403 swaps the address. The confirm click joins the product ids, requires an address and asks for
 * confirmation before loader 5 creates the order asynchronously. On success it lowers each
 * product's limit, broadcasts the changes, opens the order detail and closes. Before every setData
 * the remark is read back from the adapter, so typed text survives the rebind.
 */
package org.garrorio.app.control.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.order.OrderConfirmAdapter;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 订单确认界面
 */
public class OrderConfirmFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;

	private TextView emptyText;
	private TextView priceText;
	private TextView confirmButton;
	private RecyclerView recyclerView;

	/**
	 * Parsed from "product_list" in initData; onClick and the success path both iterate it, so it
	 * must not be null.
	 */
	private List<ProductInfo> products;
	private OrderInfo order;
	private AddressInfo address;
	/**
	 * Read back from the adapter before each rebind and before submit, so it mirrors the typed
	 * message.
	 */
	private String remark;
	/**
	 * Sum of newPrice times orderNumber over all products, combined with ColorUtil.add and
	 * ColorUtil.multiply.
	 */
	private double productTotal;
	/**
	 * The lowest freight among the products, not a sum.
	 */
	private double freight;
	/**
	 * Rebuilt on each confirm click and sent by loader 5.
	 */
	private StringBuffer productIds;
	private Gson gson;
	private OrderConfirmAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_order_confirm;
	}

	@Override
	public void onStartLoading(int loaderId) {
		if (loaderId == 0) {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle data) {
		if (refreshType == 403) {
			// 切换地址
			this.address = gson.fromJson(data.getString("address_info"),
					AddressInfo.class);
			// The message is read before setData, so the remark the user typed is passed back
			// instead of being lost.
			this.remark = adapter.getMessage();
			adapter.setData(address, products, remark);
		}
	}

	@Override
	public void initData(Bundle data) {
		this.gson = new Gson();
		this.products = gson.fromJson(data.getString("product_list"),
				new TypeToken<List<ProductInfo>>() {}.getType());

		this.productTotal = 0;
		// An empty list gives a freight of 0 and a total of 0. Otherwise the loop keeps the
		// minimum: freights of 8 and 6 give 6.
		this.freight = products.isEmpty() ? 0 : products.get(0).getFreightPrice();
		for (int i = 0; i < products.size(); i++) {
			this.productTotal = ColorUtil.add(productTotal,
					ColorUtil.multiply(products.get(i).getNewPrice(), products.get(i).getOrderNumber()));
			if (products.get(i).getFreightPrice() < freight) {
				this.freight = products.get(i).getFreightPrice();
			}
		}
		// No address until loader 0 or a 403 refresh supplies one; onClick refuses to submit while
		// it is null.
		this.address = null;
		this.remark = "";
	}

	@Override
	public void initView(LayoutInflater inflater) {
		this.refreshLayout.setEnabled(true);

		this.emptyText.setText("暂无数据");
		this.emptyLayout.setVisibility(View.GONE);

		// The price shown is goods plus freight. It is computed once here and is not recomputed
		// later.
		this.priceText.setText(ColorUtil.formatPrice(ColorUtil.add(productTotal, freight)));

		this.layoutManager = new LinearLayoutManager(getActivity());
		this.layoutManager.setOrientation(OrientationHelper.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);

		this.adapter = new OrderConfirmAdapter(inflater);
		this.recyclerView.setAdapter(adapter);
		// 设置产品
		this.adapter.setData(address, products, remark);
	}

	@Override
	public void bindViews(View view) {
		priceText = (TextView) view.findViewById(R.id.text_price);

		confirmButton = (TextView) view.findViewById(R.id.text_confirm);
		emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
		emptyText = (TextView) view.findViewById(R.id.text_empty);

		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			load(0);
		}
	}

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

	@Override
	public void loadNetwork(int loaderId) {
		if (loaderId == 0) {
			UserApi.getDefaultAddress(new DataLoadListener() {

				@Override
				public void OnLoadDataListener(BaseInfo info) {
					// Refresh is disabled after the first reply, whether it succeeded or failed,
					// so the default address is fetched once. Later address changes arrive through
					// refresh 403.
					refreshLayout.setEnabled(false);
					refreshLayout.setRefreshing(false);
					if (200 != info.getCode()) {
						DialogHelper.showToast(getActivity(), info.getMessage());
					} else {
						// Success replaces any address chosen earlier through 403 with the default
						// one.
						address = gson.fromJson(info.getData(), AddressInfo.class);
						remark = adapter.getMessage();
						adapter.setData(address, products, remark);
					}
				}
			});
		} else if (loaderId == 5) {
			// 提交订单
			OrderApi.createOrder(address.getId(), productIds.toString(), remark, new DataLoadListener() {

				@Override
				public void OnLoadDataListener(BaseInfo info) {
					// The progress dialog is dismissed before the code check, so it closes on both
					// failure and success.
					DialogHelper.dismiss();
					if (200 != info.getCode()) {
						DialogHelper.showToast(getActivity(), info.getMessage());
					} else {
						// 更新商品限制人数
						if (products != null) {
							for (int i = 0; i < products.size(); i++) {
								// Each product's limit is lowered by the quantity ordered, for
								// example a limit of 10 with 3 ordered gives 7. Each product is
								// then broadcast so other lists show the new value.
								products.get(i).setLimitNumber(products.get(i).getLimitNumber()
										- products.get(i).getOrderNumber());

								// 更改剩余的商品
								RefreshBroadcaster.refreshProduct(products.get(i));
							}
						}

						order = gson.fromJson(info.getData(), OrderInfo.class);
						// The status from the parsed reply is overwritten with the
						// wait-for-payment state and its label before the detail screen opens.
						order.setStatus(OrderInfo.TYPE_WAIT_PAY);
						order.setStatusContent("等待付款");

						// 刷新列表
						RefreshBroadcaster.refreshConversations();
						// 弹框提醒
						DialogHelper.showToast(getActivity(), "订单提交成功, 请支付!");
						// 跳转到订单详情
						DetailJumper.openOrderDetail(order);
						finishWithoutAnimation();
					}
				}
			});
		}
	}

	@Override
	public void releaseResources() {}

	@Override
	public void onLoadFinished(int loaderId) {}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.text_confirm:
				// 提交订单
				this.productIds = new StringBuffer();
				for (int i = 0; i < products.size(); i++) {
					if (i != 0) {
						productIds.append(",");
					}
					productIds.append(products.get(i).getId());
				}
				this.remark = adapter.getMessage();
				if (address == null) {
					DialogHelper.showToast(getActivity(), "请选择收货地址!");
				} else {
					// The order is created only after the user confirms; the which argument is not
					// looked at.
					DialogHelper.showConfirmDialog(getActivity(), "是否确认提交订单?",
							new ConfirmListener() {

								@Override
								public void onConfirm(int which) {
									// 加载loading并提交
									loadWithMessage(5, "正在提交");
								}
							});
				}
				break;
		}
	}
}
