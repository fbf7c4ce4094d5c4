/*
 * Shows one banner page as a zoomable image loaded from a URL. createView inflates the shared
 * image layout and wraps its ImageView in a PhotoViewAttacher. updateUI then loads the URL through
 * ImageLoaderManager and turns zoom on only after a load completes. createView must run before
 * updateUI, because updateUI uses the view and attacher that createView stores.
 */
package org.garrorio.app.model.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordanor.shop.R;

import org.garrorio.app.model.third.image.ImageLoaderManager;
import org.garrorio.app.view.convenientbanner.holder.Holder;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBannerHolder implements Holder<String> {
    private View view;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private LayoutInflater inflater;

    public PhotoBannerHolder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View createView(Context context) {
        view = inflater.inflate(R.layout.adapter_common_image, null);
        imageView = (ImageView) view.findViewById(R.id.image_icon);
        // The attacher gives the ImageView pinch zoom. The load callbacks below switch zoom on and
        // off.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        return view;
    }

    @Override
    public void updateUI(Context context, int position, String url) {
        // The listener uses this holder's imageView and attacher, so a page reused for a new URL
        // keeps working on its own views.
        ImageLoaderManager.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // While loading, the placeholder icon shows and zoom is off, so the user cannot
                // zoom the placeholder.
                imageView.setImageResource(R.drawable.default_icon);
                photoViewAttacher.setZoomable(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageResource(R.drawable.default_icon);
                photoViewAttacher.setZoomable(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // No image is set here. This callback only re-enables zoom once the real bitmap
                // has loaded.
                photoViewAttacher.setZoomable(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imageView.setImageResource(R.drawable.default_icon);
                photoViewAttacher.setZoomable(false);
            }
        });
    }
}
