/*
 * Lists first-level categories as text rows. The row of the entry whose isClick flag is set is
 * tinted with the background color, and the other rows stay transparent. setTypes replaces the
 * list and refreshes it. An optional ItemClickListener receives the row position on a tap or a
 * long press. The flag is read from the MallTypeInfo items, and this adapter never changes it.
 */
package org.garrorio.app.model.type;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;

public class TypeFirstAdapter extends RecyclerView.Adapter {
    /**
     * Null before setTypes is called, in which case getItemCount returns 0 and no row is bound.
     */
    private List<MallTypeInfo> types;
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public TypeFirstAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public FirstTypeHolder createTypeHolder(ViewGroup parent, int viewType) {
        return new FirstTypeHolder(inflater.inflate(R.layout.adapter_type_first, parent, false));
    }

    public void setTypes(List<MallTypeInfo> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The background is set on every bind, not only for the flagged entry. This way a recycled row
     * drops the highlight of the entry it showed before.
     */
    public void bindType(final FirstTypeHolder holder, int position) {
        MallTypeInfo info = types.get(position);
        holder.titleText.setText(info.getTitle());
        holder.background.setBackgroundColor(ColorUtil.getColor(info.isClick() ? R.color.background: android.R.color.transparent));
        // Listeners are attached only when a listener was registered before this bind. The
        // position is read from the holder when the event fires rather than captured at bind time,
        // so it reflects later moves. It can be RecyclerView.NO_POSITION if the row is no longer
        // laid out.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.getAdapterPosition());
                    // Consumed, so releasing the long press does not also click the row.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindType((FirstTypeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    class FirstTypeHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RelativeLayout background;

        public FirstTypeHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_name);
            background = (RelativeLayout) itemView.findViewById(R.id.relative_background);
        }
    }
}
