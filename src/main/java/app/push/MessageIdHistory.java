/*
 * Remembers the ids of the most recently seen messages, newest first and capped at MAX_SIZE, so a
 * repeated message can be recognised. The single INSTANCE loads the list from preferences when the
 * class is first used, and save writes it back joined by SEPARATOR.
 */
package app.push;

import android.text.TextUtils;

import norrevo.client.AppPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageIdHistory {

    public static final int MAX_SIZE = 10;
    public static final String SEPARATOR = "-";
    public List<String> messageIds = null;
    public static MessageIdHistory INSTANCE = new MessageIdHistory();

    public MessageIdHistory() {
        messageIds = new CopyOnWriteArrayList<>();
        // The stored value is the ids joined with '-'; for example, "42-17-5" splits back into
        // three entries.
        String saveIds = AppPreferences.getInstance().getString("key_norrevo_messid_history", "");
        if (saveIds == null || TextUtils.isEmpty(saveIds.trim())) {
            return;
        }
        messageIds.clear();
        messageIds.addAll(Arrays.asList(saveIds.split(SEPARATOR)));
    }


    public static MessageIdHistory getInstance() {
        return INSTANCE;
    }


    // Moves the id to the front; returns true if it was not known yet
    public boolean add(Message message) {
        boolean isNew = !messageIds.remove(String.valueOf(message.getId()));
        // Dropping the last entry before inserting keeps the list at ten ids: when ten are stored,
        // a new id evicts the oldest one at index 9. A known id is only moved to the front, so
        // nothing is evicted.
        if (isNew && messageIds.size() >= MAX_SIZE) {
            messageIds.remove(MAX_SIZE - 1);
        }
        messageIds.add(0, String.valueOf(message.getId()));
        return isNew;
    }

    public void save() {
        // An empty list writes nothing, so the previously stored value stays in place.
        if (messageIds != null && messageIds.size() > 0) {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < messageIds.size(); i++) {
                if (i != 0) {
                    value.append(SEPARATOR);
                }
                value.append(messageIds.get(i));
            }
            AppPreferences.getInstance().putString("key_norrevo_messid_history", value.toString(), "");
        }
    }
}
