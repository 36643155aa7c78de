package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;

/**
 * Loads a cartoon's chapter ("paint") list: first the copy stored on the device (when asked to and
 * there is one), then the server's (when there is no stored copy or a refresh is asked for), which
 * it stores again. Each list goes to the callback (PaintCallback's types); the server's count is
 * kept under "bookKey" + bookId, which CartoonBook reads before a list has come.
 */
public class PaintLoadTask {
    public static final int TYPE_FAIL = 1;
    public static final int TYPE_NET = 2;
    public static final int TYPE_CACHE = 3;
    public static final int TYPE_UPDATE = 4;

    public static class PaintLoadOptions {
        public final boolean readCache;
        public final boolean saveCache;
        /** Ask the server even when a stored list was read (the book has new chapters). */
        public final boolean refresh;
        public final String bookId;

        public PaintLoadOptions(boolean readCache, boolean saveCache, boolean refresh, String bookId) {
            this.readCache = readCache;
            this.saveCache = saveCache;
            this.refresh = refresh;
            this.bookId = bookId;
        }
    }

    private final PaintLoadOptions options;
    private PaintCallback callback;

    public PaintLoadTask(PaintLoadOptions options) {
        this.options = options;
    }

    public void setCallback(PaintCallback callback) {
        this.callback = callback;
    }

    static String getCachePath(String bookId) {
        return PATH.getCartoonDir(bookId) + "paints.json";
    }

    public void start() {
        final String cachePath = getCachePath(options.bookId);
        boolean cached = false;
        if (options.readCache && FILE.isExist(cachePath)) {
            ParserPaints paints = ParserPaints.parse(FILE.read(cachePath));
            if (paints != null) {
                cached = true;
                report(TYPE_CACHE, paints, null);
                if (!options.refresh) {
                    return;
                }
            }
        }
        final boolean hadCache = cached;
        String url = URL.URL_CARTOON_PAINT_LIST + "bookId=" + options.bookId;
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                if (eventId == 5) {
                    String json = String.valueOf(param);
                    ParserPaints paints = ParserPaints.parse(json);
                    if (paints == null) {
                        if (!hadCache) {
                            report(TYPE_FAIL, null, "no chapter list");
                        }
                        return;
                    }
                    if (options.saveCache) {
                        FILE.writeFile(json.getBytes(), cachePath);
                        TmpBookPreferences.getInstance().putInt("bookKey" + options.bookId, paints.getPaints().size());
                    }
                    report(hadCache ? TYPE_UPDATE : TYPE_NET, paints, null);
                } else if (eventId == 0 && !hadCache) {
                    report(TYPE_FAIL, null, "network error");
                }
            }
        }, null);
    }

    private void report(int type, ParserPaints paints, String tip) {
        if (callback != null) {
            callback.onResult(type, paints, tip);
        }
    }
}
