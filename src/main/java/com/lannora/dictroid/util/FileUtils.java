package com.lannora.dictroid.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File operations of the pack installs.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Renames the file or folder, replacing what stands under the new name.
     */
    public static void moveFile(File from, File to) throws IOException {
        delete(to);
        if (!from.renameTo(to)) {
            throw new IOException("Unable to move " + from + " to " + to);
        }
    }

    /**
     * Deletes the file, or the folder with all it holds; nothing if it does not exist.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Writes each file of the zip file into the folder.
     */
    public static void unzip(File zipFile, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, null);
                }
            }
        }
    }

    /**
     * Copies in to out (InputStream.transferTo needs API 33), adding each chunk's length to
     * counted unless it is null.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out, AtomicLong counted) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            copied += n;
            if (counted != null) {
                counted.addAndGet(n);
            }
        }
        return copied;
    }
}
