package com.lannora.dictroid.anki;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.lannora.dictroid.anki.api.Note;
import com.lannora.dictroid.anki.api.NoteType;
import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.ui.ChineseWordSpan;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.hanpingchinese.common.report.ErrorReporter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles setup and management of Anki note types and decks.
 * Supports multiple language variants
 */
abstract class AnkiNoteSetup<S extends WordSense> {

    private static final String LOG_TAG = AnkiNoteSetup.class.getSimpleName();
    final FieldSpec[] fieldSpecs;
    private final NoteTypeRepository api;
    /**
     * Holds the core field names only. allFieldNames also holds the card type fields.
     */
    private final List<String> fieldNameList;
    private final String[] allFieldNames;

    private final String sortFieldName;
    private final CardType[] cardTypes;
    private final String language;
    protected final Context context;

    /**
     * Constructs a new {@link AnkiNoteSetup} instance.
     *
     * @param fieldNames    the core field names for the note type
     * @param sortFieldName the field used for sorting notes
     * @param cardTypes     the card types supported
     * @param language      the language code, used in the preference keys
     * @param api           the Anki API repository
     * @param context       the Android context
     */
    protected AnkiNoteSetup(String[] fieldNames, String sortFieldName, CardType[] cardTypes,
                            String language, NoteTypeRepository api, Context context) {
        this.context = context;
        this.api = api;
        this.fieldNameList = Arrays.asList(fieldNames);
        this.allFieldNames = combineFieldNames(fieldNames, cardTypes);
        // fieldSpecs is parallel to allFieldNames by index.
        fieldSpecs = new FieldSpec[allFieldNames.length];
        for (int i = 0; i < fieldSpecs.length; i++) {
            fieldSpecs[i] = FieldSpec.fromName(allFieldNames[i]);
        }
        this.sortFieldName = sortFieldName;
        this.cardTypes = cardTypes;
        this.language = language;
    }

    /**
     * Persists Anki deck preferences.
     *
     * @param deckId   the deck ID
     * @param deckName the deck name
     */
    private void saveDeckPrefs(long deckId, String deckName) {
        // Keys carry the language, for example "anki.deckId.zh", so each language setup keeps its
        // own deck. They must match the keys in loadDeckPrefs.
        String deckIdKey = "anki.deckId." + language;
        String deckNameKey = "anki.deckName." + language;

        SharedPreferences.Editor editor = Settings.get(context).getEditor();
        if (deckId < 0) {
            editor.remove(deckIdKey);
            editor.remove(deckNameKey);
        } else {
            editor.putLong(deckIdKey, deckId);
            editor.putString(deckNameKey, deckName);
        }
        // commit writes synchronously, whereas saveNoteTypePrefs uses apply, which updates memory
        // at once and writes to disk later.
        editor.commit();
    }

    /**
     * Loads Anki deck preferences.
     *
     * @return a pair of deck ID and name, or null if not found
     */
    private Pair<Long, String> loadDeckPrefs() {
        String deckIdKey = "anki.deckId." + language;
        String deckNameKey = "anki.deckName." + language;

        Settings settings = Settings.get(context);
        long deckId = settings.getLong(deckIdKey, -1L);
        String deckName = settings.getString(deckNameKey, null);
        // A pair is returned only when both a non-negative id and a non-blank name are stored.
        return deckId < 0 ? null : StringHelper.isBlank(deckName) ? null : Pair.create(deckId, deckName);
    }

    /**
     * Persists the selected note type in preferences.
     *
     * @param noteType the note type to store
     */
    private void saveNoteTypePrefs(NoteType noteType) {

        String noteTypeIdKey = "anki.noteTypeId." + language;
        String noteTypeNameKey = "anki.noteTypeName." + language;

        SharedPreferences.Editor editor = Settings.get(context).getEditor();
        if (noteType == null) {
            editor.remove(noteTypeIdKey);
            editor.remove(noteTypeNameKey);
        } else {
            Log.i(LOG_TAG, String.format("Setting note type in prefs: %s (%d)", noteType.getName(), noteType.getId()));
            editor.putLong(noteTypeIdKey, noteType.getId());
            editor.putString(noteTypeNameKey, noteType.getName());
        }
        editor.apply();
    }

    /**
     * Loads the selected note type from preferences.
     *
     * @return a pair of note type ID and name, or null if not found
     */
    private Pair<Long, String> loadNoteTypePrefs() {
        String noteTypeIdKey = "anki.noteTypeId." + language;
        String noteTypeNameKey = "anki.noteTypeName." + language;

        Settings settings = Settings.get(context);
        long noteTypeId = settings.getLong(noteTypeIdKey, -1L);
        String noteTypeName = settings.getString(noteTypeNameKey, null);
        return noteTypeId < 0 ? null : StringHelper.isBlank(noteTypeName) ? null : Pair.create(noteTypeId, noteTypeName);
    }

    /**
     * Returns the first enabled card type from saved preferences.
     *
     * @return the selected card type
     */
    public CardType getFirstEnabledCardType() {
        // Never fails on an empty set, because getEnabledCardTypes always returns at least
        // cardTypes[0]. This requires cardTypes to be non-empty.
        return getEnabledCardTypes().iterator().next();
    }

    /**
     * Sets a single card type as enabled.
     *
     * @param cardType the card type to enable
     * @return true if the setting was changed
     */
    public boolean setCardTypeEnabled(CardType cardType) {
        // Replaces the whole enabled set with this one type. Returns false if it already was the
        // only enabled type, including the fallback case.
        return saveEnabledCardTypes(Collections.singleton(cardType));
    }

    /**
     * Gets the list of enabled card types from preferences.
     *
     * @return a set of enabled card types
     */
    Set<CardType> getEnabledCardTypes() {
        String cardTypesKey = "anki.enabledCardTypesCsv." + language;
        String cardTypesCsv = Settings.get(context).getString(cardTypesKey, null);
        // Unknown codes are dropped. If none survive, the first card type is used instead.
        Set<CardType> set = cardTypesCsv == null ? null : parseCardTypes(cardTypesCsv);
        // Fall back to the first if none are explicitly enabled
        return set == null || set.isEmpty() ? Collections.singleton(cardTypes[0]) : set;
    }

    /**
     * Saves the given set of enabled card types.
     *
     * @param cardTypes the card types to save
     * @return true if changes were made
     */
    private boolean saveEnabledCardTypes(Set<CardType> cardTypes) {
        // null removes the key, which reverts to the first card type. An empty set is refused.
        if (cardTypes != null && cardTypes.isEmpty())
            throw new IllegalArgumentException("empty cardTypes not allowed");
        // Compares against the effective set, so saving the set that the fallback already yields
        // writes nothing and returns false.
        if (getEnabledCardTypes().equals(cardTypes))
            return false;
        String cardTypesKey = "anki.enabledCardTypesCsv." + language;
        SharedPreferences.Editor editor = Settings.get(context).getEditor();
        if (cardTypes == null) {
            editor.remove(cardTypesKey);
        } else {
            // Each element is stored by its toString and read back with CardType.fromCode, so the
            // two must agree. HashSet order is arbitrary, so the order in the CSV carries no
            // meaning.
            editor.putString(cardTypesKey, TextUtils.join(",", cardTypes));
        }
        editor.commit();
        return true;
    }

    /**
     * Parses a comma-separated string into a set of card types.
     *
     * @param cardTypeCsv a CSV string
     * @return a set of parsed card types
     */
    private static Set<CardType> parseCardTypes(String cardTypeCsv) {

        if (StringHelper.isBlank(cardTypeCsv)) {
            return new HashSet<CardType>();
        }
        String[] valueStrs = cardTypeCsv.split(",");
        Set<CardType> set = new HashSet<CardType>();
        for (String valueStr : valueStrs) {
            CardType cardType = CardType.fromCode(valueStr);
            if (cardType != null) {
                set.add(cardType);
            }
        }
        return set;
    }

    /**
     * Checks if a card type is supported by this setup.
     */
    boolean supportsCardType(CardType cardType) {
        return Arrays.asList(cardTypes).contains(cardType);
    }

    /**
     * Combines field names with card type field names for full field list.
     */
    private static String[] combineFieldNames(String[] fieldNames, CardType[] cardTypes) {

        // Layout is the core fields first, then one field per card type in cardTypes order. For
        // example, 5 core fields and 3 card types give 8 names, with the card type fields at
        // indices 5 to 7. fieldNamesOf must not return more names than there are card types, or
        // arraycopy overflows.
        String[] combined = Arrays.copyOf(fieldNames,
                fieldNames.length + cardTypes.length);
        String[] cardTypeFieldNames = CardType.fieldNamesOf(cardTypes);
        System.arraycopy(cardTypeFieldNames, 0, combined, fieldNames.length, cardTypeFieldNames.length);
        return combined;
    }

    /**
     * Converts a character sequence into an HTML-safe field string.
     */
    protected static String toHtmlField(CharSequence csq) {
        if (csq == null) {
            return null;
        }
        // Marks '%' with one placeholder character, so the span offsets below still fit, and turns
        // it into "%25" last, so the "%3C" and "%27" sequences added meanwhile are not escaped a
        // second time. For example, "50%" becomes "50%25".
        String htmlField = csq.toString().replaceAll("[%]", "\uE000");
        if (csq instanceof Spanned) {
            Spanned spanned = (Spanned) csq;
            ChineseWordSpan[] cwss = spanned.getSpans(0, spanned.length(),
                    ChineseWordSpan.class);
            if (cwss.length > 0) {
                // Walks the spans from last to first so each splice only changes text from its own
                // start onward, leaving the offsets of spans that lie earlier in the text pointing
                // at unchanged characters.
                for (int i = cwss.length - 1; i >= 0; i--) {
                    ChineseWordSpan cws = cwss[i];
                    int start = spanned.getSpanStart(cws), end = spanned
                            .getSpanEnd(cws);
                    // Lower-cases with Locale.US so the result does not depend on the device
                    // locale, such as the Turkish dotless i.
                    String pinyin = PhoneticUtils.toPinyin(cws.phonetic);
                    if (!StringHelper.isBlank(pinyin)) {
                        pinyin = pinyin.toLowerCase(Locale.US);
                    }
                    String cwsHtml = StringHelper.join('|', false, true,
                            cws.simplified, cws.traditional, pinyin).replaceAll("[<]", "%3C");
                    htmlField = String.format(
                            "%s<span class=chinese_word>%s</span>%s",
                            htmlField.substring(0, start), cwsHtml,
                            htmlField.substring(end));
                }
            }
        }
        // The inserted span markup uses an unquoted class attribute, so this apostrophe escaping
        // only touches the text itself.
        return htmlField.replaceAll("\n", "<br>").replaceAll("[']", "%27").replace("\uE000", "%25");
    }

    protected static void appendEscapedChar(int cp, StringBuilder sb) {

        // Must hold the same characters as SPECIAL_CHARS_PATTERN. Code points outside this set,
        // including supplementary ones, are appended unchanged.
        String specialChars = "%'&/?<";
        int index = specialChars.indexOf(cp);
        if (index < 0) {
            sb.appendCodePoint(cp);
        } else {
            sb.append(encodeChar(String.valueOf(specialChars.charAt(index))));
        }
    }

    /**
     * Special characters that need to be escaped in Anki fields
     */
    private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[\\Q%'&/?<\\E]");

    protected static String encodeSpecialChars(String s) {
        if (s == null) {
            return null;
        }

        // The buffer is only created on the first match. With no match the input string itself is
        // returned.
        StringBuffer sb = null;
        Matcher m = SPECIAL_CHARS_PATTERN.matcher(s);
        while (m.find()) {
            if (sb == null) {
                sb = new StringBuffer();
            }
            String encodedChar = encodeChar(m.group());
            // appendReplacement treats '$' and '\' in the replacement specially. The %XX output of
            // encodeChar contains neither.
            m.appendReplacement(sb, encodedChar);
        }
        if (sb == null) {
            // no special character found
            return s;
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Encodes a special character to a URL-friendly format
     */
    private static String encodeChar(String c) {
        // Uri.encode leaves the apostrophe unencoded, so it is mapped by hand. The other special
        // characters become %XX, for example "/" becomes "%2F".
        if ("'".equals(c)) {
            return "%27";
        }
        return Uri.encode(c);
    }

    /**
     * Builds the field values for the given word strings, or returns null if
     * they cannot be built.
     */
    protected abstract String[] buildFieldValues(
            List<String> wordStrings, CharSequence definition,
            String segmentWord, long modDate);


    /**
     * Builds field values and merges them into the given array.
     *
     * @return true if any of the given field values changed
     */
    boolean fillFieldValues(List<String> wordStrings, CharSequence definition,
            String segmentWord, long modDate, boolean requireNoNulls, String[] fieldValues) {
        String[] newFieldValues = buildFieldValues(wordStrings, definition, segmentWord, modDate);
        if (newFieldValues == null) {
            return false;
        }

        // Nulls become empty strings, so mergeFieldValues then clears those target fields instead
        // of leaving them untouched.
        if (requireNoNulls) {
            StringHelper.replaceNullsWithEmpty(newFieldValues);
        }
        return mergeFieldValues(newFieldValues, fieldValues);
    }

    /**
     * Builds field values for the given word and merges them into the given
     * array.
     *
     * @return true if any of the given field values changed
     */
    boolean fillFieldValuesFromWord(WordSense word, CharSequence definition,
                                    String segmentWord, long modDate, boolean requireNoNulls, String[] fieldValues) {
        List<String> wordStrings = WordUris.toStringList(word);
        if (wordStrings == null) {
            return false;
        }
        return fillFieldValues(wordStrings, definition, segmentWord, modDate,
                requireNoNulls, fieldValues);
    }

    abstract protected List<String> toFieldList(String[] fieldValues);

    abstract protected boolean isCoreField(String fieldName);

    String[] getFieldNames() {
        return allFieldNames;
    }

    CardType[] getCardTypes() {
        return cardTypes;
    }

    private String defaultDeckName(Context context) {
        String langName = Language.fromPackageName(context) == Language.YUE ? "Cantonese" : "Chinese";
        // This name decides which deck is found when none is saved, for example "Hanping
        // Cantonese" for YUE.
        return "Hanping " + (this instanceof EnglishAnkiSetup ? "English-" : "") + langName;
    }

    /**
     * Returns the enabled field mask based on selected card types.
     */
    String[] getCardTypeMask() {
        return buildEnabledMask(getEnabledCardTypes());
    }

    /**
     * Builds a mask array that indicates which card type fields are enabled.
     *
     * @param cardTypes the enabled card types
     * @return a mask array of length {@link #allFieldNames}, such that each
     * card type field is either {@code "x"} for enabled card types or
     * {@code null} for disabled ones
     */
    String[] buildEnabledMask(Collection<CardType> cardTypes) {
        // Has the same length as allFieldNames. Core field slots stay null. For example, with 5
        // core fields, card types [A,B,C] and {B} enabled, only mask[6] is "x". Only this setup's
        // card types are looked at, so entries in the collection that it does not support are
        // ignored.
        String[] mask = new String[allFieldNames.length];
        List<String> allFieldNamesList = Arrays.asList(allFieldNames);
        for (CardType cardType : getCardTypes()) {
            String fieldName = cardType.getFieldName();
            boolean enabled = cardTypes.contains(cardType);
            // indexOf would give -1 here for a card type field missing from allFieldNames. The
            // constructor always appends them, so every supported card type has a slot.
            mask[allFieldNamesList.indexOf(fieldName)] = enabled ? "x" : null;
        }
        return mask;
    }

    private String getNoteTypeBaseName() {
        Language lang = Language.fromPackageName(context);
        // The result is the prefix that existing note types are matched against, so changing it
        // stops existing note types from being found. For example, a zh setup in a non-YUE package
        // gives "Hanping Chinese Type", and a non-zh setup gives "Hanping English-Chinese Type".
        return String.format("Hanping %s%s Type", this.isChineseLanguage() ? "" : "English-", lang == Language.YUE ? "Cantonese" : "Chinese");
    }

    /**
     * Returns a new {@link NoteBuilder} for the existing note type, or null if
     * no note type is found.
     */
    NoteBuilder getNoteBuilder() {
        NoteType noteType = findNoteType();
        if (noteType == null) {
            return null;
        }
        return newNoteBuilder(noteType);
    }

    /**
     * Returns a new {@link NoteBuilder}, creating the note type if needed.
     *
     * @return a new {@link NoteBuilder}, or null if there is a problem finding
     * or creating the note type
     */
    NoteBuilder getOrCreateNoteBuilder() {
        NoteType noteType = getOrCreateNoteType();
        if (noteType == null) {
            return null;
        }
        return newNoteBuilder(noteType);
    }

    /**
     * Finds the {@link NoteType}, or creates it if none is found.
     *
     * @return the {@link NoteType}, or null if there is a problem finding or
     * creating the note type
     */
    NoteType getOrCreateNoteType() {
        NoteType noteType = findNoteType();
        if (noteType == null) {
            // otherwise create a new note type
            noteType = createNoteType();
            if (noteType == null) {
                Log.e(LOG_TAG, "unable to create note type");
                return noteType;
            } else {
                Log.i(LOG_TAG, "created note type: " + noteType.getName() + " (" + noteType.getId() + ")");
            }
        }
        return noteType;
    }

    /**
     * Looks up the existing {@link Note} for the given word, or returns null
     * if there is none.
     */
    Note findNote(WordSense word) {
        // Uses findNoteType, so this never creates a note type. Returns null when no sort field
        // can be built.
        NoteType noteType = findNoteType();
        if (noteType == null) {
            return null;
        }
        NoteBuilder builder = newNoteBuilder(noteType);
        String[] noteFieldValues = builder.buildValues(word, null, null,
                -1);
        String sortField = builder.buildSortField(noteFieldValues);
        if (sortField == null) {
            return null;
        }
        return noteType.findNote(sortField);
    }

    /**
     * Returns a new {@link NoteBuilder} for this instance.
     */
    private NoteBuilder newNoteBuilder(NoteType noteType) {
        return new NoteBuilder(getCardTypeMask(), noteType, this);
    }

    /**
     * Determines whether a note builder can be constructed and is valid.
     */
    boolean isAvailable() {
        // findNoteType may rewrite the saved note type as a side effect.
        NoteBuilder builder = getNoteBuilder();
        if (builder == null) {
            return false;
        }
        return builder.isValid();
    }

    private void fillNoteTypeSpecs(String[] cardNames, String[] frontTemplates, String[] backTemplates) {
        Language lang = Language.fromPackageName(context);
        boolean ankiDroid = AnkiHelper.isEnabled(context);
        for (int i = 0; i < cardTypes.length; i++) {
            CardType cardType = cardTypes[i];
            cardNames[i] = cardType.getName();
            frontTemplates[i] = cardType.getFrontTemplate(lang, ankiDroid, context);
            backTemplates[i] = cardType.getBackTemplate(lang, ankiDroid, context);
        }
    }

    /**
     * Creates a new note type in the deck found from the preferences and
     * saves it in the preferences.
     *
     * @return the new note type, or null if it could not be created
     */
    NoteType createNoteType() {
        try {
            Pair<Long, String> deck = findDeck();
            // findDeck never creates a deck. With none found, -1 is passed on.
            long deckId = deck != null ? deck.first : -1;
            String[] cardNames = new String[cardTypes.length];
            String[] cardFronts = new String[cardTypes.length];
            String[] cardBacks = new String[cardTypes.length];
            fillNoteTypeSpecs(cardNames, cardFronts, cardBacks);
            String script = ScriptHelper.getScript(ChineseSettings
                    .getInstance(context));
            String noteTypeName = getUniqueNoteTypeName();
            // Is -1 if sortFieldName is not among the fields.
            int sortField = Arrays.asList(allFieldNames).indexOf(
                    sortFieldName);
            NoteType noteType = api.addNoteType(noteTypeName,
                    allFieldNames, script, deckId, sortField, cardNames,
                    cardFronts, cardBacks);
            if (noteType != null) {
                saveNoteTypePrefs(noteType);
            }
            return noteType;

        } catch (SecurityException e) {
            ErrorReporter.report(ErrorReporter.Category.PERMISSION, "ankiDroidAddNote", e);
            // Before Android M, permissions are granted at install time, so the message is shown
            // only there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                LocalizedNames.showMessage(context, "Please uninstall and reinstall Hanping so that Android can grant it the necessary permissions to use AnkiDroid");
            return null;
        }
    }

    /**
     * Updates the note type on ankidroid. See {@link #createNoteType()}.
     *
     * @param noteType the noteType to update
     * @return the note type found after the update, or null if the update failed
     */
    NoteType updateNoteType(NoteType noteType) {
        try {
            Pair<Long, String> deck = findDeck();
            long deckId = deck != null ? deck.first : -1;
            String[] cardNames = new String[cardTypes.length];
            String[] cardFronts = new String[cardTypes.length];
            String[] cardBacks = new String[cardTypes.length];
            fillNoteTypeSpecs(cardNames, cardFronts, cardBacks);
            String script = ScriptHelper.getScript(ChineseSettings
                    .getInstance(context));
            int sortFieldIndex = noteType.getSortFieldIndex();
            int newSortFieldIndex = Arrays.asList(noteType.getFieldNames())
                    .indexOf(sortFieldName);
            // The existing sort index is kept unless sortFieldName exists in this note type.
            if (newSortFieldIndex >= 0 && sortFieldIndex != newSortFieldIndex) {
                Log.i(LOG_TAG, "Updating sort field index to: "
                        + newSortFieldIndex);
                sortFieldIndex = newSortFieldIndex;
            }
            // Keeps the current note type name.
            boolean success = noteType.updateNoteType(noteType.getName(),
                    script, deckId, sortFieldIndex, cardNames, cardFronts,
                    cardBacks);
            if (success) {
                // Looked up again so the caller gets the note type as it is after the update.
                NoteType newNoteType = findNoteType();
                Log.i(LOG_TAG, String.format("Updated note type: %s",
                        noteType));
                return newNoteType;
            }
            return null;
        } catch (SecurityException e) {
            ErrorReporter.report(ErrorReporter.Category.PERMISSION, "ankiDroidAddNote", e);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                LocalizedNames.showMessage(context, "Please uninstall and reinstall Hanping so that Android can grant it the necessary permissions to use AnkiDroid");
            return null;
        }
    }

    private Pair<Long, String> findDeck() {
        return findOrCreateDeck(false);
    }

    /**
     * Returns -1 when no deck exists and none could be created.
     */
    long getDeckId() {
        Pair<Long, String> deck = findOrCreateDeck(true);
        return deck == null ? -1 : deck.first;
    }

    /**
     * Finds the deck based on preferences or, if that is not available, on the
     * default deck name. If none is found and {@code create} is true, a deck is
     * created. Edits the settings to remember this deck for next time.
     *
     * @return the deck id and name, or null if no deck was found or created
     */
    private Pair<Long, String> findOrCreateDeck(boolean create) {
        // Lookup order is the saved id, then the saved name, then the default deck name. Only
        // after all of these fail is a deck created, and only when create is true. For example, if
        // the saved (12, "My deck") no longer resolves by id but the name now maps to 40, the
        // result is (40, "My deck"), which is saved.
        Pair<Long, String> idAndName = loadDeckPrefs();
        long deckId = -1;
        String deckName = null;
        if (idAndName != null) {
            deckName = api.getDeckName(idAndName.first);
            if (deckName != null) {
                deckId = idAndName.first;
            } else {
                deckId = api.getDeckId(idAndName.second);
                if (deckId >= 0) {
                    deckName = idAndName.second;
                }
            }
        }
        if (deckId < 0) {
            deckName = defaultDeckName(context);
            deckId = api.getDeckId(deckName);
            if (deckId < 0) {
                if (create) {
                    // When creating, the name the user last had is preferred over the default
                    // name.
                    deckName = idAndName != null ? idAndName.second : deckName;
                    deckId = api.addDeck(deckName, "Created by Hanping");
                }
                if (deckId < 0) {
                    return null;
                }
            }
        }

        Pair<Long, String> newIdAndName = Pair.create(deckId, deckName);
        // Preferences are rewritten only when the id or name differs from what was stored.
        if (idAndName == null || deckId != idAndName.first
                || !TextUtils.equals(deckName, idAndName.second)) {
            Log.d(LOG_TAG, String.format(
                    "Updating deck id/name in prefs to: %s (%d)",
                    newIdAndName.second, newIdAndName.first));
            saveDeckPrefs(deckId, deckName);
        }
        return newIdAndName;
    }

    private static enum FieldCompatibility {
        /**
         * Declaration order is the ranking used by compareTo in findNoteType: NONE < PARTIAL <
         * FULL. Reordering these changes which note type is picked.
         */
        NONE, PARTIAL, FULL
    }

    private FieldCompatibility checkFieldCompatibility(NoteType noteType,
                                                       boolean logAnyProblems) {
        if (noteType == null) {
            return FieldCompatibility.NONE;
        }
        // Lookups go through the first field, so it must be a core field. This reads index 0, so
        // the note type must have at least one field.
        String firstFieldName = noteType.getFieldNames()[0];
        if (!isCoreField(firstFieldName)) {
            if (logAnyProblems)
                Log.i(LOG_TAG,
                        "no way to write trad or simp to the first field, so we cannot do proper lookups: "
                                + noteType.getName());
            return FieldCompatibility.NONE;
        }
        Set<String> intersection = new HashSet<String>(
                Arrays.asList(noteType.getFieldNames()));
        intersection.retainAll(fieldNameList);
        // For example, with core fields [A,B,C,D]: [A,B,X] is PARTIAL, [A,B,C,D,X] is FULL because
        // extra fields are ignored, and [X,A,B] is NONE because its first field is not core.
        if (intersection.size() < 2) {
            // at least two core fields need to be present
            if (logAnyProblems)
                Log.i(LOG_TAG, String.format(
                        "too few core fields in note type: %s (%s)",
                        noteType.getName(),
                        Arrays.toString(noteType.getFieldNames())));
            return FieldCompatibility.NONE;
        }
        if (intersection.size() == fieldNameList.size()) {
            return FieldCompatibility.FULL;
        }
        return FieldCompatibility.PARTIAL;
    }

    /**
     * Finds the {@link NoteType} based on preferences or, failing that, on the
     * compatibility and field count of the {@link NoteType}s whose name starts
     * with {@link #getNoteTypeBaseName()}.
     * <p/>
     * If there is no satisfactory match this returns null. Does not create a
     * new {@link NoteType}.
     *
     * @return the saved {@link NoteType}, or null if there was no note type
     * found matching the preferences and parameters
     */
    private NoteType findNoteType() {
        try {
            Pair<Long, String> idAndName = loadNoteTypePrefs();
            NoteType noteType = null;
            if (idAndName != null) {
                Log.d(LOG_TAG, "noteType in prefs: " + idAndName.first + ","
                        + idAndName.second);
                // Tries the saved name first and falls back to the saved id. Either result is
                // dropped if it is not at least partly compatible.
                noteType = api.findNoteTypeByName(idAndName.second, 2);
                FieldCompatibility fieldCompatibility = checkFieldCompatibility(
                        noteType, true);
                if (fieldCompatibility == FieldCompatibility.NONE) {
                    noteType = null;
                }
                if (noteType == null) {
                    // try by the id if the name has changed
                    noteType = api.findNoteType(idAndName.first, 2);
                    fieldCompatibility = checkFieldCompatibility(noteType, true);
                    if (fieldCompatibility == FieldCompatibility.NONE) {
                        noteType = null;
                    }
                }
                // A partial match from preferences is kept only if its name still starts with the
                // base name.
                if (noteType != null
                        && fieldCompatibility == FieldCompatibility.PARTIAL) {
                    // only accept partially-matching note types if they have
                    // the default name
                    String pattern = getNoteTypeBaseName();
                    if (!noteType.getName().startsWith(pattern)) {
                        Log.d(LOG_TAG,
                                "not using prefs note type because partially compatible can only match with default name: "
                                        + noteType);
                        noteType = null;
                    }
                }
            }
            // otherwise search all note types with the default name
            if (noteType == null) {
                List<NoteType> possibleNoteTypes = api.getNoteTypes(2);
                if (possibleNoteTypes != null && !possibleNoteTypes.isEmpty()) {

                    String pattern = getNoteTypeBaseName();
                    // prefer the best compatibility, then the note type with
                    // the most fields
                    FieldCompatibility maxFC = null;
                    // Candidates must start with the base name. The higher compatibility wins, and
                    // a tie goes to the one with more fields. On equal field count the earlier one
                    // in the list stays.
                    for (NoteType nt : possibleNoteTypes) {
                        if (nt.getName().startsWith(pattern)) {
                            FieldCompatibility fieldCompatibility = checkFieldCompatibility(
                                    nt, false);
                            // none compatible are not usable
                            if (fieldCompatibility == FieldCompatibility.NONE) {
                                continue;
                            }
                            // if there is a previous one that is better, just
                            // continue
                            if (noteType != null) {
                                // maxFC is never null here: noteType is null on entry to this
                                // search, and both are always assigned together.
                                int fcComparison = fieldCompatibility
                                        .compareTo(maxFC);
                                if (fcComparison < 0) {
                                    continue;
                                }
                                // if they are the same then check the field
                                // count, otherwise it must be better and so
                                // select this one
                                if (fcComparison == 0
                                        && nt.getFieldCount() <= noteType
                                        .getFieldCount()) {
                                    continue;
                                }
                            }
                            Log.d(LOG_TAG, String.format(
                                    "Best noteType match so far: %s (%d)",
                                    nt.getName(), nt.getId()));
                            noteType = nt;
                            maxFC = fieldCompatibility;
                        }
                    }
                }
            }
            if (noteType == null) {
                return null;
            }

            // Whichever note type was chosen is written back, so the next lookup starts from it.
            if (idAndName == null || noteType.getId() != idAndName.first
                    || !TextUtils.equals(noteType.getName(), idAndName.second)) {
                Log.d(LOG_TAG,
                        "Updating noteType id/name in prefs from: "
                                + idAndName + " to: " + noteType);
                saveNoteTypePrefs(noteType);
            }

            return noteType;
        } catch (SecurityException e) {
            ErrorReporter.report(ErrorReporter.Category.PERMISSION, "ankiDroidFindNote", e);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                LocalizedNames.showMessage(context, "Please uninstall and reinstall Hanping so that Android can grant it the necessary permissions to use AnkiDroid");
            return null;
        }
    }

    /**
     * Finds a name for the note type that is not already taken, by checking
     * against existing note type names from AnkiDroid.
     *
     * @return the unique name for the note type
     */
    private String getUniqueNoteTypeName() {
        String baseNoteTypeName = getNoteTypeBaseName();
        String noteTypeName = null;
        // Candidates are the base name, then "base (2)" up to "base (9)". After that a random
        // suffix is used, for example "Hanping Chinese Type (2)".
        for (long i = 1; i < 10; i++) {
            String candidateName;
            if (i <= 1) {
                candidateName = baseNoteTypeName;
            } else {
                candidateName = String.format("%s (%d)", baseNoteTypeName, i);
            }
            NoteType noteType = api.findNoteTypeByName(candidateName, 1);
            if (noteType == null) {
                noteTypeName = candidateName;
                break;
            }
        }
        if (noteTypeName == null) {
            // If we could not find a unique note type name in 10, just give up
            noteTypeName = String.format("%s (%s)", baseNoteTypeName,
                    AndroidUtils.randomSuffix());
        }
        return noteTypeName;
    }

    /**
     * Merges field values into a target array, preferring non-null values from
     * the source.
     *
     * @return true if any target value changed
     */
    protected static boolean mergeFieldValues(String[] filledFieldValues,
                                              String[] fieldValues) {
        boolean updated = false;

        // Only the overlapping length is merged, and null source values never clear a target. For
        // example, target ["a","b"] with source [null,"c"] becomes ["a","c"] and returns true.
        for (int i = 0; i < Math.min(filledFieldValues.length,
                fieldValues.length); i++) {
            String filledValue = filledFieldValues[i];
            if (filledValue != null
                    && !AndroidUtils.areEqual(filledValue, fieldValues[i])) {
                fieldValues[i] = filledValue;
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Adds a note using this setup's card types.
     */
    public void addNoteFromActivity(final int id, final boolean quietly,
                             CardTypeListener listener, Activity activity) {
        AnkiHelper.addNote(Arrays.asList(cardTypes), null, id, quietly, listener, activity);
    }

    public interface CardTypeListener {
        public void onCardType(CardType selectedCardType);
    }

    /**
     * This pattern matches HTML tags
     */
    private static final Pattern TAG_PATTERN;

    static {
        TAG_PATTERN = Pattern.compile("<.+?>");
    }

    /**
     * Decodes a field value from an Anki field
     * <p/>
     * Note that this does <b>not</b> convert to lower case.
     *
     * @param fieldValue the current value of the field
     * @return the decoded field value, or null if it is blank
     */
    protected static String decodeFieldValue(String fieldValue) {
        if (StringHelper.isBlank(fieldValue)) {
            return null;
        }

        // Tags are stripped before decoding, so a "%3C" stored in the text survives as a literal
        // '<' instead of being taken for a tag. The match is non-greedy, so "<b>x</b>" keeps only
        // "x".
        String text = TAG_PATTERN.matcher(fieldValue).replaceAll("");
        return Uri.decode(text);
    }

    /**
     * Negative ids map to null.
     */
    protected static String deckIdToString(long deckId) {
        return deckId < 0 ? null : String.valueOf(deckId);
    }

    private boolean isChineseLanguage() {
        return "zh".equalsIgnoreCase(language);
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", language, Arrays.toString(allFieldNames));
    }

}
