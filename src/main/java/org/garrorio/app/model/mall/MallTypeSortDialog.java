/*
 * Popup that lists sort options from the caller's list with MallTypeSortAdapter and reports the
 * index of a tapped row to MallTypeFragment.selectSort. Dismissing it also makes the fragment
 * reset its sort arrow. setItems must come before initData, which builds the adapter for the
 * RecyclerView that createView found.
 */
package org.garrorio.app.model.mall;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.control.mall.MallTypeFragment;
import org.garrorio.app.model.banner.ItemClickListener;

public class MallTypeSortDialog extends org.garrorio.app.view.material.dialog.widget.popup.base.BasePopup<MallTypeSortDialog> {
    private MallTypeFragment controller;
    private LayoutInflater inflater;
    private List<SingleInfo> items;

    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler;
    private MallTypeSortAdapter sortAdapter;

    public MallTypeSortDialog(MallTypeFragment controller, LayoutInflater inflater) {
        super(controller.getActivity());
        this.controller = controller;
        this.inflater = inflater;
    }

    /**
     * Only stored here, because the adapter receives the list in initData(). Calls made after that do not
     * change the rows shown.
     */
    public void setItems(List<SingleInfo> items) {
        this.items = items;
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.adapter_mall_type_sort, null);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_main);
        return rootView;
    }

    @Override
    public void initData() {
        // The attributes are written back with setAttributes so that the change is applied to the
        // window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dim amount of zero leaves the screen behind the popup undimmed.
        params.dimAmount = 0;
        getWindow().setAttributes(params);
        // A vertical list, set explicitly although it is the LinearLayoutManager default.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        sortAdapter = new MallTypeSortAdapter(inflater);
        recycler.setAdapter(sortAdapter);
        sortAdapter.setItems(items);
        sortAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Only the index is passed on. The dialog neither updates check flags nor closes
                // itself here, and leaves both to the fragment.
                controller.selectSort(pos);
            }

            @Override
            public void onItemLongClick(int pos) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the base dismiss() runs, the fragment resets its sort arrow.
        controller.resetSortArrow();
    }
}
