package com.torbedor.iReader.voice.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the number of cache files in a folder bounded: once the folder of a file just written
 * holds more than maxCount files with the suffix, the oldest of them (never the file itself) are
 * deleted, at most maxDelete in one run.
 */
public class CacheTrimmer {

    private final File file;
    private final String suffix;
    private final int maxCount;
    private final int maxDelete;

    public CacheTrimmer(File file, String suffix, int maxCount, int maxDelete) {
        this.file = file;
        this.suffix = suffix;
        this.maxCount = maxCount;
        this.maxDelete = maxDelete;
    }

    /** Returns the number of files deleted. */
    public int trim() {
        if (file == null || file.getParentFile() == null) {
            return 0;
        }
        File[] all = file.getParentFile().listFiles();
        if (all == null) {
            return 0;
        }
        List<File> cached = new ArrayList<>();
        for (File f : all) {
            if (f.isFile() && f.getName().endsWith(suffix)) {
                cached.add(f);
            }
        }
        int excess = cached.size() - maxCount;
        if (excess <= 0) {
            return 0;
        }
        Collections.sort(cached, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int deleted = 0;
        for (File f : cached) {
            if (deleted >= excess || deleted >= maxDelete) {
                break;
            }
            if (!f.equals(file) && f.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
