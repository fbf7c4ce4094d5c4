/*
 * Shows a two-column staggered grid of products for one mall category, with a sort popup and a
 * category filter popup that both feed the same paged list request. initData parses the category
 * from the fragment arguments and seeds the sort options and the comma-joined type id string, and
 * initView builds the dialogs and the adapter. In loadNetwork, branch 0 rebuilds the list, branch
 * 1 appends the next page, and branch 5 fetches the filter categories and opens the filter dialog.
 * The dialogs call back into selectSort and onFilterChanged, which change the sort or filter
 * fields and request load type 0 only when something actually changed.
 */
package org.garrorio.app.control.mall;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonProduct;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.bean.MallTypeThirdInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.mall.MallTypeFilterDialog;
import org.garrorio.app.model.mall.MallTypeSortDialog;
import org.garrorio.app.model.mall.ProductTypeAdapter;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.material.animation.enter.BottomEnterAnimation;
import org.garrorio.app.view.material.animation.enter.TopEnterAnimation;
import org.garrorio.app.view.material.animation.exit.BottomExitAnimation;
import org.garrorio.app.view.material.animation.exit.TopExitAnimation;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;
import org.garrorio.app.view.swipy.SwipyRefreshLayoutDirection;

public class MallTypeFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private LinearLayout sortLayout;
    private LinearLayout checkLayout;
    private TextView titleView;
    private TextView sortText;
    private TextView checkText;
    private RelativeLayout dividerLayout;
    private ImageView sortArrow;
    private ImageView backgroundImage;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ProductTypeAdapter gridAdapter;

    private Gson gson;
    /**
     * Required: initData and initView dereference it, and its type id is the fallback filter; the
     * second and third type infos are optional and stay null when their argument is missing,
     * because Gson returns null for a null string.
     */
    private MallTypeInfo mallTypeInfo;
    private MallTypeSecondInfo secondTypeInfo;
    private MallTypeThirdInfo thirdTypeInfo;
    private ProductInfo productInfo;
    private GsonProduct gsonProduct;
    private MallTypeSortDialog sortDialog;
    /**
     * Three fixed sort options whose ids are "", "0" and "1"; the id at sortIndex is sent as the
     * first request argument, and its check flag is what the sort dialog shows as selected.
     */
    private List<SingleInfo> sortItems;
    private SingleInfo tempSortItem;
    private int sortIndex;

    private MallTypeFilterDialog filterDialog;
    /**
     * Null until the first branch-5 fetch succeeds, so onClick knows whether to fetch;
     * onFilterChanged then replaces it with the dialog's edited list, so the checks survive
     * reopening the dialog.
     */
    private List<MallTypeSecondInfo> secondTypeList;

    private List<ProductInfo> products;
    /**
     * Holds the next page to request, not the last one received: each successful load advances it
     * while more pages remain.
     */
    private int page;

    /**
     * Comma-joined type ids sent with every list request; appliedTypeIds keeps the last set that
     * triggered a reload, so an unchanged filter confirmation does not refetch.
     */
    private StringBuffer typeIdsBuffer;
    private StringBuffer appliedTypeIds;
    private String filterSort;
    private String filterExtra;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall_type;
    }

    @Override
    public void onStartLoading(int loadType) {
        // Only a full reload resets paging, going back to page 1 with pull-up disabled until a
        // response reports more pages; an append (type 1) keeps the page advanced by the previous
        // success.
        if (loadType == 0) {
            page = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int which, Bundle bundle) {
        switch (which) {
            case 603: // 商品信息变化
                // A product changed elsewhere arrives as JSON under "product_info"; the matching
                // entry is patched in place rather than refetching the list, and nothing happens
                // before the first load has created products.
                productInfo = gson.fromJson(bundle.getString("product_info"), ProductInfo.class);
                if (products != null) {
                    for (int i = 0; i < products.size(); i++) {
                        // Matches by id and stops at the first hit, so only one entry is updated
                        // even if the id appears twice in the list.
                        if (products.get(i).getId().equals(productInfo.getId())) {
                            products.get(i).setLimitNumber(productInfo.getLimitNumber());
                            products.get(i).setTypeCollect(productInfo.getTypeCollect());
                            products.get(i).setStatusVideo(productInfo.getStatusVideo());
                            products.get(i).setSpecialTimeEnd(productInfo.getSpecialTimeEnd());
                            products.get(i).setNewPrice(productInfo.getNewPrice());
                            gridAdapter.setProducts(products);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        mallTypeInfo = gson.fromJson(bundle.getString("mall_type_info"), MallTypeInfo.class);
        secondTypeInfo = gson.fromJson(bundle.getString("mall_type_second_info"), MallTypeSecondInfo.class);
        thirdTypeInfo = gson.fromJson(bundle.getString("mall_type_third_info"), MallTypeThirdInfo.class);
        sortIndex = 0;
        sortItems = new ArrayList<>();
        tempSortItem = new SingleInfo();
        tempSortItem.setId("");
        tempSortItem.setName("综合排序");
        tempSortItem.setCheck(true);
        sortItems.add(tempSortItem);
        tempSortItem = new SingleInfo();
        tempSortItem.setId("0");
        tempSortItem.setName("价格由低到高");
        tempSortItem.setCheck(false);
        sortItems.add(tempSortItem);
        tempSortItem = new SingleInfo();
        tempSortItem.setId("1");
        tempSortItem.setName("价格由高到低");
        tempSortItem.setCheck(false);
        sortItems.add(tempSortItem);
        // appliedTypeIds starts empty, so the first filter confirmation always differs from it and
        // reloads, even if it picks the type the screen opened with.
        appliedTypeIds = new StringBuffer();
        typeIdsBuffer = new StringBuffer();
        // The initial filter is the most specific type the screen was opened with: the third-level
        // id if present, otherwise the top-level category id.
        if (thirdTypeInfo != null) {
            typeIdsBuffer.append(thirdTypeInfo.getTypeId());
        } else {
            typeIdsBuffer.append(mallTypeInfo.getTypeId());
        }
        filterSort = "";
        filterExtra = "";
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The title view belongs to the host activity, which bindViews looked up, not to this
        // fragment's layout.
        titleView.setText(mallTypeInfo.getTitle());
        sortText.setText(sortItems.get(sortIndex).getName());
        sortArrow.setImageResource(R.drawable.arrow_bottom);
        backgroundImage.setVisibility(View.GONE);
        sortDialog = new MallTypeSortDialog(this, inflater);
        sortDialog.setCanceledOnTouchOutside(true);
        filterDialog = new MallTypeFilterDialog(this, mallTypeInfo);
        filterDialog.setCanceledOnTouchOutside(true);
        refreshLayout.setEnabled(true);
        emptyText.setText("暂无数据");
        // The empty hint is shown from the start and hidden only once a successful load returns at
        // least one product.
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        gridAdapter = new ProductTypeAdapter(inflater);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setItemListener(this);
    }

    @Override
    public void bindViews(View view) {
        titleView = (TextView) getActivity().findViewById(R.id.text_title);
        sortText = (TextView) view.findViewById(R.id.text_sort);
        checkText = (TextView) view.findViewById(R.id.text_check);
        sortLayout = (LinearLayout) view.findViewById(R.id.linear_sort);
        checkLayout = (LinearLayout) view.findViewById(R.id.linear_check);
        dividerLayout = (RelativeLayout) view.findViewById(R.id.relative_line);
        sortArrow = (ImageView) view.findViewById(R.id.image_sort);
        backgroundImage = (ImageView) view.findViewById(R.id.image_background);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    /**
     * 筛选项发生变化时调用
     */
    public void onFilterChanged(List<MallTypeSecondInfo> secondInfos, String filterSort, String filterExtra) {
        secondTypeList = secondInfos;
        filterDialog.dismiss();
        // Rebuilds the id string from scratch: every checked third type under a checked second
        // type is appended, comma separated. For example, checked thirds 11 and 12 give "11,12".
        typeIdsBuffer = new StringBuffer();
        for (MallTypeSecondInfo second : secondInfos) {
            if (second.isCheck()) {
                for (MallTypeThirdInfo third : second.getInfoList()) {
                    if (third.isCheck()) {
                        if (!TextUtils.isEmpty(typeIdsBuffer.toString())) {
                            typeIdsBuffer.append(",");
                        }
                        typeIdsBuffer.append(third.getTypeId());
                    }
                }
                // The emptiness test covers the whole string, not just this second type, so a
                // checked second type with no checked thirds adds its own id only when nothing has
                // been collected yet. With A (no thirds) then B (third 21) checked the result is
                // "A,21", but with the order reversed it is "21".
                if (TextUtils.isEmpty(typeIdsBuffer.toString())) {
                    typeIdsBuffer.append(second.getTypeId());
                }
            }
        }
        // The colour tests the new prices passed in. Red marks an active filter and black marks
        // none.
        checkText.setTextColor(ColorUtil.getColor(TextUtils.isEmpty(typeIdsBuffer.toString())
                && TextUtils.isEmpty(filterSort)
                && TextUtils.isEmpty(filterExtra) ? R.color.black : R.color.red));
        // The colour check above must run before this fallback; afterwards the string is never
        // empty. An empty selection is sent as the whole top-level category.
        if (TextUtils.isEmpty(typeIdsBuffer.toString())) {
            typeIdsBuffer.append(mallTypeInfo.getTypeId());
        }
        // Reloads only if the type ids, filterSort or filterExtra differ from the last applied
        // values; the applied copies are updated first, so the request built in loadNetwork sees
        // the new values.
        if (!typeIdsBuffer.toString().equals(appliedTypeIds.toString())
                || !this.filterSort.equals(filterSort)
                || !this.filterExtra.equals(filterExtra)) {
            appliedTypeIds = new StringBuffer();
            appliedTypeIds.append(typeIdsBuffer.toString());
            this.filterSort = filterSort;
            this.filterExtra = filterExtra;
            load(0);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling down requests load type 0 (rebuild from page 1), and pulling up requests type 1
        // (append the next page); other directions are ignored.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            load(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            load(1);
        }
    }

    @Override
    public void initListener() {
        sortLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadNetwork(int loadType) {
        if (loadType == 0) {
            // The request carries the selected sort id, the type id string, both filter strings
            // and the current page; any non-200 code only shows the server message and leaves the
            // list as it was.
            HomeApi.getSpecialList(sortItems.get(sortIndex).getId(), typeIdsBuffer.toString(), filterSort, filterExtra, page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    refreshLayout.setRefreshing(false);
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        gsonProduct = gson.fromJson(info.getData(), GsonProduct.class);
                        // With total_page 3, the first response for page 1 sets page to 2 and
                        // allows pulling both ways; page 2 sets it to 3; page 3 keeps it at 3 and
                        // limits pulling to the top, so no request goes past the last page.
                        if (page < gsonProduct.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // 刷新数据
                        products = new ArrayList<>();
                        if (gsonProduct.getInfoList() != null) {
                            for (int i = 0; i < gsonProduct.getInfoList().size(); i++) {
                                products.add(gsonProduct.getInfoList().get(i));
                            }
                        }
                        // 显示或隐藏无数据提示信息
                        if (products == null || products.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        gridAdapter.setProducts(products);
                    }
                }
            });
        } else if (loadType == 1) {
            // Same request and paging rule as branch 0, but the new products are added to the
            // existing list, which must already have been created by a successful branch-0 load.
            HomeApi.getSpecialList(sortItems.get(sortIndex).getId(), typeIdsBuffer.toString(), filterSort, filterExtra, page, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    refreshLayout.setRefreshing(false);
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        gsonProduct = gson.fromJson(info.getData(), GsonProduct.class);
                        if (page < gsonProduct.getTotal_page()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        // 刷新数据
                        if (gsonProduct.getInfoList() != null) {
                            for (int i = 0; i < gsonProduct.getInfoList().size(); i++) {
                                products.add(gsonProduct.getInfoList().get(i));
                            }
                        }
                        // 显示或隐藏无数据提示信息
                        if (products == null || products.isEmpty()) {
                            emptyText.setText("暂无数据");
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        gridAdapter.setProducts(products);
                    }
                }
            });
        } else if (loadType == 5) {
            // Fetches the second- and third-level types under the top-level category; the
            // DialogHelper dialog is dismissed first whether or not the call succeeded.
            HomeApi.getSpecialCategories(mallTypeInfo.getTypeId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo info) {
                    DialogHelper.dismiss();
                    if (200 != info.getCode()) {
                        DialogHelper.showToast(getActivity(), info.getMessage());
                    } else {
                        secondTypeList = gson.fromJson(info.getData(), new TypeToken<List<MallTypeSecondInfo>>() {
                        }.getType());
                        // Pre-checks the second type the screen was opened with and, inside it,
                        // the matching third type, so the dialog starts with the current filter
                        // selected; this lookup also needs thirdTypeInfo to be set whenever
                        // secondTypeInfo is.
                        if (secondTypeInfo != null) {
                            for (int i = 0; i < secondTypeList.size(); i++) {
                                if (secondTypeInfo.getTypeId().equals(secondTypeList.get(i).getTypeId())) {
                                    secondTypeList.get(i).setCheck(true);
                                    for (int j = 0; j < secondTypeList.get(i).getInfoList().size(); j++) {
                                        if (thirdTypeInfo.getTypeId().equals(secondTypeList.get(i).getInfoList().get(j).getTypeId())) {
                                            secondTypeList.get(i).getInfoList().get(j).setCheck(true);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // The fetched list is kept in secondTypeList, so later clicks on the
                        // filter bar open the dialog directly without another request.
                        filterDialog.setOptions(secondTypeList, filterSort, filterExtra);
                        filterDialog.gravity(Gravity.BOTTOM)
                                .anchorView(null)
                                .dimEnabled(true)
                                .showAnim(new BottomEnterAnimation())
                                .dismissAnim(new BottomExitAnimation())
                                .show();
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
     * 选择了新的排序规则
     */
    public void selectSort(int position) {
        sortDialog.dismiss();
        // Picking the already active option only closes the dialog; otherwise the check flag moves
        // from the old index to the new one and the list reloads from page 1.
        if (sortIndex != position) {
            sortText.setText(sortItems.get(position).getName());
            sortItems.get(sortIndex).setCheck(false);
            sortIndex = position;
            sortItems.get(sortIndex).setCheck(true);
            // Black marks the default order at index 0, red any other sort.
            sortText.setTextColor(ColorUtil.getColor(sortIndex == 0 ? R.color.black : R.color.red));
            load(0);
        }
    }

    /**
     * Undoes what the sort click sets up: the arrow points down again and the background overlay
     * is hidden.
     */
    public void resetSortArrow() {
        sortArrow.setImageResource(R.drawable.arrow_bottom);
        backgroundImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_sort:
                // The arrow flips up and the overlay appears while the sort dialog is open;
                // resetSortArrow reverses both.
                sortArrow.setImageResource(R.drawable.arrow_top);
                backgroundImage.setVisibility(View.VISIBLE);
                sortDialog.setItems(sortItems);
                sortDialog.gravity(Gravity.BOTTOM)
                        .anchorView(dividerLayout)
                        .dimEnabled(true)
                        .showAnim(new TopEnterAnimation())
                        .dismissAnim(new TopExitAnimation())
                        .show();
                break;
            case R.id.linear_check:
                // The first click fetches the categories through load type 5, which opens the
                // dialog itself on success; later clicks reuse the cached list together with the
                // current filter strings.
                if (secondTypeList == null) {
                    loadWithMessage(5, "正在获取筛选条件");
                } else {
                    filterDialog.setOptions(secondTypeList, filterSort, filterExtra);
                    filterDialog.gravity(Gravity.BOTTOM)
                            .anchorView(null)
                            .dimEnabled(true)
                            .showAnim(new BottomEnterAnimation())
                            .dismissAnim(new BottomExitAnimation())
                            .show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is used directly as the index into products, so both must hold the
        // same list in the same order.
        DetailJumper.openProduct(products.get(position));
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
