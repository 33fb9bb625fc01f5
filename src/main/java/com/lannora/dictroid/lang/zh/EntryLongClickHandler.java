/*
 * Copies an entry header to the clipboard on a long press and tells the user with a message.
 * attach installs a listener built from the header and its entry, and handle is the action that
 * builds the copied text. That text is the word, then the reading, then the definition, each
 * joined by one space, and a missing part is skipped together with its space.
 */
package com.lannora.dictroid.lang.zh;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.lannora.dictroid.lang.zh.entry.EntryHeader;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.lib.common.R;

/**
 * A long press on an entry's header copies the header's word, reading and definition.
 */
public final class EntryLongClickHandler {

    private EntryLongClickHandler() {
    }

    /**
     * Makes a long press on the view handle the header.
     *
     * @param entry the entry the header belongs to
     */
    public static void attach(View view, EntryHeader header, EntryHeader entry) {
        // The entry is passed along so that handle can borrow its definition when the header has
        // none.
        view.setOnLongClickListener(new DictionaryLongClickListener(header, entry));
    }

    /**
     * Copies the header's word in the chosen script, its reading and its definition (the entry's
     * when the header has none) and says so.
     *
     * @return true: the long press is consumed
     */
    public static boolean handle(EntryHeader header, EntryHeader entry, View view) {
        // The word is formatted by the header's own language before the other parts are appended.
        StringBuilder text = new StringBuilder(header.getLanguage().formatSense(header.getDefaultWord()));
        Pair<CharSequence, Boolean> reading = header.getDisplayAndFlag();
        if (reading != null) {
            // Only the text half of the pair is copied; its flag is ignored here.
            text.append(' ').append(reading.first);
        }
        CharSequence definition = header.getDisplayText(false);
        if (definition == null) {
            // Falls back to the entry's definition; if that is also null, no definition is added
            // at all.
            definition = entry.getDisplayText(false);
        }
        if (definition != null) {
            text.append(' ').append(definition);
        }
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The text doubles as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        LocalizedNames.showMessage(context, R.string.entry_copied, text);
        // Returning true tells the view that the long press was handled, so no other long-press
        // action follows.
        return true;
    }
}
