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

/**
 * Refund detail screen as exactly three fixed rows: progress and status on top, refund details and
 * photos in the middle, order data and history at the bottom. All three read the one PaybackInfo.
 */
public class PaybackDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values double as row positions. Row 0 is top, row 1 is middle, and any other row is
     * bottom.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_MIDDLE = 1;
    private final int TYPE_BOTTOM = 2;

    private LayoutInflater inflater;

    private Activity activity;

    private PaybackInfo payback;

    /**
     * When true, the detail link in the bottom row does nothing when clicked.
     */
    private boolean readOnly;

    public PaybackDetailAdapter(Activity activity, LayoutInflater inflater, boolean readOnly) {
        this.activity = activity;
        this.inflater = inflater;
        this.readOnly = readOnly;
    }

    /**
     * Every row is rebuilt from the new refund. Passing null empties the list.
     */
    public void setPayback(PaybackInfo payback) {

        this.payback = payback;

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // Three rows once a refund is set and none while it is null, so binding never reads a null
        // payback.
        return payback == null ? 0 : 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Position is compared against TYPE_MIDDLE, which is 1. For example, position 2 yields
        // TYPE_BOTTOM.
        int type = TYPE_MIDDLE;
        if (position == 0) {
            type = TYPE_TOP;
        } else if (TYPE_MIDDLE != position) {
            type = TYPE_BOTTOM;
        }

        return type;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each cast below relies on onCreateViewHolder having built the holder class for the same
        // view type.
        if (getItemViewType(position) == TYPE_TOP) {

            PaybackTopHolder holder1 = (PaybackTopHolder) holder;

            // The first step is reset on every bind, and each branch below sets the second step,
            // the third step and the status icon. A recycled holder therefore carries no styling
            // from an earlier status.
            holder1.firstText.setTextColor(ColorUtil.getColor(R.color.gray));
            holder1.firstImage.setBackgroundResource(R.drawable.payback_progress_normal);

            holder1.statusText.setText(payback.getStatusContent());

            // status 4: refund refused, status 3: refund finished
            if (4 == payback.getStatus()) {

                holder1.secondText.setTextColor(ColorUtil.getColor(R.color.gray));
                holder1.secondImage.setBackgroundResource(R.drawable.payback_progress_normal);

                holder1.thirdText.setText("\u62d2\u7edd\u9000\u6b3e");
                holder1.thirdText.setTextColor(ColorUtil.getColor(R.color.red));
                holder1.thirdImage.setBackgroundResource(R.drawable.payback_progress_fail);

                holder1.statusImage.setVisibility(View.VISIBLE);
                holder1.statusImage.setImageResource(R.drawable.payback_status_fail);
                holder1.statusText.setTextColor(ColorUtil.getColor(R.color.background_video_none));

            } else if (3 == payback.getStatus()) {

                holder1.secondText.setTextColor(ColorUtil.getColor(R.color.gray));
                holder1.secondImage.setBackgroundResource(R.drawable.payback_progress_normal);

                holder1.thirdText.setText("\u9000\u6b3e\u5b8c\u6210");
                holder1.thirdText.setTextColor(ColorUtil.getColor(R.color.red));
                holder1.thirdImage.setBackgroundResource(R.drawable.payback_progress_pressed);

                holder1.statusImage.setVisibility(View.VISIBLE);
                holder1.statusImage.setImageResource(R.drawable.payback_status_finish);
                holder1.statusText.setTextColor(ColorUtil.getColor(R.color.green));

            } else {

                // Any other status: the second step is highlighted as current, the third is grayed
                // as not yet reached, and the status icon is hidden.
                holder1.secondText.setTextColor(ColorUtil.getColor(R.color.red));
                holder1.secondImage.setBackgroundResource(R.drawable.payback_progress_pressed);

                holder1.thirdText.setText("\u9000\u6b3e\u5b8c\u6210");
                holder1.thirdText.setTextColor(ColorUtil.getColor(R.color.gray));
                holder1.thirdImage.setBackgroundResource(R.drawable.payback_progress_normal);

                holder1.statusImage.setVisibility(View.GONE);
                holder1.statusText.setTextColor(ColorUtil.getColor(R.color.green));

            }

        } else if (getItemViewType(position) == TYPE_MIDDLE) {

            final PaybackMiddleHolder holder1 = (PaybackMiddleHolder) holder;

            holder1.paybackTimeText.setText(payback.getPaybackTime());
            holder1.paybackMoneyText.setText("¥" + String.valueOf(payback.getPaybackPrice()));
            holder1.reasonText.setText(payback.getReason());
            holder1.contentText.setText(payback.getContent());

            // The nested image adapter belongs to the holder. Its list and click listener are
            // replaced on every bind.
            holder1.imageAdapter.setImages(payback.getImageList());
            holder1.imageAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // This position is the photo's index in the inner grid, not the outer row. It
                    // indexes the same list passed to setImages.
                    DetailJumper.openImageList(payback.getImageList(), position);
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });

        } else {

            final PaybackBottomHolder holder1 = (PaybackBottomHolder) holder;

            holder1.timeText.setText(payback.getOrderTime());
            holder1.codeText.setText(payback.getOrderCode());
            holder1.freightText.setText(String.valueOf(payback.getFreightPrice()));
            holder1.subPriceText.setText(String.valueOf(payback.getSubPrice()));
            holder1.totalPriceText.setText(String.valueOf(payback.getPaybackPrice()));

            // The history section is hidden for a null or empty list. The adapter still receives
            // the list and counts null as empty.
            if (payback.getHistoryList() == null || payback.getHistoryList().isEmpty()) {
                holder1.historyLayout.setVisibility(View.GONE);
            } else {
                holder1.historyLayout.setVisibility(View.VISIBLE);
            }

            holder1.historyAdapter.setHistories(payback.getHistoryList());

            // readOnly is checked at click time, so the link opens the order refund screen only on
            // editable screens.
            holder1.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!readOnly) {

                        DetailJumper.openOrderPayback(null, payback);

                    }

                }
            });

        }

    }

    /**
     * Any type other than top or middle gets the bottom layout, matching getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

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
     * Refund photos sit in a vertical grid of five columns. The grid and its adapter are created
     * once per holder and reused across binds.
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
            imageLayoutManager = new GridLayoutManager(activity, 5);
            imageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            imageRecycler.setLayoutManager(imageLayoutManager);
            imageAdapter = new PaybackImageAdapter(inflater);
            imageRecycler.setAdapter(imageAdapter);

        }
    }

    /**
     * History entries sit in a vertical list whose adapter is created once per holder.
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
            historyAdapter = new PaybackHistoryAdapter(inflater);
            historyRecycler.setAdapter(historyAdapter);

        }
    }

}
