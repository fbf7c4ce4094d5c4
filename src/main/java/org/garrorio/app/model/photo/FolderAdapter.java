/*
 * Feeds a RecyclerView with one row per image folder, showing the folder name, its image count and
 * a thumbnail loaded from the folder's uri. setFolders replaces the list and redraws every row.
 * Clicks and long clicks on a row are forwarded to the ItemClickListener with the row's current
 * adapter position.
 */
package org.garrorio.app.model.photo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class FolderAdapter extends RecyclerView.Adapter{

    //上下文变量
    private LayoutInflater inflater;

    //文件夹变量
    private List<ImageInfo> folders;

    /**
     * Read at bind time, so rows bound before it is set get no click listeners until they are
     * bound again.
     */
    private ItemClickListener clickListener;

    public FolderAdapter(LayoutInflater inflater){
        this.inflater = inflater;
    }

    public FolderHolder createItem(ViewGroup parent, int viewType){
        return new FolderHolder(inflater.inflate(R.layout.adapter_photo_folder, parent, false));
    }

    public void setFolders(List<ImageInfo> folders){
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Positions come from getAdapterPosition when the click happens, not from the captured
     * position, so a row that has moved reports where it is now. The value can be
     * RecyclerView.NO_POSITION (-1) while a layout update is pending.
     */
    public void bindItem(final FolderHolder folderHolder, final int position){
        ImageInfo folder = folders.get(position);
        folderHolder.nameView.setText(folder.getFolder());
        folderHolder.numberView.setText(String.valueOf(folder.getNumber()));
        ImageLoaderManager.getInstance().displayImage(folder.getUri(), folderHolder.iconView, null);
        if(clickListener != null){
            folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(folderHolder.getAdapterPosition());
                }
            });
            folderHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(folderHolder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the normal click when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of failing.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    class FolderHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView nameView;
        private TextView numberView;

        public FolderHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.image_icon);
            nameView = (TextView)itemView.findViewById(R.id.text_folder);
            numberView = (TextView)itemView.findViewById(R.id.text_number);
        }
    }
}
