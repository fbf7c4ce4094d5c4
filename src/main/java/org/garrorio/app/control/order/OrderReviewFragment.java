/*
 * Lists the products of one order so that each can be reviewed, and closes once none are left
 * unreviewed. initData copies the order's product list, and initView hands it to a
 * ProductCommentAdapter with this fragment as the item listener. reviewProduct opens the comment
 * screen for a product that is not yet reviewed. Refresh 605, broadcast after a review, marks that
 * product as reviewed and closes the screen when all are done; refresh 603 copies changed product
 * fields into the list. No network load runs here: loadNetwork is empty and pull refresh is
 * disabled.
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
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.order.ProductCommentAdapter;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class OrderReviewFragment extends BaseFragment implements ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;

	private TextView emptyText;
	private RecyclerView recyclerView;

	/**
	 * Recomputed on each 605 refresh for this order, by scanning for typeComment 0.
	 */
	private boolean hasUnreviewed;
	private ProductInfo product;
	private ProductInfo selectedProduct;
	private OrderInfo order;
	private OrderInfo updatedOrder;
	private List<ProductInfo> products;
	private ProductCommentAdapter adapter;
	private Gson gson;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_common_recycler;
	}

	@Override
	public void onStartLoading(int loaderId) {
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle data) {
		if (refreshType == 605) {
			// 更改订单进行刷新
			this.updatedOrder = gson.fromJson(data.getString("order_info"),
					OrderInfo.class);
			this.product = gson.fromJson(data.getString("product_info"), ProductInfo.class);
			// Broadcasts for other orders are ignored. Only the first product with a matching id
			// is marked 1 (reviewed).
			if (order.getOrderId().equals(updatedOrder.getOrderId())) {
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getId().equals(product.getId())) {
						products.get(i).setTypeComment(1);
						break;
					}
				}

				// 检查剩余商品是否存在未评价的商品
				this.hasUnreviewed = false;
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getTypeComment() == 0) {
						this.hasUnreviewed = true;
						break;
					}
				}

				if (hasUnreviewed) {
					adapter.setProducts(products);
				} else {
					finishWithoutAnimation();
				}
			}

		} else if (refreshType == 603) {
			// 更改列表的商品信息
			this.product = gson.fromJson(data.getString("product_info"), ProductInfo.class);
			// Only the first matching product is changed, and only the five fields below. The
			// adapter is redrawn only when a match was found.
			if (products != null) {
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getId().equals(product.getId())) {
						products.get(i).setLimitNumber(product.getLimitNumber());
						products.get(i).setTypeCollect(product.getTypeCollect());
						products.get(i).setStatusVideo(product.getStatusVideo());
						products.get(i).setSpecialTimeEnd(product.getSpecialTimeEnd());
						products.get(i).setNewPrice(product.getNewPrice());

						adapter.setProducts(products);
						break;
					}
				}
			}
		}
	}

	@Override
	public void initData(Bundle data) {
		this.gson = new Gson();
		this.order = gson.fromJson(data.getString("order_info"), OrderInfo.class);

		// A new list holding the same product objects as the order's info list; a null info list
		// leaves it empty.
		this.products = new ArrayList<ProductInfo>();
		if (order.getInfoList() != null) {
			for (int i = 0; i < order.getInfoList().size(); i++) {
				products.add(order.getInfoList().get(i));
			}
		}
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// Pull refresh is disabled because loadNetwork does nothing here.
		refreshLayout.setEnabled(false);

		emptyText.setText("暂无数据");
		emptyLayout.setVisibility(View.GONE);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ProductCommentAdapter(this, inflater);
		recyclerView.setAdapter(adapter);
		adapter.setItemListener(this);

		// 设置商品列表
		adapter.setProducts(products);
	}

	@Override
	public void bindViews(View view) {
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
	public void onItemClick(int position) {
		// 跳转到指定的商品
		DetailJumper.openProduct(products.get(position));
	}

	@Override
	public void onItemLongClick(int position) {
	}

	@Override
	public void initListener() {
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadNetwork(int loaderId) {
	}

	@Override
	public void onLoadFinished(int loaderId) {
	}

	@Override
	public void releaseResources() {}

	/**
	 * 对商品进行评论
	 */
	public void reviewProduct(int position) {
		// A product whose typeComment is 1 gets a toast instead of a second review; any other
		// value opens the comment screen with this order.
		this.selectedProduct = products.get(position);
		// 跳转到商品评论
		if (1 == selectedProduct.getTypeComment()) {
			DialogHelper.showToast(getActivity(), "该商品您已评价!");
		} else {
			DetailJumper.openCommentSubmit(order, selectedProduct);
		}
	}
}
