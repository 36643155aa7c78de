package stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the reading categories a
 * user picked at first launch (CategoryManager.submitCategories), kept per user. The user is the
 * usr that URL.appendURLParam adds.
 */
final class PreferenceApi {

    static final int ERR_USER = 40070;
    static final int ERR_PARAM = 40071;

    /** Per started server (its Store): usr -> the picked categories ("1,4"). */
    private static final Map<Store, Map<String, String>> PICKED =
            Collections.synchronizedMap(new WeakHashMap<Store, Map<String, String>>());

    private PreferenceApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/user/preference/category", PreferenceApi::category);  // CategoryManager.URL_SUBMIT_CATEGORY
    }

    /**
     * usr (query), category (form: the picked category bits, comma-separated): stores the choice
     * of that user. Body {category}: what is stored now.
     */
    static Reply category(Request req) {
        Store s = StubServer.store();
        String usr = req.param("usr");
        if (!s.users.containsKey(usr)) {
            return Reply.fail(ERR_USER, "用户不存在");
        }
        String category = req.param("category");
        if (!category.matches("\\d+(,\\d+)*")) {
            return Reply.fail(ERR_PARAM, "分类错误");
        }
        PICKED.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).put(usr, category);
        return Reply.ok(Collections.singletonMap("category", category));
    }
}
