package com.torbedor.iReader.Platform.msg.channel;

/**
 * The values the message channel delivers under a key (a channel task's data, kept in its
 * backup file by BackupStore); "" for a key with no value.
 */
public class ChannelConfig {

    private static final ChannelConfig INSTANCE = new ChannelConfig();

    public static ChannelConfig getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return BackupStore.getInstance().readData(key);
    }
}
