/*
 * Declares what a language module provides, typed by word type W and sense type S so that
 * dictionaries, plugins, caches, streams, converters and matchers all share the same pair. Callers
 * attach dictionary plugins, check with isSupported or canHandle whether a request or query fits,
 * and then create query streams or run cursor queries. Results come back as word lists that can be
 * turned into list adapters or strings. Named resources are opened and closed by name, while
 * release takes no argument.
 */
package com.lannora.dictroid.lang;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.ListAdapter;

import com.lannora.dictroid.audio.AudioHandler;
import com.lannora.dictroid.data.DictSource;
import com.lannora.dictroid.dict.DictPlugin;
import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.dict.DictionaryCache;
import com.lannora.dictroid.dict.DictionarySource;
import com.lannora.dictroid.dict.load.LoadOptions;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.merge.EntryInfo;
import com.lannora.dictroid.merge.EntryLink;
import com.lannora.dictroid.merge.MergePreference;
import com.lannora.dictroid.merge.WordList;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.stream.EntrySink;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordMatcher;
import com.lannora.dictroid.word.WordSense;
import com.hanpingchinese.common.font.FontLoader;
import com.hanpingchinese.core.LanguageBundle;
import com.hanpingchinese.core.LanguageProfile;
import com.hanpingchinese.core.QueryScope;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * An interface for getting the components necessary for general language
 * handling.
 *
 * @param <W>
 *          the word type
 * @param <S>
 *          the word sense type
 */
public interface LanguageSupport<W extends Word, S extends WordSense> {

  /* basic properties */

  Context getContext();


  /**
   * Returns an integer paired with a dictionary for the query text under the given search
   * language, so both come back from one call.
   */
  Pair<Integer, Dictionary> findPosition(String query, SearchLang searchLang);


  /**
   * The plugin must be typed to the same W and S as this support, so a plugin for other word types
   * fails to compile.
   */
  public void attachPlugin(DictPlugin<W, S> dictPlugin, LoadOptions options);

  public Dictionary getDictionary();

  public SortedSet<? extends DictionarySource<W, S>> getDictionaries();


  /**
   * This overload builds a stream from a query request of any type; the one further down builds it
   * from a single DictSource.
   */
  public QueryStream<W, S> createStream(QueryRequest<?> request);


  /** get the language key */
  public Language getKey();

  /** get the language definition */
  public LanguageDefinition getDefinition();

  /* GUI render utilities */

  /** create list adapter using the given settings */
  public ListAdapter createAdapter(WordList<W, S> results, WordConverter<W, S> converter, boolean expanded,
      LayoutInflater inflater);

  /* utilities */

  public boolean isSupported(QueryRequest<?> query);
  public boolean canHandle(LangQuery<?> search, EntrySink<W, S> newSink);

  /** cache utilities */

  public void clearCache();

  public DictionaryCache<W, S> getCache();

  public WordList<W, S> getWordList();

  /**
   * Like canHandle, this takes a sink typed to W and S, and it adds a wildcard mode and an
   * onlyFast flag.
   */
  public boolean canHandleWith(LangQuery<?> search, WildcardMode wildcardMode, boolean onlyFast,
                               EntrySink<W, S> newSink);

  /**
   * Returns an Android Cursor together with an EntryInfo from one call, with offset and limit
   * passed alongside the text.
   */
  Pair<Cursor, EntryInfo> query(QueryScope scope, MergePreference preference, boolean includeExtra,
      boolean sorted, String text, int offset, int limit);

  /**
   * Takes an Activity rather than the plain Context that getContext returns.
   */
  AudioHandler createAudioHandler(S sense, Activity activity);

  EntryLink<W, S> resolveEntry(Uri uri);

  QueryStream<W, S> createStream(DictSource source);

  String formatSense(S sense);

  List<String> toStrings(WordList<W, S> results);

  /**
   * Because a Set is returned, each search language appears at most once for a category.
   */
  Set<SearchLang> getSearchLangs(SearchCategory category);

  void open(String name);

  Framework getFramework();

  /**
   * Returns a ZhAudioEntry, a Chinese-specific type, although the interface is generic over W and
   * S.
   */
  ZhAudioEntry getAudioEntry(S sense);

  void close(String name);

  WordConverter<W, S> getConverter(String name);

  LanguageProfile getProfile();

  LanguageBundle getBundle();

  FontLoader getFontLoader();

  /**
   * Unlike close, release takes no name, so it applies to the support as a whole.
   */
  void release();

  WordMatcher<W, S> getMatcher();
}
