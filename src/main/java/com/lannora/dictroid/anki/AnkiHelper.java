/*
 * Adds a dictionary entry to the flashcard app through its content provider. addNote builds a
 * ChineseAnkiSetup, settles the card type, reads the word from the activity and checks that the
 * app is present. It then gets the deck and note type, builds the field values with NoteBuilder,
 * and either adds a note or merges into the one found. Every outcome is a short message, except a
 * permission refusal, which is logged and shown only on older Android.
 */
package com.lannora.dictroid.anki;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Build;

import com.hanpingchinese.common.report.ErrorReporter;
import com.lannora.dictroid.anki.api.FlashcardsContract;
import com.lannora.dictroid.anki.api.Note;
import com.lannora.dictroid.anki.api.NoteType;
import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.word.WordSense;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.Collections;
import java.util.List;

/**
 * Adds words to the flashcard app (see {@link FlashcardsContract}).
 */
public final class AnkiHelper {

    /**
     * Implemented by a screen that offers its entries for flashcards.
     */
    public interface EntrySource {
        WordSense getWord(int id);

        /**
         * @return the definition; ChineseWordSpans in it mark the words it refers to
         */
        CharSequence getDefinition(int id);
    }

    private AnkiHelper() {
    }

    /**
     * @return true if the flashcard app is installed (its provider answers)
     */
    public static boolean isEnabled(Context context) {
        // Only whether a provider answers the URI matters; the client is closed right away.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(FlashcardsContract.CONTENT_URI);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }

    /**
     * Adds the entry to the app's deck as a note of the app's note type, creating them when
     * missing, or updates the note already there for the word.
     *
     * @param cardTypes the card types offered
     * @param cardType  the card type chosen, remembered from now on; null for the one remembered
     * @param id        the entry, as the activity knows it
     * @param quietly   true to show no message when the note is added or updated
     * @param listener  told the card type used, or null
     * @param activity  the screen of the entry: an {@link EntrySource}
     */
    public static void addNote(List<CardType> cardTypes, CardType cardType, int id, boolean quietly,
                               AnkiNoteSetup.CardTypeListener listener, Activity activity) {
        AnkiNoteSetup<?> setup = new ChineseAnkiSetup(new NoteTypeRepository(activity), activity);
        // A card type outside the offered ones is ignored, so the remembered choice stays.
        if (cardType != null && cardTypes.contains(cardType)) {
            setup.setCardTypeEnabled(cardType);
        }
        if (listener != null) {
            // Runs before the install check, so the listener hears the card type even when nothing
            // is added.
            listener.onCardType(setup.getFirstEnabledCardType());
        }
        // The activity must implement EntrySource or this cast throws ClassCastException. The word
        // is read outside the try, so errors here reach the caller.
        EntrySource entry = (EntrySource) activity;
        WordSense word = entry.getWord(id);
        try {
            // on a device, opening the provider without its permission throws too
            if (!isEnabled(activity)) {
                LocalizedNames.showMessage(activity, R.string.anki_not_installed);
                return;
            }
            // the deck first, so that a new note type gets it as its deck
            long deckId = setup.getDeckId();
            // A negative deck id skips the note type, so both failures end in the same message.
            NoteType noteType = deckId < 0 ? null : setup.getOrCreateNoteType();
            if (noteType == null) {
                LocalizedNames.showMessage(activity, R.string.anki_failed);
                return;
            }
            String[] values = new NoteBuilder(setup.getCardTypeMask(), noteType, setup)
                    .buildValues(word, entry.getDefinition(id), null, System.currentTimeMillis());
            Note note = setup.findNote(word);
            int message;
            if (note == null) {
                // A negative id from addNote counts as failure.
                message = noteType.addNote(deckId, values, null) < 0 ? R.string.anki_failed : R.string.anki_added;
            } else {
                String[] fieldValues = note.getFieldValues();
                boolean changed = AnkiNoteSetup.mergeFieldValues(values, fieldValues);
                // When the merge changes nothing, no update is sent and the user still sees the
                // updated message. Otherwise, fewer than one written note is a failure.
                message = changed && noteType.updateNotes(deckId, Collections.singletonList(fieldValues), null) < 1
                        ? R.string.anki_failed : R.string.anki_updated;
            }
            // Failures always show; quietly only hides success.
            if (!quietly || message == R.string.anki_failed) {
                LocalizedNames.showMessage(activity, message);
            }
        } catch (SecurityException e) {
            ErrorReporter.report(ErrorReporter.Category.PERMISSION, "ankiDroidAddNote", e);
            // Before Android 6.0 permissions are granted only at install, hence the advice to
            // reinstall; from 6.0 on the refusal is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                LocalizedNames.showMessage(activity, "Please reinstall this app so that Android can grant it the permission to use AnkiDroid");
        }
    }
}
