/*
 * Feeds a photo picker grid whose first cell is a camera tile and whose other cells show images,
 * so adapter position p shows image p - 1. Tapping a cell's check area asks the PhotoFragment to
 * toggle that image. Tapping or long pressing any cell, the camera tile included, goes to the
 * ItemClickListener with the raw adapter position. updateImageAt and the payload bind let a single
 * check mark be redrawn without reloading its thumbnail.
 */
package org.garrorio.app.model.photo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.fragment.photo.PhotoFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class PhotoAdapter extends RecyclerView.Adapter{

    //上下文变量
    private LayoutInflater inflater;

    //列表变量
    private List<ImageInfo> images;

    private ItemClickListener itemClickListener;

    /**
     * Receives check toggles as image indices, already shifted past the camera tile.
     */
    private PhotoFragment controller;

    public PhotoAdapter(PhotoFragment controller, LayoutInflater inflater){
        this.controller = controller;
        this.inflater = inflater;
    }

    public PhotoHolder createItem(ViewGroup parent, int viewType){
        return new PhotoHolder(inflater.inflate(R.layout.adapter_photo, parent, false));
    }

    public void setImages(List<ImageInfo> images){
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Takes an image index and notifies adapter position index + 1, so image 3 refreshes cell 4.
     * The random number only makes the payload non-empty, which sends the rebind down the path
     * that swaps the check icon alone.
     */
    public void updateImageAt(List<ImageInfo> images, int position){
        this.images = images;
        notifyItemChanged(position + 1, Math.random());
    }

    public void setOnItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    public void bindItem(final PhotoHolder photoHolder, final int position){
        // Cell 0 never reads the list, so it binds even when images is null.
        if(position == 0){
            //加载拍照界面
            photoHolder.checkLayout.setVisibility(View.GONE);
            photoHolder.iconView.setImageResource(R.drawable.photo_camera);
        }else{
            //加载图片选择界面
            final ImageInfo image = images.get(position -1);
            photoHolder.checkLayout.setVisibility(View.VISIBLE);
            photoHolder.checkView.setImageResource(image.isCheck()?
                    R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
            ImageLoaderManager.getInstance().displayImage(image.getUri(), photoHolder.iconView, null);
            photoHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the adapter position back to an image index before asking the
                    // fragment to toggle.
                    controller.toggleSelection(photoHolder.getAdapterPosition() - 1);
                }
            });
        }
        if(itemClickListener != null){
            photoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(photoHolder.getAdapterPosition());
                }
            });
            photoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(photoHolder.getAdapterPosition());
                    return false;
                }
            });
        }
    }

    public void bindItemWithPayload(final PhotoHolder photoHolder, final int position, final List<Object> payload){
        // An empty payload list means a full rebind. With a payload, only the check icon is
        // updated, and the camera cell is left untouched.
        if(payload.isEmpty()){
            bindItem(photoHolder, position);
        }else{
            if(position != 0){
                ImageInfo image = images.get(position - 1);
                photoHolder.checkView.setImageResource(image.isCheck() ?
                        R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the image count, for the camera tile, which appears even when there is no
        // list.
        return images == null ? 1 : images.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PhotoHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView calls this three-argument form, so full binds also pass through
        // bindItemWithPayload with an empty list.
        bindItemWithPayload((PhotoHolder)holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    class PhotoHolder extends RecyclerView.ViewHolder{

        private ImageView checkView;
        private ImageView iconView;
        private RelativeLayout checkLayout;

        public PhotoHolder(View itemView) {
            super(itemView);
            checkView = (ImageView)itemView.findViewById(R.id.image_check);
            iconView = (ImageView)itemView.findViewById(R.id.image_icon);
            checkLayout = (RelativeLayout)itemView.findViewById(R.id.relative_check);
        }
    }

}
