/*
 * Lists VIP top-up records in a RecyclerView, one row per VipRecordInfo showing its title,
 * content, amount and time as plain text. The caller builds it with a LayoutInflater and then
 * passes data through setRecords. That call swaps the list and redraws every row; until it
 * happens, the adapter reports zero rows.
 */
package org.garrorio.app.model.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.VipRecordInfo;

/**
 * 功能：vip充值历史Adapter
 */
public class VipPayAdapter extends RecyclerView.Adapter<VipPayAdapter.VipPayViewHolder> {
    /**
     * Kept by reference, not copied. It stays null until setRecords is called, and getItemCount
     * treats null as an empty list.
     */
    private List<VipRecordInfo> records;
    private LayoutInflater inflater;

    class VipPayViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView moneyView;
        private TextView timeView;

        public VipPayViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.text_title);
            contentView = (TextView) itemView.findViewById(R.id.text_content);
            moneyView = (TextView) itemView.findViewById(R.id.text_money);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
        }
    }

    public VipPayAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound;
     * passing null empties the list.
     */
    public void setRecords(List<VipRecordInfo> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public VipPayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipPayViewHolder(inflater.inflate(R.layout.adapter_mine_vip_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(VipPayViewHolder holder, int position) {
        // RecyclerView only binds positions from 0 to getItemCount()-1, so records is non-null and
        // the index is in range here.
        VipRecordInfo info = records.get(position);

        holder.titleView.setText(info.getTitle());
        holder.contentView.setText(info.getContent());
        holder.moneyView.setText(info.getMoney());
        holder.timeView.setText(info.getTime());
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }
}
