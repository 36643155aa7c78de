package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the shelf guide
 * (ShelfGuideFetcher), the account's sign-in state from the sign-in calendar's days (LoginApi).
 */
final class ShelfGuideApi {

    private ShelfGuideApi() {
    }

    /**
     * URL_BOOKSHELF_GUIDE, usr + timestamp, signed: body {sign{status, is_sign, sign_num},
     * clock_in{status, is_clock_in}}. Sign-in is on; signed today and the days signed come from
     * the stored days. No cash clock-in runs here: it is off.
     */
    static Reply guide(Request req) {
        if (!Sign.over(req, "usr", "timestamp")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        Map<String, Object> a = StubServer.store().users.get(req.param("usr"));
        if (a == null) {
            return Reply.fail(LoginApi.ERR_USER, "用户不存在");
        }
        Set<String> days = LoginApi.signDays(a);
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("status", true);
        sign.put("is_sign", days.contains(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        sign.put("sign_num", days.size());
        Map<String, Object> clockIn = new LinkedHashMap<>();
        clockIn.put("status", false);
        clockIn.put("is_clock_in", false);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("sign", sign);
        body.put("clock_in", clockIn);
        return Reply.ok(body);
    }
}
