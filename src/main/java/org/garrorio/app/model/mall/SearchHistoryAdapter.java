/*
 * Shows saved search keywords in a RecyclerView and routes taps to MallSearchFragment. Tapping a
 * row hands its keyword to fillSearchText, and the delete area, visible only on the last row,
 * calls clearHistory. setKeywords swaps the list and redraws every row.
 */
package org.garrorio.app.model.mall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.control.mall.MallSearchFragment;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private MallSearchFragment listener;
    private LayoutInflater inflater;
    private List<String> keywords;

    public SearchHistoryAdapter(MallSearchFragment listener, LayoutInflater inflater) {
        this.listener = listener;
        this.inflater = inflater;
    }

    public void setKeywords(List<String> keywords) {
        // The caller's list is kept, not copied, and null shows no rows.
        this.keywords = keywords;
        // A full refresh is needed so that the row that used to be last hides its delete area
        // again.
        notifyDataSetChanged();
    }

    public void bindItem(SearchViewHolder holder, int position) {
        // final so that the click listener captures the keyword for this position.
        final String keyword = keywords.get(position);
        holder.nameText.setText(keyword);
        // the delete row is only shown under the last keyword
        holder.deleteRelative.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        // Replaced on every bind, so a recycled row sends the keyword it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.fillSearchText(keyword);
            }
        });
        // The delete listener is set on every row, including rows whose delete container is
        // hidden.
        holder.deleteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clearHistory();
            }
        });
    }

    @Override
    public int getItemCount() {
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(inflater.inflate(R.layout.adapter_mall_search, parent, false));
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private RelativeLayout deleteRelative;
        private LinearLayout deleteLinear;

        public SearchViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text_name);
            deleteRelative = (RelativeLayout) view.findViewById(R.id.relative_delete);
            deleteLinear = (LinearLayout) view.findViewById(R.id.linear_delete);
        }
    }
}
