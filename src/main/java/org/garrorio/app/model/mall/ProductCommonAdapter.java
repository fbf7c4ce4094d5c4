/*
 * Binds a product list to rows of adapter_mall_item_common, each showing image, name, new price, a
 * struck-through old price and an optional countdown to a special end time. createHolder and
 * bindProduct are public and do the work of onCreateViewHolder and onBindViewHolder, which only
 * delegate to them. setProducts replaces the list and redraws; click listeners are attached during
 * binding, so setItemListener should be called before rows are bound. The countdown state is kept
 * on each holder and refreshed on every Chronometer tick.
 */
package org.garrorio.app.model.mall;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.util.DateUtils;

public class ProductCommonAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Optional; when null, bindProduct attaches no click or long-click listeners.
     */
    private ItemClickListener itemListener;
    private List<ProductInfo> products;

    public ProductCommonAdapter(LayoutInflater inflater){
        this.inflater = inflater;
    }

    public CommonItemHolder createHolder(ViewGroup viewGroup, int viewType){
        return new CommonItemHolder(inflater.inflate(R.layout.adapter_mall_item_common, viewGroup, false));
    }

    public void setProducts(List<ProductInfo> products){
        this.products = products;
        this.notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener){
        this.itemListener = itemListener;
    }

    public void bindProduct(final CommonItemHolder holder, int position){
        ProductInfo product = products.get(position);

        holder.nameText.setText(product.getName());
        holder.priceText.setText(ColorUtil.formatPrice(product.getNewPrice()));
        holder.oldPriceText.setText(ColorUtil.formatPrice(product.getOldPrice()));
        // The old-price row shows only when the new price is lower: 80 against 100 shows it, 100
        // against 100 hides it.
        holder.oldPriceLayout.setVisibility(product.getNewPrice() < product.getOldPrice() ?
                View.VISIBLE : View.GONE);

        // No end time hides the timer and stops the Chronometer, since a reused holder may still
        // be ticking for an earlier product.
        if(TextUtils.isEmpty(product.getSpecialTimeEnd())){
            holder.timeLayout.setVisibility(View.GONE);

            holder.countdown.stop();
            holder.countdown.setOnChronometerTickListener(null);
        }else{
            try {
                // Parsed with DateUtils.CountdownFormatter; any exception, parse errors included,
                // lands in the catch below and hides the timer.
                holder.endTime = DateUtils.CountdownFormatter.parse(product.getSpecialTimeEnd()).getTime();
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.countdown.start();
                holder.countdown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Remaining time is recomputed from the wall clock on each tick, and the
                        // result replaces the Chronometer's own text.
                        holder.nowTime = System.currentTimeMillis();

                        if (holder.endTime >= holder.nowTime) {
                            holder.remainingTime = holder.endTime - holder.nowTime;
                            // For example, an end 90,000 ms after now passes 90000 to
                            // DateUtils.format.
                            holder.countdown.setText(DateUtils.format(holder.remainingTime));
                        } else {
                            // Once the end time passes, the timer hides itself and stops ticking.
                            holder.timeLayout.setVisibility(View.GONE);

                            holder.countdown.stop();
                            holder.countdown.setOnChronometerTickListener(null);
                        }
                    }
                });

            }catch (Exception e){
                holder.timeLayout.setVisibility(View.GONE);

                holder.countdown.stop();
                holder.countdown.setOnChronometerTickListener(null);
            }
        }

        ImageLoader2.getInstance().load(product.getUrlList() != null && !product.getUrlList().isEmpty() ?
                product.getUrlList().get(0) : "", holder.image, R.drawable.default_icon, R.drawable.default_icon);

        if(null != itemListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports getAdapterPosition at click time, not the bind position, so it
                    // reflects where the row is now.
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());

                    // Returning false marks the long press as not consumed, so the view may also
                    // deliver a normal click afterward.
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
        bindProduct((CommonItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class CommonItemHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private TextView nameText, priceText, oldPriceText;
        private Chronometer countdown;
        private LinearLayout oldPriceLayout, timeLayout;

        /**
         * Milliseconds: endTime comes from the parsed date, nowTime from the last tick, and
         * remainingTime is their difference.
         */
        private long nowTime, endTime, remainingTime;

        public CommonItemHolder(View view){
            super(view);

            image = (ImageView) view.findViewById(R.id.image_icon);
            nameText = (TextView) view.findViewById(R.id.text_name);
            priceText = (TextView) view.findViewById(R.id.text_price);
            oldPriceText = (TextView) view.findViewById(R.id.text_old_price);
            countdown = (Chronometer) view.findViewById(R.id.meter_main);
            oldPriceLayout = (LinearLayout) view.findViewById(R.id.linear_old_price);
            timeLayout = (LinearLayout) view.findViewById(R.id.linear_time);

            // setFlags replaces the paint's flags, leaving only strike-through and anti-aliasing.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }
}
