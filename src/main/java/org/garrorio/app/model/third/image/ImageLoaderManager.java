/*
 * Wraps the Universal Image Loader singleton. The first getInstance call builds display options
 * that cache in memory and on disk and honour EXIF orientation, then initialises the library with
 * them using the app context. displayImage delegates to the library, which applies those defaults.
 */
package org.garrorio.app.model.third.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.garrorio.app.model.common.AppUtils;

/**
 * 图片加载管理 (Universal Image Loader)
 * getInstance() configures the loader once; images are kept in memory and on disk.
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;

    private ImageLoaderManager() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(AppUtils.getContext())
                .defaultDisplayImageOptions(options)
                .build());
    }

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    // Building the instance is what initialises the library, so displayImage needs
                    // an instance from getInstance. The check inside the lock keeps construction
                    // to one run when two threads race here.
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param uri http(s) or "file://" uri
     * @param listener may be null
     */
    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, listener);
    }
}
