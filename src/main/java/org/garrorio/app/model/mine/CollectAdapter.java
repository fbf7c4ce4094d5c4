/*
 * Lists collected products in a RecyclerView, and each row's cancel control calls the
 * ProductCollectFragment given to the constructor. setProducts stores the list and refreshes.
 * onCreateViewHolder inflates adapter_mine_collect, and onBindViewHolder forwards to bindProduct,
 * which fills in the name, the sub-type, the formatted price and the first product image. Row taps
 * and long presses go to the optional ItemClickListener with the current adapter position.
 */
package org.garrorio.app.model.mine;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.address.ProductCollectFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class CollectAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and null until setProducts; getItemCount reports null as zero rows.
     */
    private List<ProductInfo> products;
    /**
     * Must be non-null, because every cancel tap calls confirmCancelCollect on it.
     */
    private ProductCollectFragment actionListener;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    public CollectAdapter(ProductCollectFragment listener, LayoutInflater inflater){
        this.actionListener=listener;
        this.inflater=inflater;
    }
    public CollectHolder createHolder(ViewGroup parent, int viewType) {
        return new CollectHolder(inflater.inflate(R.layout.adapter_mine_collect,parent,false));
    }

    public void setProducts(List<ProductInfo> products) {
        this.products = products;
        notifyDataSetChanged();
    }
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    class CollectHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView nameText;
        private TextView typeText;
        private TextView priceText;
        private LinearLayout typeLayout;
        private RelativeLayout collectLayout;
        public CollectHolder(View view){
            super(view);
            this.icon=(ImageView)view.findViewById(R.id.image_icon);
            this.nameText=(TextView)view.findViewById(R.id.text_name);
            this.typeText=(TextView)view.findViewById(R.id.text_type);
            this.priceText=(TextView)view.findViewById(R.id.text_price);
            this.typeLayout=(LinearLayout)view.findViewById(R.id.linear_type);
            this.collectLayout=(RelativeLayout)view.findViewById(R.id.relative_collect);
        }
    }

    @Override
    public int getItemCount() {
        return products==null?0:products.size();
    }
    public void bindProduct(final CollectHolder holder, final int position){
        ProductInfo product=products.get(position);
        holder.nameText.setText(product.getName());
        holder.typeText.setText(product.getSubTypeName());
        // The price passes through ColorUtil.formatPrice instead of being shown as the raw value.
        holder.priceText.setText(ColorUtil.formatPrice(product.getNewPrice()));
        // TextUtils.isEmpty also covers null. GONE removes the sub-type box from the layout, so an
        // empty label leaves no gap.
        holder.typeLayout.setVisibility(TextUtils.isEmpty(product.getSubTypeName())? View.GONE:View.VISIBLE);
        // Uses the first URL in the list, or an empty string when the list is null or empty.
        // default_icon is passed for both drawable arguments of the loader.
        ImageLoader2.getInstance().displayImage((product.getUrlList()==null||product.getUrlList().isEmpty())?"":product.getUrlList().get(0),holder.icon, R.drawable.default_icon, R.drawable.default_icon);
        //取消收藏
        holder.collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position this row was bound at.
                actionListener.confirmCancelCollect(position);
            }
        });
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // The cast holds because onCreateViewHolder only returns CollectHolder instances.
        bindProduct((CollectHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
