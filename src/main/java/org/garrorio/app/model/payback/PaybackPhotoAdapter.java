/*
 * Shows up to three chosen photos plus a trailing camera slot, all using the same thumbnail
 * layout. getItemCount and bindItem must agree on where the camera slot sits. The slot exists when
 * the list is null or its size is not three, and it is always the last position. setImages
 * replaces the list and redraws every row. One click listener serves both photos and the camera
 * slot, which are told apart only by position.
 */
package org.garrorio.app.model.payback;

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

public class PaybackPhotoAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Null means no photo has been chosen yet, which still shows a single camera slot.
     */
    private List<ImageInfo> images;

    private ItemClickListener listener;

    public PaybackPhotoAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {

        return new PhotoHolder(inflater.inflate(R.layout.adapter_payback_image, parent, false));

    }

    public void setImages(List<ImageInfo> images) {

        this.images = images;

        // A full refresh is needed because adding or removing a photo also moves or removes the
        // camera slot.
        notifyDataSetChanged();

    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;

    }

    public void bindItem(final PhotoHolder holder, int position) {

        // a camera slot follows the photos until three photos are chosen
        if (images == null) {

            // Setting the resource directly also replaces any photo a recycled holder was showing.
            holder.imageIcon.setImageResource(R.drawable.payback_camera);

        } else {

            // With exactly three photos, every position maps to a photo and no camera slot is
            // drawn.
            if (images.size() == 3) {

                ImageInfo image = images.get(position);

                ImageLoaderManager.getInstance().displayImage(image.getUri(), holder.imageIcon, null);

            } else {

                // A position equal to the list size is the extra slot: with two photos, positions
                // 0 and 1 load photos and position 2 shows the camera.
                if (images.size() == position) {

                    holder.imageIcon.setImageResource(R.drawable.payback_camera);

                } else {

                    ImageInfo image = images.get(position);

                    ImageLoaderManager.getInstance().displayImage(image.getUri(), holder.imageIcon, null);

                }

            }

        }

        // The camera slot gets the same callbacks as the photos, so the listener sees position
        // images.size() for it whenever it is shown.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Traced: null gives 1, two photos give 3 and three photos give 3; any other size adds one
        // row for the camera slot.
        return images == null ? 1 : images.size() == 3 ? images.size() : images.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only PhotoHolder instances.
        bindItem((PhotoHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;

        public PhotoHolder(View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.image_icon);

        }
    }
}
