/*
 * Supplies banner page views: createView(Context) inflates a single-image layout and keeps its
 * ImageView, and updateUI loads the banner's image URL into that ImageView through ImageLoader2,
 * passing the default icon as both of its placeholder images.
 */
package org.garrorio.app.model.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tordanor.shop.R;

import org.garrorio.app.bean.MallBannerInfo;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

/**
 * Each call to createView(Context) replaces rootView and iconImage, so binding always fills the most
 * recently created view.
 */
public class MallBannerHolder implements org.garrorio.app.view.convenientbanner.holder.Holder<MallBannerInfo> {
    private LayoutInflater inflater;
    private ImageView iconImage;
    private View rootView;

    public MallBannerHolder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View createView(Context context) {
        // Inflated without a parent, so no parent layout parameters are built from the root's
        // layout attributes here.
        rootView = inflater.inflate(R.layout.adapter_common_image, null);
        iconImage = (ImageView) rootView.findViewById(R.id.image_icon);
        return rootView;
    }

    @Override
    public void updateUI(Context context, int position, MallBannerInfo data) {
        ImageLoader2.getInstance().load(data.getImageUrl(), iconImage, R.drawable.default_icon, R.drawable.default_icon);
    }
}
