/*
 * Gives a list's URI, its content URI and the Origin of its entries.
 */
package com.lannora.dictroid.data;

import android.net.Uri;

/**
 * A list of entries kept outside the dictionaries, such as a vocabulary list.
 */
public interface DictSource {
    Uri getUri();

    Uri getContentUri();

    Origin getOrigin();
}
