package o6;

/**
 * What a cartoon chapter ("paint") download is about: the book, the chapter, where its page archive
 * and its head (the chapter's page list) go.
 */
public class CartoonDownloadInfo {

    public static class TaskInfo {
        public String bookId;
        public int paintId;
        public String paintPath;
        public String headPath;
        /** The key that a loaded head is cached under: its file (as CartoonBook looks it up). */
        public String headCacheKey;

        /** status (0: not started) and type (11: a head before the pages) are not kept: nothing reads them. */
        public TaskInfo(String bookId, int paintId, int status, String paintPath, int type, String headPath) {
            this.bookId = bookId;
            this.paintId = paintId;
            this.paintPath = paintPath;
            this.headPath = headPath;
            this.headCacheKey = headPath;
        }
    }
}
