/*
 * Deprecated abstract HttpRequest subclass that adapts inherited request methods to a channel
 * listener. Every entry point except fetch rewrites the url through the UrlRewriter singleton
 * before delegating to a send method. setListener stores the listener and installs an adapter that
 * forwards request events to it.
 */
package httpchannel;

import urlutil.UrlRewriter;

import java.util.Map;

@Deprecated
public abstract class HttpChannel2 extends HttpRequest
{
    public static final String CHANNEL_TYPE = "httpschannel";
    public ChannelListener listener;

    public HttpChannel2(ChannelListener channelListener)
    {
        // Builds the request config before the listener is installed.
        requestConfig = createRequestConfig();
        setListener(channelListener);
    }

    /**
     * The adapter reads the public field on each event, so a later direct assignment still takes
     * effect.
     */
    public static ChannelListener getListener(HttpChannel2 httpChannel2)
    {
        return httpChannel2.listener;
    }

    public void fetch(String url, String operator, Map<String, String> headers)
    {
        // Passes the url unrewritten and always sets waitMinTime to true.
        send(url, headers, operator, true);
    }

    public void fetchWithOption(String url, String operator, Map<String, String> headers, boolean waitMinTime)
    {
        send(UrlRewriter.getInstance().rewrite(url), headers, operator, waitMinTime);
    }

    public void fetchWithHeaders(String url, Map<String, String> headers)
    {
        sendGet(UrlRewriter.getInstance().rewrite(url), headers);
    }

    public void setListener(ChannelListener channelListener)
    {
        listener = channelListener;
        // Forward HTTP events to the channel listener
        setHttpEventListener(new HttpEventListener()
        {
            @Override
            public void onHttpEvent(HttpRequest response, int type, Object param)
            {
                // Drops the request argument, forwarding only type and param.
                HttpChannel2.getListener(HttpChannel2.this).onHttpEvent(type, param);
            }
        });
    }

    public void post(String url, Map<String, String> headers)
    {
        sendPost(UrlRewriter.getInstance().rewrite(url), headers);
    }

    public void postWithHeaders(String url, Map<String, String> headers, Map<String, String> urlParams)
    {
        url = UrlRewriter.getInstance().rewrite(url);
        // Unlike post, headers go through setHeaders, and urlParams fill sendPost's second
        // argument.
        setHeaders(headers);
        sendPost(url, urlParams);
    }

}
