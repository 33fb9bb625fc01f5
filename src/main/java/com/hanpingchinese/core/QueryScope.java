package com.hanpingchinese.core;

/**
 * Which entries a query over the user's lists covers.
 */
public interface QueryScope {
}
