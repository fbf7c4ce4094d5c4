/*
 * Shows a vertical list of detail entries in which each string is either printed as text or loaded
 * as an image, chosen per item from the string itself. setUrls replaces the list and rebinds
 * everything; a null list shows no rows.
 */
package org.garrorio.app.model.comment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

public class ProductDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> urls;

    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;

    private LayoutInflater inflater;

    public ProductDetailListAdapter(final LayoutInflater inflater) {

        this.inflater = inflater;

    }

    public void setUrls(List<String> urls) {

        this.urls = urls;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so nothing is bound until setUrls passes real data.
        return urls == null ? 0 : urls.size();

    }

    @Override
    public int getItemViewType(int position) {

        // A string is text only when it neither starts with "http" nor ends with jpg, jpeg or png.
        // For example, "Soft cotton fabric" is text, while "photo.png" is an image.
        return (!urls.get(position).startsWith("http") && !(urls.get(position).endsWith("jpg") || urls.get(position).endsWith("jpeg") || urls.get(position).endsWith("png"))) ? TYPE_TEXT : TYPE_IMAGE;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on the same type test as getItemViewType, so the holder cast always matches the
        // holder onCreateViewHolder built.
        if (getItemViewType(position) == TYPE_TEXT) {

            TextViewHolder textHolder = (TextViewHolder) holder;

            String text = urls.get(position);

            textHolder.textView.setText(text);

        } else {

            ImageViewHolder imageHolder = (ImageViewHolder) holder;

            String url = urls.get(position);

            // Passes default_icon as both drawable arguments of the loader for image rows.
            ImageLoader2.getInstance().load(url, imageHolder.imageView, R.drawable.default_icon, R.drawable.default_icon);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Text and image rows each inflate their own layout, detached so RecyclerView can attach
        // them.
        return viewType == TYPE_TEXT ? new TextViewHolder(inflater.inflate(R.layout.adapter_product_bottom_item_text, parent, false)) : new ImageViewHolder(inflater.inflate(R.layout.adapter_product_bottom_item_image, parent, false));

    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text_name);

        }

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image_icon);

        }

    }

}
