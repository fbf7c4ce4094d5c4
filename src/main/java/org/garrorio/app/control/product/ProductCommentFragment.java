/*
 * Lists a product's reviews in a pull-to-refresh RecyclerView, fetched page by page for the
 * current comment type. A top pull reloads from page one and a bottom pull appends the next page;
 * both call ProductApi.getReviews and hand the results to ProductCommentAdapter. currentPage,
 * commentList and impressList carry state between loads: a reload rebuilds the lists, and an
 * append adds to commentList. setCommentType switches the filter, clears the adapter and reloads
 * from page one.
 */
package org.garrorio.app.control.product;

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
import org.garrorio.app.bean.CommentImpressInfo;
import org.garrorio.app.bean.CommentInfo;
import org.garrorio.app.bean.GsonProductComment;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.comment.ProductCommentAdapter;
import org.garrorio.app.model.api.request.ProductApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class ProductCommentFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

	private LinearLayout emptyLayout;
	private TextView emptyText;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private Gson gson;
	private ProductInfo productInfo;
	private GsonProductComment productComment;
	/**
	 * Starts as CommentInfo.TYPE_ALL; setCommentType changes it, and both review requests send it.
	 */
	private int commentType;

	private LinearLayoutManager layoutManager;
	private ProductCommentAdapter adapter;

	/**
	 * The page the next request asks for; it is reset to 1 before a reload and advanced after each
	 * successful response while pages remain.
	 */
	private int currentPage;

	private List<CommentImpressInfo> impressList;
	private List<CommentInfo> commentList;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_common_recycler;
	}

	@Override
	public void onStartLoading(int loadType) {
		// Only the reload resets paging; the append keeps currentPage as the previous response
		// left it. Setting TOP here leaves only the top pull until a response shows more pages.
		if (0 == loadType) {
			currentPage = 1;
			refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle bundle) {
	}

	@Override
	public void initData(Bundle bundle) {
		this.gson = new Gson();

		this.productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);

		this.commentType = CommentInfo.TYPE_ALL;
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// The empty view stays visible until a first load returns comments.
		refreshLayout.setEnabled(true);
		emptyText.setText("暂无数据");
		emptyLayout.setVisibility(View.VISIBLE);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ProductCommentAdapter(this, inflater);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void bindViews(View rootView) {
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.linear_empty);
		emptyText = (TextView) rootView.findViewById(R.id.text_empty);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_main);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// 0 reloads from the first page, 1 appends the next page
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			load(0);
		} else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
			load(1);
		}
	}

	@Override
	public void initListener() {
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadNetwork(int loadType) {
		if (0 == loadType) {
			ProductApi.getReviews(commentType, productInfo.getId(), currentPage, new DataLoadListener() {
				@Override
				public void OnLoadDataListener(BaseInfo baseInfo) {
					refreshLayout.setRefreshing(false);

					if (200 != baseInfo.getCode()) {
						DialogHelper.showToast(getActivity(), baseInfo.getMessage());
					} else {
						productComment = gson.fromJson(baseInfo.getData(), GsonProductComment.class);

						// With total_page 3, loading page 1 sets currentPage to 2 and allows both
						// directions; after page 3, 3 < 3 fails and only the top pull remains, so
						// no request goes past the last page.
						if (currentPage < productComment.getTotal_page()) {
							refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
							currentPage++;
						} else {
							refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
						}

						if (null != productComment && null != productComment.getInfoList() && !productComment.getInfoList().isEmpty()) {
							emptyLayout.setVisibility(View.GONE);

							// Comments and impressions are copied into lists the fragment owns, so
							// later pages are appended to these rather than to the parsed
							// response's lists.
							impressList = new ArrayList<CommentImpressInfo>();
							if (null != productComment.getImpressList()) {
								for (int i = 0; i < productComment.getImpressList().size(); i++) {
									impressList.add(productComment.getImpressList().get(i));
								}
							}

							commentList = new ArrayList<CommentInfo>();
							if (null != productComment.getInfoList()) {
								for (int i = 0; i < productComment.getInfoList().size(); i++) {
									commentList.add(productComment.getInfoList().get(i));
								}
							}

							adapter.setData(commentType, productComment, impressList, commentList);
						} else {
							emptyText.setText("暂无数据");
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} else if (1 == loadType) {
			ProductApi.getReviews(commentType, productInfo.getId(), currentPage, new DataLoadListener() {
				@Override
				public void OnLoadDataListener(BaseInfo baseInfo) {
					refreshLayout.setRefreshing(false);

					if (200 != baseInfo.getCode()) {
						DialogHelper.showToast(getActivity(), baseInfo.getMessage());
					} else {
						// The append keeps impressList from the first page and adds this page's
						// comments to commentList, which must already exist from a reload.
						productComment = gson.fromJson(baseInfo.getData(), GsonProductComment.class);

						if (currentPage < productComment.getTotal_page()) {
							refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
							currentPage++;
						} else {
							refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
						}

						if (null != productComment.getInfoList()) {
							for (int i = 0; i < productComment.getInfoList().size(); i++) {
								commentList.add(productComment.getInfoList().get(i));
							}
						}

						adapter.setData(commentType, productComment, impressList, commentList);
					}
				}
			});
		}
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onLoadFinished(int loadType) {

	}

	/**
	 * Called from outside to switch the filter; it needs initView to have run, since it uses the
	 * views and the adapter.
	 */
	public void setCommentType(int commentType) {
		this.commentType = commentType;

		emptyText.setText("暂无数据");
		emptyLayout.setVisibility(View.VISIBLE);
		// Passing null lists clears the shown comments while the new type loads, keeping
		// productComment from the last response.
		adapter.setData(this.commentType, productComment, null, null);

		load(0);
	}

}
