/*
 * Holds the source tags, such as "tt" or "sdk", that are sent with the book-fetch stats events,
 * and maps the device channel id to one of them. getSource returns KS, BD or GDT for three
 * specific channel ids and "tt" for everything else, including a null channel.
 */
package app.bookdialog;

import com.torbedor.iReader.app.Device;

import org.jetbrains.annotations.NotNull;

/**
 * 渠道类型常量
 */
public final class ChannelType {
    @NotNull public static final String SOURCE_NONE = "none";
    @NotNull public static final String SOURCE_TT = "tt";
    @NotNull public static final String SOURCE_SDK = "sdk";
    @NotNull public static final String SOURCE_BD = "bd";
    @NotNull public static final String SOURCE_GDT = "gdt";
    @NotNull public static final String SOURCE_KS = "ks";

    /**
     * Shared instance used to call getSource.
     */
    @NotNull
    public static final ChannelType INSTANCE = new ChannelType();

    /**
     * 根据频道号获取来源标识
     */
    @NotNull
    public final String getSource() {
        // A null channel id skips the switch and falls through to SOURCE_TT.
        String device = Device.getChannelId();
        if (device != null) {
            // The hash only narrows the case. The equals check confirms the exact id, so a
            // different string with the same hash still falls through to SOURCE_TT.
            switch (device.hashCode()) {
                case 1455131557:
                    if (device.equals("171253")) {
                        return SOURCE_KS;
                    }
                    break;
                case 1455131559:
                    if (device.equals("171255")) {
                        return SOURCE_BD;
                    }
                    break;
                case 1455131617:
                    if (device.equals("171271")) {
                        return SOURCE_GDT;
                    }
                    break;
            }
        }
        return SOURCE_TT;
    }
}
