/*
 * Checks that the edit text drops emoji and keeps the other characters. It also checks that the
 * max length cuts longer text and that the counter view follows as "count/max".
 */
package org.garrorio.app.view.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainsEmojiEditTextTest {

    @Test
    public void emojiAreDroppedAndTheRestKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainsEmojiEditText edit = new ContainsEmojiEditText(activity);
        // A null counter is accepted, and 140 is long enough that only the emoji filter changes
        // the text.
        edit.setMaxLength(null, 140);

        // Holds a surrogate pair and a character followed by U+FE0F; the expected text drops all
        // four of these code units.
        edit.setText("好评\uD83D\uDE00快递\u2764\uFE0F很快!");

        assertEquals("好评快递很快!", edit.getText().toString());
    }

    @Test
    public void maxLengthCutsTheTextAndTheCounterFollows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainsEmojiEditText edit = new ContainsEmojiEditText(activity);
        TextView counter = new TextView(activity);
        edit.setMaxLength(counter, 5);
        // The counter is filled as soon as setMaxLength is called, before any text is set.
        assertEquals("0/5", counter.getText().toString());

        // Seven characters against a maximum of five: the first five are kept and the counter
        // reads "5/5".
        edit.setText("一二三四五六七");

        assertEquals("一二三四五", edit.getText().toString());
        assertEquals("5/5", counter.getText().toString());
    }
}
