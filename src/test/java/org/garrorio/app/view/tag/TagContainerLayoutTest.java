/*
 * Checks that after the tags are cleared and rebuilt, clicking a tag reports its position and
 * text. The old tag is gone, three tags remain, and the second child reports position 1 with its
 * own text.
 */
package org.garrorio.app.view.tag;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagContainerLayoutTest {

    @Test
    public void clickReportsTheTagsPositionAndTextAfterARebuild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagContainerLayout tags = new TagContainerLayout(activity);
        activity.setContentView(tags);
        final List<String> clicks = new ArrayList<String>();
        tags.setOnTagClickListener(new TagClickEvents.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                clicks.add(position + ":" + text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        tags.addTag("old", 0);
        // the adapters clear and refill the row on each bind
        tags.removeAllTags();
        tags.addTag("全部 (3)", 1);
        tags.addTag("追加 (1)", 2);
        tags.addTag("有图 (0)", 2);
        // Child 1 is the second tag added.
        tags.getChildAt(1).performClick();

        assertEquals(3, tags.getChildCount());
        // The reported position is 1, the child's index, not the 2 passed to addTag for this tag.
        assertEquals("[1:追加 (1)]", clicks.toString());
    }
}
