package t6;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.plugin.PluginRely.HttpChannelContainer;

import o6.CartoonDownloadInfo;

/**
 * Fetches the head of one cartoon chapter (its page list and the address of its page archive,
 * URL_CARTOON_PAINT_HEAD) and writes the server's answer to the chapter's .head file. When the
 * chapter's archive and head are already on the device, nothing is fetched (EVENT_LOCAL).
 */
public class HeadDownloadTask {
    public static final int EVENT_LOADED = 1;
    public static final int EVENT_FAILED = 2;
    public static final int EVENT_LOCAL = 3;

    private final String taskTag;
    private final CartoonDownloadInfo.TaskInfo info;
    private HeadDownloadListener listener;
    private volatile boolean cancelled;
    private HttpChannelContainer request;

    public HeadDownloadTask(String taskTag, CartoonDownloadInfo.TaskInfo info) {
        this.taskTag = taskTag;
        this.info = info;
    }

    /** The folder the chapter's archive is to go to, when not the book's own cartoon folder. */
    public void setSavePath(String savePath) {
        if (savePath != null && savePath.length() > 0) {
            info.paintPath = PATH.getPaintPath(savePath, String.valueOf(info.paintId));
        }
    }

    public void setListener(HeadDownloadListener listener) {
        this.listener = listener;
    }

    public String getTaskKey() {
        return taskTag + ":" + info.bookId + "_" + info.paintId;
    }

    public void cancel() {
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }

    public void start() {
        if (FILE.isExist(info.paintPath) && CartoonHeadManager.getInstance().loadHead(info.headPath) != null) {
            report(EVENT_LOCAL);
            return;
        }
        String url = URL.URL_CARTOON_PAINT_HEAD + "bookId=" + info.bookId + "&paintId=" + info.paintId;
        request = PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objs) {
                if (eventId == 5) {
                    String json = String.valueOf(param);
                    if (CartoonPaintHead.parse(json) != null && FILE.writeFile(json.getBytes(), info.headPath)) {
                        report(EVENT_LOADED);
                    } else {
                        report(EVENT_FAILED);
                    }
                } else if (eventId == 0) {
                    report(EVENT_FAILED);
                }
            }
        }, null);
    }

    private void report(int event) {
        HeadDownloadListener l = listener;
        if (!cancelled && l != null) {
            l.onEvent(event, info);
        }
    }
}
