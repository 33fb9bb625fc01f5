/*
 * Declares two no-argument lifecycle calls, prepare and release, for implementers.
 */
package com.lannora.dictroid.merge;

public interface Lifecycle {
	
	void prepare();

    void release();

}
