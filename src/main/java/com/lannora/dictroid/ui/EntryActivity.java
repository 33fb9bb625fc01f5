/*
 * Builds a word's entry screen from its detail URI. onCreate picks the language host whose key
 * matches the URI, rebuilds the word from the URI's keys and calls show. show reads the language's
 * settings and fills the headword, the character text, the reading, one block of definitions for
 * each host that has the word, and the examples. The settings broadcast calls show again, so every
 * part is redrawn from fresh settings. The word list and flashcard export both look up the word's
 * entry in its own host through group, and getWord and getDefinition answer the flashcard helper
 * for this one entry.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannora.dictroid.anki.AnkiHelper;
import com.lannora.dictroid.anki.CardType;
import com.lannora.dictroid.audio.AudioPlayer;
import com.lannora.dictroid.data.VocabList;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.image.ImageUtils;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.EntryLongClickHandler;
import com.lannora.dictroid.lang.zh.ZhDictionary;
import com.lannora.dictroid.lang.zh.audio.WordAudioPlayer;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager;
import com.lannora.dictroid.lang.zh.entry.EntryHeader;
import com.lannora.dictroid.lang.zh.entry.MultiEntry;
import com.lannora.dictroid.lang.zh.entry.ZhEntryGroup;
import com.lannora.dictroid.lang.zh.examples.ExamplesContent;
import com.lannora.dictroid.lang.zh.examples.ExamplesStore;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.word.zh.HanziTextBuilder;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.view.HeadwordView;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One word's entry, opened by its detail URI (dictroid://dict/&lt;lang&gt;/detail?t=&amp;s=&amp;p=):
 * the headword drawn with its readings, its text with tappable characters and its reading, the
 * definitions of every dictionary that has the word, and the example sentences written with it.
 * The word's own language's settings say how it is shown. The options menu plays the word, looks
 * it up elsewhere and adds it to the flashcards or the word list.
 */
public class EntryActivity extends Activity implements AnkiHelper.EntrySource {

    protected HeadwordView headwordView;
    protected TextView hanziText;
    protected TextView readingText;
    protected LinearLayout entriesView;
    protected TextView examplesText;

    protected Framework framework;
    /**
     * The host whose key is the URI's language; it is set once in onCreate and every lookup after
     * that goes through it.
     */
    protected ChineseLanguageHost host;
    /**
     * Built from the URI's keys in onCreate; the entry, the flashcard, the word list and the audio
     * all follow this word.
     */
    protected HanziWord word;
    protected ExamplesStore examples;

    /** Plays the word; made at the first play. */
    private WordAudioPlayer player;

    /**
     * Redraws the whole entry when a language's settings change; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver prefsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        headwordView = findViewById(R.id.headword);
        hanziText = findViewById(R.id.hanzi);
        readingText = findViewById(R.id.reading);
        entriesView = findViewById(R.id.entries);
        examplesText = findViewById(R.id.examples);
        // Without a LinkMovementMethod, the clickable spans in these two texts would not take
        // taps.
        hanziText.setMovementMethod(LinkMovementMethod.getInstance());
        examplesText.setMovementMethod(LinkMovementMethod.getInstance());
        Uri uri = getIntent().getData();
        Language language = Language.fromUri(uri);
        framework = new Framework(this);
        // The loop has no break, so if two hosts share the key, the last one is used.
        for (ChineseLanguageHost languageHost : framework.getHosts()) {
            if (languageHost.getKey() == language) {
                host = languageHost;
            }
        }
        word = host.getLanguage().createWordFromKeys(language.getKeysFromUri(uri));
        examples = new ExamplesStore(host.getLanguage(), this);
        // Registered only after host, word and examples exist, because the receiver calls show,
        // which needs all of them.
        BaseLanguagePrefs.registerReceiver(prefsChanged, this);
        show();
    }

    @Override
    protected void onDestroy() {
        BaseLanguagePrefs.unregisterReceiver(prefsChanged, this);
        // Frees what the headword view holds, and stops the player only if a play ever made one.
        headwordView.release();
        if (player != null) {
            player.kill();
        }
        super.onDestroy();
    }

    /**
     * Shows the entry as the settings of its language now say.
     */
    protected void show() {
        // Settings are read on every call, so a redraw after the broadcast picks up the new
        // script, reading type and tone colours.
        ChineseSettings settings = host.getLanguage().getSettings(this);
        ZhEntryGroup entry = host.getEntryForWord(word, null);
        ZhMatchable headword = merge(entry);
        headwordView.setWord(headword, settings);
        // The display text and the alternative reading come from one builder, so they agree in
        // script and reading type.
        HanziTextBuilder text = HanziTextBuilder.create(headword, settings.getVariant(), null,
                settings.getPhoneticType(), settings.getPhoneticType().getTypeface(this),
                settings.getSource(), settings.getToneColors(), true);
        hanziText.setText(text.buildDisplayText());
        readingText.setText(text.getAltText(settings.isSimplified()));
        // Cleared first because show runs again on every settings change and would otherwise
        // append a second copy of each block.
        entriesView.removeAllViews();
        for (ChineseLanguageHost languageHost : framework.getHosts()) {
            // The own host's entry was already fetched, so it is reused here; a host with no entry
            // for the word gets no block at all.
            ZhEntryGroup found = languageHost == host ? entry
                    : languageHost.getEntryForWord(word, null);
            if (found != null) {
                addEntries(languageHost, found);
            }
        }
        Pair<CharSequence, Boolean> examplesShown = ExamplesContent.create(word,
                examples.find(word), examples, host).getDisplayText();
        // An empty example text clears the view rather than showing the store's name alone;
        // otherwise the view shows the name, a blank line, then the examples.
        examplesText.setText(examplesShown.first.length() == 0 ? null
                : new SpannableStringBuilder(examples.getName()).append("\n\n")
                .append(examplesShown.first));
    }

    /**
     * @return the word, with the other reading of its first other entry merged in as an
     * alternative, so the headword shows both
     */
    private ZhMatchable merge(ZhEntryGroup entry) {
        // Walks the groups in order and stops at the first whose headword reading differs from the
        // word's: a word read A, with groups read A then B, gets B merged in. With no entry, or
        // with every group read like the word, the word itself is returned.
        if (entry != null) {
            for (MultiEntry group : entry.getGroups()) {
                HanziWord reading = group.getHeadword();
                if (!reading.getPhonetic().equals(word.getPhonetic())) {
                    return MultiEntry.merge(word, reading.getPhonetic(), null, host).getZhWord();
                }
            }
        }
        return word;
    }

    /**
     * Adds the language's name, then each dictionary entry's reading and definition; a long
     * press on one goes to {@link EntryLongClickHandler}.
     */
    private void addEntries(ChineseLanguageHost languageHost, ZhEntryGroup entry) {
        // The language's name becomes a bold heading with 16dp above it; one row then follows for
        // each header of every group.
        TextView title = new TextView(this);
        title.setText(languageHost.getKey().getLocalizedName(this));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, ImageUtils.dpToPixels(16, this), 0, 0);
        entriesView.addView(title);
        for (MultiEntry group : entry.getGroups()) {
            for (EntryHeader header : group.getHeaders()) {
                TextView row = new TextView(this);
                SpannableStringBuilder text = new SpannableStringBuilder();
                Pair<CharSequence, Boolean> reading = header.getDisplayAndFlag();
                // A header with no reading gets only its definition; otherwise its reading and two
                // spaces come first.
                if (reading != null) {
                    text.append(reading.first).append("  ");
                }
                row.setText(text.append(header.getDisplayText(false)));
                row.setTextSize(16);
                row.setPadding(0, ImageUtils.dpToPixels(4, this), 0, ImageUtils.dpToPixels(4, this));
                EntryLongClickHandler.attach(row, header, group);
                entriesView.addView(row);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each string resource id serves as both the item's id and its title, and
        // onOptionsItemSelected compares against those same ids.
        for (int action : new int[]{R.string.play, R.string.look_up_elsewhere,
                R.string.add_to_flashcards, R.string.add_to_vocab_list}) {
            menu.add(Menu.NONE, action, Menu.NONE, action);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.play) {
            play();
        } else if (item.getItemId() == R.string.look_up_elsewhere) {
            Intent links = new Intent(this, ExternalLinksDialogActivity.class);
            // No characters are passed, so the links are for the word alone.
            ExternalLinksDialogActivity.putLinkInfo(word, null, links);
            startActivity(links);
        } else if (item.getItemId() == R.string.add_to_flashcards) {
            // Passes all card types, with this activity as the entry source whose getWord and
            // getDefinition supply the note's word and definition.
            AnkiHelper.addNote(Arrays.asList(CardType.values()), null, 0, false, null, this);
        } else if (item.getItemId() == R.string.add_to_vocab_list) {
            // add returns false when the word is already on the list, and that choice picks the
            // message.
            LocalizedNames.showMessage(this, VocabList.add(group(), null, this)
                    ? R.string.vocab_added : R.string.vocab_already_added);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Plays the word with the voice pack of its language, or the system voice, as ZhTtsManager
     * chooses.
     */
    private void play() {
        try {
            // The player is made once and kept; if the manager gives none, nothing plays, and the
            // next tap tries again because player is still null.
            if (player == null) {
                Language language = host.getKey();
                player = new ZhTtsManager(host.createAudioPlayer(word, this), language, this)
                        .getPlayer(word);
            }
            if (player != null) {
                player.play();
            }
        } catch (AudioPlayer.PlaybackException e) {
            // A failed play shows the exception's message instead of ending the screen.
            LocalizedNames.showMessage(this, e.getMessage());
        }
    }

    /**
     * @return the dictionary entry of the word's reading in its language, or an entry of the
     * word alone if its dictionaries lack it
     */
    private MultiEntry group() {
        ZhEntryGroup entry = host.getEntryForWord(word, null);
        // A null entry walks an empty list, so the fallback below is reached.
        for (MultiEntry group : entry == null ? new ArrayList<MultiEntry>() : entry.getGroups()) {
            // Only the group whose reading equals the word's counts, so a written form with two
            // readings gets the group for the reading in its URI.
            if (group.getHeadword().getPhonetic().equals(word.getPhonetic())) {
                return group;
            }
        }
        return new MultiEntry(word, null, host);
    }

    /**
     * @return the word shown (the entry screen has one entry, whatever the id)
     */
    @Override
    public HanziWord getWord(int id) {
        return word;
    }

    /**
     * @return the definition of the word's reading; each word written in it that the language's
     * dictionaries hold is marked with a ChineseWordSpan
     */
    @Override
    public CharSequence getDefinition(int id) {
        // A null definition becomes empty text, which holds nothing to match.
        SpannableString definition = new SpannableString(Objects.toString(group().getDisplayText(false), ""));
        // Each maximal run of Han characters is one candidate and is looked up whole, never split:
        // "see 你好 or 再见" gives the runs 你好 and 再见.
        Matcher words = Pattern.compile("\\p{IsHan}+").matcher(definition);
        while (words.find()) {
            // Dictionaries are tried in the host's order. The first one with a traditional or
            // simplified match marks the run with its first result's default word, and break skips
            // the rest. A run that no dictionary holds stays plain.
            for (ZhDictionary dictionary : host.getDictionaries()) {
                List<KeyedEntry<ZhWord, HanziWord>> found = dictionary.find("trad = ? OR simp = ?",
                        words.group(), words.group());
                if (!found.isEmpty()) {
                    definition.setSpan(new ChineseWordSpan(found.get(0).getDefaultWord()),
                            words.start(), words.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        return definition;
    }
}
