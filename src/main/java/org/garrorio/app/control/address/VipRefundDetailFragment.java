/*
 * Reuses the parent's paging and list logic and swaps in three hooks: a VipPaybackAdapter, the
 * spending-record request, and handing records to that adapter.
 */
package org.garrorio.app.control.address;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

import org.garrorio.app.bean.VipRecordInfo;
import org.garrorio.app.model.api.request.WalletApi;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.mine.VipPaybackAdapter;

/**
 * 退款记录 (413): the spending records of the card from "vip_info", paged like its recharge
 * records (412).
 */
public class VipRefundDetailFragment extends VipRefundFragment {

    private VipPaybackAdapter paybackAdapter;

    /**
     * createAdapter and showRecords are overridden together, so the parent's payAdapter stays null
     * here and is never used.
     */
    @Override
    protected RecyclerView.Adapter createAdapter(LayoutInflater inflater) {
        paybackAdapter = new VipPaybackAdapter(inflater);
        return paybackAdapter;
    }

    @Override
    protected void requestRecords(int page, DataLoadListener listener) {
        // Uses the card held in the parent's vipInfo and the page the parent passes in.
        WalletApi.getExpendList(page, vipInfo.getCard(), listener);
    }

    @Override
    protected void showRecords(List<VipRecordInfo> records) {
        paybackAdapter.setRecords(records);
    }

}
