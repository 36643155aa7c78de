package v4;

import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

/**
 * Records phone binding: the bind itself, and clicks on the resources of a page that lead to it.
 */
public class BindPhoneHelper {

    public static final String EVENT_BIND_PHONE = "bind_phone";

    /**
     * A reply said the account's phone was bound.
     */
    public static void onBindPhone() {
        BEvent.event(EVENT_BIND_PHONE);
    }

    /**
     * A click on a page's resource (cliResType/cliResName) inside a block of the page, with any
     * extra values (ext may be null).
     */
    public static void report(String pageType, String pageName, String pageKey, String cliResType,
                              String cliResName, String blockType, String blockName,
                              SimpleArrayMap<String, String> ext) {
        EventMapData data = new EventMapData();
        data.page_type = pageType;
        data.page_name = pageName;
        data.page_key = pageKey;
        data.cli_res_type = cliResType;
        data.cli_res_name = cliResName;
        data.block_type = blockType;
        data.block_name = blockName;
        data.ext = ext;
        Util.clickEvent(data);
    }
}
