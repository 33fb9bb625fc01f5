package com.lannora.dictroid.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream to a file.
 */
public final class FileOutput extends OutputStream {
    private final OutputStream out;

    private FileOutput(OutputStream out) {
        this.out = out;
    }

    /**
     * Opens the file for writing, replacing what it holds.
     */
    public static FileOutput create(File file) throws IOException {
        return new FileOutput(new BufferedOutputStream(new FileOutputStream(file)));
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
