/*
 * Strips emoji from text as it enters the field, using an InputFilter that each constructor puts
 * at the front of the field's filter list. The filter walks the inserted text one code point at a
 * time, tests each with isEmoji, and returns only the non-emoji part, or null when nothing was
 * dropped. setMaxLength replaces the filter list with the emoji filter plus a length limit, and
 * can attach a watcher that writes the running count into another TextView.
 */
package org.garrorio.app.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text field that drops emoji from whatever is typed or pasted, keeping the rest of the text.
 */
public class ContainsEmojiEditText extends EditText {

    private final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Stays null until the first emoji is found, so input without emoji is never copied
            // and is accepted exactly as typed.
            StringBuilder kept = null;
            for (int i = start; i < end; ) {
                // Characters outside the basic plane are surrogate pairs; reading by code point
                // tests the whole pair, and charCount steps past both of its chars.
                int codePoint = Character.codePointAt(source, i);
                int length = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    if (kept == null) {
                        // On the first emoji, the text before it is copied in once, and later kept
                        // code points are appended. For "a", a two-char emoji, then "b": the emoji
                        // at index 1 seeds kept with "a", index 3 appends "b", and "ab" replaces
                        // the insertion. If every code point is an emoji, the empty builder is
                        // returned and nothing is inserted.
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source, i, i + length);
                }
                i += length;
            }
            // null keeps the input unchanged
            return kept;
        }
    };

    private TextWatcher counter;

    public ContainsEmojiEditText(Context context) {
        super(context);
        addEmojiFilter();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    /**
     * Keeps the filters the layout set, such as android:maxLength.
     */
    private void addEmojiFilter() {
        // The emoji filter goes first, so the filters after it, such as a layout's length limit,
        // see text with its emoji already removed.
        InputFilter[] filters = getFilters();
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 1, filters.length);
        all[0] = emojiFilter;
        setFilters(all);
    }

    /**
     * Emoji pictographs, dingbats and symbols, flags, and the joiners and selectors that build
     * emoji sequences.
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D || codePoint == 0x20E3;
    }

    /**
     * Limits the text to maxLength characters; a non-null countView shows "count/maxLength" as the
     * text changes.
     */
    public void setMaxLength(final TextView countView, final int maxLength) {
        // Filters set earlier, including any from the layout, are replaced by these two.
        setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxLength)});
        // Removing the earlier watcher keeps repeated calls from stacking counters that would
        // write to an old view or an old limit.
        if (counter != null) {
            removeTextChangedListener(counter);
            counter = null;
        }
        if (countView == null) {
            return;
        }
        counter = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(s.length() + "/" + maxLength);
            }
        };
        addTextChangedListener(counter);
        // The watcher fires only on later edits, so the current count is shown here at once; both
        // counts are in chars, the same unit the length filter limits.
        countView.setText(length() + "/" + maxLength);
    }
}
