package com.vellelor.cata.zyts.download;

/**
 * Progress of a download of a run of chapters.
 */
public class DownloadProgress {

    /** The run starts at chapter index start and holds count chapters; current is being fetched. */
    public static class Info {
        public int start;
        public int current;
        public int count;
    }
}
