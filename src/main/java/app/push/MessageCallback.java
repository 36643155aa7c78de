/*
 * The events a push connection reports to its listener: connect and disconnect, errors, single or
 * batched messages, and the ids of removed messages.
 */
package app.push;

import java.util.List;
import java.util.Set;

public interface MessageCallback {

    public void onConnect();

    public void onMessage(Message message);

    public void onMessageList(List<Message> messages);

    public void onDisconnect();

    public void onError();

    public void onMessageIdsRemoved(Set<String> idSet);
}
