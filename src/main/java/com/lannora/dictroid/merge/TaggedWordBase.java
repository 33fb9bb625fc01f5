/*
 * Wraps an inner resolvable entry with its tag location (base URI plus row id), tag set,
 * last-modified time, label and a fallback sense. Most word, language and formatting queries go
 * straight to the inner entry. Identity comes only from the base URI and row id, so two wrappers
 * around different inner entries are equal if those match. Sense and display text use the fallback
 * sense when the inner entry supplies nothing. unwrap swaps in the inner entry's unwrapped form
 * but keeps this wrapper as the result.
 */
package com.lannora.dictroid.merge;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;

import java.util.Set;

/**
 * Wraps a word with information about its tags.
 *
 */
public abstract class TaggedWordBase<W extends Word, S extends WordSense>
        implements TaggedWord<W, S> {

    private static final String logTag = TaggedWordBase.class.getSimpleName();

    private final Uri tagUri;
    private final long rowId;
    private final long sortKey;
    /**
     * Not final because unwrap may replace it with the inner entry's unwrapped form.
     */
    private ResolvableEntry<W, S> inner;
    private long lastModified;
    private Set<String> tags;
    /**
     * Sense to be used if no sense available in inner.
     */
    protected Annotation fallbackSense;
    /**
     * Entry-specific label
     */
    protected String label;

    /**
     * tagUri must be non-null because hashCode, getTagUri and toString dereference it; the other
     * arguments are stored as given.
     */
    protected TaggedWordBase(Uri tagUri, long rowId, long sortKey,
                             Annotation fallbackSense, String label, long lastModified,
                             Set<String> tags, ResolvableEntry<W, S> inner) {
        if (tagUri == null)
            throw new NullPointerException("tagUri null");
        this.tagUri = tagUri;
        this.rowId = rowId;
        this.sortKey = sortKey;
        this.lastModified = lastModified;
        this.tags = tags;
        this.inner = inner;
        this.fallbackSense = fallbackSense;
        this.label = label;
    }

    @Override
    public ResolvableEntry<W, S> getInner() {
        return inner;
    }

    @Override
    public Uri getUri() {
        return tagUri;
    }

    public long getRowId() {
        return rowId;
    }

    @Override
    public Uri getTagUri() {
        // Builds the per-item URI by appending rowId to the base URI; toString uses this form.
        return DataStore.appendId(tagUri, rowId);
    }

    @Override
    public long getLastModified() {
        return this.lastModified;
    }

    @Override
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    @Override
    public Set<String> getTags() {
        return tags;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal wrappers hash alike; the long rowId is cut
        // to its low 32 bits, so 4294967297 and 1 hash the same.
        int hash = 17;
        hash = 37 * hash + tagUri.hashCode();
        hash = 37 * hash + (int) rowId;
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (!(o instanceof TaggedWordBase))
            return false;
        TaggedWordBase other = (TaggedWordBase) o;
        if (!AndroidUtils.areEqual(tagUri, other.getUri()))
            return false;
        if (rowId != other.getRowId())
            return false;
        return true;
    }

    @Override
    public String toString() {
        return getTagUri().toString() + " [" + inner + "]";
    }

    /**
     * Word and language queries pass through unchanged; the wrapper adds nothing to them.
     */
    @Override
    public S getSimplifiedWord() {
        return inner.getSimplifiedWord();
    }

    @Override
    public W getTraditionalWord() {
        return inner.getTraditionalWord();
    }

    @Override
    public LanguageSupport<W, S> getLanguage() {
        return inner.getLanguage();
    }

    @Override
    public S getDefaultWord() {
        return inner.getDefaultWord();
    }

    @Override
    public W getWord() {
        return inner.getWord();
    }

    @Override
    public Annotation getSense() {
        // The inner entry's sense wins; fallbackSense is used only when inner is null or returns
        // no sense.
        if (inner != null) {
            Annotation annotation = inner.getSense();
            if (annotation != null)
                return annotation;
        }
        return fallbackSense;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean isPrimary() {
        return inner.isPrimary();
    }

    @Override
    public ResolvableEntry<W, S> unwrap() {
        // Returns this wrapper rather than the unwrapped inner entry, so callers keep the tag data
        // and row identity.
        ResolvableEntry<W, S> newInner = inner.unwrap();
        if (newInner != inner)
            inner = newInner;
        return this;
    }

    @Override
    public CharSequence getDisplayText(boolean htmlOkay) {
        CharSequence displayText = inner.getDisplayText(htmlOkay);
        // fall back to the fallback sense's text when the inner text is blank
        if (StringHelper.isBlank(displayText) && fallbackSense != null)
            displayText = fallbackSense.getDisplayText(getDefaultWord(),
                    htmlOkay);
        return displayText;
    }

    @Override
    public Pair<CharSequence, Boolean> getDisplayAndFlag() {
        return inner.getDisplayAndFlag();
    }

    @Override
    public CharSequence getFormattedText(boolean buildSpan,
                                         boolean forceSpan, WordConverter s2tConverter) {
        return inner.getFormattedText(buildSpan, forceSpan,
                s2tConverter);
    }

    @Override
    public boolean isRemovable() {
        // Always reports not removable and no intent, whatever the inner entry would say.
        return false;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    /**
     * Content flags are taken from the inner entry.
     */
    @Override
    public boolean isOffensive() {
        return inner.isOffensive();
    }

    @Override
    public boolean isSingleEntry() {
        return inner.isSingleEntry();
    }
}
