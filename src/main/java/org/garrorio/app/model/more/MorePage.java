/*
 * Shows a popup on an ActivityDetail holding the two-row MoreAdapter menu. createView inflates the
 * layout and finds the list. initData then attaches a vertical layout manager and the adapter and
 * hands on the menu type, so setMenuType must be called before initData for the adapter to show
 * the right entries. A row click closes the popup and, for a non-zero type, asks the activity to
 * open a main tab.
 */
package org.garrorio.app.model.more;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.tordanor.shop.R;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.view.material.dialog.widget.popup.base.BasePopup;

public class MorePage extends BasePopup<MorePage> {

    private View view;
    private RecyclerView recyclerView;
    private MoreAdapter adapter;
    private LinearLayoutManager layoutManager;

    private int menuType;
    private LayoutInflater inflater;
    private ActivityDetail detail;

    public MorePage(ActivityDetail detail, LayoutInflater inflater) {
        super(detail);
        this.detail = detail;
        this.inflater = inflater;
    }

    @Override
    public View createView() {
        // Inflates with no parent view; context is the field inherited from BasePopup.
        view = View.inflate(context, R.layout.adapter_more, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
        return view;
    }

    public void setMenuType(int menuType) {
        // Only stores the value: the adapter copies it once in initData, while the click handler
        // reads this field at click time.
        this.menuType = menuType;
    }

    @Override
    public void initData() {
        super.initData();

        // Uses recyclerView, which only createView assigns, so createView must already have run.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoreAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setMenuType(menuType);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The popup always closes first. With menu type 0 a click does nothing else;
                // otherwise the row position (0 or 1) goes to openMainTab.
                dismiss();
                if (menuType != 0) {
                    detail.openMainTab(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

}
