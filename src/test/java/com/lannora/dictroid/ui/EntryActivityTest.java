package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.view.HanziRendererFactory;
import com.lannora.dictroid.word.zh.stroke.AnimatedStrokeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entry screen: opened from a result row, its headword, text, readings and definitions, a
 * tap on a character, stroke animation, examples and a long press on a dictionary's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final ChineseSettings mandarin = MandarinLanguage.getInstance().getSettings(app);

    @Test
    public void resultRowOpensTheEntryInTheChosenScriptAndPhoneticWithEveryDictionary() throws Exception {
        mandarin.setVariant(ChineseSettings.ChineseVariant.SIMP_TRAD);
        prefs(Language.CMN, ChineseSettings.KEY_SOURCE, "HANZI");
        SearchActivity search = search("xiexie");
        View row = search.resultList.getAdapter().getView(0, null, search.resultList);
        row.performClick();
        EntryActivity entry = (EntryActivity) start(shadowOf(search).getNextStartedActivity());

        assertEquals("谢谢[謝謝]", entry.hanziText.getText().toString().replace(" ", ""));
        TextPaint paint = new TextPaint();
        spans(entry.hanziText)[0].updateDrawState(paint);
        assertEquals(mandarin.getPhoneticDictionary().colorFor(4), paint.getColor());
        assertEquals("xiè xie", entry.readingText.getText().toString());
        assertEquals(Arrays.asList("Mandarin", "xiè xie  to thank; thanks", "Cantonese",
                "ze⁶ ze⁶  to thank; thanks"), texts(entry.entriesView));

        // a new choice is shown at once
        mandarin.setPhoneticType(PhoneticType.ZHUYIN_MARKED);
        mandarin.setVariant(ChineseSettings.ChineseVariant.TRAD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("謝謝", entry.hanziText.getText().toString().replace(" ", ""));
        assertEquals("ㄒㄧㄝˋ ㄒㄧㄝ˙", entry.readingText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headwordDrawsTheChosenScriptTheOtherBesideItAndEveryReading() {
        prefs(Language.CMN, ChineseSettings.KEY_SOURCE, "HANZI");
        mandarin.setVariant(ChineseSettings.ChineseVariant.SIMP_TRAD);
        int tone4 = mandarin.getPhoneticDictionary().colorFor(4);
        assertEquals(Arrays.asList("谢" + tone4, "xiè", "謝" + tone4), drawn(open("謝", "谢", "xie4").headwordView));
        mandarin.setVariant(ChineseSettings.ChineseVariant.TRAD);
        assertEquals(Arrays.asList("謝" + tone4, "xiè"), drawn(open("謝", "谢", "xie4").headwordView));

        EntryActivity good = open("好", "好", "hao3");
        assertEquals(Arrays.asList("好" + mandarin.getPhoneticDictionary().colorFor(3), "hǎo", "hào"),
                drawn(good.headwordView));
        assertEquals(Arrays.asList("Mandarin", "hǎo  good; well", "hào  to like; to be fond of",
                "Cantonese", "hou²  good; well", "hou³  to like; to be fond of"), texts(good.entriesView));

        // a longer word: one cell a character, each with its reading
        assertEquals(Arrays.asList("朋" + mandarin.getPhoneticDictionary().colorFor(2), "péng",
                "友" + mandarin.getPhoneticDictionary().colorFor(3), "yǒu"),
                drawn(open("朋友", "朋友", "peng2 you3").headwordView));
    }

    @Test
    public void tappedCharacterIsSearched() throws Exception {
        EntryActivity entry = open("朋友", "朋友", "peng2 you3");
        spans(entry.hanziText)[1].onClick(entry.hanziText);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals("友", intent.getData().getQueryParameter("q"));
        SearchActivity search = (SearchActivity) start(intent);
        awaitResults(search);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < search.resultList.getAdapter().getCount(); i++) {
            words.add(((HanziWord) ((WordEntry<?, ?>) search.resultList.getAdapter().getItem(i))
                    .getDefaultWord()).getSimplified());
        }
        assertEquals("友", words.get(0));
        for (String word : words) {
            assertTrue(words.toString(), word.contains("友"));
        }
    }

    @Test
    public void headwordStrokesAreWrittenWhereKnown() {
        prefs(Language.YUE, ChineseSettings.KEY_MODE, "ANIMATED");
        EntryActivity entry = open("友", "友", "you3");
        entry.headwordView.setWord(entry.word, mandarin);
        HanziRendererFactory.StrokeWordRenderer<?> renderer =
                (HanziRendererFactory.StrokeWordRenderer<?>) entry.headwordView.getRenderer();
        assertNull(renderer.startRenderer);
        shadowOf(entry.headwordView).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("友", renderer.startStroke.getName());
        AnimatedStrokeRenderer strokes = renderer.startRenderer;
        assertTrue(shadowOf(entry.headwordView).wasInvalidated());
        assertEquals(ChineseSettings.Mode.ANIMATED, strokes.getMode());
        assertTrue(drawn(entry.headwordView).contains("line"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * AnimatedStrokeRenderer.STROKE_MS));
        assertEquals(ChineseSettings.Mode.PLAIN, strokes.getMode());

        // without stroke data the character is drawn as it is
        EntryActivity plain = open("謝", "谢", "xie4");
        assertFalse(plain.headwordView.getRenderer() instanceof HanziRendererFactory.StrokeWordRenderer);
    }

    @Test
    public void strokeScreenWritesKnownCharactersOnly() {
        StrokeAnimationActivity known = strokeScreen("好");
        assertEquals(View.VISIBLE, known.strokeView.getVisibility());
        assertTrue(drawn(known.strokeView).contains("line"));
        StrokeAnimationActivity unknown = strokeScreen("謝");
        assertEquals("謝", unknown.hanziView.getText().toString());
        assertEquals(View.GONE, unknown.strokeView.getVisibility());
    }

    @Test
    public void examplesAreShownAndOpenTheirWord() throws Exception {
        EntryActivity entry = open("朋友", "朋友", "peng2 you3");
        String examples = entry.examplesText.getText().toString();
        assertTrue(examples, examples.contains("我们是好朋友 wǒ men shì hǎo péng yǒu\nWe are good friends."));
        assertTrue(examples, examples.contains("他是我的朋友"));
        assertFalse(examples, examples.contains("谢谢你"));
        spans(entry.examplesText)[0].onClick(entry.examplesText);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("我们是好朋友", uri.getQueryParameter("s"));
        assertEquals("wo3 men5 shi4 hao3 peng2 you3", uri.getQueryParameter("p"));
        EntryActivity opened = (EntryActivity) start(intent);
        assertEquals("我们是好朋友", opened.hanziText.getText().toString().replace(" ", ""));
    }

    @Test
    public void longPressOnADictionaryEntryCopiesIt() {
        EntryActivity entry = open("謝謝", "谢谢", "xie4 xie5");
        assertTrue(entry.entriesView.getChildAt(1).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("谢谢 xiè xie to thank; thanks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private void prefs(Language language, String key, String value) {
        app.getSharedPreferences(BaseLanguagePrefs.getPrefsName(language), Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private static EntryActivity open(String trad, String simp, String reading) {
        Intent intent = new Intent(Intent.ACTION_VIEW, WordUris.getDetailUri(
                MandarinLanguage.getInstance().createWord(trad, simp, reading)));
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static StrokeAnimationActivity strokeScreen(String hanzi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrokeAnimationActivity.class)
                .putExtra("hanzi", hanzi).putExtra("simplified", true);
        return Robolectric.buildActivity(StrokeAnimationActivity.class, intent).setup().get();
    }

    /**
     * @return the screen the intent names, started with it
     */
    private Activity start(Intent intent) throws Exception {
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(screen.activityInfo.name)
                .asSubclass(Activity.class), intent).setup().get();
    }

    private SearchActivity search(String text) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Language.CMN.getDataStore().buildUri("search", null)
                .buildUpon().appendQueryParameter("q", text).build());
        SearchActivity search = (SearchActivity) start(intent);
        awaitResults(search);
        return search;
    }

    private static void awaitResults(SearchActivity search) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (search.session != null && search.session.getEntryList().isComplete()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no results");
    }

    private static ClickableSpan[] spans(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * @return the texts the view draws (a hanzi with its colour), "line" for each line
     */
    private static List<String> drawn(View view) {
        final List<String> drawn = new ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text.codePointAt(0) > 0x3000 && text.length() == 1 ? text + paint.getColor() : text);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add("line");
            }
        });
        return drawn;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
