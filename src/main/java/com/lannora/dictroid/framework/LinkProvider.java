/*
 * Declares how a word yields links that look it up elsewhere. getLinks returns a set of Linkable,
 * one per link. Each Linkable has a title, an intent built against the activity the link was
 * picked in (null when it cannot open), and a flag saying whether the links dialog lists it.
 */
package com.lannora.dictroid.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

/**
 * Offers, for a word, links that look it up elsewhere.
 *
 * @param <W> the type of word
 */
public interface LinkProvider<W> {

    /**
     * One link for one word.
     */
    interface Linkable {
        CharSequence getTitle();

        /**
         * @param disambigActivityToReplace the activity the link was chosen in
         * @return the intent that opens the link, or null if it cannot be opened
         */
        Intent createIntent(Activity disambigActivityToReplace);

        /**
         * @return true if the link is listed in the links dialog
         */
        boolean showsInDialog();
    }

    /**
     * @param characters the characters the links are for (may be null)
     * @return the links that apply to the word, in the order they are shown
     */
    Set<Linkable> getLinks(W word, String characters);
}
