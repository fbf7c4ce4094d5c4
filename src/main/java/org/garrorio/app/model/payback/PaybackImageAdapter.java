/*
 * Shows a list of image address strings as tappable thumbnails loaded through ImageLoaderManager.
 * setImages stores the list and refreshes all rows. setOnItemClickListener stores a callback that
 * binding attaches to each row, and taps report the row's current adapter position. A null list
 * yields no rows.
 */
package org.garrorio.app.model.payback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class PaybackImageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Held by reference; each string is handed to the loader unchanged.
     */
    private List<String> images;

    private ItemClickListener listener;

    public PaybackImageAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {

        return new ImageHolder(inflater.inflate(R.layout.adapter_payback_image, parent, false));

    }

    public void setImages(List<String> images) {

        this.images = images;

        // Rebinds every thumbnail, since any position may now hold a different address.
        notifyDataSetChanged();

    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;

    }

    public void bindItem(final ImageHolder holder, int position) {

        String image = images.get(position);

        // The loader is reached through its shared instance on every bind, so a recycled holder
        // receives the new address each time.
        ImageLoaderManager.getInstance().displayImage(image, holder.imageIcon, null);

        // The listener is read at bind time, so one set after binding reaches only rows bound
        // later.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the position at tap time rather than at bind time.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only ImageHolder instances.
        bindItem((ImageHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;

        public ImageHolder(View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.image_icon);

        }
    }
}
