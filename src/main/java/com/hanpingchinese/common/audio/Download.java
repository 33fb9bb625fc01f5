package com.hanpingchinese.common.audio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The download of an add-on pack.
 */
public interface Download {

    /**
     * Downloads the pack into the file, adding each received byte count to bytesReceived.
     */
    void download(File file, AtomicLong bytesReceived) throws IOException;

    /**
     * @return the pack's size in bytes as the server announced it, or -1 while it is unknown
     */
    long getSize();
}
