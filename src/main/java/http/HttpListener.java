package http;

import com.torbedor.net.HttpTaskListener;

/**
 * The HTTP channel's listener under the name these callers use: the same interface as
 * {@link HttpTaskListener}, which it extends.
 */
public interface HttpListener extends HttpTaskListener {
}
