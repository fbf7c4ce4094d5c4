/*
 * Shows the first picture of each product in a list as a RecyclerView cell, and reports taps and
 * long presses to an ItemClickListener by adapter position. setProducts replaces the list and
 * refreshes it; getItemCount returns 0 while the list is null, so bindHolder only runs once a list
 * is set. The listener must be set before binding, because bindHolder is where it gets attached.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class MultiProductAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ItemClickListener itemListener;
    private List<ProductInfo> products;

    public MultiProductAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ProductImageHolder createHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.adapter_order_multiple, parent, false);
        return new ProductImageHolder(itemView);
    }

    public void setProducts(List<ProductInfo> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener listener) {
        // Does not refresh, so cells that are already bound keep their old wiring until they are
        // rebound.
        itemListener = listener;
    }

    public void bindHolder(final ProductImageHolder holder, int position) {
        ProductInfo product = products.get(position);
        // With no URL list, or an empty one, the loader gets an empty string and shows the default
        // drawable.
        ImageLoader2.getInstance().load(product.getUrlList() != null && !product.getUrlList().isEmpty() ?
                        product.getUrlList().get(0) : "", holder.image,
                R.drawable.default_icon, R.drawable.default_icon);

        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it matches the list after insertions
                    // or removals.
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProductImageHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Only one layout is used, so the view type is ignored.
        return createHolder(parent, type);
    }

    class ProductImageHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ProductImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_icon);
        }
    }
}
