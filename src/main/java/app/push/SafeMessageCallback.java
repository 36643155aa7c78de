/*
 * Wraps another MessageCallback and forwards each of the six events to it, catching and discarding
 * any Throwable the delegate throws, including the failure of a null delegate. Whoever fires the
 * events never sees a listener failure, and the failure is not logged either.
 */
package app.push;

import java.util.List;
import java.util.Set;

public class SafeMessageCallback implements MessageCallback {

    public MessageCallback delegate;

    public SafeMessageCallback(MessageCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnect() {
        try {
            delegate.onConnect();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onMessage(Message message) {
        try {
            delegate.onMessage(message);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onMessageList(List<Message> messages) {
        try {
            delegate.onMessageList(messages);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onDisconnect() {
        try {
            delegate.onDisconnect();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onError() {
        try {
            delegate.onError();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onMessageIdsRemoved(Set<String> idSet) {
        try {
            delegate.onMessageIdsRemoved(idSet);
        } catch (Throwable t) {
        }
    }
}
