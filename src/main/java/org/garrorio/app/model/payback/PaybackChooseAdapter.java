/*
 * Shows selectable SingleInfo options as rows whose text colour, check mark and background all
 * follow the item's isCheck flag. The caller sets the items and an optional ItemClickListener, and
 * binding reads both. A click reports only the row position. A change of selection therefore
 * appears only after the flags on the items change and the adapter is refreshed, for example with
 * another setItems call. A null list shows no rows.
 */
package org.garrorio.app.model.payback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;

public class PaybackChooseAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ItemClickListener listener;

    /**
     * Held by reference, so toggling isCheck on these objects is drawn only after a later notify.
     */
    private List<SingleInfo> items;

    public PaybackChooseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ChooseHolder createHolder(ViewGroup parent, int viewType) {

        return new ChooseHolder(inflater.inflate(R.layout.adapter_payback_list_choose_item, parent, false));

    }

    public void setItems(List<SingleInfo> items) {

        // Replaces the list and rebinds every row, which redraws all selection states.
        this.items = items;

        notifyDataSetChanged();

    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;

    }

    public void bindItem(final ChooseHolder holder, int position) {

        SingleInfo item = items.get(position);

        holder.nameText.setText(item.getName());
        // Every selection-dependent attribute is set in both states, so a recycled row never keeps
        // the look of the item it showed before.
        holder.nameText.setTextColor(ColorUtil.getColor(item.isCheck() ? R.color.red : R.color.gray));
        holder.checkIcon.setVisibility(item.isCheck() ? View.VISIBLE : View.GONE);
        holder.backgroundLayout.setBackgroundResource(item.isCheck() ? R.drawable.background_red : R.drawable.background_gray);
        // Padding is applied after the background because setting a background resource can
        // replace the padding with the drawable's own. The 10 dp top and bottom are converted to
        // pixels first.
        holder.backgroundLayout.setPadding(0, ColorUtil.dpToPx(10.0F), 0, ColorUtil.dpToPx(10.0F));

        // Callbacks are attached only if a listener was set before this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the current adapter position, not the SingleInfo itself.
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
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only ChooseHolder instances.
        bindItem((ChooseHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ChooseHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;

        private TextView nameText;

        private LinearLayout backgroundLayout;

        public ChooseHolder(View itemView) {
            super(itemView);

            checkIcon = itemView.findViewById(R.id.image_check);

            nameText = itemView.findViewById(R.id.text_name);

            backgroundLayout = itemView.findViewById(R.id.linear_background);

        }
    }

}
