package org.garrorio.app.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills one banner page. The banner calls updateUI right after createView for the same
 * page, so one holder may serve every page.
 */
public interface Holder<T> {

    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
