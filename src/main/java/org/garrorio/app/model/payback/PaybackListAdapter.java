/*
 * Lists refund records, one row each, with refund time, order code, refund code, refund amount and
 * status text. The caller passes the records with setPaybacks, which refreshes every row. The
 * caller may also register an ItemClickListener that receives the tapped row's position.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindItem, and a null list
 * shows no rows.
 */
package org.garrorio.app.model.payback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.model.banner.ItemClickListener;

public class PaybackListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Held by reference; positions reported to the listener index into this list.
     */
    private List<PaybackInfo> paybacks;

    /**
     * Read only during binding, not at tap time.
     */
    private ItemClickListener listener;

    public PaybackListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public PaybackListHolder createHolder(ViewGroup parent, int viewType) {
        return new PaybackListHolder(inflater.inflate(R.layout.adapter_payback_list, parent, false));
    }

    public void setPaybacks(List<PaybackInfo> paybacks) {

        this.paybacks = paybacks;

        notifyDataSetChanged();

    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;

    }

    public void bindItem(final PaybackListHolder holder, int position) {

        PaybackInfo payback = paybacks.get(position);

        holder.timeText.setText(payback.getPaybackTime());
        holder.orderCodeText.setText(payback.getOrderCode());
        holder.paybackCodeText.setText(payback.getPaybackCode());
        // The amount appears in its plain String.valueOf form, with no currency sign or
        // formatting.
        holder.paybackPriceText.setText(String.valueOf(payback.getPaybackPrice()));
        // The status text comes ready-made from the record; the numeric status is not read here.
        holder.statusText.setText(payback.getStatusContent());

        // Listeners are attached only when one was set before this bind; rows bound earlier keep
        // whatever they had.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the position at click time, which can differ from
                    // the bind position after items move.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return paybacks == null ? 0 : paybacks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only PaybackListHolder instances.
        bindItem((PaybackListHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches the five text views of a refund row so binding only sets text.
     */
    class PaybackListHolder extends RecyclerView.ViewHolder {

        private TextView timeText;

        private TextView orderCodeText;
        private TextView paybackCodeText;

        private TextView paybackPriceText;

        private TextView statusText;

        public PaybackListHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_time);

            orderCodeText = itemView.findViewById(R.id.text_code);

            paybackCodeText = itemView.findViewById(R.id.text_code_payback);

            paybackPriceText = itemView.findViewById(R.id.text_price_payback);

            statusText = itemView.findViewById(R.id.text_status);

        }
    }
}
