/*
 * Shows the products of an order as RecyclerView rows. Each row has a name, an optional subtype, a
 * formatted price, a quantity and the first product image. The caller supplies the list through
 * setProducts and an optional ItemClickListener through setOnItemClickListener. RecyclerView then
 * calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindItem. Both
 * fields are read at bind time, and a null list counts as zero rows.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class OrderSingleAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Held by reference rather than copied; the caller's later edits show up only after a refresh
     * such as another setProducts call.
     */
    private List<ProductInfo> products;

    /**
     * Read only while a row is bound, so a listener set after rows are bound reaches them only
     * when they are bound again.
     */
    private ItemClickListener listener;

    public OrderSingleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public OrderSingleHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        return new OrderSingleHolder(inflater.inflate(R.layout.adapter_order_single, parent, false));
    }

    public void setProducts(List<ProductInfo> products) {

        this.products = products;

        // Rebinds every row, since the new list may differ at any position.
        notifyDataSetChanged();

    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;

    }

    public void bindItem(final OrderSingleHolder holder, int position) {

        ProductInfo product = products.get(position);

        holder.nameText.setText(product.getName());
        holder.typeText.setText(product.getSubTypeName());
        holder.priceText.setText(ColorUtil.formatPrice(product.getOrderPrice()));
        holder.numberText.setText(String.valueOf(product.getOrderNumber()));
        // TextUtils.isEmpty treats null and an empty subtype alike, so either one hides the whole
        // subtype row instead of showing a blank label.
        holder.typeLayout.setVisibility(TextUtils.isEmpty(product.getSubTypeName()) ? View.GONE : View.VISIBLE);

        // Only the first URL is used; a null or empty URL list falls back to an empty string
        // rather than null.
        String image = product.getUrlList() == null || product.getUrlList().isEmpty() ? "" : product.getUrlList().get(0);
        ImageLoader2.getInstance().displayImage(image, holder.imageIcon, R.drawable.default_icon, R.drawable.default_icon);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at click time, which can differ
                    // from the position it was bound at after items move.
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
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only OrderSingleHolder instances.
        bindItem((OrderSingleHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    /**
     * Caches the row's child views once per inflated row so each bind skips the findViewById
     * lookups.
     */
    class OrderSingleHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;

        private TextView nameText;
        private TextView typeText;
        private TextView priceText;
        private TextView numberText;

        private LinearLayout typeLayout;

        public OrderSingleHolder(View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.image_icon);
            nameText = itemView.findViewById(R.id.text_name);
            typeText = itemView.findViewById(R.id.text_type);
            priceText = itemView.findViewById(R.id.text_price);
            numberText = itemView.findViewById(R.id.text_number);
            typeLayout = itemView.findViewById(R.id.linear_type);
        }
    }

}
