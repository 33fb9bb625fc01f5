package com.lannora.dictroid.util;

import android.content.Context;

import com.hanpingchinese.common.plugin.PackInfo;
import com.hanpingchinese.common.plugin.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Installs a database pack into a folder: downloads its zip file, unpacks it into a scratch
 * folder, lets {@link #prepareDatabase} ready it there and only then gives the folder its final
 * name, so that a failed install leaves nothing behind.
 *
 * @param <P> the plugin the pack belongs to
 */
public abstract class DatabaseLoader<P> extends DownloadTask<P> implements PluginLoader {

    private File archive;

    protected DatabaseLoader(URL url, PackInfo info, P plugin, boolean notifyUser,
                             Context context) {
        super(url, info, plugin, notifyUser, context);
    }

    @Override
    public void download(File dir, AtomicLong progress) throws IOException {
        archive = new File(dir.getPath() + ".zip.download");
        File unpacked = new File(dir.getPath() + ".unpacking");
        try {
            super.download(archive, progress);
            FileUtils.delete(unpacked);
            prepareDatabase(unpacked, progress);
            FileUtils.moveFile(unpacked, dir);
        } finally {
            archive.delete();
            FileUtils.delete(unpacked);
        }
    }

    /**
     * Unpacks the downloaded zip file into the folder. Subclasses ready the database after this.
     */
    public void prepareDatabase(File unpackedDir, AtomicLong progress) throws IOException {
        FileUtils.unzip(archive, unpackedDir);
    }
}
