/*
 * Shows mall type entries in a RecyclerView, each row with a title and a small image, and tapping
 * a row opens that type through DetailJumper.openMallTypeChain. setTypes swaps the list and
 * redraws every row. onCreateViewHolder inflates the row layout through createHolder, and
 * onBindViewHolder fills it through bindItem.
 */
package org.garrorio.app.model.mall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class MallTypeAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<MallTypeInfo> types;

    public MallTypeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setTypes(List<MallTypeInfo> types) {
        // The caller's list is kept, not copied, so the caller's later edits appear only after
        // another notify call. A null list is allowed and counts as zero items.
        this.types = types;
        notifyDataSetChanged();
    }

    public void bindItem(MallTypeViewHolder holder, int position) {
        // final so that the click listener below captures the entry bound at this position.
        final MallTypeInfo info = types.get(position);
        holder.nameText.setText(info.getTitle());
        ImageLoader2.getInstance().load(info.getImageSmallUrl(), holder.icon, R.drawable.default_mall_type, R.drawable.default_mall_type);
        // A new listener is set on every bind, so a recycled row drops the one from its earlier
        // position and opens the type it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailJumper.openMallTypeChain(info, null, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MallTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MallTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MallTypeViewHolder(inflater.inflate(R.layout.adapter_mall_middle_item, parent, false));
    }

    class MallTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView icon;

        public MallTypeViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            nameText = (TextView) view.findViewById(R.id.text_name);
        }
    }
}
