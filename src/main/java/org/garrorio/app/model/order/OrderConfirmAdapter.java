/*
 * Lays out an order confirmation screen as one list: a delivery address header, one row per
 * product, and a summary footer with totals and an editable message. setData supplies the address,
 * products and message, and refreshes everything. getItemViewType maps position 0 to the header,
 * the position after the last product to the footer, and the rest to product rows. The footer's
 * EditText feeds every edit back into the message field through NoteWatcher, so getMessage returns
 * what the user typed. Nothing is shown until products is non-null.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class OrderConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_TOP = 0;
    private final int TYPE_PRODUCT = 1;
    private final int TYPE_BOTTOM = 2;
    /**
     * Holds the message text; it is written by setData and by NoteWatcher on each edit, and read
     * by getMessage.
     */
    private String message;
    private AddressInfo address;
    private List<ProductInfo> products;
    private LayoutInflater inflater;

    public OrderConfirmAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public String getMessage() {
        return message;
    }

    public void setData(AddressInfo address, List<ProductInfo> products, String message) {
        this.address = address;
        this.products = products;
        this.message = message;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: three products give five rows, with the header at 0, products at 1 to 3 and the
        // footer at 4; a null list gives no rows, not even the header.
        return products == null ? 0 : products.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only called for positions that exist, so products is non-null here whenever the count is
        // above zero.
        return position == 0 ? TYPE_TOP : (products.size() + 1 == position ? TYPE_BOTTOM : TYPE_PRODUCT);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TOP) {
            final TopHolder top = (TopHolder)holder;
            // Without an address, the name and address lines are hidden and the phone line shows a
            // prompt instead.
            if(address == null) {
                top.nameText.setVisibility(View.GONE);
                top.phoneText.setVisibility(View.VISIBLE);
                top.addressText.setVisibility(View.GONE);
                top.phoneText.setText("请选择");
            } else {
                top.nameText.setVisibility(View.VISIBLE);
                top.phoneText.setVisibility(View.VISIBLE);
                top.addressText.setVisibility(View.VISIBLE);
                top.nameText.setText("收货人: " + address.getName());
                top.phoneText.setText(address.getPhone());
                top.addressText.setText("收货地址: " + address.getProvince() + address.getCity()
                        + address.getCounty() + address.getAddress());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The soft keyboard is closed first, before the address list is opened.
                    AppUtils.hideSoftInput(top.nameText);
                    DetailJumper.openAddressList(1);
                }
            });
        } else if(getItemViewType(position) == TYPE_BOTTOM) {
            BottomHolder bottom = (BottomHolder)holder;

            double price = 0;
            // Freight starts from the first product's value, or 0 for an empty list, and the loop
            // keeps the lowest value seen rather than a sum: freights of 8, 5 and 10 give 5.
            double freight = products.isEmpty() ? 0 : products.get(0).getFreightPrice();
            int number = 0;
            for(int index = 0; index < products.size(); index ++) {
                number += products.get(index).getOrderNumber();
                // The subtotal adds the new price times the ordered quantity for each product: 2 ×
                // 12.5 plus 1 × 3.0 gives 28.0, while number sums the quantities and gives 3.
                price = ColorUtil.add(price, ColorUtil.multiply(products.get(index).getNewPrice(), products.get(index).getOrderNumber()));
                freight = products.get(index).getFreightPrice() < freight ? products.get(index).getFreightPrice() : freight;
            }
            bottom.priceText.setText(ColorUtil.format(price));
            bottom.numberText.setText(String.valueOf(number));
            bottom.freightText.setText(ColorUtil.format(freight));
            // Setting the text fires NoteWatcher, which writes the same value back to message.
            bottom.messageEdit.setText(message);
        } else {
            ProductHolder product = (ProductHolder)holder;
            // Product rows sit one behind their list position because the header takes position 0.
            ProductInfo info = products.get(position - 1);
            product.nameText.setText(info.getName());
            product.typeText.setText(info.getSubTypeName());
            product.priceText.setText(ColorUtil.format(info.getNewPrice()));
            product.numberText.setText(String.valueOf(info.getOrderNumber()));
            // The type row is hidden when the product has no sub-type name.
            product.typeLayout.setVisibility(TextUtils.isEmpty(info.getSubTypeName()) ? View.GONE : View.VISIBLE);
            ImageLoader2.getInstance().load(info.getUrlList() != null && !info.getUrlList().isEmpty() ? info.getUrlList().get(0) : "",
                    product.image, R.drawable.default_icon, R.drawable.default_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each footer holder gets its own NoteWatcher, attached once in BottomHolder's
        // constructor, so rebinding does not add more watchers.
        return viewType == TYPE_TOP ? new TopHolder(inflater.inflate(R.layout.adapter_order_confirm_top, parent, false)) :
                (viewType == TYPE_BOTTOM ? new BottomHolder(inflater.inflate(R.layout.adapter_order_confirm_bottom, parent, false), new NoteWatcher()) :
                        new ProductHolder(inflater.inflate(R.layout.adapter_order_confirm_middle, parent, false)));
    }

    class TopHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;

        public TopHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text_name);
            phoneText = (TextView) view.findViewById(R.id.text_phone);
            addressText = (TextView) view.findViewById(R.id.text_address);
        }
    }

    class BottomHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private TextView priceText;
        private TextView freightText;
        private EditText messageEdit;

        public BottomHolder(View view, NoteWatcher watcher) {
            super(view);
            numberText = (TextView) view.findViewById(R.id.text_number);
            priceText = (TextView) view.findViewById(R.id.text_price);
            freightText = (TextView) view.findViewById(R.id.text_freight);
            messageEdit = (EditText) view.findViewById(R.id.edit_message);
            messageEdit.addTextChangedListener(watcher);
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView nameText;
        private TextView typeText;
        private TextView priceText;
        private TextView numberText;
        private LinearLayout typeLayout;

        public ProductHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_icon);
            nameText = (TextView) view.findViewById(R.id.text_name);
            typeText = (TextView) view.findViewById(R.id.text_type);
            priceText = (TextView) view.findViewById(R.id.text_price);
            numberText = (TextView) view.findViewById(R.id.text_number);
            typeLayout = (LinearLayout) view.findViewById(R.id.linear_type);
        }
    }

    /**
     * As an inner class it updates the adapter's message field directly; only onTextChanged has a
     * body.
     */
    private class NoteWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, keeping message equal to the footer's current text.
            message = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }
}
