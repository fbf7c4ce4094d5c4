/*
 * Drives a two-column category screen. The left column is decoded from the static typeListJson,
 * both when the view is built and when refresh 2009 replaces it, and its first entry is selected.
 * A refresh 2009 or a tap on a left row fires load 0. Load 0 fetches the selected type's second
 * and third levels into the right column and shows the empty layout when the reply has none.
 * onTypeSelected opens the product chain using whichever first-level type is selected at that
 * moment.
 */
package org.garrorio.app.control.ui.category;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.bean.MallTypeThirdInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.type.TypeFirstAdapter;
import org.garrorio.app.model.type.TypeSecondAdapter;

/**
 * 分类 tab: the mall's first-level types on the left (from refresh 2009), the chosen type's second
 * and third levels on the right. A third-level pick opens the type's product grid.
 */
public class CategoryFragment extends BaseFragment implements ItemClickListener {

    /**
     * The last "mall_type_list" JSON sent with refresh 2009. HomeFragment keeps it here, so the
     * list is not lost when MallFragment's load returns before this tab is built.
     */
    public static String typeListJson;

    // *********************
    // Widget
    // *********************
    private RecyclerView recyclerFirst;
    private RecyclerView recyclerSecond;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    // *********************
    // Data
    // *********************
    private Gson gson;
    private TypeFirstAdapter firstAdapter;
    private TypeSecondAdapter secondAdapter;
    /**
     * Decoded from typeListJson; selectType marks exactly one entry with click true.
     */
    private List<MallTypeInfo> firstTypes;
    /**
     * The last successful reply of load 0 for the selected type.
     */
    private List<MallTypeSecondInfo> secondTypes;
    /**
     * Null until a non-empty list is parsed; load 0 sends nothing while it is null.
     */
    private MallTypeInfo selectedType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        if (2009 == refreshType) {
            // Stores the JSON first, because showFirstTypes reads only the static field.
            typeListJson = bundle.getString("mall_type_list");
            showFirstTypes();
            // Fetches the right column for the newly selected type. If the new list is empty,
            // selectedType is null and nothing is sent.
            load(0);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // The empty layout shows until a reply with second-level types hides it.
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);

        recyclerFirst.setLayoutManager(new LinearLayoutManager(getActivity()));
        firstAdapter = new TypeFirstAdapter(inflater);
        firstAdapter.setItemClickListener(this);
        recyclerFirst.setAdapter(firstAdapter);

        recyclerSecond.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The second adapter gets this fragment, the receiver of onTypeSelected.
        secondAdapter = new TypeSecondAdapter(this, inflater);
        recyclerSecond.setAdapter(secondAdapter);

        // Builds the left column from JSON kept by an earlier broadcast, if there is one; the
        // right column is filled only by load 0.
        showFirstTypes();
    }

    @Override
    public void bindViews(View rootView) {
        recyclerFirst = (RecyclerView) rootView.findViewById(R.id.recycler_first);
        recyclerSecond = (RecyclerView) rootView.findViewById(R.id.recycler_second);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.linear_empty);
        emptyText = (TextView) rootView.findViewById(R.id.text_empty);
    }

    @Override
    public void initListener() {

    }

    /**
     * Load 0 fetches the second and third levels of the selected first-level type.
     */
    @Override
    public void loadNetwork(int handleType) {
        if (0 == handleType && null != selectedType) {
            HomeApi.getSpecialCategories(selectedType.getTypeId(), new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // On failure, the right column keeps whatever it showed before.
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        secondTypes = gson.fromJson(baseInfo.getData(), new TypeToken<List<MallTypeSecondInfo>>() {
                        }.getType());
                        // A null or empty reply shows the empty layout; any entries hide it.
                        emptyLayout.setVisibility(null == secondTypes || secondTypes.isEmpty() ? View.VISIBLE : View.GONE);
                        secondAdapter.setTypes(secondTypes);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * Parses the kept list and selects its first type.
     */
    private void showFirstTypes() {
        // With no broadcast so far there is nothing to parse, and the left column keeps its state.
        if (null == typeListJson) {
            return;
        }
        firstTypes = gson.fromJson(typeListJson, new TypeToken<List<MallTypeInfo>>() {
        }.getType());
        // Cleared so that an empty new list leaves no stale selection for load 0.
        selectedType = null;
        if (null != firstTypes && !firstTypes.isEmpty()) {
            selectType(0);
        }
        // Given to the adapter after selection, so the first row is drawn as selected.
        firstAdapter.setTypes(firstTypes);
    }

    private void selectType(int position) {
        // Example: position 2 in a list of four sets click to false, false, true, false.
        for (int i = 0; i < firstTypes.size(); i++) {
            firstTypes.get(i).setClick(i == position);
        }
        selectedType = firstTypes.get(position);
    }

    @Override
    public void onItemClick(int position) {
        selectType(position);
        // The whole list is handed back so that both the old and the new row redraw with their
        // flags.
        firstAdapter.setTypes(firstTypes);
        load(0);
    }

    @Override
    public void onItemLongClick(int position) {

    }

    /**
     * Called by TypeThirdAdapter with the second-level parent and the third-level pick.
     */
    public void onTypeSelected(MallTypeSecondInfo parentType, MallTypeThirdInfo type) {
        // Passes all three levels of the chosen category: the selected first-level type, its
        // second-level parent and the third-level pick.
        DetailJumper.openMallTypeChain(selectedType, parentType, type);
    }

}
