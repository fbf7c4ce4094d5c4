/*
 * Shows the shopping cart as a vertical list of groups, one row per CartInfo, where each row holds
 * its own nested product list driven by a CartProductAdapter. setCartItems replaces the whole list
 * and refreshes it. Binding fills in the group title, the group check icon and the edit label,
 * then hands the group's product list and row index to the nested adapter. Clicks on the check
 * icon and the edit label go to the CartFragment with the row's current adapter position, so the
 * fragment makes every state change itself.
 */
package org.garrorio.app.model.cart;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.CartInfo;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.model.common.AppUtils;

public class CartAdapter extends RecyclerView.Adapter {

    private CartFragment controller;
    private LayoutInflater inflater;
    /**
     * Null until setCartItems is first called; getItemCount counts null as zero rows, so nothing
     * is bound before then.
     */
    private List<CartInfo> cartItems;

    public CartAdapter(CartFragment controller, LayoutInflater inflater) {
        this.controller = controller;
        this.inflater = inflater;
    }

    public CartViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_cart, parent, false);
        return new CartViewHolder(view);
    }

    /**
     * Keeps the caller's list reference and redraws every row, so later changes to that list
     * appear only after another notify call.
     */
    public void setCartItems(List<CartInfo> cartItems) {
        this.cartItems = cartItems;
        notifyDataSetChanged();
    }

    public void bindItem(final CartViewHolder holder, int position) {
        final CartInfo cartInfo = cartItems.get(position);
        holder.nameView.setText(cartInfo.getTypeInfo().getTitle());
        // The label switches between two texts on the group's edit flag, which the fragment flips
        // through toggleEdit.
        holder.editButton.setText(cartInfo.isEdit() ? "完成" : "编辑");
        holder.checkIcon.setImageResource(cartInfo.isCheck() ? R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
        // Passes this row's position as the shop index that the nested adapter sends back with
        // each product callback. For example, group 2 gives its products callbacks of the form (2,
        // n).
        holder.productAdapter.setProducts(position, cartInfo.getInfoList());

        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read with getAdapterPosition at click time rather than captured
                // at bind time, so the index stays current after rows move without a rebind.
                controller.toggleGroupCheck(holder.getAdapterPosition());
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.toggleEdit(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartItems == null ? 0 : cartItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CartViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private TextView nameView;
        private TextView editButton;

        private RecyclerView productList;
        private LinearLayoutManager layoutManager;
        private CartProductAdapter productAdapter;

        public CartViewHolder(View view) {
            super(view);

            checkIcon = (ImageView) view.findViewById(R.id.image_check);
            nameView = (TextView) view.findViewById(R.id.text_name);
            editButton = (TextView) view.findViewById(R.id.text_edit);

            productList = (RecyclerView) view.findViewById(R.id.recycler_main);

            // Each group row builds its own vertical layout manager and product adapter once, when
            // the holder is created; later binds only swap the product list through setProducts.
            layoutManager = new LinearLayoutManager(AppUtils.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            productList.setLayoutManager(layoutManager);

            productAdapter = new CartProductAdapter(controller, inflater);
            productList.setAdapter(productAdapter);
        }
    }
}
