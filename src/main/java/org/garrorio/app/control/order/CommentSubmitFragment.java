/*
 * Lets the user rate one product of an order, write a comment, tick impression tags and submit the
 * review. initData parses the order and product from the bundle, and initView builds the
 * CommentAdapter list from the views found in bindViews. Pulling down from the top runs loader 0,
 * whose asynchronous callback fills the impression list. Refresh 503 replaces the image list. The
 * submit click reads the rating, text and ticked tag ids, then loader 5 submits them;
 * loadNetwork(5) stores the reply in response, which onLoadFinished(5) reads to report, broadcast
 * and close.
 */
package org.garrorio.app.control.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.CommentImpressInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.order.CommentAdapter;
import org.garrorio.app.model.api.request.ProductApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 评论提交界面
 */
public class CommentSubmitFragment extends BaseFragment implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	/**
	 * Comma-joined ids of ticked impressions, rebuilt on every valid submit click and read by
	 * loader 5.
	 */
	private StringBuffer checkedIds;
	/**
	 * Copied from the adapter at submit time along with content, so loader 5 sends what was on
	 * screen when the button was pressed.
	 */
	private float score;
	private String content;

	private TextView emptyText;
	private TextView submitButton;
	private RecyclerView recyclerView;

	private Gson gson;
	/**
	 * Written by loadNetwork(5) and read by onLoadFinished(5), so it holds meaningful data only
	 * after a submit load has run.
	 */
	private BaseInfo response;
	private OrderInfo order;
	private ProductInfo product;
	/**
	 * Null until loader 0 succeeds; toggleCheck and the id joining in onClick depend on it.
	 */
	private List<CommentImpressInfo> impressions;
	/**
	 * Null until a 503 refresh arrives, so the submit may send a null image list.
	 */
	private List<ImageInfo> images;
	private CommentAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_common;
	}

	@Override
	public void onStartLoading(int loaderId) {
		// Only the tag load shows the pull spinner; the submit shows the dialog started by
		// loadWithMessage.
		if (loaderId == 0) {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle data) {
		// A 503 carries the whole image list as JSON under "image_list" and replaces the old list
		// rather than merging into it; the current impressions are passed again so the adapter
		// keeps showing the tags.
		if (refreshType == 503) {
			// 更改商品图片
			images = gson.fromJson(data.getString("image_list"),
					new TypeToken<List<ImageInfo>>() {}.getType());
			// 设置图片
			adapter.setData(impressions, images);
		}
	}

	@Override
	public void initData(Bundle data) {
		this.gson = new Gson();
		// Both bundle keys must hold JSON, because product.getId() is used by loader 0 and
		// order.getOrderId() by loader 5.
		this.order = gson.fromJson(data.getString("order_info"), OrderInfo.class);
		this.product = gson.fromJson(data.getString("product_info"),
				ProductInfo.class);
	}

	@Override
	public void initView(LayoutInflater inflater) {
		submitButton.setText("提交评价");

		refreshLayout.setEnabled(true);

		emptyText.setText("暂无数据");
		emptyLayout.setVisibility(View.GONE);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new CommentAdapter(this, inflater, product);
		recyclerView.setAdapter(adapter);

		// 设置图片
		adapter.setData(impressions, images);
	}

	@Override
	public void bindViews(View view) {
		submitButton = (TextView) view.findViewById(R.id.text_send);
		emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
		emptyText = (TextView) view.findViewById(R.id.text_empty);

		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top reloads the tags; other directions are ignored.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			load(0);
		}
	}

	@Override
	public void initListener() {
		submitButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadNetwork(int loaderId) {
		if(loaderId == 0) {
			ProductApi.getImpressList(product.getId(), new DataLoadListener() {

				@Override
				public void OnLoadDataListener(BaseInfo info) {
					// The spinner is stopped before the code check, so it ends on failure as well
					// as on success.
					refreshLayout.setRefreshing(false);
					// Code 200 marks success; any other code only shows the server message, and
					// the old tag list stays.
					if (200 != info.getCode()) {
						DialogHelper.showToast(getActivity(), info.getMessage());
					} else {
						impressions = gson.fromJson(info.getData(),
								new TypeToken<List<CommentImpressInfo>>() {}.getType());
						adapter.setData(impressions, images);
					}
				}
			});
		}else if (loaderId == 5) {
			// This call returns its result directly, unlike the callback in loader 0, so the
			// result is kept for onLoadFinished.
			this.response = ProductApi.submitEvaluation(order.getOrderId(),
					product.getId(), 0, checkedIds.toString(), score, content, images);
		}
	}

	@Override
	public void onLoadFinished(int loaderId) {
		// Loader 0 finishes inside its own callback, so only the submit is handled here. The
		// dialog from loadWithMessage is dismissed first.
		if (loaderId == 5) {
			DialogHelper.dismiss();
			if (200 != response.getCode()) {
				DialogHelper.showToast(getActivity(), response.getMessage());
			} else {
				DialogHelper.showToast(getActivity(), "感谢您的评价!");
				// The order and product are broadcast before the screen closes, so the review list
				// can mark this product as reviewed.
				RefreshBroadcaster.refreshOrderProduct(order, product);
				finishWithoutAnimation();
			}
		}
	}

	@Override
	public void releaseResources() {}

	/**
	 * 切换选中状态
	 */
	public void toggleCheck(int position) {
		// position indexes impressions, so this needs the tag list loaded; the whole list is then
		// pushed back to redraw the ticks.
		impressions.get(position).setCheck(!impressions.get(position).isCheck());

		// 设置内容
		adapter.setData(impressions, images);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_send:
				// 提交评价按钮
				AppUtils.hideSoftInput(submitButton);

				this.score = adapter.getRating();
				this.content = adapter.getCommentText();

				// An empty comment blocks the submit; the rating is not checked.
				if (TextUtils.isEmpty(content)) {
					DialogHelper.showToast(getActivity(), "请输入评价!");
				} else {
					this.checkedIds = new StringBuffer();
					if (impressions != null) {
						// 拼接id
						for (int i = 0; i < impressions.size(); i++) {
							if (impressions.get(i).isCheck()) {
								// A comma goes in only when the buffer already holds an id. For
								// example, ticked ids 3 and 7 give "3,7". No ticked tags, or a
								// null list, give an empty string.
								if (!TextUtils.isEmpty(checkedIds.toString())) {
									checkedIds.append(",");
								}
								checkedIds.append(impressions.get(i).getId());
							}
						}
					}

					// Loader 5 runs the submit with a progress dialog; the result is handled in
					// onLoadFinished.
					loadWithMessage(5, "正在提交评价");
				}
				break;
		}
	}
}
