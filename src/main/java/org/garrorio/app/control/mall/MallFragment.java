/*
 * Shows the mall home: a pull-down refresh fetches the home data through HomeApi.getHome, copies
 * its banner, category and product-group lists into fields, and hands all three to MallAdapter at
 * once. Load type 0 is the only one handled, with onStartLoading showing the spinner that the
 * response callback clears. Product changes broadcast under refresh id 603 are merged into the
 * cached groups and pushed to the adapter again.
 */
package org.garrorio.app.control.mall;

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
import org.garrorio.app.bean.GsonMall;
import org.garrorio.app.bean.MallBannerInfo;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.mall.MallAdapter;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

/**
 * 商城 Fragment.
 */
public class MallFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

	private LinearLayoutManager layoutManager;
	private MallAdapter adapter;
	private Gson gson;
	private GsonMall mallData;
	private List<MallTypeInfo> typeList;
	/**
	 * Product groups, each holding its own product list via getInfoList; the 603 handler edits
	 * these entries in place.
	 */
	private List<MallTypeInfo> typeInfoList;
	private List<MallBannerInfo> bannerList;
	private ProductInfo productInfo;
	/**
	 * Reset to 1 before every refresh and never advanced here, so getHome always asks for the
	 * first page.
	 */
	private int page;

	private LinearLayout emptyLayout;
	private TextView emptyText;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_common_recycler;
	}

	@Override
	public void onStartLoading(int loadType) {
		// Only type 0 is prepared: the direction is forced to TOP, so no pull-up load is offered,
		// and the spinner is shown.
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
				if (this.typeInfoList != null) {
					for (int i = 0; i < this.typeInfoList.size(); i++) {
						if (this.typeInfoList.get(i).getInfoList() != null) {
							for (int j = 0; j < this.typeInfoList.get(i).getInfoList().size(); j++) {
								// Every product with a matching id is updated in every group,
								// since the loops never break; a product listed in two categories
								// has both entries changed.
								if (this.typeInfoList.get(i).getInfoList().get(j).getId().equals(this.productInfo.getId())) {
									// 限购数量
									this.typeInfoList.get(i).getInfoList().get(j).setLimitNumber(this.productInfo.getLimitNumber());
									// 收藏
									this.typeInfoList.get(i).getInfoList().get(j).setTypeCollect(this.productInfo.getTypeCollect());
									// 视频
									this.typeInfoList.get(i).getInfoList().get(j).setStatusVideo(this.productInfo.getStatusVideo());
									// 截止时间
									this.typeInfoList.get(i).getInfoList().get(j).setSpecialTimeEnd(this.productInfo.getSpecialTimeEnd());
									// 价格
									this.typeInfoList.get(i).getInfoList().get(j).setNewPrice(this.productInfo.getNewPrice());
								}
							}
						}
					}
					// The adapter is refreshed once after the scan, and only when groups have been
					// loaded.
					this.adapter.setData(this.bannerList, this.typeList, this.typeInfoList);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void initData(Bundle bundle) {
		this.gson = new Gson();
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// 设置刷新
		this.refreshLayout.setEnabled(true);
		// 设置内容
		this.emptyText.setText("");
		this.emptyLayout.setVisibility(View.VISIBLE);
		// 设置适配器
		this.layoutManager = new LinearLayoutManager(getActivity());
		this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.adapter = new MallAdapter(this, inflater);
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void bindViews(View view) {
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
		// Other directions are ignored; with TOP always set, pull-up is not offered here.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			load(0);
		}
	}

	@Override
	public void initListener() {
		this.refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadNetwork(int loadType) {
		switch (loadType) {
			case 0:
				HomeApi.getHome(this.page, new DataLoadListener() {
					@Override
					public void OnLoadDataListener(BaseInfo result) {
						refreshLayout.setRefreshing(false);
						// Any code other than 200 only shows the server message, after the spinner
						// is stopped; the cached lists and the adapter stay as they were.
						if (200 != result.getCode()) {
							DialogHelper.showToast(getActivity(), result.getMessage());
						} else {
							// 转换
							mallData = gson.fromJson(result.getData(), GsonMall.class);
							// Each list is replaced only when present in the response; a missing
							// one keeps the previous load's list, which is passed to the adapter
							// again.
							if (mallData != null) {
								if (mallData.getBannerList() != null) {
									bannerList = new ArrayList<>();
									bannerList.addAll(mallData.getBannerList());
								}
								if (mallData.getTypeList() != null) {
									typeList = new ArrayList<>();
									typeList.addAll(mallData.getTypeList());
									// The new category list is also handed to
									// RefreshBroadcaster.refreshMallTypeList on each successful
									// load that carries categories.
									RefreshBroadcaster.refreshMallTypeList(typeList);
								}
								if (mallData.getInfoList() != null) {
									typeInfoList = new ArrayList<>();
									typeInfoList.addAll(mallData.getInfoList());
								}
							}
							// Emptiness depends on the product groups alone, so banners without
							// groups still show the empty view.
							if (typeInfoList == null || typeInfoList.isEmpty()) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
							adapter.setData(bannerList, typeList, typeInfoList);
						}
					}
				});
				break;
			default:
				break;
		}
	}

}
