/*
 * Describes one entry of a data source: its category, display name, optional description, up to
 * three URIs and an optional click listener. The Category of an item can be derived from a URI
 * through its DataStore.Kind. Equality compares all six data fields, while the hash uses the
 * description alone, so equal items always hash alike. Items sort by category declaration order,
 * then by name, and ties fall back to identity hash codes.
 */
package com.lannora.dictroid.util;

import android.net.Uri;
import android.view.View;

import com.lannora.lib.common.R;

/**
 * A single item contained within a source
 * 
 */
public class SourceItem implements Comparable<Object> {

    private View.OnClickListener clickListener = null;

    public enum Category {
        /**
         * Declaration order sets the sort order, OTHER before DICTIONARY before STROKE. OTHER's
         * label id is 0, which is not a valid resource id, so it has no label to look up.
         */
        OTHER(0), DICTIONARY(R.string.dictionaries), STROKE(
                R.string.hanzi_stroke_data);

        private final int labelResId;

        private Category(int labelResId) {
            this.labelResId = labelResId;
        }

        /**
         * @return the labelResId
         */
        public int getLabelResId() {
            return labelResId;
        }

        /**
         * @param uri
         * @return category that the Uri will be contained in
         */
        public static Category fromUri(Uri uri) {
            // A null URI or an unrecognized kind gives OTHER. DICT maps to DICTIONARY, STROKE maps
            // to STROKE, and every other kind maps to OTHER.
            DataStore.Kind kind = uri == null ? null : DataStore.Kind
                    .fromUri(uri);
            if (kind == null) {
                return OTHER;
            } else {
                switch (kind) {
                case DICT:
                    return DICTIONARY;
                case STROKE:
                    return STROKE;
                default:
                    return OTHER;
                }
            }
        }
    }

    private final Category category;

    private final CharSequence name;

    private final CharSequence description;

    private final Uri primaryUri;

    private final Uri secondaryUri;

    private final Uri tertiaryUri;

    /**
     * @param category
     * @param name
     * @param description
     * @param primaryUri
     * @param secondaryUri
     * @param tertiaryUri
     */
    public SourceItem(Category category, CharSequence name,
            CharSequence description, String primaryUri, String secondaryUri,
            String tertiaryUri) {
        this.category = category;
        // A blank name becomes "Unnamed", so getName never returns null; compareItems depends on
        // this when it calls toString.
        this.name = StringHelper.isBlank(name) ? "Unnamed" : name;
        this.description = description;
        // Blank or unparseable strings are stored as null URIs.
        this.primaryUri = parseUri(primaryUri);
        this.secondaryUri = parseUri(secondaryUri);
        this.tertiaryUri = parseUri(tertiaryUri);
    }

    /**
     * @param uri
     * @return a {@link Uri} constructed from a string
     */
    private static Uri parseUri(String uri) {
        if (!StringHelper.isBlank(uri)) {
            try {
                return Uri.parse(uri);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return optional click listener to perform action for item
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * @return the category
     */
    public Category getCategory() {
        return category;
    }

    /**
     * @return the name
     */
    public CharSequence getName() {
        return name;
    }

    /**
     * @return the description
     */
    public CharSequence getDescription() {
        return description;
    }

    /**
     * @return the primaryUri
     */
    public Uri getPrimaryUri() {
        return primaryUri;
    }

    /**
     * @return the secondaryUri
     */
    public Uri getSecondaryUri() {
        return secondaryUri;
    }

    /**
     * @return the tertiaryUri
     */
    public Uri getTertiaryUri() {
        return tertiaryUri;
    }

    @Override
    public int hashCode() {
        // The hash uses only the description. Equal items share a description and so share a hash,
        // but items that differ only in other fields collide.
        return description == null ? 0 : description.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SourceItem)) {
            return false;
        }

        SourceItem other = (SourceItem) obj;
        // Fields are compared in turn, and the first mismatch returns false.
        if (!AndroidUtils.areEqual(category, other.category)) {
            return false;
        } else if (!AndroidUtils.areEqual(name, other.name)) {
            return false;
        } else if (!AndroidUtils.areEqual(description, other.description)) {
            return false;
        } else if (!AndroidUtils.areEqual(primaryUri, other.primaryUri)) {
            return false;
        } else if (!AndroidUtils.areEqual(secondaryUri, other.secondaryUri)) {
            return false;
        } else if (!AndroidUtils.areEqual(tertiaryUri, other.tertiaryUri)) {
            return false;
        }
        return true;
    }

    /**
     * @param other
     * @return <code>0</code> if the items are equal; otherwise, the result of
     *         comparing category, then name, then identity hash codes
     */
    public int compareItems(SourceItem other) {
        // Items that are equal under equals return 0 before any field is compared.
        if (AndroidUtils.areEqual(this, other)) {
            return 0;
        }
        // Enum compareTo follows declaration order, so a DICTIONARY item sorts before a STROKE
        // item.
        int result = getCategory().compareTo(other.getCategory());
        if (result != 0) {
            return result;
        }
        // Names are compared as Strings, so the comparison is case-sensitive and "Zh" sorts before
        // "ab".
        result = getName().toString().compareTo(other.getName().toString());
        if (result != 0) {
            return result;
        }

        // Items with the same category and name, but different URIs or descriptions, are ordered
        // by identity hash, so their relative order can change from run to run.
        return System.identityHashCode(this) - System.identityHashCode(other);
    }

    @Override
    public int compareTo(Object other) {
        // The argument is cast without a check, so a non-SourceItem throws ClassCastException.
        return compareItems((SourceItem) other);
    }

}
