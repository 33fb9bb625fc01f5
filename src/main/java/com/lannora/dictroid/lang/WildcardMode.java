package com.lannora.dictroid.lang;

import com.lannora.dictroid.util.SqlHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How to format wildcards
 *
 */
public enum WildcardMode {
    /**
     * leave as specified
     */
    NONE {
        @Override
        String applyWildcards(String query, boolean phoneticPrepend,
                              String ignorePattern) {
            return query;
        }
    },
    /**
     * &lt;query&gt;*
     */
    PREFIX {
        @Override
        String applyWildcards(String query, boolean phoneticPrepend,
                              String ignorePattern) {
            // '#' goes before the star: "ni" with phoneticPrepend gives "ni#*". A query that
            // already ends in '*' gets no second star.
            if (phoneticPrepend) {
                query += "#";
            }
            if (!endsWithStar(query)) {
                query += "*";
            }
            return query;
        }
    },
    /**
     * *&lt;query&gt;
     */
    SUFFIX {
        @Override
        String applyWildcards(String query, boolean phoneticPrepend,
                              String ignorePattern) {
            // "ni" with phoneticPrepend gives "*#ni".
            return "*" + (phoneticPrepend ? "#" + query : query);
        }
    },
    /**
     * *&lt;query&gt;*
     */
    INFIX {
        @Override
        String applyWildcards(String query, boolean phoneticPrepend,
                              String ignorePattern) {
            // "ni" with phoneticPrepend gives "*#ni#*".
            return "*"
                    + (phoneticPrepend ? "#" + query + "#" : query) + "*";
        }
    },
    /**
     * words separated by the ignore pattern: *word*word*
     */
    SPREAD {
        @Override
        String applyWildcards(String query, boolean phoneticPrepend,
                              String ignorePattern) {
            // preserve any space on the sides of the query
            boolean leadingSpace = query.startsWith(" ");
            boolean trailingSpace = query.endsWith(" ");
            // A leading separator yields an empty first word, which is skipped below. Trailing
            // empty words are dropped by split.
            String[] words = query.split(ignorePattern);
            // A non-blank query made only of separators, such as ",;", splits to nothing and is
            // wrapped whole.
            if (words.length == 0) {
                return "*" + query + "*";
            }
            StringBuilder builder = new StringBuilder();
            for (String word : words) {
                if ("".equals(word.trim())) {
                    continue;
                } else if (builder.length() == 0) {
                    // A leading space stays inside the first star: " hello world" gives "*
                    // hello*world*".
                    builder.append('*');
                    if (leadingSpace) {
                        builder.append(' ');
                    }
                    builder.append(word);
                } else {
                    builder.append('*').append(word);
                }
            }
            // Every word was blank, so the whole query is wrapped instead.
            if (builder.length() == 0) {
                return '*' + query + '*';
            }
            // A trailing space is kept before the final star: "hello " gives "*hello *".
            if (trailingSpace) {
                builder.append(' ');
            }
            return builder.append('*').toString();
        }
    };

    public static final Pattern WILDCARD_PATTERN = Pattern.compile("[\\#\\*]");

    /**
     * Group 1 is optional '#' chars then one star. Group 2 is the run of '#' and '*' that follows.
     */
    private static final Pattern REPEATED_WILDCARD_PATTERN = Pattern
            .compile("([\\#]*[\\*])([\\#\\*]+)");

    /**
     * @param query
     * @param phoneticPrepend whether '#' signs should be added next to the
     *                        wildcards
     * @param ignorePattern   the pattern separating the words of the query
     * @return the query formatted according to this mode, or the query itself
     * if it is blank
     */
    public String format(String query, boolean phoneticPrepend,
                               String ignorePattern) {
        if (query == null) {
            throw new NullPointerException("text is null");
        }
        // Blank queries are returned untouched by every mode.
        if ("".equals(query.trim())) {
            return query;
        }
        return applyWildcards(query, phoneticPrepend, ignorePattern);
    }

    abstract String applyWildcards(String query, boolean phoneticPrepend,
                                   String ignorePattern);

    /**
     * @param str
     * @return true iff the given string contains any '*' or '#' chars
     */
    public static boolean containsWildcard(String str) {
        return WILDCARD_PATTERN.matcher(str).find();
    }

    /**
     * @param str
     * @return true iff the trimmed string has no content other than wildcards
     */
    public static boolean isWildcardOnly(String str) {
        // Empty and blank strings count as wildcard-only.
        return str.trim().replaceAll("[\\#\\*]", "").length() == 0;
    }

    /**
     * @param sqlQuery
     * @return sqlQuery with '#' converted to the glob '?'
     */
    public static String toGlobPattern(String sqlQuery) {
        // '*' is left as it is, since it is already the glob wildcard.
        sqlQuery = sqlQuery.replaceAll("[\\#]", "?");
        return SqlHelper.escape(sqlQuery);
    }

    /**
     * @param sqlQuery
     * @return the sqlQuery with '*' converted to '%' and '#' converted to '_',
     * as used by SQL LIKE queries
     */
    public static String toSqlLikePattern(String sqlQuery) {
        sqlQuery = sqlQuery.replaceAll("[\\*]", "%");
        sqlQuery = sqlQuery.replaceAll("[\\#]", "_");
        return SqlHelper.escape(sqlQuery);
    }

    /**
     * @param str
     * @return str with each run of wildcards starting with a star condensed,
     * the '#' chars of the run being kept in front of the star
     */
    public static String collapseWildcards(String str) {
        if (str == null) {
            return null;
        }
        // Fewer than two chars cannot hold a repeated run.
        if (str.length() < 2) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        Matcher matcher = REPEATED_WILDCARD_PATTERN.matcher(str);
        while (matcher.find()) {
            // "**" gives "*", "*#*" gives "#*", and "#*#" gives "##*". The number of '#' chars is
            // kept, and they all end up before a single star.
            String partial = matcher.group(2).replaceAll("[\\*]", "");
            if ("".equals(partial)) {
                // only stars followed: keep the first group
                partial = matcher.group(1);
            } else {
                // the remaining '#' chars go in front of the first group
                partial += matcher.group(1);
            }
            matcher.appendReplacement(sb, partial);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static boolean startsWithWildcard(String str) {
        // An empty string has no wildcard at either end.
        if (str.length() == 0) {
            return false;
        }
        return isWildcardChar(str.charAt(0));
    }

    public static boolean endsWithWildcard(String str) {
        if (str.length() == 0) {
            return false;
        }
        return isWildcardChar(str.charAt(str.length() - 1));
    }

    public static boolean endsWithStar(String str) {
        if (str.length() == 0) {
            return false;
        }
        return (str.charAt(str.length() - 1) == '*');
    }

    public static String replaceWildcards(String str, String with) {
        // with is a regex replacement string, so '$' and '\' in it are treated specially.
        return str.replaceAll("[\\#\\*]", with);
    }

    /**
     * @param str
     * @return the str stripped of any '*' or '#' chars
     */
    public static String stripWildcards(String str) {
        return str.replaceAll("[\\#\\*]", "");
    }

    /**
     * @param str
     * @return the str stripped of any '*' chars
     */
    public static String stripStars(String str) {
        return str.replaceAll("[\\*]", "");
    }

    /**
     * @param str
     * @return the index of the first '*' in str, or -1 if none
     */
    public static int indexOfStar(String str) {
        return str.indexOf('*');
    }

    /**
     * See {@link #stripStars(String)}.
     */
    public static int lengthWithoutStars(String str) {
        // Equals stripStars(str).length().
        return str.replaceAll("[\\*]", "").length();
    }

    public static boolean isWildcardChar(char c) {
        return ((c == '*') || (c == '#'));
    }
}
