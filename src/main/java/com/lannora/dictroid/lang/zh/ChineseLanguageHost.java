package com.lannora.dictroid.lang.zh;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.audio.AudioClip;
import com.lannora.dictroid.audio.PhoneticAudioManager;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.zh.entry.ZhEntryGroup;
import com.lannora.dictroid.lang.zh.ui.ZhFeatures;
import com.lannora.dictroid.util.SearchOptions;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;
import com.hanpingchinese.service.EntryService;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Chinese language support: audio, entries and text matching for words.
 */
public interface ChineseLanguageHost extends LanguageSupport<ZhWord, HanziWord> {
	AudioClip getAudio(HanziWord word, Activity activity);

	/**
	 * @return the player over the language's installed voice pack, or over none
	 */
	PhoneticAudioManager createAudioPlayer(HanziWord word, Context context);

	ZhEntryGroup getEntryForWord(HanziWord word, SearchOptions searchOptions);

	List<Pair<ZhMatchable, String>> findMatches(String text, SearchOptions searchOptions);

	Pair<ZhMatchable, String> findFirstMatch(String text, SearchOptions searchOptions);

	boolean isSyllable(String syllable);

	/**
	 * Narrows the LanguageSupport return type to a sorted set of Chinese dictionaries.
	 */
	@Override
	SortedSet<ZhDictionary> getDictionaries();

	/**
	 * Gives the Chinese language definition this host works with for parsing and syllable tables.
	 */
	ChineseLanguage<?> getLanguage();

	ZhFeatures getFeatures();

	ChineseSettings getSettings();

	/**
	 * @return all dictionaries of this host
	 */
	Set<ZhDictionary> getAllDictionaries();

	/**
	 * @return the service resolving headwords, or null if there is none
	 */
	EntryService getService();

	/**
	 * @return the character with each of its readings in this language that the attached
	 * readings packs give, or an empty list
	 */
	List<HanziWord> getReadings(String hanzi);
}
