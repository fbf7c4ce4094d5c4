package org.garrorio.app.view.tag;

/**
 * Callbacks of TagContainerLayout.
 */
public class TagClickEvents {

    /**
     * Positions are the order in which the tags were added.
     */
    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
