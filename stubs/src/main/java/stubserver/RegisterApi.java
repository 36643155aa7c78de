package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the registration that
 * gives the device its own account again after a forced logout (K12RegisterManager). The account
 * is the device's visitor account, the one AccountApi's auto-registration hands out.
 */
final class RegisterApi {

    private RegisterApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyuc/k12/register", RegisterApi::k12Register);   // URL_ACCOUNT_K12_REGIST
    }

    /**
     * URL_ACCOUNT_K12_REGIST, form imei, channelId, versionId, device, timestamp, sign (over
     * these), pusr (the account cached on the device, added after signing): the device's account,
     * found by its imei (or, without one, its device model). Body {name, regType, zyeId, nick}.
     */
    static Reply k12Register(Request req) {
        if (!Sign.form(req, "pusr")) {
            return Reply.fail(Sign.ERR_SIGN, "签名错误");
        }
        String device = req.firstParam("imei", "device");
        if (device.isEmpty()) {
            return Reply.fail(AccountApi.ERR_NO_DEVICE, "缺少设备标识");
        }
        Map<String, Object> a = AccountApi.visitorOf(device);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", a.get("userName"));
        body.put("regType", a.get("regType"));
        body.put("zyeId", a.get("zyeid"));
        body.put("nick", a.get("nick"));
        return Reply.ok(body);
    }
}
