/*
 * Requests the bookshelf guide for the current user. It builds a query from "usr" plus the signing
 * parameters that AccountResponseHandler.addSignParam adds, appends it after "?" to the guide URL,
 * and sends a GET whose result goes through GuideHttpListener to the given listener.
 */
package bookshelf;

import kotlin.jvm.internal.Intrinsics;

import account.auth.AccountResponseHandler;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import guide.ShelfGuide;

public final class ShelfGuideFetcher {
    public final void fetchGuide(@NotNull ShelfGuide.OnBookShelfGuideListener onBookShelfGuideListener) {
        Intrinsics.checkNotNullParameter(onBookShelfGuideListener, "onBookShelfGuideListener");
        Map<String, String> map = new HashMap();
        String userName = Account.getInstance().getUserName();
        Intrinsics.checkNotNullExpressionValue(userName, "getInstance().userName");
        map.put("usr", userName);
        // Signing runs after "usr" is in the map, so the user name is part of the signed
        // parameters.
        AccountResponseHandler.addSignParam(map);
        String urledParamStr = Util.getUrledParamStr(map);
        StringBuilder url = new StringBuilder().append(URL.URL_BOOKSHELF_GUIDE);
        url.append("?");
        url.append(urledParamStr);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url.toString()), new GuideHttpListener(onBookShelfGuideListener), null);
    }
}
