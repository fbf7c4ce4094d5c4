/*
 * Lists sort options in a RecyclerView. Each row shows the option name, in red with a check icon
 * when the option is checked and in black without the icon otherwise. setItems swaps the list and
 * redraws. Clicks and long clicks go to the ItemClickListener with the row's current adapter
 * position, so the listener decides what a selection does.
 */
package org.garrorio.app.model.mall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.SingleInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;

public class MallTypeSortAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<SingleInfo> items;
    private ItemClickListener clickListener;

    public MallTypeSortAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<SingleInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(final SortViewHolder holder, final int position) {
        SingleInfo info = items.get(position);
        holder.nameText.setText(info.getName());
        holder.nameText.setTextColor(ColorUtil.getColor(info.isCheck() ? R.color.red : R.color.black));
        holder.checkIcon.setVisibility(info.isCheck() ? View.VISIBLE : View.GONE);
        // Listeners are attached only when one was set before binding. Rows bound earlier get none
        // until rebound, and a row rebound after the listener is cleared keeps its old handlers.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the bound position, which can
                    // be stale after items move. During layout changes it may be
                    // RecyclerView.NO_POSITION.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view can still
                    // perform a normal click when the finger is released.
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
        bindItem((SortViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SortViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SortViewHolder(inflater.inflate(R.layout.adapter_mall_type_sort_item, parent, false));
    }

    class SortViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView checkIcon;

        public SortViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);
            nameText = (TextView) view.findViewById(R.id.text_name);
        }
    }
}
