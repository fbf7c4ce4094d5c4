/*
 * Binds a product list to rows of adapter_mall_item_type showing name, new price, sale count and
 * image, with the same public createHolder and bindProduct delegation as the common product
 * adapter. setProducts swaps the list and redraws, and an optional ItemClickListener gets the
 * clicked row's current adapter position. bindProduct also pads each item by the parity of its
 * position.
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

import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.util.ColorUtil;

public class ProductTypeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Optional; when null, bindProduct attaches no click or long-click listeners.
     */
    private ItemClickListener itemListener;
    private List<ProductInfo> products;

    public ProductTypeAdapter(LayoutInflater inflater){
        this.inflater = inflater;
    }

    public TypeItemHolder createHolder(ViewGroup viewGroup, int viewType){
        return new TypeItemHolder(inflater.inflate(R.layout.adapter_mall_item_type, viewGroup, false));
    }

    public void setProducts(List<ProductInfo> products){
        this.products = products;
        this.notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener){
        this.itemListener = itemListener;
    }

    public void bindProduct(final TypeItemHolder holder, int position){
        ProductInfo product = products.get(position);

        // Even positions get 2.5dp right padding and odd ones 2.5dp left: position 0 pads right
        // and position 1 pads left, leaving 5dp between the two items of a pair placed side by
        // side.
        holder.itemView.setPadding(position % 2 != 0 ? ColorUtil.dpToPx(2.5F) : 0,
                0, position % 2 == 0 ? ColorUtil.dpToPx(2.5F) : 0, 0);

        holder.nameText.setText(product.getName());
        holder.priceText.setText(ColorUtil.formatPrice(product.getNewPrice()));
        // The sale count is shown as a plain number, with no price formatting.
        holder.saleNumberText.setText(String.valueOf(product.getSaleNumber()));

        ImageLoader2.getInstance().load(product.getUrlList() != null && !product.getUrlList().isEmpty() ?
                product.getUrlList().get(0) : "", holder.image, R.drawable.default_icon, R.drawable.default_icon);

        if(null != itemListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports getAdapterPosition at click time, so the listener sees the row's
                    // position after any inserts or moves.
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());

                    // The long press is reported as not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == products ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((TypeItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class TypeItemHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private TextView nameText, priceText, saleNumberText;

        public TypeItemHolder(View view){
            super(view);

            image = (ImageView) view.findViewById(R.id.image_icon);
            nameText = (TextView) view.findViewById(R.id.text_name);
            priceText = (TextView) view.findViewById(R.id.text_price);
            saleNumberText = (TextView) view.findViewById(R.id.text_number);
        }
    }
}
