package stubserver;

import java.util.Map;

/**
 * Part of the replacement for the app's backend server (see StubServer): the addresses from which
 * the app downloads a stored book's chapters. Util.getBookChapTmpDownloadURL builds
 * /zyapi/chapter/download?bookId=&chapterId= (answered like /zybk/api/book/chapter: the chapter's
 * title and text), and DownloadProcessorFactory reads a book's chapter list from
 * /zyapi/chapter/list?bookId= (answered like /zybk/api/book/catalog).
 */
final class DownloadApi {

    private DownloadApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/chapter/download", BookApi::chapter);
        routes.put("/zyapi/chapter/list", BookApi::catalog);
    }
}
