/*
 * A callback that receives a finished request together with its typed response text.
 */
package app.http;

public interface ResponseListener {
    public void onResponse(HttpRequest request, TypedText response);
}
