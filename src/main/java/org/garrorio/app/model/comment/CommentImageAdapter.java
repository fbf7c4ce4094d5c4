/*
 * Shows a list of image URLs as a grid of image cells, loading each URL into the cell's ImageView
 * through ImageLoaderManager. setUrls replaces the whole list and refreshes it.
 * setItemClickListener registers a listener that receives the adapter position on a tap or a long
 * press. ProductCommentAdapter creates two of these for each comment row, one for the comment's
 * images and one for its follow-up's images.
 */
package org.garrorio.app.model.comment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class CommentImageAdapter extends RecyclerView.Adapter {
    /**
     * Null until setUrls is called. getItemCount then reports 0, so bindImage is never reached
     * with a null list.
     */
    private List<String> imageUrls;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public CommentImageAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.adapter_product_comment_image, parent, false));
    }

    public void setUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener is attached only if one was registered before this bind, because the field is
     * read at bind time. The position given to the listener is read from the holder when the event
     * fires, not taken from the bound position, so it follows later moves of the row.
     */
    public void bindImage(final ImageHolder holder, int position) {
        String url = imageUrls.get(position);
        ImageLoaderManager.getInstance().displayImage(url, holder.icon, null);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the view may still go
                    // on to deliver a click when it is released.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ImageHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
        }
    }
}
