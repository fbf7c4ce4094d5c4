/*
 * Lists the products of an order that can be reviewed. Each row shows the image, name, subtype,
 * price, and a review button whose text and colors depend on whether the product is already
 * reviewed. Tapping the button calls reviewProduct on the OrderReviewFragment with the row's
 * current position. Tapping the row goes to an optional ItemClickListener. Data is supplied
 * through setProducts, which replaces the whole list.
 */
package org.garrorio.app.model.order;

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
import org.garrorio.app.control.order.OrderReviewFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

/**
 * 功能：待评价商品列表Adapter
 */
public class ProductCommentAdapter extends RecyclerView.Adapter<ProductCommentAdapter.ProductCommentViewHolder> {
    private OrderReviewFragment actionListener;
    /**
     * Optional; it must be set before rows are bound for taps on the row itself to be delivered.
     */
    private ItemClickListener itemListener;

    /**
     * Shared with the caller by reference; null means no rows.
     */
    private List<ProductInfo> products;
    private LayoutInflater inflater;

    class ProductCommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView typeView;
        private TextView priceView;
        private TextView commentView;
        private LinearLayout typeLayout;
        private RelativeLayout commentLayout;

        public ProductCommentViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.image_icon);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            typeView = (TextView) itemView.findViewById(R.id.text_type);
            priceView = (TextView) itemView.findViewById(R.id.text_price);
            commentView = (TextView) itemView.findViewById(R.id.text_comment);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.linear_type);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.relative_comment);
        }
    }

    public ProductCommentAdapter(OrderReviewFragment actionListener, LayoutInflater inflater) {
        this.actionListener = actionListener;
        this.inflater = inflater;
    }

    /**
     * notifyDataSetChanged rebinds every visible row with the new list.
     */
    public void setProducts(List<ProductInfo> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public ProductCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCommentViewHolder(inflater.inflate(R.layout.adapter_order_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductCommentViewHolder holder, int position) {
        ProductInfo product = products.get(position);

        holder.nameView.setText(product.getName());
        holder.typeView.setText(product.getSubTypeName());
        holder.priceView.setText(ColorUtil.formatPrice(product.getOrderPrice()));
        // A blank subtype hides its row rather than showing an empty label.
        holder.typeLayout.setVisibility(TextUtils.isEmpty(product.getSubTypeName()) ? View.GONE : View.VISIBLE);
        // A typeComment of 0 means not yet reviewed and shows "评价" (Review); any other value shows
        // "已评价" (Reviewed).
        holder.commentView.setText(product.getTypeComment() == 0 ? "评价" : "已评价");
        // Not-yet-reviewed products get white text on red, and reviewed ones get black text on a
        // gray button; the colors follow the same typeComment test as the label.
        holder.commentView.setTextColor(ColorUtil.getColor(product.getTypeComment() == 0 ? R.color.white : R.color.black));
        holder.commentLayout.setBackgroundColor(ColorUtil.getColor(product.getTypeComment() == 0 ? R.color.red : R.color.gray_button));
        // Loads the first URL, or an empty string when the product has no images, with
        // default_icon as both placeholder and error image.
        ImageLoader2.getInstance().loadImage((null == product.getUrlList() || product.getUrlList().isEmpty()) ? "" : product.getUrlList().get(0),
                holder.iconView, R.drawable.default_icon, R.drawable.default_icon);
        // The listener is attached even to reviewed products, so the fragment's reviewProduct
        // receives taps in both states.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so the index stays correct if rows shift after
                // binding.
                actionListener.reviewProduct(holder.getAdapterPosition());
            }
        });
        if (null != itemListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());

                    // The long press is not consumed, so click handling on the same view may still
                    // run afterwards.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setProducts supplies a non-null list.
        return products == null ? 0 : products.size();
    }
}
