package com.lannora.dictroid.util;

/**
 * Helpers for text put into SQL.
 */
public final class SqlHelper {
    private SqlHelper() {
    }

    /**
     * @return str with each single quote doubled, as an SQL string literal needs
     */
    public static String escape(String str) {
        return str == null ? null : str.replace("'", "''");
    }
}
