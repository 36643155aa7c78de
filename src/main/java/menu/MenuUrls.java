package menu;

import com.torbedor.iReader.app.URL;

/** The addresses of the mine page's menu. */
public class MenuUrls {
    /** The menu lines (type 2: the mine page's). */
    public static final String MENU_URL = URL.URL_BASE_PHP + "/zyapi/mine/menu?from=client";
}
