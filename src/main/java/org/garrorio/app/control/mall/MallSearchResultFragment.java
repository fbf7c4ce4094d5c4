/*
 * Lists the products matching a keyword passed in the arguments, fetched page by page through
 * HomeApi.search into ProductCommonAdapter. Type 0, from a pull-down, resets page to 1 in
 * onStartLoading and replaces productList; type 1, from a pull-up, appends the next page to it.
 * After each successful response page advances while more pages remain, and the pull-up direction
 * is offered only then. Product changes broadcast under id 603 are copied into the matching list
 * entry, and tapping an item opens that product.
 */
package org.garrorio.app.control.mall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonProduct;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mall.ProductCommonAdapter;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 产品搜索结果 Fragment.
 */
public class MallSearchResultFragment extends BaseFragment implements
		View.OnClickListener,
		ItemClickListener,
		SwipyRefreshLayout.OnRefreshListener {

	private LinearLayoutManager layoutManager;
	private ProductCommonAdapter adapter;
	private Gson gson;
	private GsonProduct productData;
	private List<ProductInfo> productList;
	private ProductInfo productInfo;
	/**
	 * Next page to request: 1 after a refresh, incremented only after a response that reports more
	 * pages.
	 */
	private int page;

	private TextView searchText;
	private LinearLayout searchLayout;
	private EditText searchEdit;

	private String keyword;

	private LinearLayout emptyLayout;
	private TextView emptyText;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mall_search_result;
	}

	@Override
	public void onStartLoading(int loadType) {
		switch (loadType) {
			case 0:
				this.page = 1;
				this.refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
				this.refreshLayout.setRefreshing(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoadFinished(int loadType) {

	}

	@Override
	public void onRefreshReceived(int refreshId, Bundle data) {
		switch (refreshId) {
			case 603:
				// 收藏、价格、视频、抢购
				this.productInfo = this.gson.fromJson(data.getString("product_info"), ProductInfo.class);
				if (this.productList != null) {
					for (int i = 0; i < this.productList.size(); i++) {
						// Only the first product with a matching id is updated before the loop
						// breaks, and the adapter is refreshed only when a match is found.
						if (this.productList.get(i).getId().equals(this.productInfo.getId())) {
							// 限购数量
							this.productList.get(i).setLimitNumber(this.productInfo.getLimitNumber());
							// 收藏
							this.productList.get(i).setTypeCollect(this.productInfo.getTypeCollect());
							// 视频
							this.productList.get(i).setStatusVideo(this.productInfo.getStatusVideo());
							// 截止时间
							this.productList.get(i).setSpecialTimeEnd(this.productInfo.getSpecialTimeEnd());
							// 价格
							this.productList.get(i).setNewPrice(this.productInfo.getNewPrice());
							this.adapter.setProducts(this.productList);
							break;
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void initData(Bundle bundle) {
		this.gson = new Gson();
		// The keyword arrives under the "string" argument key and is sent unchanged with every
		// page request.
		this.keyword = bundle.getString("string");
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// 显示搜索结果文本
		this.searchText.setText(this.keyword);
		// The activity's keyword label replaces its input box, the reverse of what the search
		// screen sets up.
		this.searchText.setVisibility(View.VISIBLE);
		// 隐藏搜索输入框
		this.searchEdit.setVisibility(View.GONE);
		// 设置刷新
		this.refreshLayout.setEnabled(true);
		// 设置内容
		this.emptyText.setText("");
		this.emptyLayout.setVisibility(View.VISIBLE);
		// 设置适配器
		this.layoutManager = new LinearLayoutManager(getActivity());
		this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.adapter = new ProductCommonAdapter(inflater);
		this.recyclerView.setAdapter(this.adapter);
		this.adapter.setItemListener(this);
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void bindViews(View view) {
		// 查找搜索文本
		this.searchText = (TextView) getActivity().findViewById(R.id.text_search);
		// 查找搜索输入框
		this.searchEdit = (EditText) getActivity().findViewById(R.id.edit_search);
		// 查找搜索布局
		this.searchLayout = (LinearLayout) getActivity().findViewById(R.id.linear_search);
		// 查找空布局
		this.emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
		// 查找空文本
		this.emptyText = (TextView) view.findViewById(R.id.text_empty);
		// 查找刷新
		this.refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
		// 查找列表
		this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			load(0);
		} else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
			// Type 1 relies on page already pointing past the last fetched page, which the
			// callbacks ensure by incrementing it before offering BOTH.
			load(1);
		}
	}

	@Override
	public void initListener() {
		this.searchLayout.setOnClickListener(this);
		this.refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadNetwork(int loadType) {
		switch (loadType) {
			// 刷新
			case 0:
				HomeApi.search(this.keyword, this.page, new DataLoadListener() {
					@Override
					public void OnLoadDataListener(BaseInfo result) {
						// The spinner is stopped first so it clears on both success and error; a
						// non-200 code only shows the server message and keeps page and list
						// unchanged, so a retry asks for the same page.
						refreshLayout.setRefreshing(false);
						if (200 != result.getCode()) {
							DialogHelper.showToast(getActivity(), result.getMessage());
						} else {
							// 转换
							productData = gson.fromJson(result.getData(), GsonProduct.class);
							// 设置加载更多
							if (page < productData.getTotal_page()) {
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
								page++;
							} else {
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
							}
							// 清空数据
							productList = new ArrayList<>();
							// 填入数据
							if (productData.getInfoList() != null) {
								for (int i = 0; i < productData.getInfoList().size(); i++) {
									productList.add(productData.getInfoList().get(i));
								}
							}
							if (productList == null || productList.isEmpty()) {
								emptyText.setText("");
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
							// onItemClick indexes productList by the adapter's position, so the
							// adapter is given this list after every change.
							adapter.setProducts(productList);
						}
					}
				});
				break;
			// 加载更多
			case 1:
				HomeApi.search(this.keyword, this.page, new DataLoadListener() {
					@Override
					public void OnLoadDataListener(BaseInfo result) {
						refreshLayout.setRefreshing(false);
						if (200 != result.getCode()) {
							DialogHelper.showToast(getActivity(), result.getMessage());
						} else {
							// 转换
							productData = gson.fromJson(result.getData(), GsonProduct.class);
							// 设置加载更多
							if (page < productData.getTotal_page()) {
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
								page++;
							} else {
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
							}
							// 填入数据
							if (productData.getInfoList() != null) {
								for (int i = 0; i < productData.getInfoList().size(); i++) {
									// Pull-up appends to the list from earlier loads, so items
									// accumulate across pages; e.g. two pages of 10 give 20
									// entries.
									productList.add(productData.getInfoList().get(i));
								}
							}
							if (productList == null || productList.isEmpty()) {
								emptyText.setText("");
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
							adapter.setProducts(productList);
						}
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_search:
				// Tapping the activity's search bar closes this screen via finishWithoutAnimation.
				finishWithoutAnimation();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(int position) {
		DetailJumper.openProduct(this.productList.get(position));
	}

	@Override
	public void onItemLongClick(int position) {

	}

}
