/*
 * Offers a per-language list of outside resources for a Chinese dictionary entry and turns the one
 * a user picks into an Intent. The constructor loads a saved ordering of ExternalLink names and
 * appends any constants that the saved list lacks. getLinks filters that ordering by each
 * constant's availability rule and wraps each match in a Linkable. When a Linkable's createIntent
 * runs, it moves its link to the front of the shared list and saves the new order, logs an
 * analytics event, asks the enum constant for the Intent, and may append campaign query
 * parameters. Static helpers choose between simplified and traditional text and encode it for the
 * constants' URLs or activity intents.
 */
package com.lannora.dictroid.lang.zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.lannora.dictroid.framework.LinkProvider;
import com.lannora.dictroid.framework.LinkProvider.Linkable;
import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.ui.ExternalLinksDialogActivity;
import com.lannora.dictroid.ui.StrokeAnimationActivity;
import com.lannora.dictroid.ui.WebViewActivity;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.hanping.cantodict.app.pro.R;
import com.hanpingchinese.common.analytics.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * External link provider for Chinese. The most recently opened link is moved to the front,
 * with the ordering stored in preferences.
 */
public class ExternalLinkProvider implements LinkProvider<HanziWord> {

    /**
     * Log tag used when the saved ordering is rewritten.
     */
    private static final String TAG = "ExternalLinkProvider";
    /**
     * Context taken from the settings; used for title strings, the package name and the preference
     * store.
     */
    protected final Context context;
    protected final ChineseSettings settings;
    protected final PreferencesStore prefStore;

    /**
     * Current display order of all links, shared by every Linkable this provider creates.
     * promoteLink reorders it in place and mirrors it to preferences. It always holds every
     * ExternalLink constant, so index 0 exists.
     */
    private final List<ExternalLink> links;

    /**
     * Reads the saved ordering once, at construction. Later changes written by another provider
     * instance under the same key do not reach this instance's list.
     */
    public ExternalLinkProvider(ChineseSettings settings) {
        context = settings.getContext();
        this.settings = settings;
        this.prefStore = PreferencesStore.get(context);
        this.links = loadLinks(getPrefKey());
    }

    /**
     * Builds the preference key from the language's code plus a fixed suffix, so each Chinese
     * language keeps its own link ordering.
     */
    private String getPrefKey() {
        final ChineseLanguage<?> language = this.settings.getLanguage();
        return language.getKey().getCode() + "ExternalLinkList";
    }

    /**
     * Restores the saved ordering and completes it: saved names come first in their saved order,
     * then every enum constant not yet present follows in declaration order. For example, a saved
     * list of [WIKIPEDIA, FORVO] yields WIKIPEDIA, FORVO, then _51240_DICTIONARY, BAIDU_BAIKE and
     * so on, skipping the two already placed. With nothing saved, the result is simply the
     * declaration order.
     */
    private List<ExternalLink> loadLinks(String prefKey) {
        // Maps each stored string back to a constant by its exact name through Enum.valueOf, which
        // throws IllegalArgumentException for a name that matches no constant. How that exception
        // is handled is left to readEnumList.
        final AndroidUtils.EnumParser<ExternalLink> parser = new AndroidUtils.EnumParser<ExternalLink>() {
            @Override
            public ExternalLink parse(String value) {
                return toLink(value);
            }

            public ExternalLink toLink(String value) {
                return ExternalLink.valueOf(value);
            }
        };
        final List<ExternalLink> configuredList = AndroidUtils.readEnumList(prefKey, parser, this.prefStore);
        final List<ExternalLink> linkList = new ArrayList<>();
        // The result is a fresh ArrayList, whatever kind of list readEnumList returned, so
        // promoteLink can later remove and insert entries in it.
        linkList.addAll(configuredList);
        // Appending the missing constants keeps a constant reachable even when a saved list never
        // mentioned it.
        for (ExternalLink link : ExternalLink.values()) {
            if (!linkList.contains(link)) {
                linkList.add(link);
            }
        }
        return linkList;
    }

    /**
     * Returns the links offered for this word in the current promoted order; LinkedHashSet keeps
     * that insertion order for the caller. If the word has no non-blank text in the variant chosen
     * by the settings, the set is empty and no constant is consulted. As long as the variant
     * setting has not changed since, each constant's createIntent can therefore rely on getText
     * returning non-blank text.
     */
    @Override
    public LinkedHashSet<Linkable> getLinks(HanziWord word, String characters) {
        final LinkedHashSet<Linkable> result = new LinkedHashSet<>();
        if (!hasContent(word, this.settings.getVariant())) {
            return result;
        }
        // Each constant's own isAvailable decides. The default accepts every word; overrides
        // narrow it by variant, by Mandarin language key, by single-character length, or by
        // locale, region and maps checks.
        for (ExternalLink link : this.links) {
            if (link.isAvailable(word, this.settings)) {
                result.add(createLink(link, word, characters));
            }
        }
        return result;
    }

    /**
     * Wraps one constant as a Linkable bound to this word and character string. The title is
     * resolved from resources on each call, and all the real work happens in createIntent.
     */
    private Linkable createLink(final ExternalLink link, final HanziWord word, final String characters) {
        return new Linkable() {
            @Override
            public CharSequence getTitle() {
                return context.getString(link.getTitleResId());
            }

            @Override
            public Intent createIntent(Activity disambigActivityToReplace) {
                // Promotion and the analytics event happen before the constant builds its Intent.
                // A link is therefore moved to the front even when createIntent then returns null,
                // for example when CIBO cannot encode its text.
                promoteLink(link);

                // The event records the constant's name as the referrer, together with the word
                // object.
                Analytics.event("outgoing_link").put("referrer",
                        link.name()).put("simpleWord",
                        word).send();

                final Intent intent = link.createIntent(word, characters, settings, disambigActivityToReplace);
                // A null Intent from the constant is passed straight back to the caller, skipping
                // tracking and link info.
                if (intent == null) {
                    return null;
                }
                // Only Intents with a data Uri get the three campaign parameters appended after
                // any existing query. The EON stroke-animation Intent targets an activity and
                // carries no data, so it is left unchanged. Web-view Intents from
                // createWebViewIntent do carry data and are tagged. Constants whose
                // addsCampaignTracking returns false are never tagged.
                if (link.addsCampaignTracking()) {
                    // The source parameter value comes from the app configuration matched to this
                    // package name; the medium and campaign values are fixed strings.
                    final AppConfig config = AppConfig.fromPackageName(context.getPackageName());
                    final Uri originalUri = intent.getData();
                    if (originalUri != null) {
                        final Uri.Builder builder = originalUri.buildUpon();
                        builder.appendQueryParameter("utm_source", config.utmSource);
                        builder.appendQueryParameter("utm_medium", "android");
                        builder.appendQueryParameter("utm_campaign", "hanping_links");
                        intent.setData(builder.build());
                    }
                }
                // Attaches the word and character string to the outgoing Intent through the dialog
                // activity's helper, after all changes to the Uri are done.
                ExternalLinksDialogActivity.putLinkInfo(word, characters, intent);
                return intent;
            }

            // Passes through the constant's flag; only SKRITTER_ADD_WORD reports false.
            @Override
            public boolean showsInDialog() {
                return link.showsInDialog();
            }

        };
    }

    /**
     * Moves the chosen link to index 0 and persists the new order. For example, order [A, B, C]
     * with C chosen gives [C, A, B]; choosing C again then writes nothing because it is already
     * first. apply writes the preference asynchronously, and this provider keeps using its
     * in-memory list from then on.
     */
    private void promoteLink(ExternalLink link) {
        if (this.links.get(0) == link) {
            return;
        }
        // remove drops the first equal entry and the link is then inserted at the head, so the
        // list size stays the same.
        this.links.remove(link);
        this.links.add(0, link);
        Log.d(TAG, "Updating prefs with new ordering of external links...");
        final SharedPreferences.Editor editor = this.prefStore.edit();
        // The whole list is serialized, not just the moved entry, under the same key that
        // loadLinks reads.
        final String linkOrderingPrefVal = AndroidUtils.writeEnumList(this.links);
        editor.putString(getPrefKey(), linkOrderingPrefVal);
        editor.apply();
    }

    /**
     * True when the word has non-blank text for the given variant, using selectWord's fallback
     * rules with no forced form.
     */
    protected static boolean hasContent(HanziWord word, ChineseVariant variant) {
        return !StringHelper.isBlank(getTextInVariant(word, variant));
    }

    /**
     * Raw text in the script the settings prefer, falling back to whichever form the word has; it
     * is not encoded.
     */
    protected static String getText(HanziWord word, ChineseSettings settings) {
        return getTextInVariant(word, settings.getVariant());
    }

    /**
     * Raw text for an explicit variant; the variant only matters when the word has both forms.
     */
    protected static String getTextInVariant(HanziWord word, ChineseVariant variant) {
        return selectWord(word, null, variant);
    }

    /**
     * Percent-encoded form of getText; null when the chosen text is blank.
     */
    protected static String getEncodedText(HanziWord word, ChineseSettings settings) {
        return getEncodedTextInVariant(word, settings.getVariant());
    }

    /**
     * Percent-encoded text for an explicit variant; null when the chosen text is blank.
     */
    protected static String getEncodedTextInVariant(HanziWord word, ChineseVariant variant) {
        return encodeWord(word, null, variant);
    }

    /**
     * Picks text through selectWord and escapes it with Uri.encode, which percent-encodes the
     * UTF-8 bytes of every character outside its small unreserved set, so the result fits in a
     * path segment or query value. Blank text gives null instead of an encoded string.
     */
    protected static String encodeWord(HanziWord word, Boolean expectedSimplified, ChineseVariant variant) {
        final String singleWord = selectWord(word, expectedSimplified, variant);
        if (StringHelper.isBlank(singleWord)) {
            return null;
        }
        return Uri.encode(singleWord);
    }

    /**
     * Chooses one written form. A non-null expectedSimplified forces that form directly, even if
     * the word lacks it. Otherwise, a word without traditional text yields simplified, a word
     * without simplified text yields traditional, and only a word with both lets the variant
     * decide. Example: a word with both forms and a variant whose isTraditional is true yields the
     * traditional form; the same word with a variant whose isTraditional is false yields
     * simplified.
     */
    protected static String selectWord(HanziWord word, Boolean expectedSimplified, ChineseVariant variant) {
        // Compared by identity against the cached Boolean constants. Autoboxed literals, such as
        // the false passed by WWWJDIC, box to Boolean.FALSE and so match.
        if (expectedSimplified == Boolean.TRUE) {
            return word.getSimplified();
        } else if (expectedSimplified == Boolean.FALSE) {
            return word.getTraditional();
        }
        if (!word.hasTraditional()) {
            return word.getSimplified();
        } else if (!word.hasSimplified()) {
            return word.getTraditional();
        } else if (variant.isTraditional()) {
            return word.getTraditional();
        }
        return word.getSimplified();
    }

    /**
     * Works like selectWord with no forced form, but also reports which script was picked, and
     * builds the text for that script with ZhWordUtils.toText. isTrad is true when the word has no
     * simplified form, or when the variant is traditional and a traditional form exists. It is
     * false otherwise, including for a traditional variant on a word without traditional text.
     * Returns null when the resulting text is blank, so callers must check before using the pair.
     */
    protected static Pair<Boolean, String> getVariantAndText(HanziWord word, ChineseVariant variant) {
        final boolean isTrad;
        if (!word.hasSimplified() || (variant.isTraditional() && word.hasTraditional())) {
            isTrad = true;
        } else {
            isTrad = false;
        }
        // The boolean is mapped back to a concrete TRAD or SIMP variant, so toText only ever
        // receives one of those two values here.
        final String text = ZhWordUtils.toText(word, isTrad ? ChineseVariant.TRAD
                : ChineseVariant.SIMP);
        if (StringHelper.isBlank(text)) {
            return null;
        }
        return Pair.create(isTrad, text);
    }

    /**
     * Builds an explicit Intent for the in-app web view. The data Uri is set only for a non-blank
     * URL; the title and a true flashEnabled flag are added as extras in every case.
     */
    protected static Intent createWebViewIntent(CharSequence title, String url, Context context) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        if (!StringHelper.isBlank(url)) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("title", title);
        intent.putExtra("flashEnabled", true);
        return intent;
    }

    /**
     * Contract that every ExternalLink constant fulfils: build the Intent for a word, and name the
     * string resource for its title. A null from createIntent means no Intent could be built.
     */
    protected interface ExternalLinkSpec {
        Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                        Activity disambigActivityToReplace);

        int getTitleResId();
    }

    /**
     * One constant per outside resource. Declaration order is the default order of links before
     * any are promoted, and constant names are what the preference list stores and valueOf reads
     * back. Each constant supplies createIntent and getTitleResId, and may override isAvailable,
     * addsCampaignTracking or showsInDialog, each of which defaults to true.
     */
    public enum ExternalLink implements ExternalLinkSpec {

        /**
         * Offered for any variant other than TRAD. Queries with text chosen for the SIMP variant,
         * which still falls back to traditional when the word has no simplified form.
         */
        _51240_DICTIONARY {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getTextInVariant(word, ChineseVariant.SIMP);
                final Uri uri = Uri.parse("https://cidian.51240.com/" + text + "__cidian/");
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string._51240_dictionary;
            }
        },
        /**
         * Same availability and text choice as the entry above; the raw text is appended to a
         * search query string.
         */
        BAIDU_BAIKE {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getTextInVariant(word, ChineseVariant.SIMP);
                final Uri uri = Uri.parse("https://baike.baidu.com/search?word=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.baidu_baike;
            }
        },
        /**
         * Same availability and text choice as the two entries above; the raw text is appended to
         * the query.
         */
        BAIDU_DICTIONARY {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getTextInVariant(word, ChineseVariant.SIMP);
                final Uri uri = Uri.parse("https://dict.baidu.com/s?wd=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.baidu_dictionary;
            }
        },
        /**
         * Available for every word; the settings' preferred script goes into the query as raw
         * text.
         */
        BAIDU_IMAGES {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse(
                        "https://image.baidu.com/search/index?tn=baiduimage&word=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.baidu_images;
            }
        },
        /**
         * Uses percent-encoded text placed after the fragment mark, so the search term travels in
         * the Uri fragment rather than in a query parameter.
         */
        BAIDU_TRANSLATE {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String encodedWord = getEncodedText(word, settings);
                final Uri uri = Uri.parse("https://fanyi.baidu.com/#zh/en/" + encodedWord);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.baidu_translate;
            }
        },
        /**
         * Encoded text goes into the query, alongside fixed market and language parameters.
         */
        BING_DICTIONARY {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String encodedWord = getEncodedText(word, settings);
                final Uri uri = Uri.parse(
                        "https://www.bing.com/dict/search?q=" + encodedWord + "&mkt=zh-CN&setlang=ZH");
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.bing_dictionary;
            }
        },
        /**
         * Encoded text goes into the query after a fixed search-type value.
         */
        CANTODICT {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String encodedWord = getEncodedText(word, settings);
                final Uri uri = Uri.parse("http://www.cantonese.sheik.co.uk/dictionary/search/" +
                        "?searchtype=1" +
                        "&text=" + encodedWord);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.cantodict;
            }
        },
        /**
         * Raw preferred-script text is appended to the query string.
         */
        CCCEDICT_EDITOR {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://cc-cedict.org/editor/editor.php" +
                        "?handler=QueryDictionary" +
                        "&querydictionary_search=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.cccedict_editor;
            }
        },
        /**
         * appendPath percent-encodes the text as a single path segment, so no manual encoding is
         * needed; campaign parameters are turned off.
         */
        CCCEDICT_GERMAN_DICTIONARY {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri base = Uri.parse("https://handedict.zydeo.net/de/search");
                final Uri uri = base.buildUpon().appendPath(text).build();
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public boolean addsCampaignTracking() {
                return false;
            }

            @Override
            public int getTitleResId() {
                return R.string.cccedict_german_dictionary;
            }
        },
        /**
         * Same path building as the entry above under a different base; campaign parameters are
         * turned off.
         */
        CCCEDICT_HUNGARIAN_DICTIONARY {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                        Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri base = Uri.parse("https://chdict.zydeo.net/en/search");
                final Uri uri = base.buildUpon().appendPath(text).build();
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public boolean addsCampaignTracking() {
                return false;
            }

            @Override
            public int getTitleResId() {
                return R.string.cccedict_hungarian_dictionary;
            }
        },
        /**
         * Encoded text is appended as the last path segment.
         */
        CHARACTER_POP {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String encodedWord = getEncodedText(word, settings);
                final Uri uri = Uri.parse("https://characterpop.com/explode/" + encodedWord);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.character_pop;
            }
        },
        /**
         * Offered only when settings.isTraditional() is false; encoded SIMP-variant text becomes
         * the final path segment.
         */
        CHINESE_GRAMMAR_WIKI {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return !settings.isTraditional();
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getEncodedTextInVariant(word, ChineseVariant.SIMP);
                final Uri uri = Uri.parse("https://resources.allsetlearning.com/chinese/grammar/" +
                        text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.chinese_grammar_wiki;
            }
        },
        /**
         * Raw preferred-script text is appended to the path.
         */
        CHINESE_POD_SENTENCES {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://chinesepod.com/tools/glossary/entry/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.chinese_pod_sentences;
            }
        },
        /**
         * Offered for any variant other than TRAD. Unlike the other entries, the text is encoded
         * as GB2312 bytes rather than UTF-8.
         */
        CIBO {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final String gb2312Text;
                // URLEncoder.encode with a charset name throws UnsupportedEncodingException when
                // the runtime lacks that charset. The error is then logged and null is returned,
                // which createLink passes back to its caller. URLEncoder also turns spaces into
                // plus signs.
                try {
                    gb2312Text = URLEncoder.encode(text, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    Analytics.logError(Analytics.Category.SYSTEM, "encodingError", e);
                    return null;
                }
                final Uri uri = Uri.parse("http://www.cibo.cn/search.php" +
                        "?dictkeyword=" + gb2312Text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.cibo;
            }
        },
        /**
         * Raw preferred-script text goes into the query.
         */
        CTEXT {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("http://ctext.org/searchbooks.pl" +
                        "?searchu=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.chinese_text_project;
            }
        },
        /**
         * Offered unless AndroidUtils reports a restricted region. Instead of a web page, it opens
         * the in-app stroke animation activity.
         */
        EON {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return !AndroidUtils.isRestrictedRegion();
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // getVariantAndText supplies both the text and the script it was taken from; blank
                // text yields null, and so no Intent.
                final Pair<Boolean, String> variantAndSingleWord = getVariantAndText(word, settings.getVariant());
                if (variantAndSingleWord == null) {
                    return null;
                }
                final Intent intent = new Intent(settings.getContext(), StrokeAnimationActivity.class);
                intent.putExtra("hanzi", variantAndSingleWord.second);
                // The extra is the inverse of the pair's traditional flag, so true means the text
                // is in simplified form.
                intent.putExtra("simplified", !variantAndSingleWord.first);
                return intent;
            }

            @Override
            public int getTitleResId() {
                return R.string.estroke_stroke_animation;
            }
        },
        /**
         * Offered only for single-character words; raw text goes into the query.
         */
        ETYMOLOGY {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return word.getLength() == 1;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse(
                        "http://www.chineseetymology.org/CharacterEtymology.aspx" +
                                "?submitButton1=Etymology" +
                                "&characterInput=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.etymology;
            }
        },
        /**
         * Single-character words only. The first code point is written in lowercase hex; for
         * example, code point 20013 becomes 4e2d in the path. codePointAt reads a full surrogate
         * pair, so a character outside the basic plane keeps its true value.
         */
        FILEFORMAT_INFO_CHARACTER {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return word.getLength() == 1;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final String hexCode = Integer.toHexString(text.codePointAt(0));
                final Uri uri = Uri.parse(
                        "https://www.fileformat.info/info/unicode/char/" + hexCode + "/index.htm");
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.fileformat_info_character;
            }
        },
        /**
         * Raw text goes in the path, and the fragment names the language: yue for a word whose
         * language key is YUE, zh for every other key.
         */
        FORVO {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                String languageCode = "zh";
                if (word.getLanguageKey() == Language.YUE) {
                    languageCode = "yue";
                }
                final Uri uri = Uri.parse("https://forvo.com/word/" + text + "/#" + languageCode);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.forvo_pronunciation;
            }
        },
        /**
         * Single-character words only; the lowercase hex code point follows a fixed u prefix in
         * the path, so 20013 gives u4e2d.
         */
        GLYPH_WIKI {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return word.getLength() == 1;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final String hexCode = Integer.toHexString(text.codePointAt(0));
                final Uri uri = Uri.parse("http://en.glyphwiki.org/wiki/u" + hexCode);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.glyph_wiki;
            }
        },
        /**
         * Raw preferred-script text goes into an image search query.
         */
        GOOGLE_IMAGES {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://www.google.com/search?tbm=isch&q=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.google_images;
            }
        },
        /**
         * Available unless AndroidUtils reports maps as unsupported for this context; campaign
         * parameters are turned off.
         */
        GOOGLE_MAPS {
            @Override
            public boolean addsCampaignTracking() {
                return false;
            }
            
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return !AndroidUtils.isMapsUnsupported(settings.getContext());
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // Starts from the settings' variant and may override it from the region text. Text
                // recognised as traditional forces TRAD, otherwise text recognised as simplified
                // forces SIMP, and blank or unrecognised text keeps the setting. Traditional is
                // tested first, so text that passes both checks picks TRAD.
                ChineseVariant variant = settings.getVariant();
                final String countryCodeOrText = AndroidUtils.getRegionText(settings.getContext());
                if (!StringHelper.isBlank(countryCodeOrText)) {
                    if (ChineseChars.isTraditionalText(countryCodeOrText)) {
                        variant = ChineseVariant.TRAD;
                    } else if (ChineseChars.isSimplifiedText(countryCodeOrText)) {
                        variant = ChineseVariant.SIMP;
                    }
                }
                final String text = getTextInVariant(word, variant);
                final Uri uri = Uri.parse("https://www.google.com/maps/search/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.google_maps;
            }
        },
        /**
         * Raw preferred-script text goes into a news search query.
         */
        GOOGLE_NEWS {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://www.google.com/search?tbm=nws&q=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.google_news;
            }
        },
        /**
         * getVariantAndText decides the script. The source language in the fragment is auto when
         * traditional text was chosen and zh-CN otherwise, and the text is escaped with
         * Uri.encode.
         */
        GOOGLE_TRANSLATE {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Pair<Boolean, String> variantAndSingleWord = getVariantAndText(word, settings.getVariant());
                if (variantAndSingleWord == null) {
                    return null;
                }
                final String sourceLanguage = variantAndSingleWord.first ? "auto" : "zh-CN";
                final Uri uri = Uri.parse("https://translate.google.com/" +
                        "#" + sourceLanguage + "|en|" + Uri.encode(variantAndSingleWord.second));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.google_translate;
            }
        },
        /**
         * Explicitly always available, the same as the default.
         */
        HANZICRAFT {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return true;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("http://hanzicraft.com/character/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.hanzicraft;
            }
        },
        /**
         * Raw preferred-script text forms the path.
         */
        ICIBA {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                       Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("http://www.iciba.com/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.iciba;
            }
        },
        /**
         * Needs a Mandarin word and any variant other than TRAD; encoded preferred-script text
         * goes into the query.
         */
        JUKUU_SENTENCES {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!isMandarin(word)) {
                    return false;
                }
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("http://jukuu.com/search.php" +
                        "?q=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.jukuu_sentences;
            }
        },
        /**
         * Same availability as the entry above; the query is built from a fixed template with one
         * placeholder.
         */
        LANCASTER_CORPUS {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!isMandarin(word)) {
                    return false;
                }
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String templateUri = "http://corpus.leeds.ac.uk/cgi-bin/cqp.pl" +
                        "?searchstring=" + "%s" +
                        "&corpuslist=LCMC" +
                        "&searchtype=conc" +
                        "&contextsize=60c" +
                        "&sort1=word" +
                        "&sort2=right" +
                        "&terminate=100" +
                        "&llstat=on" +
                        "&cleft=0" +
                        "&cright=1" +
                        "&cfilter=";
                final String text = getEncodedTextInVariant(word, ChineseVariant.SIMP);
                // The encoded SIMP-variant text fills the single %s. Because it is the format
                // argument and not part of the format string, its percent escapes are copied
                // unchanged.
                final String url = String.format(templateUri, text);
                return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            @Override
            public int getTitleResId() {
                return R.string.lancaster_corpus;
            }
        },
        /**
         * Mandarin words only, any variant; encoded text goes into the query.
         */
        LEIDEN_WEIBO_CORPUS {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("http://lwc.daanvanesch.nl/words.php" +
                        "?word2=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.leiden_weibo_corpus;
            }
        },
        /**
         * Needs a Mandarin word and any variant other than TRAD; the encoded query sits after the
         * fragment mark.
         */
        LINE {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!isMandarin(word)) {
                    return false;
                }
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("http://linedictionary.naver.com/dict.html#" +
                        "/cnen/search" +
                        "?query=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.line;
            }
        },
        /**
         * Same as the entry above, but with the example path inside the fragment.
         */
        LINE_SENTENCES {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!isMandarin(word)) {
                    return false;
                }
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("http://linedictionary.naver.com/dict.html#" +
                        "/cnen/example" +
                        "?query=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.line_sentences;
            }
        },
        /**
         * Single-character words only. Unlike the hex-based entries, the code point is appended in
         * decimal, for example 20013.
         */
        MAKEMEAHANZI {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return word.getLength() == 1;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://makemeahanzi.herokuapp.com/#/codepoint/" +
                        text.codePointAt(0));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.makemeahanzi;
            }
        },
        /**
         * Mandarin words only; encoded text goes into the query.
         */
        MDBG_CHARACTER_DICT {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                       Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("https://www.mdbg.net/chindict/chindict.php" +
                        "?page=chardict&cdqchi=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.mdbg_character_dict;
            }
        },
        /**
         * Mandarin words only. The extra parameter is 1 when settings.isTraditional() is true and
         * 0 otherwise, and it is placed before the encoded text.
         */
        MDBG_WORD_DICT {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String wordType = settings.isTraditional() ? "1" : "0";
                final Uri uri = Uri.parse("https://www.mdbg.net/chindict/chindict.php" +
                        "?page=worddict&wdrst=" + wordType + "&wdqb=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.mdbg_word_dict;
            }
        },
        /**
         * Available only for single-character words in a Chinese locale. When
         * settings.isTraditional() is false, the simplified and traditional forms must also be the
         * same text. Example: with a simplified setting, a character whose two forms differ gives
         * false, while a character written alike in both scripts goes on to the locale check.
         */
        MOE {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!settings.isTraditional() && !AndroidUtils.isSameText(word.getSimplified(), word.getTraditional())) {
                    return false;
                } else if (word.getLength() > 1) {
                    return false;
                }
                return AndroidUtils.isChineseLocale(settings.getContext());
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // Opens in the in-app web view. The title string is formatted with the text, and
                // the query value is escaped with Uri.encode.
                final String text = getText(word, settings);
                final String url = "http://stroke-order.learningweb.moe.edu.tw/characterQueryResult.do" +
                        "?word=" + Uri.encode(text);
                return createWebViewIntent(settings.getContext().getString(
                        R.string.moe_X, text), url, settings.getContext());
            }

            @Override
            public int getTitleResId() {
                return R.string.moe_stroke_animation;
            }
        },
        /**
         * Offered when settings.isTraditional() is false; raw SIMP-variant text goes into the
         * query.
         */
        NAVER {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return !settings.isTraditional();
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getTextInVariant(word, ChineseVariant.SIMP);
                final Uri uri = Uri.parse("http://cndic.naver.com/search/all?q=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.naver_chinese_dictionary;
            }

        },
        /**
         * Raw preferred-script text is appended to the path.
         */
        POPUP_CHINESE {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://popupchinese.com/search/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.popup_chinese;
            }
        },
        /**
         * Offered only in a Chinese locale; opens in the in-app web view with an encoded query.
         */
        SKRITTER {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return AndroidUtils.isChineseLocale(settings.getContext());
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // The domain depends on the mobile network's country code. If the telephony
                // service is absent, or its code is anything other than cn, the non-cn domain is
                // used. getNetworkCountryIso returns a lowercase code, which is why the comparison
                // uses lowercase.
                final TelephonyManager manager = (TelephonyManager) settings.getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                final String isoCountryCode = manager != null ? manager.getNetworkCountryIso()
                        : null;
                final String skritterDomain = "cn".equals(isoCountryCode) ? "skritter.cn" : "skritter.com";
                final String writingText = getText(word, settings);
                final String uri = "https://" + skritterDomain + "/scratchpad?words=" +
                        Uri.encode(writingText) + "&siteref=acmesoft";
                return createWebViewIntent(settings.getContext().getString(
                        R.string.skritter_X, writingText), uri, settings.getContext());
            }

            @Override
            public int getTitleResId() {
                return R.string.skritter;
            }
        },
        /**
         * Uses the same domain rule as SKRITTER but returns an external view Intent. Its
         * showsInDialog returns false, the only constant that does.
         */
        SKRITTER_ADD_WORD {
            @Override
            public boolean showsInDialog() {
                return false;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                       Activity disambigActivityToReplace) {
                final TelephonyManager manager = (TelephonyManager) settings.getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                final String isoCountryCode = manager != null ? manager.getNetworkCountryIso()
                        : null;
                final String skritterDomain = "cn".equals(isoCountryCode) ? "skritter.cn" : "skritter.com";
                final Uri uri = Uri.parse("https://" + skritterDomain + "/vocab/api/add" +
                        "?from=hanping" +
                        "&lang=zh" +
                        "&word=" + getEncodedText(word, settings) + "&siteref=acmesoft");
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.skritter_add_word;
            }
        },
        /**
         * Raw preferred-script text goes into the query.
         */
        STACKEXCHANGE {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://chinese.stackexchange.com/search?q=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.stackexchange;
            }
        },
        /**
         * Mandarin words only; raw text goes into the query with fixed source and target language
         * parameters.
         */
        TATOEBA_SENTENCES {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://tatoeba.org/eng/sentences/search" +
                        "?from=cmn&to=eng&query=" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.tatoeba_sentences;
            }
        },
        /**
         * Single-character words only. The query carries the percent-encoded character itself, not
         * a numeric code point.
         */
        UNIHAN {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return word.getLength() == 1;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("https://www.unicode.org/cgi-bin/GetUnihanData.pl" +
                        "?codepoint=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.unihan;
            }
        },
        /**
         * Raw preferred-script text forms the article path.
         */
        WIKIPEDIA {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                       Activity disambigActivityToReplace) {
                final String text = getText(word, settings);
                final Uri uri = Uri.parse("https://zh.wikipedia.org/wiki/" + text);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.wikipedia;
            }
        },
        /**
         * Encoded text is the path; the fragment picks Mandarin for CMN words and Cantonese for
         * every other language key.
         */
        WIKTIONARY {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("https://en.wiktionary.org/wiki/" +
                        getEncodedText(word, settings) + "#" + (isMandarin(word) ? "Mandarin" : "Cantonese"));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.wiktionary;
            }
        },
        /**
         * Needs a Mandarin word and any variant other than TRAD. Raw SIMP-variant text goes in the
         * path, and campaign parameters are turned off.
         */
        WORDREFERENCE {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                if (!isMandarin(word)) {
                    return false;
                }
                return settings.getVariant() != ChineseVariant.TRAD;
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("http://www.wordreference.com/zhen/" +
                        getTextInVariant(word, ChineseVariant.SIMP));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public boolean addsCampaignTracking() {
                return false;
            }

            @Override
            public int getTitleResId() {
                return R.string.wordreference;
            }
        },
        /**
         * Offered only when settings.isTraditional() is true.
         */
        WWWJDIC {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return settings.isTraditional();
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // Passes an explicit FALSE, so the variant argument is not consulted.
                final String singleWord = selectWord(word, false, ChineseVariant.TRAD);
                // getTraditional can give null, and that case returns null, so no Intent is
                // produced.
                if (singleWord == null) {
                    return null;
                }
                // The traditional text is appended directly after a fixed parameter string,
                // without encoding.
                final Uri uri = Uri.parse("http://www.edrdg.org/cgi-bin/wwwjdic/wwwjdic?1MUJ" +
                        singleWord);
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.wwwjdic;
            }
        },
        /**
         * Mandarin words only; the page and the parameter name depend on the word's length.
         */
        YELLOWBRIDGE {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                // Uri.Builder methods return the same builder, so builder and uriPrototype are one
                // object, and the characterMode parameter added through uriPrototype lands after
                // the word parameter. appendQueryParameter encodes the text. Example: a
                // one-character word with simplified settings gives charsearch.php with zi set to
                // the text, followed by characterMode=s.
                final Uri.Builder uriPrototype = Uri.parse("https://www.yellowbridge.com/chinese").buildUpon();
                final Uri.Builder builder;
                final String queryParam;
                if (word.getLength() == 1) {
                    builder = uriPrototype.appendEncodedPath("charsearch.php");
                    queryParam = "zi";
                } else {
                    builder = uriPrototype.appendEncodedPath("dictionary.php");
                    queryParam = "word";
                }
                builder.appendQueryParameter(queryParam, getText(word, settings));
                uriPrototype.appendQueryParameter("characterMode", settings.isTraditional() ? "t" : "s");
                return new Intent(Intent.ACTION_VIEW, uriPrototype.build());
            }

            @Override
            public int getTitleResId() {
                return R.string.yellowbridge;
            }
        },
        /**
         * Mandarin words only; a sentence search with the word and the same t or s character mode
         * as the entry above.
         */
        YELLOWBRIDGE_SENTENCES {
            @Override
            public boolean isAvailable(HanziWord word, ChineseSettings settings) {
                return isMandarin(word);
            }

            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri.Builder builder = Uri.parse("https://www.yellowbridge.com/chinese").buildUpon()
                        .appendEncodedPath("sentsearch.php")
                        .appendQueryParameter("word", getText(word, settings));
                builder.appendQueryParameter("characterMode", settings.isTraditional() ? "t" : "s");
                return new Intent(Intent.ACTION_VIEW, builder.build());
            }

            @Override
            public int getTitleResId() {
                return R.string.yellowbridge_sentences;
            }
        },
        /**
         * Available for every word; encoded text goes into the query.
         */
        YOUDAO_DICTIONARY {
            @Override
            public Intent createIntent(HanziWord word, String characters, ChineseSettings settings,
                                Activity disambigActivityToReplace) {
                final Uri uri = Uri.parse("https://dict.youdao.com/search" +
                        "?q=" + getEncodedText(word, settings));
                return new Intent(Intent.ACTION_VIEW, uri);
            }

            @Override
            public int getTitleResId() {
                return R.string.youdao_dictionary;
            }
        };

        /**
         * Default read by createLink: true appends the campaign query parameters to the Intent's
         * data Uri. Four constants override it to false.
         */
        public boolean addsCampaignTracking() {
            return true;
        }

        /**
         * Returns the bare constant name, the same text that valueOf accepts.
         */
        @Override
        public String toString() {
            return name();
        }

        /**
         * Default availability accepts every word and setting; constants override it to narrow the
         * offer.
         */
        public boolean isAvailable(HanziWord word,
                            ChineseSettings settings) {
            return true;
        }

        /**
         * Default value that each Linkable reports through showsInDialog.
         */
        public boolean showsInDialog() {
            return true;
        }

        /**
         * True only for words whose language key is CMN; YUE and every other key count as
         * non-Mandarin.
         */
        private static boolean isMandarin(HanziWord word) {
            return word.getLanguageKey() == Language.CMN;
        }

    }

}
