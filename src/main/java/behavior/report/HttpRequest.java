package behavior.report;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportResponse;

import java.io.IOException;

/**
 * A POST of the user-center events: a form, or a gzip-compressed body (setGzip) sent with
 * Content-Encoding gzip. Sent as the report requests are (ReportRequest).
 */
public class HttpRequest extends ReportRequest {

    public HttpRequest(int attempts) {
        super(attempts);
    }

    public void setGzip(boolean gzip) {
        setHeader("Content-Encoding", gzip ? "gzip" : null);
    }

    /** Posts to url; null when it could not be sent. */
    public HttpResponse post(String url) {
        try {
            ReportResponse response = execute(url);
            return new HttpResponse(response.code, response.bodyText);
        } catch (IOException e) {
            return null;
        }
    }
}
