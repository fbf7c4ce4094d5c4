/*
 * Fills the product rows nested inside one cart group. The parent CartAdapter calls setProducts on
 * every bind of a group row, passing that group's index and list. Binding shows name, sub-type,
 * price, order count, check state and the first image, and switches the row between normal and
 * edit layouts using the product's edit flag. Checking, decreasing, increasing and deleting are
 * not applied here: each click sends the group index and the row's current position to the
 * CartFragment, which changes the data and triggers a redraw.
 */
package org.garrorio.app.model.cart;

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
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.util.ColorUtil;

public class CartProductAdapter extends RecyclerView.Adapter {

    /**
     * Index of the owning cart group, set by setProducts and sent as the first argument of every
     * controller callback.
     */
    private int shopIndex;
    private CartFragment controller;
    private LayoutInflater inflater;
    private List<ProductInfo> products;
    private ItemClickListener itemClickListener;

    public CartProductAdapter(CartFragment controller, LayoutInflater inflater) {
        this.controller = controller;
        this.inflater = inflater;
    }

    public CartProductViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_cart_product, parent, false);
        return new CartProductViewHolder(view);
    }

    /**
     * Because a parent holder is recycled across groups, this call re-points the same nested
     * adapter at another group and redraws all its rows.
     */
    public void setProducts(int shopIndex, List<ProductInfo> products) {
        this.shopIndex = shopIndex;
        this.products = products;
        notifyDataSetChanged();
    }

    public void bindItem(final CartProductViewHolder holder, int position) {
        final ProductInfo product = products.get(position);
        holder.nameView.setText(product.getName());
        holder.typeView.setText(product.getSubTypeName());
        holder.priceView.setText(ColorUtil.formatPrice(product.getNewPrice()));
        // The same order count is written to both numberView and chooseView, so both show one
        // value whichever part of the row is visible.
        holder.numberView.setText(String.valueOf(product.getOrderNumber()));
        holder.chooseView.setText(String.valueOf(product.getOrderNumber()));

        // The sub-type row takes no space when the sub-type name is null or empty, such as a
        // product with no variant.
        holder.typeLayout.setVisibility(TextUtils.isEmpty(product.getSubTypeName()) ? View.GONE : View.VISIBLE);
        // Edit mode limits the name to one line and shows deleteLayout and bottomLayout in place
        // of moreLayout; normal mode does the reverse. All four views are set on every bind
        // because a recycled holder would otherwise keep the previous product's state.
        holder.nameView.setMaxLines(product.isEdit() ? 1 : 2);
        holder.deleteLayout.setVisibility(product.isEdit() ? View.VISIBLE : View.GONE);
        holder.moreLayout.setVisibility(product.isEdit() ? View.GONE : View.VISIBLE);
        holder.bottomLayout.setVisibility(product.isEdit() ? View.VISIBLE : View.GONE);

        holder.checkIcon.setImageResource(product.isCheck() ? R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
        // Loads the first URL in the list, or an empty string when the list is null or empty;
        // default_icon is given for both drawable arguments.
        ImageLoader2.getInstance().load(product.getUrlList() != null && !product.getUrlList().isEmpty() ? product.getUrlList().get(0) : "", holder.productIcon, R.drawable.default_icon, R.drawable.default_icon);

        // Captures the product bound now. Since every bind replaces this listener, a recycled row
        // always opens the product it currently shows.
        holder.productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailJumper.openProduct(product);
            }
        });
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each callback passes (shopIndex, current adapter position) so the fragment can
                // find the product inside its group. For example, the third product of group 1
                // gives (1, 2).
                controller.toggleProductCheck(shopIndex, holder.getAdapterPosition());
            }
        });
        holder.subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.decreaseCount(shopIndex, holder.getAdapterPosition());
            }
        });
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.increaseCount(shopIndex, holder.getAdapterPosition());
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.confirmDelete(shopIndex, holder.getAdapterPosition());
            }
        });

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemClickListener.onItemLongClick(holder.getAdapterPosition());
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows until setProducts is first called.
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CartProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CartProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private ImageView productIcon;
        private TextView nameView;
        private TextView typeView;
        private TextView priceView;
        private TextView numberView;
        private TextView subView;
        private TextView addView;
        private TextView chooseView;

        private LinearLayout typeLayout;
        private LinearLayout moreLayout;
        private LinearLayout bottomLayout;
        private RelativeLayout deleteLayout;

        /**
         * Every child view is looked up once here, so binds only set values and listeners.
         */
        public CartProductViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);
            productIcon = (ImageView) view.findViewById(R.id.image_icon);
            nameView = (TextView) view.findViewById(R.id.text_name);
            typeView = (TextView) view.findViewById(R.id.text_type);
            priceView = (TextView) view.findViewById(R.id.text_price);
            numberView = (TextView) view.findViewById(R.id.text_number);
            subView = (TextView) view.findViewById(R.id.text_sub);
            addView = (TextView) view.findViewById(R.id.text_add);
            chooseView = (TextView) view.findViewById(R.id.text_choose);

            typeLayout = (LinearLayout) view.findViewById(R.id.linear_type);
            moreLayout = (LinearLayout) view.findViewById(R.id.linear_more);
            bottomLayout = (LinearLayout) view.findViewById(R.id.linear_bottom);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.relative_delete);
        }
    }
}
