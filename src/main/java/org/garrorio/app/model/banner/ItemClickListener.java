/*
 * A listener for taps and long presses on an item, identified by its index.
 */
package org.garrorio.app.model.banner;

/**
 * 点击事件接口
 */
public interface ItemClickListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
