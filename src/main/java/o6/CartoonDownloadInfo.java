package o6;

/**
 * What a cartoon chapter ("paint") download is about: the book, the chapter, where its page archive
 * and its head (the chapter's page list) go.
 */
public class CartoonDownloadInfo {

    public static class TaskInfo {
        public String bookId;
        public int paintId;
        /** The download status (DOWNLOAD_INFO's codes); 0: not started. */
        public int status;
        public String paintPath;
        /** The kind of download (11: a chapter head before its pages). */
        public int type;
        public String headPath;
        /** The key that a loaded head is cached under: its file (as CartoonBook looks it up). */
        public String headCacheKey;

        public TaskInfo(String bookId, int paintId, int status, String paintPath, int type, String headPath) {
            this.bookId = bookId;
            this.paintId = paintId;
            this.status = status;
            this.paintPath = paintPath;
            this.type = type;
            this.headPath = headPath;
            this.headCacheKey = headPath;
        }
    }
}
