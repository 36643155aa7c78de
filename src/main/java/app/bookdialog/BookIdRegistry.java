package app.bookdialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The books promoted through each ad network, by the channel id of the package that the network
 * hands out (Device.getChannelId()): Baidu (bd), Tencent GDT (gdt), Kuaishou (ks). BookDeliveryManager
 * opens the book of the install's channel when the server names none. No channel of this build
 * has a promoted book.
 */
public final class BookIdRegistry {

    public static final BookIdRegistry INSTANCE = new BookIdRegistry();

    private final Map<String, Integer> bdBookMap = new HashMap<>();
    private final Map<String, Integer> gdtBookMap = new HashMap<>();
    private final Map<String, Integer> ksBookMap = new HashMap<>();

    private BookIdRegistry() {
    }

    public Map<String, Integer> getBdBookMap() {
        return bdBookMap;
    }

    public Map<String, Integer> getGdtBookMap() {
        return gdtBookMap;
    }

    public Map<String, Integer> getKsBookMap() {
        return ksBookMap;
    }
}
