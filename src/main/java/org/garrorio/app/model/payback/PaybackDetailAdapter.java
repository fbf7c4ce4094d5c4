/*
 * Lays out one refund record as a fixed three-row RecyclerView: a progress header, the refund
 * request with its photos, and the order summary with refund history. setPayback stores the record
 * and refreshes the view. getItemCount reports three rows once a record is set and none before.
 * getItemViewType maps each position to a row type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the holder by the same type and fills it from the shared
 * payback field. The middle and bottom holders each own a nested RecyclerView and adapter, built
 * once per holder and given fresh data on every bind.
 */
package org.garrorio.app.model.payback;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.util.ColorUtil;

public class PaybackDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type ids. getItemViewType and onCreateViewHolder must agree on these values, because
     * onBindViewHolder casts the holder according to them.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_MIDDLE = 1;
    private final int TYPE_BOTTOM = 2;

    private LayoutInflater inflater;

    /**
     * Context used by the inner holders to build their nested layout managers.
     */
    private Activity activity;

    private PaybackInfo payback;

    /**
     * Fixed at construction; when true, the detail link in the bottom row ignores taps.
     */
    private boolean readOnly;

    public PaybackDetailAdapter(Activity activity, LayoutInflater inflater, boolean readOnly) {
        this.activity = activity;
        this.inflater = inflater;
        this.readOnly = readOnly;
    }

    public void setPayback(PaybackInfo payback) {

        // The adapter holds a single record, so its row count depends only on whether this field
        // is null.
        this.payback = payback;

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // Every row reads from payback, so no row is reported until a record is set.
        return payback == null ? 0 : 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the top row, 1 the middle row and any other position the bottom row.
        int type = TYPE_MIDDLE;
        if (position == 0) {
            type = TYPE_TOP;
        } else if (1 != position) {
            type = TYPE_BOTTOM;
        }

        return type;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_TOP) {

            PaybackTopHolder topHolder = (PaybackTopHolder) holder;

            // The first progress step is always drawn plain; only the second and third steps
            // depend on the status.
            topHolder.firstText.setTextColor(ColorUtil.getColor(R.color.gray));
            topHolder.firstImage.setBackgroundResource(R.drawable.payback_progress_normal);

            topHolder.statusText.setText(payback.getStatusContent());

            // status 4: refund refused, status 3: refund finished
            if (PaybackInfo.STATUS_FAIL == payback.getStatus()) {

                // Each status branch sets the same views: second step, third label and icon,
                // status image visibility and status text colour. A recycled header therefore
                // carries nothing over from an earlier bind.
                topHolder.secondText.setTextColor(ColorUtil.getColor(R.color.gray));
                topHolder.secondImage.setBackgroundResource(R.drawable.payback_progress_normal);

                topHolder.thirdText.setText("\u62d2\u7edd\u9000\u6b3e");
                topHolder.thirdText.setTextColor(ColorUtil.getColor(R.color.red));
                topHolder.thirdImage.setBackgroundResource(R.drawable.payback_progress_fail);

                topHolder.statusImage.setVisibility(View.VISIBLE);
                topHolder.statusImage.setImageResource(R.drawable.payback_status_fail);
                topHolder.statusText.setTextColor(ColorUtil.getColor(R.color.background_video_none));

            } else if (PaybackInfo.STATUS_FINISH == payback.getStatus()) {

                topHolder.secondText.setTextColor(ColorUtil.getColor(R.color.gray));
                topHolder.secondImage.setBackgroundResource(R.drawable.payback_progress_normal);

                topHolder.thirdText.setText("\u9000\u6b3e\u5b8c\u6210");
                topHolder.thirdText.setTextColor(ColorUtil.getColor(R.color.red));
                topHolder.thirdImage.setBackgroundResource(R.drawable.payback_progress_pressed);

                topHolder.statusImage.setVisibility(View.VISIBLE);
                topHolder.statusImage.setImageResource(R.drawable.payback_status_finish);
                topHolder.statusText.setTextColor(ColorUtil.getColor(R.color.green));

            } else {

                // Any other status highlights the second step as current, leaves the third step
                // plain and hides the status image.
                topHolder.secondText.setTextColor(ColorUtil.getColor(R.color.red));
                topHolder.secondImage.setBackgroundResource(R.drawable.payback_progress_pressed);

                topHolder.thirdText.setText("\u9000\u6b3e\u5b8c\u6210");
                topHolder.thirdText.setTextColor(ColorUtil.getColor(R.color.gray));
                topHolder.thirdImage.setBackgroundResource(R.drawable.payback_progress_normal);

                topHolder.statusImage.setVisibility(View.GONE);
                topHolder.statusText.setTextColor(ColorUtil.getColor(R.color.green));

            }

        } else if (getItemViewType(position) == TYPE_MIDDLE) {

            final PaybackMiddleHolder middleHolder = (PaybackMiddleHolder) holder;

            middleHolder.paybackTimeText.setText(payback.getPaybackTime());
            // The refund amount is prefixed with ¥ here, while the bottom row shows plain numbers.
            middleHolder.paybackMoneyText.setText("¥" + String.valueOf(payback.getPaybackPrice()));
            middleHolder.reasonText.setText(payback.getReason());
            middleHolder.contentText.setText(payback.getContent());

            // The nested adapter is reused across binds and only receives the new list.
            middleHolder.imageAdapter.setImages(payback.getImageList());
            // The listener reads the payback field when tapped, so it follows whichever record is
            // set at that moment.
            middleHolder.imageAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Passes the whole image list together with the tapped index, for example
                    // index 2 of five photos.
                    DetailJumper.openCommentImages(payback.getImageList(), position);
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });

        } else {

            final PaybackBottomHolder bottomHolder = (PaybackBottomHolder) holder;

            bottomHolder.timeText.setText(payback.getOrderTime());
            bottomHolder.codeText.setText(payback.getOrderCode());
            // Freight, sub-price and total are plain String.valueOf text without a currency sign;
            // the total reuses the refund price.
            bottomHolder.freightText.setText(String.valueOf(payback.getFreightPrice()));
            bottomHolder.subPriceText.setText(String.valueOf(payback.getSubPrice()));
            bottomHolder.totalPriceText.setText(String.valueOf(payback.getPaybackPrice()));

            // A null or empty history hides the whole history section.
            if (payback.getHistoryList() == null || payback.getHistoryList().isEmpty()) {
                bottomHolder.historyLayout.setVisibility(View.GONE);
            } else {
                bottomHolder.historyLayout.setVisibility(View.VISIBLE);
            }

            // The list is passed on even when hidden, so the nested adapter drops rows left from
            // an earlier record; it counts null as zero.
            bottomHolder.historyAdapter.setHistories(payback.getHistoryList());

            bottomHolder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // readOnly is checked at tap time, so the listener is installed in both modes
                    // and simply does nothing when read-only.
                    if (!readOnly) {

                        DetailJumper.openOrderPayback(null, payback);

                    }

                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than top or middle falls through to the bottom layout, matching the
        // default in getItemViewType.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_TOP) {
            viewHolder = new PaybackTopHolder(inflater.inflate(R.layout.adapter_payback_detail_top, parent, false));
        } else if (viewType == TYPE_MIDDLE) {
            viewHolder = new PaybackMiddleHolder(inflater.inflate(R.layout.adapter_payback_detail_middle, parent, false));
        } else {
            viewHolder = new PaybackBottomHolder(inflater.inflate(R.layout.adapter_payback_detail_bottom, parent, false));
        }

        return viewHolder;
    }

    /**
     * Holds the header's three progress steps, each a label plus an icon, along with the status
     * icon and status text.
     */
    class PaybackTopHolder extends RecyclerView.ViewHolder {

        private TextView firstText;
        private TextView secondText;
        private TextView thirdText;

        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView thirdImage;

        private TextView statusText;

        private ImageView statusImage;

        public PaybackTopHolder(View itemView) {
            super(itemView);

            firstText = itemView.findViewById(R.id.text_first);
            secondText = itemView.findViewById(R.id.text_second);
            thirdText = itemView.findViewById(R.id.text_third);

            firstImage = itemView.findViewById(R.id.image_first);
            secondImage = itemView.findViewById(R.id.image_second);
            thirdImage = itemView.findViewById(R.id.image_third);

            statusImage = itemView.findViewById(R.id.image_status);
            statusText = itemView.findViewById(R.id.text_status);

        }
    }

    /**
     * Non-static so it can reach the adapter's activity and inflater when building its nested
     * photo grid.
     */
    class PaybackMiddleHolder extends RecyclerView.ViewHolder {

        private TextView paybackTimeText;
        private TextView paybackMoneyText;
        private TextView reasonText;
        private TextView contentText;

        private RecyclerView imageRecycler;
        private GridLayoutManager imageLayoutManager;
        private PaybackImageAdapter imageAdapter;

        public PaybackMiddleHolder(View itemView) {
            super(itemView);

            paybackTimeText = itemView.findViewById(R.id.text_paybackTime);
            paybackMoneyText = itemView.findViewById(R.id.text_paybackMoney);
            reasonText = itemView.findViewById(R.id.text_paybackReason);
            contentText = itemView.findViewById(R.id.text_paybackContent);

            imageRecycler = itemView.findViewById(R.id.recycler_payback);
            // Five columns: seven photos, for example, fill one row of five and a second row of
            // two.
            imageLayoutManager = new GridLayoutManager(activity, 5);
            imageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            imageRecycler.setLayoutManager(imageLayoutManager);
            imageAdapter = new PaybackImageAdapter(inflater);
            imageRecycler.setAdapter(imageAdapter);

        }
    }

    /**
     * Non-static for the same reason; it builds a vertical list of refund history entries inside
     * the bottom row.
     */
    class PaybackBottomHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView codeText;
        private TextView freightText;
        private TextView subPriceText;
        private TextView totalPriceText;
        private TextView detailText;

        private LinearLayout historyLayout;

        private RecyclerView historyRecycler;
        private LinearLayoutManager historyLayoutManager;
        private PaybackHistoryAdapter historyAdapter;

        public PaybackBottomHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_time);
            codeText = itemView.findViewById(R.id.text_code);
            freightText = itemView.findViewById(R.id.text_freight);
            subPriceText = itemView.findViewById(R.id.text_sub_price);
            totalPriceText = itemView.findViewById(R.id.text_total_price);
            detailText = itemView.findViewById(R.id.text_detail);

            historyLayout = itemView.findViewById(R.id.linear_history);
            historyRecycler = itemView.findViewById(R.id.recycler_history);
            historyLayoutManager = new LinearLayoutManager(activity);
            historyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            historyRecycler.setLayoutManager(historyLayoutManager);
            // Created once per holder; onBindViewHolder only swaps its data.
            historyAdapter = new PaybackHistoryAdapter(inflater);
            historyRecycler.setAdapter(historyAdapter);

        }
    }

}
