/*
 * Lets the user enter a product keyword and keeps up to 20 past keywords, newest first, as a JSON
 * string array in PrefsStore under "search". Load type 0 reads that array into historyList, and
 * onLoadFinished shows it through SearchHistoryAdapter or reveals the empty view. Confirming a
 * keyword moves it to the front, saves the list and opens the result screen; clearHistory saves an
 * empty list and reloads.
 */
package org.garrorio.app.control.mall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.mall.SearchHistoryAdapter;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;

/**
 * 产品搜索 Fragment.
 */
public class MallSearchFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayoutManager layoutManager;
	private SearchHistoryAdapter adapter;
	private Gson gson;
	private String historyJson;
	/**
	 * Null until the first type 0 load, which onClick and clearHistory rely on having run.
	 */
	private List<String> historyList;

	private EditText searchEdit;
	private TextView searchText;
	private RelativeLayout confirmLayout;
	private TextView confirmText;

	private String keyword;

	private TextView titleText;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mall_search;
	}

	@Override
	public void onStartLoading(int loadType) {

	}

	@Override
	public void onLoadFinished(int loadType) {
		switch (loadType) {
			case 0:
				if (this.historyList != null && !this.historyList.isEmpty()) {
					this.emptyLayout.setVisibility(View.GONE);
				} else {
					// 显示无数据
					this.emptyText.setText("");
					this.emptyLayout.setVisibility(View.VISIBLE);
				}
				this.adapter.setKeywords(this.historyList);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefreshReceived(int refreshId, Bundle data) {

	}

	@Override
	public void initData(Bundle bundle) {
		this.gson = new Gson();
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// 设置右上角
		this.confirmText.setText("搜索");
		this.confirmText.setTextColor(ColorUtil.getColor(R.color.black));
		// 隐藏搜索结果文本
		this.searchText.setVisibility(View.GONE);
		// 显示搜索输入框
		this.searchEdit.setVisibility(View.VISIBLE);
		// 开启输入框的焦点
		this.searchEdit.setFocusable(true);
		this.searchEdit.setFocusableInTouchMode(true);
		this.searchEdit.requestFocus();
		// 弹出软键盘
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 设置标题
		this.titleText.getPaint().setFakeBoldText(true);
		// 设置刷新
		this.refreshLayout.setEnabled(false);
		// 设置内容
		this.emptyText.setText("");
		this.emptyLayout.setVisibility(View.VISIBLE);
		// 设置适配器
		this.layoutManager = new LinearLayoutManager(getActivity());
		this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.adapter = new SearchHistoryAdapter(this, inflater);
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void bindViews(View view) {
		// 查找确定文本
		this.confirmText = (TextView) getActivity().findViewById(R.id.text_confirm);
		// 查找搜索文本
		this.searchText = (TextView) getActivity().findViewById(R.id.text_search);
		// 查找搜索输入框
		this.searchEdit = (EditText) getActivity().findViewById(R.id.edit_search);
		// 查找确定布局
		this.confirmLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_confirm);
		// 查找标题
		this.titleText = (TextView) view.findViewById(R.id.text_title);
		// 查找空布局
		this.emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
		// 查找空文本
		this.emptyText = (TextView) view.findViewById(R.id.text_empty);
		// 查找刷新
		this.refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
		// 查找列表
		this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	/**
	 * keyword must be non-null; its length puts the cursor at the end, e.g. index 5 for "shoes".
	 */
	public void fillSearchText(String keyword) {
		this.searchEdit.setText(keyword);
		this.searchEdit.setSelection(keyword.length());
	}

	@Override
	public void initListener() {
		this.confirmLayout.setOnClickListener(this);
	}

	@Override
	public void loadNetwork(int loadType) {
		switch (loadType) {
			case 0:
				// 读取保存的搜索历史
				this.historyJson = PrefsStore.getInstance().getString("search");
				// An absent or empty stored value gives an empty list without calling Gson.
				if (TextUtils.isEmpty(this.historyJson)) {
					this.historyList = new ArrayList<>();
				} else {
					this.historyList = this.gson.fromJson(this.historyJson, new TypeToken<List<String>>(){}.getType());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void releaseResources() {

	}

	public void clearHistory() {
		// The list is stored as "[]" rather than removed, so the next read parses back to an empty
		// list; load(0) then redraws the empty view.
		this.historyList.clear();
		// 将关键字转换为json
		PrefsStore.getInstance().putString("search", this.gson.toJson(this.historyList));
		// 重新加载
		load(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relative_confirm:
				// 关闭软键盘
				AppUtils.hideSoftInput(this.searchEdit);
				// 获取关键字
				this.keyword = this.searchEdit.getText().toString();
				if (TextUtils.isEmpty(this.keyword)) {
					DialogHelper.showToast(getActivity(), "请输入关键字");
				} else {
					// 移除相同的关键字
					for (int i = 0; i < this.historyList.size(); i++) {
						// Matching is exact, with no trimming or case folding; one removal is
						// enough because every save passes through this remove-then-insert step,
						// keeping entries unique.
						if (this.keyword.equals(this.historyList.get(i))) {
							this.historyList.remove(i);
							break;
						}
					}
					// 添加关键字
					this.historyList.add(0, this.keyword);
					// 只保留最近的20个关键字
					if (this.historyList.size() > 20) {
						this.historyList.subList(20, this.historyList.size()).clear();
					}
					// 将关键字转换为json
					PrefsStore.getInstance().putString("search", this.gson.toJson(this.historyList));
					// The list is saved before navigating, so a later onResume reload shows the
					// new keyword.
					DetailJumper.openSearchResult(this.keyword);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter check skips reloading until initView has created it, since onLoadFinished
		// writes to the adapter.
		if (this.adapter != null) {
			load(0);
		}
	}

}
