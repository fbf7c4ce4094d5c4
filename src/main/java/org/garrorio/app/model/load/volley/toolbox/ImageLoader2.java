/*
 * Wraps Universal Image Loader so that callers can show a URL in an ImageView with a loading
 * image, an error image and one of three shapes: plain, rounded or circular. Every public call
 * ends in display. display builds options with memory and disk caching and EXIF rotation, then
 * passes them to the library's shared loader. The constructor first calls
 * ImageLoaderManager.getInstance().
 */
package org.garrorio.app.model.load.volley.toolbox;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.garrorio.app.model.third.image.ImageLoaderManager;

/**
 * 网络图片加载, 带占位图和失败图 (on the loader ImageLoaderManager configures)
 */
public class ImageLoader2 {
    /**
     * Created on the first call to getInstance.
     */
    private static ImageLoader2 instance;

    private ImageLoader2() {
        ImageLoaderManager.getInstance();
    }

    public static ImageLoader2 getInstance() {
        // The second check inside the lock stops two threads that both saw null from each building
        // an instance.
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    /**
     * @param defaultRes shown while loading and for an empty url
     * @param errorRes shown when the image cannot be had
     */
    public void displayImage(String url, ImageView imageView, int defaultRes, int errorRes) {
        display(url, imageView, defaultRes, errorRes, new SimpleBitmapDisplayer());
    }

    /**
     * Identical to displayImage, under another name; loadImage below is the same.
     */
    public void load(String url, ImageView imageView, int defaultRes, int errorRes) {
        displayImage(url, imageView, defaultRes, errorRes);
    }

    public void loadImage(String url, ImageView imageView, int defaultRes, int errorRes) {
        displayImage(url, imageView, defaultRes, errorRes);
    }

    /**
     * Corners rounded by radiusPx
     */
    public void loadRounded(String url, ImageView imageView, int radiusPx, int defaultRes, int errorRes) {
        // radiusPx is in pixels; the loading and error images are given no rounding here.
        display(url, imageView, defaultRes, errorRes, new RoundedBitmapDisplayer(radiusPx));
    }

    /**
     * Cut to a circle (avatars)
     */
    public void loadCircle(String url, ImageView imageView, int defaultRes, int errorRes) {
        display(url, imageView, defaultRes, errorRes, new CircleBitmapDisplayer());
    }

    private void display(String url, ImageView imageView, int defaultRes, int errorRes, BitmapDisplayer displayer) {
        // Options are built anew on each call from the caller's images. An empty url shows
        // defaultRes, the same image as while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(errorRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(displayer)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
