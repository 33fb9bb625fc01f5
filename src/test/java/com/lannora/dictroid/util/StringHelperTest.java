/*
 * Tests of StringHelper's static text helpers: converting full-width characters, joining and
 * splitting word keys on U+001F with escaping, walking code points singly and in pairs, the common
 * prefix of wildcard keys, and formatting HTML resources and strings. Each test goes through the
 * public static methods only; the HTML checks need the application context for its string
 * resource.
 */
package com.lannora.dictroid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.robolectric.RuntimeEnvironment;

import com.lannora.lib.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void fullWidthLettersAndDigitsBecomeHalfWidth() {
        // Letters and digits are converted; the full-width comma and exclamation mark stay as they
        // are.
        assertEquals("ABCxyz019，！", StringHelper.toHalfWidth("ＡＢＣｘｙｚ０１９，！").toString());
        String plain = "abc 中文";
        // Text with nothing to convert comes back as the same instance, not a copy.
        assertSame(plain, StringHelper.toHalfWidth(plain));
    }

    @Test
    public void keysJoinAndSplitWithEscapedDelimiter() {
        // A delimiter inside a key is escaped as %1F, and a blank key comes back as null.
        String joined = StringHelper.joinKeys("朋友", "a\u001fb", " ", "peng2 you5");
        assertArrayEquals(new String[] {"朋友", "a%1Fb", null, "peng2 you5"},
                StringHelper.splitKeys(joined));
        // the legacy '+' delimiter is read when no U+001F is present
        assertArrayEquals(new String[] {"t", "s", "p"}, StringHelper.splitKeys("t+s+p"));
        // Joining in encoded form writes the delimiter itself as %1F.
        assertEquals("a%1Fb", StringHelper.joinKeysEncoded("a", "b"));
    }

    @Test
    public void codePointsAreWalkedInPairsWithPadding() {
        final List<String> seen = new ArrayList<>();
        // The shorter string is padded with '_', and 𠀀 counts as one code point, so indexes run 0,
        // 1, 2.
        boolean whole = StringHelper.walkCodePointPairs("𠀀a", "xyz", '_',
                (index, first, second) -> seen.add(index + new String(Character.toChars(first))
                        + new String(Character.toChars(second))));
        assertTrue(whole);
        assertEquals(Arrays.asList("0𠀀x", "1ay", "2_z"), seen);
        // The walk stops at the first false from the callback and returns false.
        assertFalse(StringHelper.walkCodePoints("abc", (index, codePoint) -> index < 1));
        assertEquals(2, StringHelper.codePointCount("𠀀a"));
    }

    @Test
    public void commonPrefixOfWildcardKeys() {
        // Pairs traced: abc and abd give ab#, ab*cd and abcde give ab##, and a wildcard in the
        // first place gives an empty prefix.
        assertEquals("ab#", StringHelper.commonPrefix(Arrays.asList("abc", "abd")));
        assertEquals("ab##", StringHelper.commonPrefix(Arrays.asList("ab*cd", "abcde")));
        assertEquals("", StringHelper.commonPrefix(Arrays.asList("abc", "*bc")));
        // An empty list gives null, unlike the empty string returned above.
        assertEquals(null, StringHelper.commonPrefix(new ArrayList<String>()));
    }

    @Test
    public void htmlIsFormattedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The % in the argument is not formatted a second time.
        assertEquals("Successfully loaded 100% voice",
                StringHelper.formatHtmlResource(context, R.string.successfully_loaded_X, "100% voice").toString());
        // The bold span covers only the formatted 好: start 0, end 1.
        Spanned bold = (Spanned) StringHelper.formatHtml("<b>%s</b> %d", "好", 2);
        assertEquals("好 2", bold.toString());
        StyleSpan[] spans = bold.getSpans(0, bold.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(0, bold.getSpanStart(spans[0]));
        assertEquals(1, bold.getSpanEnd(spans[0]));
    }
}
