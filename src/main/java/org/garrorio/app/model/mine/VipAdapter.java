/*
 * Shows the card text of each VipInfo as one row in a RecyclerView and reports taps and long
 * presses by adapter position to an optional ItemClickListener. setCards stores the list and
 * refreshes. onCreateViewHolder then inflates adapter_mine_vip, and onBindViewHolder forwards to
 * bindCard.
 */
package org.garrorio.app.model.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.VipInfo;
import org.garrorio.app.model.banner.ItemClickListener;

public class VipAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and null until setCards; getItemCount reports null as zero rows.
     */
    private List<VipInfo> cards;
    private ItemClickListener listener;
    public VipAdapter(LayoutInflater inflater){
        this.inflater=inflater;
    }
    public VipHolder createHolder(ViewGroup parent, int viewType) {
        return new VipHolder(inflater.inflate(R.layout.adapter_mine_vip,parent,false));
    }

    public void setCards(List<VipInfo> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    /**
     * No refresh follows, so set this before rows are bound, or rows already on screen get no
     * handlers until they are bound again.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    class VipHolder extends RecyclerView.ViewHolder{
        private TextView cardText;

        public VipHolder(View view){
            super(view);
            this.cardText=(TextView)view.findViewById(R.id.text_card);
        }
    }
    @Override
    public int getItemCount() {
        return cards==null?0:cards.size();
    }
    public void bindCard(final VipHolder holder, int position){
        VipInfo card=cards.get(position);
        holder.cardText.setText(card.getCard());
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
        // The cast holds because onCreateViewHolder only returns VipHolder instances.
        bindCard((VipHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
