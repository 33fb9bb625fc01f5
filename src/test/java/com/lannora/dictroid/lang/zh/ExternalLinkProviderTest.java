/*
 * Checks which external links ExternalLinkProvider offers a word and the intents those links
 * build. The links helper stores the chosen script variant in the word's language preferences,
 * builds ChineseSettings from them, and indexes the provider's links by title, so each test reads
 * a link by its visible name. Which links appear depends on the word's language, its length, the
 * variant and the device locale. Each intent carries the word in the script and character encoding
 * its site expects, mostly with the shared campaign query appended.
 */
package com.lannora.dictroid.lang.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannora.dictroid.framework.LinkProvider.Linkable;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.ui.StrokeAnimationActivity;
import com.lannora.dictroid.ui.WebViewActivity;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The links a word is offered and the intents they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinkProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MandarinLanguage cmn = MandarinLanguage.getInstance();
    private final CantoneseAudioSource yue = CantoneseAudioSource.getInstance();
    /**
     * Campaign query appended to most link URLs. The tests compare whole strings, so its exact
     * text and parameter order matter.
     */
    private static final String UTM = "utm_source=cantonese_dict_pro&utm_medium=android"
            + "&utm_campaign=hanping_links";
    private static final String MOE = "Stroke Order (Taiwan Ministry of Education)";

    private Map<String, Linkable> links(HanziWord word, String variant) {
        // The variant is written synchronously before ChineseSettings.create reads it. Settings
        // are made fresh on every call, so a later variant replaces an earlier one.
        PreferencesStore.open(BaseLanguagePrefs.getPrefsName(word.getLanguageKey()), context).edit()
                .putString(ChineseSettings.KEY_VARIANT, variant).commit();
        // The LinkedHashMap keeps the provider's order. A repeated title would overwrite the
        // earlier link, so size checks count distinct titles.
        Map<String, Linkable> links = new LinkedHashMap<>();
        ChineseSettings settings = ChineseSettings.create(word.getLanguage(), context);
        for (Linkable link : new ExternalLinkProvider(settings).getLinks(word, null)) {
            links.put(link.getTitle().toString(), link);
        }
        return links;
    }

    private String url(HanziWord word, String variant, String title) {
        // When no link has the title, get returns null and the call fails with a
        // NullPointerException, so url also asserts that the link is offered.
        return links(word, variant).get(title).createIntent(null).getDataString();
    }

    @Test
    public void linksApplyToWordLanguageAndScript() {
        HanziWord friend = cmn.createWord("朋友", "朋友", "peng2 you5");
        Map<String, Linkable> simp = links(friend, "SIMP");
        assertTrue(simp.containsKey("Baidu Baike"));
        assertTrue(simp.containsKey("Jukuu Sentences"));
        assertTrue(simp.containsKey("Add to Skritter"));
        assertFalse(simp.containsKey("Chinese Etymology")); // single characters only
        assertFalse(simp.containsKey("WWWJDIC")); // traditional only
        assertFalse(simp.containsKey("Skritter Writing Practice")); // Chinese locale only
        // 8 left out: 5 single-character links, 2 Chinese-locale ones, 1 traditional-only
        assertEquals(49 - 8, simp.size());
        // Switching to TRAD adds the traditional-only link and drops the simplified-only sites, so
        // the variant filters in both directions.
        Map<String, Linkable> trad = links(friend, "TRAD");
        assertTrue(trad.containsKey("WWWJDIC"));
        assertFalse(trad.containsKey("Baidu Baike"));
        assertFalse(trad.containsKey("Jukuu Sentences"));

        HanziWord middle = cmn.createWord("中", "中", "zhong1");
        assertTrue(links(middle, "SIMP").containsKey("Chinese Etymology"));

        // A Cantonese word loses Mandarin-only dictionaries and gains Cantonese ones, while
        // general sites such as Wiktionary stay.
        Map<String, Linkable> cantonese = links(yue.createWord("朋友", "朋友", "pang4 jau5"), "TRAD");
        assertFalse(cantonese.containsKey("MDBG Word Dictionary"));
        assertFalse(cantonese.containsKey("Tatoeba Sentences"));
        assertTrue(cantonese.containsKey("CantoDict"));
        assertTrue(cantonese.containsKey("Wiktionary"));
    }

    @Test
    public void intentsCarryTheWordInTheSitesScriptAndEncoding() {
        HanziWord friend = cmn.createWord("朋友", "朋友", "peng2 you5");
        // The query is the simplified form percent-encoded as UTF-8, followed by the campaign
        // query.
        assertEquals("https://dict.youdao.com/search?q=%E6%9C%8B%E5%8F%8B&" + UTM,
                url(friend, "SIMP", "Youdao Dictionary"));
        // Each site's own character set is used for encoding, so the same word gives different
        // bytes here than for Youdao.
        assertEquals("http://www.cibo.cn/search.php?dictkeyword=%C5%F3%D3%D1&" + UTM, // GB2312
                url(friend, "SIMP", "Cibo"));
        assertEquals("https://handedict.zydeo.net/de/search/%E6%9C%8B%E5%8F%8B", // no campaign
                url(friend, "SIMP", "German Dictionary (HanDeDict)"));

        HanziWord china = cmn.createWord("中國", "中国", "zhong1 guo2");
        // Wikipedia's path holds the raw characters, not percent-encoded, and the variant picks 中国
        // or 中國.
        assertEquals("https://zh.wikipedia.org/wiki/中国?" + UTM, url(china, "SIMP", "Wikipedia"));
        assertEquals("https://zh.wikipedia.org/wiki/中國?" + UTM, url(china, "TRAD", "Wikipedia"));
        assertEquals("http://www.edrdg.org/cgi-bin/wwwjdic/wwwjdic?1MUJ中國&" + UTM,
                url(china, "TRAD", "WWWJDIC"));
        // a word written in one script only gives that script
        assertTrue(url(cmn.createWord("國", null, "guo2"), "SIMP", "Google Translate")
                .endsWith("#auto|en|%E5%9C%8B"));
        assertTrue(url(cmn.createWord(null, "国", "guo2"), "TRAD", "Google Translate")
                .endsWith("#zh-CN|en|%E5%9B%BD"));

        HanziWord kingdom = cmn.createWord("國", "国", "guo2");
        // GlyphWiki takes the traditional character's code point, in lowercase hex after a 'u',
        // instead of the character itself.
        assertEquals("http://en.glyphwiki.org/wiki/u570b?" + UTM, url(kingdom, "TRAD", "GlyphWiki"));
        Intent stroke = links(kingdom, "TRAD").get("Stroke Animation (eStroke)").createIntent(null);
        // In TRAD mode the stroke intent's simplified extra is false; the default of true passed
        // here would show if the extra were missing. StrokeAnimationActivity started with the
        // intent shows the traditional character.
        assertFalse(stroke.getBooleanExtra("simplified", true));
        Activity animation = Robolectric.buildActivity(StrokeAnimationActivity.class, stroke).setup().get();
        assertEquals("國", ((TextView) animation.findViewById(R.id.hanzi)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void localeGatedLinks() {
        Map<String, Linkable> middle = links(cmn.createWord("中", "中", "zhong1"), "SIMP");
        assertTrue(middle.containsKey("Skritter Writing Practice"));
        // The MOE link opens the in-app WebViewActivity rather than a browser. Its title and the
        // URL the WebView loaded are read through Robolectric's shadow.
        Intent moe = middle.get(MOE).createIntent(null);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, moe).setup().get();
        assertEquals("Stroke order: 中", page.getTitle().toString());
        assertEquals("http://stroke-order.learningweb.moe.edu.tw/characterQueryResult.do?word=%E4%B8%AD&"
                + UTM, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // in simplified mode only where both scripts agree
        HanziWord kingdom = cmn.createWord("國", "国", "guo2");
        // 国 and 國 differ, so SIMP mode leaves MOE out. 中 is the same in both scripts, which is why
        // the link appeared above in SIMP mode.
        assertFalse(links(kingdom, "SIMP").containsKey(MOE));
        assertTrue(links(kingdom, "TRAD").containsKey(MOE));
        // the region's script (台灣) picks the map search's
        HanziWord china = cmn.createWord("中國", "中国", "zhong1 guo2");
        // Even in SIMP mode, the Taiwan region makes Google Maps search the traditional 中國, with
        // raw characters and no campaign query.
        assertEquals("https://www.google.com/maps/search/中國", url(china, "SIMP", "Google Maps"));

        // Changing qualifiers to mainland China mid-test removes Google Maps and eStroke for the
        // same word. links is called again so the provider sees the new locale.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Map<String, Linkable> mainland = links(china, "SIMP");
        assertFalse(mainland.containsKey("Google Maps"));
        assertFalse(mainland.containsKey("Stroke Animation (eStroke)"));
    }
}
