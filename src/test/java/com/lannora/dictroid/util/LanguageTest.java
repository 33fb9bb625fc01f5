/*
 * Robolectric tests of how Language is resolved from codes, content URIs and the app's package.
 * They also cover how a word's keys travel through detail and search URIs and through a bundle.
 * Keys come back in the order traditional, simplified, reading for Chinese, and as the word plus
 * null for English. ChineseLanguage.getHanziFromUri picks the script from a ChineseSettings
 * object, which is created fresh so the test controls its preference store.
 */
package com.lannora.dictroid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lannora.dictroid.lang.english.EnglishLanguageDefinition;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Languages found from codes, URIs and the package, and word keys carried by URIs and bundles.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languageFromCodeUriAndPackage() {
        assertSame(Language.YUE, Language.fromCode("yue"));
        // "zh" resolves to Mandarin as well.
        assertSame(Language.CMN, Language.fromCode("zh"));
        assertNull(Language.fromCode("xx"));
        assertNull(Language.fromCode(""));
        assertSame(Language.YUE, Language.fromUri(Uri.parse("content://a/dict/yue/1")));
        // A language code in another position of the path is not recognised.
        assertNull(Language.fromUri(Uri.parse("content://a/b/c/en")));
        // The package of this build resolves to Cantonese.
        assertSame(Language.YUE, Language.fromPackageName(context));
        assertSame(CantoneseAudioSource.getInstance(), ChineseLanguage.fromContext(context));
    }

    @Test
    public void keysTravelThroughUrisAndBundles() {
        HanziWord mandarin = MandarinLanguage.getInstance().createWord("中國", "中国", "zhong1 guo2");
        Uri detail = WordUris.getDetailUri(mandarin);
        assertSame(Language.CMN, Language.fromUri(detail));
        String[] keys = {"中國", "中国", "zhong1 guo2"};
        // The keys come back in the order they were given to createWord: traditional, simplified,
        // reading.
        assertArrayEquals(keys, Language.fromUri(detail).getKeysFromUri(detail));

        HanziWord cantonese = CantoneseAudioSource.getInstance().createWord("飲茶", "饮茶", "jam2 caa4");
        Uri search = WordUris.getSearchUri(cantonese);
        assertSame(Language.YUE, Language.fromUri(search));
        assertArrayEquals(new String[]{"飲茶", "饮茶", "jam2 caa4"},
                Language.YUE.getKeysFromUri(search));

        Bundle bundle = new Bundle();
        // The simplified form is stored under its own extra, read back below.
        Language.CMN.putKeysToBundle(WordUris.toStringArray(mandarin), bundle, false);
        assertEquals("中国", bundle.getString("com.hanpingchinese.intent.extra.SIMPLIFIED"));
        assertArrayEquals(keys, Language.CMN.getKeysFromBundle(bundle, false));

        // the hanzi shown for the URI follow the script setting
        ChineseSettings settings = ChineseSettings.create(MandarinLanguage.getInstance(), context);
        assertEquals("中国", ChineseLanguage.getHanziFromUri(detail, settings));
        // Written straight into Mandarin's store; the same settings object picks up the change
        // without being created again.
        context.getSharedPreferences("cmn_preferences", Context.MODE_PRIVATE).edit()
                .putString(ChineseSettings.KEY_VARIANT, "TRAD").commit();
        assertEquals("中國", ChineseLanguage.getHanziFromUri(detail, settings));

        Uri english = WordUris.getSearchUri(EnglishLanguageDefinition.getInstance().createWord("cat"));
        // An English word carries one key, and the second slot is null.
        assertArrayEquals(new String[]{"cat", null}, Language.fromUri(english).getKeysFromUri(english));
        // a URI without hanzi or without an English word carries no keys
        assertNull(Language.CMN.getKeysFromUri(Uri.parse("dictroid://dict/cmn/detail?p=ni3")));
        // The word decodes to a single space, which counts as no word.
        assertNull(Language.EN.getKeysFromUri(Uri.parse("dictroid://dict/en/search?w=%20")));
    }
}
