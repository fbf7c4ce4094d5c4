/*
 * Draws refund history as a vertical timeline, one row per entry, with time, title and content
 * beside a marker and connector lines above and below it. setHistories stores the list and redraws
 * every row. The lines and the marker depend on each row's place relative to getItemCount, and the
 * full refresh keeps both ends correct when the list grows or shrinks. A null list shows nothing.
 */
package org.garrorio.app.model.payback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.PaybackHistoryInfo;

public class PaybackHistoryAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Held by reference; null is allowed and yields zero rows.
     */
    private List<PaybackHistoryInfo> histories;

    public PaybackHistoryAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public HistoryHolder createHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(inflater.inflate(R.layout.adapter_payback_detail_history, parent, false));
    }

    public void setHistories(List<PaybackHistoryInfo> histories) {

        this.histories = histories;

        notifyDataSetChanged();

    }

    public void bindItem(HistoryHolder holder, int position) {

        PaybackHistoryInfo history = histories.get(position);

        holder.timeText.setText(history.getTime());
        holder.titleText.setText(history.getTitle());
        holder.contentText.setText(history.getContent());

        // timeline lines: no line above the first entry, none below the last
        holder.topImage.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // With three entries, row 0 hides its top line, row 1 shows both lines and row 2 hides its
        // bottom line; a single entry hides both.
        holder.bottomImage.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        // Only the last entry gets the pressed marker; every earlier entry uses the normal one.
        holder.checkImage.setImageResource(position == getItemCount() - 1 ? R.drawable.payback_history_pressed : R.drawable.payback_history_normal);

    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only HistoryHolder instances.
        bindItem((HistoryHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    /**
     * Caches the marker, the two connector lines and the three texts of a timeline row.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {

        private ImageView topImage;
        private ImageView checkImage;
        private ImageView bottomImage;

        private TextView timeText;
        private TextView titleText;
        private TextView contentText;

        public HistoryHolder(View itemView) {
            super(itemView);

            topImage = itemView.findViewById(R.id.image_top);
            checkImage = itemView.findViewById(R.id.image_check);
            bottomImage = itemView.findViewById(R.id.image_bottom);

            timeText = itemView.findViewById(R.id.text_time);
            titleText = itemView.findViewById(R.id.text_title);
            contentText = itemView.findViewById(R.id.text_content);

        }
    }

}
