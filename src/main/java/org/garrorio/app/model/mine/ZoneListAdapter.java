/*
 * Shows one ZoneInfo name per row in a RecyclerView, with the same adapter_common_zone layout and
 * binding steps as ZoneAdapter and ZoneGridAdapter. setZones stores the list and refreshes.
 * onCreateViewHolder then inflates a ZoneListHolder, and onBindViewHolder forwards to bindZone,
 * which reports taps and long presses by adapter position to an optional ItemClickListener.
 */
package org.garrorio.app.model.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ZoneInfo;
import org.garrorio.app.model.banner.ItemClickListener;

public class ZoneListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and null until setZones; getItemCount reports null as zero rows.
     */
    private List<ZoneInfo> zones;
    private ItemClickListener listener;
    public ZoneListAdapter(LayoutInflater inflater){
        this.inflater=inflater;
    }
    public ZoneListHolder createHolder(ViewGroup parent, int viewType) {
        return new ZoneListHolder(inflater.inflate(R.layout.adapter_common_zone,parent,false));
    }

    public void setZones(List<ZoneInfo> zones) {
        this.zones = zones;
        notifyDataSetChanged();
    }
    /**
     * No refresh follows, so set this before rows are bound, or rows already on screen get no
     * handlers until they are bound again.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    class ZoneListHolder extends RecyclerView.ViewHolder{
        private TextView nameText;

        public ZoneListHolder(View view){
            super(view);
            this.nameText=(TextView)view.findViewById(R.id.text_name);
        }
    }
    @Override
    public int getItemCount() {
        return zones==null?0:zones.size();
    }
    public void bindZone(final ZoneListHolder holder, int position){
        ZoneInfo zone=zones.get(position);
        holder.nameText.setText(zone.getName());
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so it follows later insertions and removals. It is
                    // NO_POSITION (-1) once the row has left the adapter.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Not consumed, so releasing a long press also delivers onItemClick for the
                    // same row.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ZoneListHolder instances.
        bindZone((ZoneListHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
