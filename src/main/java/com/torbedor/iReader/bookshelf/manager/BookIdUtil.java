package com.torbedor.iReader.bookshelf.manager;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/** Book ids as the server lists them. */
public class BookIdUtil {

    /**
     * The ids of a JSON array (numbers or strings) as strings, in order, each once; empty entries
     * are kept only when keepEmpty is true.
     */
    public static Set<String> toIdSet(JSONArray array, boolean keepEmpty) {
        Set<String> ids = new LinkedHashSet<>();
        if (array == null) {
            return ids;
        }
        for (int i = 0; i < array.length(); i++) {
            String id = array.optString(i, "").trim();
            if (id.isEmpty() && !keepEmpty) {
                continue;
            }
            ids.add(id);
        }
        return ids;
    }
}
