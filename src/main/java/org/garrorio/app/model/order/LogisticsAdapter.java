/*
 * Builds a shipment tracking list in which position 0 is a summary header for the order and its
 * logistics record, and each later position is one tracking entry drawn as a step on a vertical
 * timeline. The order comes in through the constructor, while the logistics record and the entries
 * arrive later through setData, which refreshes the whole list. Before setData runs, only the
 * header is shown, with empty status, carrier and code texts. getItemViewType picks the holder
 * type by position, and onBindViewHolder maps a row position to an entry index by subtracting one
 * for the header.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.LogisticsDetailInfo;
import org.garrorio.app.bean.LogisticsInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.order.LogisticsFragment;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class LogisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_TOP = 0;
    private final int TYPE_DETAIL = 1;
    private LogisticsFragment controller;
    private LayoutInflater inflater;
    private OrderInfo order;
    private LogisticsInfo logistics;
    /**
     * Null until setData runs; while null, the list has only the header row.
     */
    private List<LogisticsDetailInfo> details;

    public LogisticsAdapter(LogisticsFragment controller, LayoutInflater inflater, OrderInfo order) {
        this.controller = controller;
        this.inflater = inflater;
        this.order = order;
    }

    public void setData(LogisticsInfo logisticsInfo, List<LogisticsDetailInfo> logisticsDetail) {
        logistics = logisticsInfo;
        details = logisticsDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: three entries give four rows, the header plus positions 1 to 3.
        return details == null ? 1 : details.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP : TYPE_DETAIL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TOP) {
            TopHolder top = (TopHolder)holder;
            // The picture comes from the first product of the order, if there is one; with no
            // product or no URLs the loader gets an empty string, and the default drawable is
            // passed for both placeholder and error.
            ProductInfo productInfo = null;
            if(order.getInfoList() != null && order.getInfoList().size() > 0) {
                productInfo = order.getInfoList().get(0);
            }
            // Shows the number of products in the order, or 0 when the list is null.
            top.numberText.setText(String.valueOf(order.getInfoList() != null && order.getInfoList().size() > 0 ? order.getInfoList().size() : 0));
            // STATUS_DOING selects the first label and any other status selects the second; with
            // no logistics record the text stays blank.
            top.statusText.setText(logistics == null ? "" : (LogisticsInfo.STATUS_DOING == logistics.getStatus() ? "运输中" : "运输完成"));
            top.companyText.setText(logistics == null ? "" : logistics.getCompany());
            top.codeText.setText(logistics == null ? "" : logistics.getCode());
            ImageLoader2.getInstance().load(productInfo != null && productInfo.getUrlList() != null && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", top.icon,
                    R.drawable.default_icon, R.drawable.default_icon);
        } else {
            DetailHolder detail = (DetailHolder)holder;
            // Entries are indexed one behind the row position because row 0 is the header.
            LogisticsDetailInfo info = details.get(position - 1);
            detail.contentText.setText(info.getContent());
            detail.timeText.setText(info.getTime());
            // The first entry, at position 1, is highlighted with the pressed circle and red
            // texts, and has no line above it, so the timeline starts at its dot.
            detail.statusIcon.setImageResource((position - 1) == 0 ? R.drawable.background_circle_pressed : R.drawable.background_circle_normal);
            detail.topLine.setVisibility((position - 1) == 0 ? View.GONE : View.VISIBLE);
            // position equals details.size() only on the last entry, so the line below is hidden
            // there; with three entries that is position 3.
            detail.bottomLine.setVisibility(position == details.size() ? View.GONE : View.VISIBLE);
            detail.contentText.setTextColor(ColorUtil.getColor((position - 1) == 0 ? R.color.red : R.color.gray));
            detail.timeText.setTextColor(ColorUtil.getColor((position - 1) == 0 ? R.color.red : R.color.gray));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the header layout, and any other type gets the entry layout.
        return viewType == TYPE_TOP ? new TopHolder(inflater.inflate(R.layout.adapter_order_logistics_top, parent, false)) :
                new DetailHolder(inflater.inflate(R.layout.adapter_order_logistics_bottom, parent, false));
    }

    class TopHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView numberText;
        private TextView statusText;
        private TextView companyText;
        private TextView codeText;

        public TopHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            numberText = (TextView) view.findViewById(R.id.text_number);
            statusText = (TextView) view.findViewById(R.id.text_status);
            companyText = (TextView) view.findViewById(R.id.text_company);
            codeText = (TextView) view.findViewById(R.id.text_code);
        }
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        private ImageView statusIcon;
        private ImageView topLine;
        private ImageView bottomLine;
        private TextView contentText;
        private TextView timeText;

        public DetailHolder(View view) {
            super(view);
            statusIcon = (ImageView) view.findViewById(R.id.image_status);
            topLine = (ImageView) view.findViewById(R.id.image_top);
            bottomLine = (ImageView) view.findViewById(R.id.image_bottom);
            contentText = (TextView) view.findViewById(R.id.text_name);
            timeText = (TextView) view.findViewById(R.id.text_time);
        }
    }
}
