/*
 * Finds tokens that begin with one of a set of prefix characters and end at a space or newline.
 * findTokenStart accepts a prefix only at the start of the text or right after a separator, and
 * findTokenEnd scans forward to the next separator. terminateToken appends the separator, keeping
 * spans, so the view can insert a chosen suggestion followed by a space. getDefaultSeparator is
 * the one place the space is defined, and all three methods read it.
 */
package com.oblavex.app.common.widget.descriptiontext;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Arrays;

public class PrefixTokenizer implements KLDescriptionTextView.Tokenizer {

    private static final char NEW_LINE = '\n';
    private final char[] prefixes;

    /**
     * With one char argument Java picks this constructor over the varargs one; both leave the same
     * single-element array.
     */
    public PrefixTokenizer(final char aPrefix) {
        super();
        prefixes = new char[] { aPrefix };
    }

    public PrefixTokenizer(final char... prefixes) {
        super();
        // The array is copied, so later changes to the caller's array do not alter the prefixes.
        this.prefixes = Arrays.copyOf(prefixes, prefixes.length);
    }

    /**
     * Linear scan over the prefixes; with no prefixes nothing ever matches, and findTokenStart
     * then returns the cursor.
     */
    private boolean matchesPrefix(final CharSequence text, final int position) {
        char textChar = text.charAt(position);
        boolean matches = false;
        for (final char prefix : prefixes) {
            if (textChar == prefix) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    /**
     * Returns the index of the first space or newline at or after cursor, one past the token. For
     * "#ab cd" with cursor 0 it returns 3, and with no separator it returns the length.
     */
    @Override
    public int findTokenEnd(final CharSequence text, final int cursor) {
        final int len = text.length();

        if (len == 0) {
            return 0;
        }

        final char defaultSeparation = getDefaultSeparator();

        int a = cursor;
        while (a < len) {
            final char currentChar = text.charAt(a);
            if (currentChar == defaultSeparation || currentChar == NEW_LINE) {
                return a;
            }
            a++;
        }

        return len;
    }

    @Override
    public int findTokenStart(final CharSequence text, final int cursor) {
        final int len = text.length();
        if (len == 0) {
            return 0;
        }

        final char defaultSeparation = getDefaultSeparator();
        // Scans back from the character before the cursor. For "hi #fo" with cursor 6 it reaches
        // '#' at 3, sees a space before it, and returns 3; for "a#b" the '#' follows 'a', so it
        // returns the cursor, 3.
        int i = cursor - 1;
        while (i >= 0) {
            if (matchesPrefix(text, i)) {
                if (i != 0) {
                    final char prevChar = text.charAt(i - 1);
                    if (prevChar == defaultSeparation || prevChar == NEW_LINE) {
                        return i;
                    }
                } else {
                    return i;
                }
            }
            i--;
        }
        return cursor;
    }

    /**
     * Subclasses can override this to change the separator used by both token searches and by
     * terminateToken.
     */
    protected char getDefaultSeparator() {
        return ' ';
    }

    /*
     * Appends the default separator to the token unless it is empty or already ends with the separator.
     * Spans of spanned input are kept.
     */
    @Override
    public CharSequence terminateToken(final CharSequence text) {
        final int i = text.length();
        final char defaultSeparation = getDefaultSeparator();

        if (i == 0) {
            return text;
        }

        if (i > 0) {
            if (text.charAt(i - 1) == defaultSeparation) {
                return text;
            }
        }

        if (text instanceof Spanned) {
            final SpannableString sp = new SpannableString(text + String.valueOf(defaultSeparation));
            // Spans of the input are copied onto the new string at the same offsets; the appended
            // separator carries none.
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;
        } else {
            return text + String.valueOf(defaultSeparation);
        }
    }
}
