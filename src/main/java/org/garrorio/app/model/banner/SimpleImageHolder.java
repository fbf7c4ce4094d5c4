/*
 * Shows one banner page as a plain, non-zoomable image from a URL. createView inflates the same
 * layout as PhotoBannerHolder and keeps its ImageView. updateUI hands the URL to ImageLoader2, so
 * createView must run first.
 */
package org.garrorio.app.model.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tordanor.shop.R;

import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.view.convenientbanner.holder.Holder;

public class SimpleImageHolder implements Holder<String> {
    private View view;
    private ImageView imageView;
    private LayoutInflater inflater;

    public SimpleImageHolder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View createView(Context context) {
        view = inflater.inflate(R.layout.adapter_common_image, null);
        imageView = (ImageView) view.findViewById(R.id.image_icon);
        return view;
    }

    @Override
    public void updateUI(Context context, int position, String url) {
        // default_icon is passed for both drawable arguments, so the same icon shows whichever of
        // the two cases applies.
        ImageLoader2.getInstance().displayImage(url, imageView, R.drawable.default_icon, R.drawable.default_icon);
    }
}
