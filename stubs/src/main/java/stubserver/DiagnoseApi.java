package stubserver;

import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the two addresses the
 * network diagnosis screen (NetworkDiagnosePresenter) fetches, https://diag.example/network.html
 * and http://files.example/test.txt. A reachable server answers "ok" to each, which the screen
 * takes as a working connection.
 */
final class DiagnoseApi {

    private DiagnoseApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/network.html", DiagnoseApi::ok);
        routes.put("/test.txt", DiagnoseApi::ok);
    }

    static Reply ok(Request req) {
        return Reply.text("ok");
    }
}
