/*
 * Turns a plugin HTTP callback into a bookshelf-guide result. On event 5 the response text is
 * parsed as JSON. A "code" of 0 gives onSuccess with the "body" object mapped to ShelfGuideData by
 * fastjson, or null when there is no body; any other code gives onFail. Event 0, or an exception
 * while reading the response, also ends in onFail, and every other event is ignored. Each listener
 * call is posted to the application's handler instead of being made on the thread that delivered
 * the event.
 */
package bookshelf;

import kotlin.jvm.internal.Intrinsics;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfGuideData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import guide.ShelfGuide;

public final class GuideHttpListener implements PluginRely.IPluginHttpListener {

    public final ShelfGuide.OnBookShelfGuideListener listener;

    public GuideHttpListener(ShelfGuide.OnBookShelfGuideListener onBookShelfGuideListener) {
        listener = onBookShelfGuideListener;
    }

    @Override
    public <T> void onHttpEvent(int event, @NotNull Object data, @NotNull Object... args) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(args, "args");
        if (event != 0) {
            if (event == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // getInt throws when "code" is absent or not a number, so such a response
                    // reaches the catch below and is reported as onFail.
                    int code = jsonObject.getInt("code");
                    IreaderApplication.getInstance().getHandler().post(() -> {
                        if (code == 0) {
                            // A successful code with no "body" object still counts as success and
                            // passes null, so the listener must accept a null guide.
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                listener.onSuccess(null);
                                return;
                            }
                            ShelfGuideData shelfGuideData = JSON.parseObject(body.toString(), ShelfGuideData.class);
                            LOG.D("BookShelfGuid--->", shelfGuideData.toString());
                            listener.onSuccess(shelfGuideData);
                            return;
                        }
                        listener.onFail();
                    });
                } catch (Exception e) {
                    LOG.e(e.getMessage());
                    IreaderApplication.getInstance().getHandler().post(() -> this.listener.onFail());
                }
            }
        } else {
            IreaderApplication.getInstance().getHandler().post(() -> this.listener.onFail());
        }
    }
}
