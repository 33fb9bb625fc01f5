/*
 * Builds the Mandarin and Cantonese hosts once, registers them with InstallService and installs a
 * LocalDictProvider that answers character lookups from the Mandarin host. planQuery turns a
 * search request into a SearchPlan that lists each search language the text reads in, together
 * with the hosts that search it. openStream opens a TqeStream on that plan's source and hands the
 * stream back to the plan. openStream expects a plan made by planQuery, because it casts to
 * SearchPlan.
 */
package com.lannora.dictroid.framework;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.QueryCache;
import com.lannora.dictroid.lang.SearchCategory;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.zh.ChineseConverter;
import com.lannora.dictroid.lang.zh.ChineseDictionaryRegistry;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.ZhDictionary;
import com.lannora.dictroid.lang.zh.ZhLanguageHost;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.query.plan.SearchPlan;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.TqeStream;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.hanpingchinese.common.dict.LocalDictProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the languages (one host per Chinese language, each with its dictionary), plans the
 * queries and opens their streams.
 */
public class Framework {

    private final Context context;

    /**
     * Mandarin's first, so that a text read as pinyin and as Jyutping is read as pinyin first.
     */
    private final List<ChineseLanguageHost> hosts;

    private final Language appLanguage;

    public Framework(Context context) {
        // Keeps the application context, which outlives any activity that passes itself in.
        this.context = context.getApplicationContext();
        this.appLanguage = Language.fromPackageName(context);
        // The hosts are created in this order, and planQuery, the lookup below and getHosts rely
        // on Mandarin coming first.
        this.hosts = Arrays.<ChineseLanguageHost>asList(
                new ZhLanguageHost(this, MandarinLanguage.getInstance()),
                new ZhLanguageHost(this, CantoneseAudioSource.getInstance()));
        // InstallService keeps the hosts weakly and attaches the readings pack to each one at once
        // if it is installed, and again after any later install.
        for (ChineseLanguageHost host : hosts) {
            InstallService.addHost(host);
        }
        final ChineseLanguageHost mandarin = hosts.get(0);
        // the Mandarin dictionary and the readings pack tell the readings of characters (tone
        // sandhi audio asks them)
        LocalDictProvider.setInstance(new LocalDictProvider() {
            @Override
            public List<Pair<HanziWord, String>> lookup(String text) {
                // Dictionary matches come first, each with its display text, then the readings
                // pack's words with a null second value.
                List<Pair<HanziWord, String>> found = new ArrayList<>();
                for (ZhDictionary dictionary : mandarin.getDictionaries()) {
                    // Matches the text against either script's column, passing it once per
                    // placeholder.
                    for (KeyedEntry<ZhWord, HanziWord> entry : dictionary.find(
                            "trad = ? OR simp = ?", text, text)) {
                        found.add(Pair.create(entry.getDefaultWord(),
                                String.valueOf(entry.getDisplayText(false))));
                    }
                }
                for (HanziWord word : mandarin.getReadings(text)) {
                    found.add(Pair.create(word, (String) null));
                }
                return found;
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the text in every search language of the hosts, by category (hanzi, romanization,
     * English); a search language the query names comes first. Each reading is searched in the
     * hosts of its search language, the app's own language first.
     *
     * @return the plan, or null if the text reads in no search language
     */
    public QueryPlan<?> planQuery(QueryRequest<?> request) {
        // Only search queries are planned; any other query gives no plan.
        if (!(request.getQuery() instanceof SearchQuery)) {
            return null;
        }
        SearchQuery query = (SearchQuery) request.getQuery();
        Set<SearchLang> langs = new LinkedHashSet<>();
        // A language the query names goes in first; the LinkedHashSet keeps first insertion order
        // and ignores the later re-adds of it.
        if (query.getLanguageConfig() != null) {
            // hanzi named in one script (a history sample) is searched as the dictionaries search it
            langs.add(query.getLanguageConfig() instanceof ChineseConverter
                    ? ChineseDictionaryRegistry.getInstance().getConverter() : query.getLanguageConfig());
        }
        // Categories form the outer loop, so every host's languages of one category come before
        // any language of the next category; a language that several hosts share is kept once.
        for (SearchCategory category : SearchCategory.values()) {
            for (ChineseLanguageHost host : hosts) {
                langs.addAll(host.getSearchLangs(category));
            }
        }
        // One cache reads the text in each language; a reading that is null or not searchable is
        // dropped.
        QueryCache cache = new QueryCache(query.getText());
        List<SearchPlan.Reading> readings = new ArrayList<>();
        for (SearchLang lang : langs) {
            LangQuery<?> reading = cache.getQuery(lang);
            if (reading != null && reading.isSearchable()) {
                readings.add(new SearchPlan.Reading(reading, hostsOf(lang)));
            }
        }
        return readings.isEmpty() ? null : new SearchPlan(query, readings);
    }

    private List<ChineseLanguageHost> hostsOf(SearchLang lang) {
        List<ChineseLanguageHost> searching = new ArrayList<>();
        for (ChineseLanguageHost host : hosts) {
            for (SearchCategory category : SearchCategory.values()) {
                if (host.getSearchLangs(category).contains(lang)) {
                    // A host of the app's language is inserted at the front, and others are
                    // appended. Example: hosts Mandarin then Cantonese, app language Cantonese,
                    // both searching the language. Mandarin goes in as [Mandarin], then Cantonese
                    // at index 0 gives [Cantonese, Mandarin].
                    searching.add(host.getKey() == appLanguage ? 0 : searching.size(), host);
                }
            }
        }
        return searching;
    }

    public QueryStream<?, ?> openStream(QueryPlan<?> plan) {
        SearchPlan searchPlan = (SearchPlan) plan;
        // The stream reads from the plan's source and is given the framework.
        TqeStream<?, ?> stream = new TqeStream<>(searchPlan.openSource(), this);
        // makes the stream's entry list here, before the runner's worker and the result list
        // both use the stream
        stream.getCount();
        // The plan is given its stream only after the entry list exists.
        searchPlan.setStream(stream);
        return stream;
    }

    /**
     * @return the host of each Chinese language, Mandarin's first
     */
    public List<ChineseLanguageHost> getHosts() {
        return hosts;
    }
}
