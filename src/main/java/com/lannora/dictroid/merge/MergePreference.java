package com.lannora.dictroid.merge;

/**
 * How to merge a vocab entry with a dictionary entry.
 */
public enum MergePreference {

    /** Use only the vocab entry */
    VOCAB_ONLY {
        @Override
        public EntryInfo merge(EntryInfo vocab, EntryInfo dict) {
            // Returns vocab even when it is null; the dictionary entry is never consulted.
            return vocab;
        }
    },

    /** Merge, preferring the vocab entry; use whichever is present if only one. */
    PREFER_VOCAB {
        @Override
        public EntryInfo merge(EntryInfo vocab, EntryInfo dict) {
            // The merged wrapper is built only when both entries exist; if both are null the
            // result is null.
            if (dict == null)
                return vocab;
            else if (vocab == null)
                return dict;
            else {
                return new MergedEntryInfo(vocab, dict);
            }

        }

        // Both entries must be non-null. A vocab sense without a label, or one whose label matches
        // the dictionary's, yields the dictionary sense; only a differing label keeps the vocab
        // sense.
        final Annotation pickSense(EntryInfo vocab, EntryInfo dict) {
            Annotation vocabSense = vocab.getSense();
            Annotation dictSense = dict.getSense();
            if (vocabSense == null)
                return dictSense;
            else if (dictSense == null)
                return vocabSense;
            else {
                String vocabSenseLabel = vocabSense.getLabel();
                if (vocabSenseLabel == null)
                    return dictSense;
                else {
                    String dictSenseLabel = dictSense.getLabel();
                    // Assumes a labelled vocab sense implies a labelled dictionary sense. With
                    // assertions off, a null here makes equals false, so the vocab sense is
                    // returned.
                    assert (dictSenseLabel != null);
                    if (vocabSenseLabel.equals(dictSenseLabel))
                        return dictSense;
                    else
                        return vocabSense;
                }
            }
        }
    },

    /** Merge, preferring the dictionary entry; use whichever is present if only one. */
    PREFER_DICT {
        @Override
        public EntryInfo merge(EntryInfo vocab, EntryInfo dict) {
            if (vocab == null)
                return dict;
            else if (dict == null)
                return vocab;
            else {
                // Dictionary goes first here, the reverse of PREFER_VOCAB's argument order; both
                // null yields null.
                return new SwappedMergedEntry(dict, vocab);
            }
        }

        // The vocab sense takes precedence whenever present; null only when neither entry has a
        // sense.
        final Annotation pickSense(EntryInfo vocab, EntryInfo dict) {
            Annotation vocabSense = vocab.getSense();
            if (vocabSense != null)
                return vocabSense;
            Annotation dictSense = dict.getSense();
            if (dictSense != null)
                return dictSense;
            return null;
        }
    };

    /**
     * Merges a vocab entry with a dictionary entry.
     *
     * @param vocab vocabulary-containing entry
     * @param dict  dictionary entry
     * @return the merged entry according to this preference
     */
    public abstract EntryInfo merge(EntryInfo vocab, EntryInfo dict);
}
