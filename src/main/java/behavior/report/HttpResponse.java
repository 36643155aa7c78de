package behavior.report;

/**
 * What the user-center server answered: the HTTP code and the body text.
 */
public class HttpResponse {

    public int code;
    public String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
