/*
 * Lays out an order's detail screen as one list: a header with the order number, status, optional
 * return text and delivery address, one row per ordered product, and a summary footer with the
 * message, quantities, prices, freight and time. setData supplies the order, address and products
 * together and refreshes the list. getItemViewType maps position 0 to the header, the position
 * after the last product to the footer, and the rest to product rows, and onBindViewHolder fills
 * each row from the stored data. Tapping a product row opens that product through DetailJumper.
 * Nothing is shown until products is non-null.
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

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_TOP = 0;
    private final int TYPE_PRODUCT = 1;
    private final int TYPE_BOTTOM = 2;
    private OrderInfo order;
    private AddressInfo address;
    /**
     * Null until setData runs; while null, the list is empty, so neither the header nor the footer
     * is bound.
     */
    private List<ProductInfo> products;
    private LayoutInflater inflater;

    public OrderDetailAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setData(OrderInfo order, AddressInfo address, List<ProductInfo> products) {
        this.order = order;
        this.address = address;
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: two products give four rows, with the header at 0, products at 1 and 2, and the
        // footer at 3.
        return products == null ? 0 : products.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reached only for positions that exist, so products is non-null here whenever the count
        // is above zero.
        return position == 0 ? TYPE_TOP : (products.size() + 1 == position ? TYPE_BOTTOM : TYPE_PRODUCT);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TOP) {
            TopHolder top = (TopHolder)holder;
            top.orderNumberText.setText(order.getOrderNumber());
            top.statusText.setText(order.getStatusContent());
            top.returnText.setText(order.getReturnContent());
            // The return line is shown only when the order has return text.
            top.returnText.setVisibility(TextUtils.isEmpty(order.getReturnContent()) ? View.GONE : View.VISIBLE);
            // The header reads address directly, so setData has to be given an address whenever
            // products is non-null.
            top.nameText.setText("收货人: " + address.getName());
            top.phoneText.setText(address.getPhone());
            top.addressText.setText("收货地址: " + address.getProvince() + address.getCity()
                    + address.getCounty() + address.getAddress());
        } else if(getItemViewType(position) == TYPE_BOTTOM) {
            SummaryHolder summary = (SummaryHolder)holder;

            // Freight starts at the first product's value, or 0 for an empty list, and the loop
            // keeps the lowest, so freights of 6, 4 and 9 give 4.
            double freight = products.isEmpty() ? 0 : products.get(0).getFreightPrice();
            double price = 0;
            int number = 0;
            for(int index = 0; index < products.size(); index ++) {
                number += products.get(index).getOrderNumber();
                // Uses the order price recorded for each product, times its quantity: 3 × 10.0
                // plus 1 × 5.0 gives 35.0, with number at 4.
                price = ColorUtil.add(price, ColorUtil.multiply(products.get(index).getOrderPrice(), products.get(index).getOrderNumber()));
                freight = products.get(index).getFreightPrice() < freight ? products.get(index).getFreightPrice() : freight;
            }
            summary.messageText.setText(order.getMessage());
            summary.priceText.setText(ColorUtil.format(price));
            summary.numberText.setText(String.valueOf(number));
            summary.freightText.setText(ColorUtil.format(freight));
            // The total quantity shows the same sum as numberText.
            summary.totalNumberText.setText(String.valueOf(number));
            // This sets price plus freight, 35.0 + 4 = 39.0 with the figures above, but the next
            // call replaces it.
            summary.totalPriceText.setText(ColorUtil.format(ColorUtil.add(price, freight)));
            // This text is what stays on screen: the order's own total through String.valueOf, not
            // formatted by ColorUtil.
            summary.totalPriceText.setText(String.valueOf(order.getTotalPrice()));
            summary.timeText.setText(order.getTime());
        } else {
            ProductHolder product = (ProductHolder)holder;
            // Declared final so the click listener below can use it; the row's product is one
            // behind its position because of the header.
            final ProductInfo info = products.get(position - 1);
            product.nameText.setText(info.getName());
            product.typeText.setText(info.getSubTypeName());
            product.priceText.setText(ColorUtil.format(info.getOrderPrice()));
            product.numberText.setText(String.valueOf(info.getOrderNumber()));
            product.typeLayout.setVisibility(TextUtils.isEmpty(info.getSubTypeName()) ? View.GONE : View.VISIBLE);
            ImageLoader2.getInstance().load(info.getUrlList() != null && !info.getUrlList().isEmpty() ? info.getUrlList().get(0) : "",
                    product.image, R.drawable.default_icon, R.drawable.default_icon);

            product.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the product from this row's most recent bind.
                    DetailJumper.openProduct(info);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the header layout, type 2 the summary layout, and any other type the
        // product layout.
        return viewType == TYPE_TOP ? new TopHolder(inflater.inflate(R.layout.adapter_order_detail_top, parent, false)) :
                (viewType == TYPE_BOTTOM ? new SummaryHolder(inflater.inflate(R.layout.adapter_order_detail_bottom, parent, false)) :
                        new ProductHolder(inflater.inflate(R.layout.adapter_order_detail_middle, parent, false)));
    }

    class TopHolder extends RecyclerView.ViewHolder {

        private TextView orderNumberText;
        private TextView statusText;
        private TextView returnText;
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;

        public TopHolder(View view) {
            super(view);
            orderNumberText = (TextView) view.findViewById(R.id.text_order);
            statusText = (TextView) view.findViewById(R.id.text_status);
            returnText = (TextView) view.findViewById(R.id.text_return);
            nameText = (TextView) view.findViewById(R.id.text_name);
            phoneText = (TextView) view.findViewById(R.id.text_phone);
            addressText = (TextView) view.findViewById(R.id.text_address);
        }
    }

    class SummaryHolder extends RecyclerView.ViewHolder {

        private TextView messageText;
        private TextView numberText;
        private TextView priceText;
        private TextView freightText;
        private TextView totalNumberText;
        private TextView totalPriceText;
        private TextView timeText;

        public SummaryHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.text_message);
            numberText = (TextView) view.findViewById(R.id.text_number);
            priceText = (TextView) view.findViewById(R.id.text_price);
            freightText = (TextView) view.findViewById(R.id.text_freight);
            totalNumberText = (TextView) view.findViewById(R.id.text_total_number);
            totalPriceText = (TextView) view.findViewById(R.id.text_total_price);
            timeText = (TextView) view.findViewById(R.id.text_time);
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
}
