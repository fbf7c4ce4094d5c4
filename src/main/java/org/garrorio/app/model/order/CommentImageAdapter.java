/*
 * Shows a row of up to five comment images in a RecyclerView, with a camera placeholder cell after
 * the images while there is room for more. setImages replaces the list and refreshes it,
 * getItemCount decides whether the placeholder cell exists, and bindHolder fills each cell and
 * wires clicks to the ItemClickListener. The listener must be set before cells are bound, because
 * only bindHolder attaches it.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class CommentImageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ItemClickListener itemListener;
    /**
     * Null until setImages runs; while null, only the placeholder cell is shown.
     */
    private List<ImageInfo> images;

    public CommentImageAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ImageHolder createHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.adapter_order_comment_detail_image, parent, false);
        return new ImageHolder(itemView);
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh, so cells bound earlier keep their old click wiring, or lack of it, until
     * they are rebound.
     */
    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    public void bindHolder(final ImageHolder holder, int position) {
        // While fewer than five images are set, the extra last cell shows the camera placeholder
        if (images == null) {
            holder.image.setImageResource(R.drawable.photo_camera);
        } else if (images.size() == 5) {
            ImageInfo info = images.get(position);
            ImageLoaderManager.getInstance().displayImage(info.getUri(), holder.image, null);
        } else if (images.size() == position) {
            holder.image.setImageResource(R.drawable.photo_camera);
        } else {
            ImageInfo info = images.get(position);
            ImageLoaderManager.getInstance().displayImage(info.getUri(), holder.image, null);
        }

        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the reported index is still
                    // correct after the list changes.
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: two images give three cells, with images at positions 0 and 1 and the camera at
        // 2; five images give exactly five cells and no camera; null gives one camera cell.
        return images == null ? 1 : (images.size() == 5 ? images.size() : images.size() + 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_icon);
        }
    }
}
