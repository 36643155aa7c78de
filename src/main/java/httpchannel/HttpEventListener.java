package httpchannel;

import com.torbedor.net.HttpTaskListener;

/**
 * The HTTP channel's listener under the name these callers use: the same interface as
 * {@link HttpTaskListener}, which it extends.
 */
public interface HttpEventListener extends HttpTaskListener {
}
