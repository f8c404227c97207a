/*
 * Copies, compares and slices CharSequences, picking the fastest copy path by the sequence's
 * concrete class. Temporary char arrays come from a single cached buffer: obtainChars hands it
 * out, and recycleChars puts it back after use. regionMatches and subSequenceToString follow that
 * obtain, copy, recycle order. getCapsMode looks at the text before an offset to decide which
 * capitalization modes apply there. The offset helpers step one position only through
 * ScintillaSpannable.
 */
package commons.text;

import android.text.GetChars;
import android.text.TextUtils;

/**
 * Helpers for working with {@code CharSequence}s.
 */
public class CharSequenceUtils {
    /**
     * Does not instantiate
     */
    private CharSequenceUtils() {}


    private static String[] EMPTY_STRINGS = new String[0];

    /**
     * Copies the chars in [start, end) of {@code s} into {@code cbuf}, starting at {@code off}.
     */
    public static void getChars2(CharSequence s, int start, int end, char[] cbuf, int off) {
        // The checks use the exact class, so String, StringBuffer and StringBuilder copy in bulk.
        // Any other GetChars implementation uses its own getChars, and everything else falls back
        // to one charAt call per char.
        final Class<?> c = s.getClass();
        if (c == String.class) {
            ((String) s).getChars(start, end, cbuf, off);
        } else if (c == StringBuffer.class) {
            ((StringBuffer) s).getChars(start, end, cbuf, off);
        } else if (c == StringBuilder.class) {
            ((StringBuilder) s).getChars(start, end, cbuf, off);
        } else if (s instanceof GetChars) {
            ((GetChars) s).getChars(start, end, cbuf, off);
        } else {
            while (start < end) {
                cbuf[off++] = s.charAt(start++);
            }
        }
    }

    private static char[] cachedChars = null;

    /**
     * The cached array is taken and the slot cleared inside the lock, so two callers never get the
     * same buffer. The array may be longer than requested, so callers must use their own length
     * and not ret.length.
     */
    static char[] obtainChars(int length) {
        char[] ret;
        synchronized (CharSequenceUtils.class) {
            ret = cachedChars;
            cachedChars = null;
        }
        if (ret == null || ret.length < length) {
            ret = new char[ArrayHelper.idealCharArraySize(length)];
        }

        return ret;
    }

    static void recycleChars(char[] cs) {
        // Arrays longer than 1000 chars are dropped rather than kept. A smaller one replaces
        // whatever array is cached at that moment.
        if (cs.length > 1000) return ; // do not cache large-size
        synchronized (CharSequenceUtils.class) {
            cachedChars = cs;
        }
    }

    public static boolean regionMatches(CharSequence lhs, int start, CharSequence rhs, int length) {
        // One buffer holds both runs: lhs[start, start+length) goes into the first half and rhs[0,
        // length) into the second. For example, with length 3, chars[0..2] are compared with
        // chars[3..5]. A length of 0 returns true.
        final char[] chars = obtainChars(2 * length);
        getChars2(lhs, start, start + length, chars, 0);
        getChars2(rhs, 0, 0 + length, chars, length);

        boolean equals = true;
        for (int i = 0; i < length; ++i) {
            if (chars[i] != chars[i + length]) {
                equals = false;
                break;
            }
        }

        recycleChars(chars);
        return equals;
    }

    public static String subSequenceToString(CharSequence seq, int start, int end) {
        if (seq instanceof String) {
            return ((String) seq).substring(start, end);
        } else if (seq instanceof StringBuilder) {
            return ((StringBuilder) seq).substring(start, end);
        } else if (seq instanceof StringBuffer) {
            return ((StringBuffer) seq).substring(start, end);
        } else {
            // Other sequence types are copied through the cached buffer. The String is built from
            // the first len chars only, because the buffer may be larger.
            int len = end - start;
            final char[] buf = obtainChars(len);
            getChars2(seq, start, end, buf, 0);
            String chunk = new String(buf, 0, len);
            recycleChars(buf);
            return chunk;
        }
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static int getCapsMode(CharSequence cs, int off, int reqModes) {
        if (off < 0) {
            return 0;
        }

        int mode = 0;
        if ((reqModes & TextUtils.CAP_MODE_CHARACTERS) != 0) {
            mode |= TextUtils.CAP_MODE_CHARACTERS;
        }
        // Without WORDS or SENTENCES requested, only the CHARACTERS bit can be returned.
        if ((reqModes & (TextUtils.CAP_MODE_WORDS|TextUtils.CAP_MODE_SENTENCES)) == 0) {
            return mode;
        }

        //  clear frontal quote & space
        while (off > 0) {
            int i = cs.charAt(off - 1);
            if (i != '"' && i != '\'' && Character.getType(i) != Character.START_PUNCTUATION) break;
            --off;
        }
        int i = off;
        while (i > 0) {
            int j = cs.charAt(i - 1);
            if (j != ' ' && j != '\t') break;
            --i;
        }
        // A position at the very start or right after a newline, ignoring spaces and tabs, always
        // gets WORDS.
        if (i != 0 && cs.charAt(i - 1) != '\n') {
            if ((reqModes & TextUtils.CAP_MODE_SENTENCES) == 0) {
                // WORDS is set only if at least one space or tab separates off from the previous
                // text.
                if (off != i) {
                    mode |= TextUtils.CAP_MODE_WORDS;
                }
                return mode;
            }

            // clear frontal space and quote
            if (off == i) {
                return mode;
            }
            while (i > 0) {
                int j = cs.charAt(i - 1);
                if (j != '"' && j != '\'' && Character.getType(j) != Character.END_PUNCTUATION)
                    break;
                --i;
            }

            // escape [abbr.]
            if (i > 0) {
                int j = cs.charAt(i - 1);
                // For "Hi. " with off 4: i becomes 3 and the char before it is '.'. The backward
                // scan from index 1 finds only letters, so SENTENCES is set. For "e.g. " with off
                // 5, the scan meets the '.' at index 1 and returns without SENTENCES, treating it
                // as an abbreviation.
                if (j == '.' || j == '?' || j == '!') {
                    if (j == '.') {
                        for (i -= 2; i >= 0; --i) {
                            j = cs.charAt(i);
                            if (j == '.') {
                                return mode;
                            }
                            if (!Character.isLetter(j)) {
                                break;
                            }
                        }
                    }
                    mode |= TextUtils.CAP_MODE_SENTENCES;
                }
            }

            return mode;
        } else {
            mode |= TextUtils.CAP_MODE_WORDS;
            return mode;
        }
    }


    public static int getOffsetBefore(CharSequence src, int off) {
        // Offsets 0 and 1 both map to 0. Non-Scintilla text returns off unchanged.
        if (off == 0) return 0;
        if (off == 1) return 0;
        if (src instanceof ScintillaSpannable) {
            return ((ScintillaSpannable) src).getRelativeOffset(off, -1);
        }

        return off;
    }

    public static int getOffsetAfter(CharSequence src, int off) {
        int srclen = src.length();
        if (off == srclen) return srclen;
        // The last two offsets both map to the length. Non-Scintilla text returns off unchanged.
        if (off == srclen - 1) return srclen;
        if (src instanceof ScintillaSpannable) {
            return ((ScintillaSpannable) src).getRelativeOffset(off, 1);
        }

        return off;
    }

}
