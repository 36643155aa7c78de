package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): what the app downloads.
 * A stored book's chapters: Util.getBookChapTmpDownloadURL builds /zyapi/chapter/download?bookId=
 * &chapterId= (answered like /zybk/api/book/chapter: the chapter's title and text), and
 * DownloadProcessorFactory reads a book's chapter list from /zyapi/chapter/list?bookId= (answered
 * like /zybk/api/book/catalog). The skins of the market (URL.URL_THEME, /zyapi/theme/list) from
 * stubs/data/themes.json, and their files from stubs/data/themes/. The update package of the
 * release that ConfigApi.update offers, from stubs/data/release/.
 */
final class DownloadApi {

    private DownloadApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/chapter/download", BookApi::chapter);
        routes.put("/zyapi/chapter/list", BookApi::catalog);
        routes.put("/zyapi/theme/list", DownloadApi::themeList);
        routes.put("/zyapi/theme/file", DownloadApi::themeFile);
        // the update package that ConfigApi.update offers (release.json's UpdateUrl)
        routes.put(String.valueOf(StubServer.store().release.get("UpdateUrl")), DownloadApi::releasePackage);
    }

    /** The file release.json names (FileName), from stubs/data/release/. */
    static Reply releasePackage(Request req) throws IOException {
        byte[] file = StubServer.store().readFile("release/" + StubServer.store().release.get("FileName"));
        if (file == null) {
            return Reply.notFound();
        }
        return new Reply(200, "application/vnd.android.package-archive", file);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> themes() throws IOException {
        return (List<Map<String, Object>>) StubServer.store().readJson("themes.json").get("themes");
    }

    private static Path themePath(Object fileName) {
        return StubServer.store().dir.resolve("themes").resolve(String.valueOf(fileName));
    }

    /**
     * Body [{name, fileName, url, size, sizeStr, version, applyVer, introduce, price, author,
     * category, previewImg}], the file's address and size computed from the stored file.
     */
    @SuppressWarnings("unchecked")
    static Reply themeList(Request req) throws IOException {
        List<Object> body = new ArrayList<>();
        for (Map<String, Object> t : themes()) {
            Path file = themePath(t.get("fileName"));
            if (!Files.isRegularFile(file)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>(t);
            long size = Files.size(file);
            item.put("url", StubServer.absolute("/zyapi/theme/file?name=" + t.get("fileName")));
            item.put("size", size);
            item.put("sizeStr", size < 1024 ? size + "B" : (size / 1024) + "K");
            List<Object> previews = new ArrayList<>();
            for (Object p : (List<Object>) t.get("previewImg")) {
                previews.add(StubServer.absolute(p));
            }
            item.put("previewImg", previews);
            body.add(item);
        }
        return Reply.ok(body);
    }

    /** name: the file of a listed skin; any other name is not found. */
    static Reply themeFile(Request req) throws IOException {
        String name = req.param("name");
        for (Map<String, Object> t : themes()) {
            byte[] file = name.equals(t.get("fileName")) ? StubServer.store().readFile("themes/" + name) : null;
            if (file != null) {
                return new Reply(200, "application/octet-stream", file);
            }
        }
        return Reply.notFound();
    }
}
