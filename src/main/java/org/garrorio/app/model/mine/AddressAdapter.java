/*
 * Shows saved addresses in a RecyclerView and sends each row's buttons back to the
 * AddressListFragment given to the constructor. setAddresses stores the list and refreshes.
 * onCreateViewHolder inflates adapter_mine_address, and onBindViewHolder forwards to bindAddress,
 * which fills in the name, the phone, the joined address and the default marker. Edit, delete and
 * set-default taps call editAddress, confirmDelete and confirmSetDefault on the fragment with the
 * row's current adapter position. Taps and long presses on the whole row go to the optional
 * ItemClickListener.
 */
package org.garrorio.app.model.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.control.address.AddressListFragment;
import org.garrorio.app.model.banner.ItemClickListener;

public class AddressAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<AddressInfo> addresses;
    /**
     * Optional; the row-level handlers are attached only when it is set before the row is bound.
     */
    private ItemClickListener clickListener;
    /**
     * Must be non-null, because every edit, delete and set-default tap calls it.
     */
    private AddressListFragment actionListener;
    public AddressAdapter(AddressListFragment listener,LayoutInflater inflater){
        this.actionListener=listener;
        this.inflater=inflater;
    }
    public AddressHolder createHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(inflater.inflate(R.layout.adapter_mine_address,parent,false));
    }

    /**
     * Held by reference and null until set; getItemCount reports null as zero rows.
     */
    public void setAddresses(List<AddressInfo> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }
    public void setListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
    class AddressHolder extends RecyclerView.ViewHolder{
        private ImageView checkIcon;
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private TextView editText;
        private TextView deleteText;
        private LinearLayout checkLayout;
        public AddressHolder(View view){
            super(view);
            this.checkIcon=(ImageView)view.findViewById(R.id.image_check);
            this.nameText=(TextView)view.findViewById(R.id.text_name);
            this.phoneText=(TextView)view.findViewById(R.id.text_phone);
            this.addressText=(TextView)view.findViewById(R.id.text_address);
            this.editText=(TextView)view.findViewById(R.id.text_edit);
            this.deleteText=(TextView)view.findViewById(R.id.text_delete);
            this.checkLayout=(LinearLayout)view.findViewById(R.id.linear_check);
        }
    }

    @Override
    public int getItemCount() {
        return addresses==null?0:addresses.size();
    }
    public void bindAddress(final AddressHolder holder, int position){
        AddressInfo address=addresses.get(position);
        holder.nameText.setText(address.getName());
        holder.phoneText.setText(address.getPhone());
        // The four parts are joined with no separator, so province "P", city "C", county "X" and
        // address "12 Road" give "PCX12 Road".
        holder.addressText.setText(address.getProvince()+address.getCity()+address.getCounty()+address.getAddress());
        // An isDefault of 0 shows the normal circle; any other value, 1 for example, shows the
        // pressed circle.
        holder.checkIcon.setImageResource(address.getIsDefault()==0?R.drawable.button_check_circle_normal:R.drawable.button_check_circle_pressed);
        //点击修改
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so it stays correct after rows above are removed. It is
                // NO_POSITION (-1) if this row has already left the adapter.
                actionListener.editAddress(holder.getAdapterPosition());
            }
        });
        //点击删除
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.confirmDelete(holder.getAdapterPosition());
            }
        });
        //点击右面选择默认地址
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.confirmSetDefault(holder.getAdapterPosition());
            }
        });
        // The three button handlers above are set on every bind, but the row handlers only when a
        // listener exists.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(holder.getAdapterPosition());
                    // Not consumed, so releasing a long press also delivers onItemClick for the
                    // same row.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AddressHolder instances.
        bindAddress((AddressHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
