package com.torbedor.iReader.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Operations on lists of ids.
 */
public class IdListUtil {

    /**
     * The ids of all that are not in exclude, in all's order; a null exclude excludes nothing,
     * a null all gives an empty list.
     */
    public static List<Integer> difference(List<Integer> all, List<Integer> exclude) {
        List<Integer> result = new ArrayList<>();
        if (all == null) {
            return result;
        }
        HashSet<Integer> skip = exclude == null ? new HashSet<Integer>() : new HashSet<>(exclude);
        for (Integer id : all) {
            if (!skip.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
