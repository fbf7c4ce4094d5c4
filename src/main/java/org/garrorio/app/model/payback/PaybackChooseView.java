/*
 * Shows a popup with two single-choice grids, one of status options and one of time options, each
 * two columns wide, and reports the chosen indices back to the refund list fragment. setData
 * stores both lists and records which item of each is checked. createView inflates the layout and
 * finds the views. initData uses those views and the stored lists to wire the adapters and
 * buttons. Each index field is changed together with the check flags in its list, so that the
 * index names the checked item.
 */
package org.garrorio.app.model.payback;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.control.refund.PaybackListFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.view.material.dialog.widget.popup.base.BasePopup;

public class PaybackChooseView extends BasePopup<PaybackChooseView> {

    //上下文变量
    private LayoutInflater inflater;

    //列表变量
    private List<SingleInfo> statusList;
    /**
     * Index of the checked item in statusList. If setData finds no checked item, the index keeps
     * its earlier value, which is 0 at first.
     */
    private int statusIndex;
    private GridLayoutManager statusLayoutManager;
    private PaybackChooseAdapter statusAdapter;
    private List<SingleInfo> timeList;
    /**
     * Same role as statusIndex, for timeList.
     */
    private int timeIndex;
    private GridLayoutManager timeLayoutManager;
    private PaybackChooseAdapter timeAdapter;

    //控件变量
    private PaybackListFragment listener;
    private View rootView;
    private RelativeLayout mainLayout;
    private TextView confirmView;
    private TextView cancelView;
    private RecyclerView statusRecycler;
    private RecyclerView timeRecycler;

    /**
     * The fragment supplies the popup's context through its activity and receives the confirmed
     * selection. The inflater is passed on to both adapters.
     */
    public PaybackChooseView(PaybackListFragment listener, LayoutInflater inflater){
        super(listener.getActivity());
        this.listener = listener;
        this.inflater = inflater;
    }

    @Override
    public View createView() {
        // The views found here are used by initData, so initData must run after createView.
        rootView = View.inflate(context, R.layout.adapter_payback_list_choose, null);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        confirmView = (TextView) rootView.findViewById(R.id.text_confirm);
        cancelView = (TextView) rootView.findViewById(R.id.text_cancel);
        statusRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_status);
        timeRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_time);

        return rootView;
    }

    /**
     * The lists are stored as given, not copied, so check changes made by the popup are visible to
     * whoever owns them. For each list, the first checked item sets the index: with flags false,
     * true, true the index becomes 1. A null list leaves its index as it was.
     */
    public void setData(List<SingleInfo> status, List<SingleInfo> time){
        this.statusList = status;
        this.timeList = time;
        if(statusList != null) {
            for(int i = 0; i < statusList.size(); i++){
                if(statusList.get(i).isCheck()){
                    statusIndex = i;
                    break;
                }
            }
        }
        if(timeList != null) {
            for(int i = 0; i < timeList.size(); i++){
                if(timeList.get(i).isCheck()){
                    timeIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Moves the main layout in from the left by a fifth of the screen width, which is 216 px on a
     * 1080 px screen. Its layout params are cast to LinearLayout.LayoutParams, so its parent in
     * the layout must be a LinearLayout. Each grid then gets a two-column vertical layout manager
     * and its own adapter.
     */
    @Override
    public void initData() {

        ((LinearLayout.LayoutParams)mainLayout.getLayoutParams()).leftMargin = AppUtils.screenWidth / 5;

        statusLayoutManager = new GridLayoutManager(context, 2);
        statusLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        statusRecycler.setLayoutManager(statusLayoutManager);
        statusAdapter = new PaybackChooseAdapter(inflater);
        statusRecycler.setAdapter(statusAdapter);
        statusAdapter.setItems(statusList);
        statusAdapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Tapping the item that is already checked does nothing, nor does a tap that
                // comes before the list is laid out again (no position). Otherwise the old item is
                // unchecked before the new one is checked, so exactly one stays checked.
                if(statusIndex != position && RecyclerView.NO_POSITION != position) {
                    statusList.get(statusIndex).setCheck(false);
                    statusIndex = position;
                    statusList.get(statusIndex).setCheck(true);
                    // Hands the same list back to the adapter so the rows can be redrawn with the
                    // new flags.
                    statusAdapter.setItems(statusList);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        timeLayoutManager = new GridLayoutManager(context, 2);
        timeLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        timeRecycler.setLayoutManager(timeLayoutManager);
        timeAdapter = new PaybackChooseAdapter(inflater);
        timeRecycler.setAdapter(timeAdapter);
        timeAdapter.setItems(timeList);
        timeAdapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Same single-choice rule as the status grid above.
                if(timeIndex != position && RecyclerView.NO_POSITION != position) {
                    timeList.get(timeIndex).setCheck(false);
                    timeIndex = position;
                    timeList.get(timeIndex).setCheck(true);
                    timeAdapter.setItems(timeList);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reports only the two indices; nothing here dismisses the popup.
                listener.onFilterSelected(statusIndex, timeIndex);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets each list so that its first item is checked and the rest are cleared,
                // without telling the fragment. An empty list leaves its index unchanged because
                // the loop never runs.
                if(statusList != null) {
                    for(int i = 0; i < statusList.size(); i++){
                        if(i == 0){
                            statusIndex = 0;
                            statusList.get(i).setCheck(true);
                        }else {
                            statusList.get(i).setCheck(false);
                        }
                    }
                }
                if(timeList != null) {
                    for(int i = 0; i < timeList.size(); i++){
                        if(i == 0){
                            timeIndex = 0;
                            timeList.get(i).setCheck(true);
                        }else {
                            timeList.get(i).setCheck(false);
                        }
                    }
                }
                // Both adapters get their lists again so the reset shows on screen.
                statusAdapter.setItems(statusList);
                timeAdapter.setItems(timeList);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
