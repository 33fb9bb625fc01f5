/*
 * Turns word senses into the string arrays and URIs used to query a language's data store, and
 * copies parallel string arrays between Uri query parameters and Bundles. Each URI method reads
 * the word's Language, lets it split the word into parts, and passes those parts to that
 * Language's DataStore. buildUri can also tag the result with a src parameter. openExternal adds
 * an external_uri parameter on top of that before handing the URI to DataStore to open.
 */
package com.lannora.dictroid.word;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.HanziWord;

import java.util.Arrays;
import java.util.List;

public class WordUris {

	public static List<String> toStringList(WordSense word) {
		String[] array = toStringArray(word);
		return array == null ? null : Arrays.asList(array);
	}

	public static String[] toStringArray(WordSense word) {
		return word == null ? null : word.getLanguageKey().splitWord(word);
	}

	/**
	 * Returns an array parallel to queryNames: slot i holds the value of parameter queryNames[i],
	 * or null. The whole array is null when no name is present. For example, names {a, b} against
	 * ?b=x give {null, x}.
	 */
	public static String[] getQueryParams(Uri uri, String[] queryNames) {
		String[] params = null;
		for (int i = 0; i < queryNames.length; i++) {
			String param = uri.getQueryParameter(queryNames[i]);
			if (param != null) {
				if (params == null) {
					params = new String[queryNames.length];
				}
				params[i] = param;
			}
		}
		return params;
	}

	/**
	 * Same shape as getQueryParams, but reads Bundle string values instead of query parameters.
	 */
	public static String[] getBundleStrings(Bundle b, String[] strings) {
		String[] rval = null;
		for (int i = 0; i < strings.length; i++) {
			String s = b.getString(strings[i]);
			if (s != null) {
				if (rval == null) {
					rval = new String[strings.length];
				}
				rval[i] = s;
			}
		}
		return rval;
	}

	public static void putBundleStrings(String[] strings, Bundle b,
										String[] keys) {
		// Only indices present in both arrays are copied, and null strings are skipped, so any
		// existing Bundle value under that key stays as it was.
		for (int i = 0; i < Math.min(keys.length, strings.length); i++) {
			String s = strings[i];
			if (s != null) {
				b.putString(keys[i], s);
			}
		}
	}

	/**
	 * Get a URI intended to search the given word
	 *
	 * @param word the word to search (may be null)
	 * @return the search URI, or null if the word is null
	 */
	public static Uri getSearchUri(WordSense word) {
		if (word == null) {
			return null;
		}
		Language settings = word.getLanguageKey();
		return settings.getDataStore().searchUri(settings.splitWord(word));
	}

	public static Uri getPrimaryUri(WordSense word) {
		if (word == null) {
			return null;
		}
		Language settings = word.getLanguageKey();
		return settings.getDataStore().primaryUri(settings.splitWord(word));
	}

	public static Uri getDetailUri(WordSense word) {
		if (word == null) {
			return null;
		}
		Language settings = word.getLanguageKey();
		return settings.getDataStore().detailUri(settings.splitWord(word));
	}

	/**
	 * Unlike the getters above, word must not be null here; a blank clippedFrom leaves the store's
	 * URI without a src parameter.
	 */
	public static Uri buildUri(WordSense word, String uri,
							   String clippedFrom) {
		Language settings = word.getLanguageKey();
		Uri rval = settings.getDataStore().buildUri(uri, settings.splitWord(word));
		if (!StringHelper.isBlank(clippedFrom)) {
			Uri.Builder b = rval.buildUpon();
			b.appendQueryParameter("src", clippedFrom);
			rval = b.build();
		}
		return rval;
	}

	public static boolean openExternal(HanziWord word, String uriWrappers,
									   String clippedFrom, Uri externalUri, Context context) {
		Uri uri = WordUris.buildUri(word, uriWrappers, clippedFrom);
		Uri.Builder b = uri.buildUpon();
		b.appendQueryParameter("external_uri", externalUri.toString());
		uri = b.build();
		return DataStore.openUri(uri, context);
	}
}
