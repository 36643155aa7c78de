/*
 * Parses a chapter-level idea count response into an IdeaCountResult. Every value under "total" is
 * summed into one count, and the arrays under "data" are grouped by paragraph id. Each item is
 * stamped with the constructor's book and chapter and marked public.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaCountResult;
import com.torbedor.iReader.idea.bean.IdeaItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaCountChannel extends JsonHttpChannel<IdeaCountResult> {

    private int bookId;
    private int chapterId;

    @Override
    protected IdeaCountResult parseResponse(String in) throws JSONException {
        IdeaCountResult result = new IdeaCountResult();
        JSONObject json = new JSONObject(in);
        JSONObject totalJson = json.optJSONObject("total");
        Iterator<String> keys = totalJson.keys();
        int count = 0;

        // Keys are summed regardless of their names; for example, {"a":3,"b":2} gives 5, and a
        // non-numeric value adds 0.
        while (keys.hasNext()) {
            count += totalJson.optInt(keys.next());
        }
        result.setTotal(count);

        HashMap<Double, ArrayList<IdeaItem2>> countMap = new HashMap<>();
        JSONObject dataJson = json.optJSONObject("data");
        keys = dataJson.keys();
        Double paragraphId;
        JSONArray jsonArray;
        while (keys.hasNext()) {
            String key = keys.next();
            jsonArray = dataJson.optJSONArray(key);
            // Keys whose value is not an array, or that don't parse as a number, are skipped;
            // "12.5" becomes paragraph 12.5.
            if (jsonArray == null) {
                continue;
            }
            try {
                paragraphId = Double.parseDouble(key);
            } catch (Exception e) {
                continue;
            }

            ArrayList<IdeaItem2> ideas = new ArrayList<>();
            // The list is stored before it is filled, so an empty array still gives the paragraph
            // an empty entry.
            countMap.put(paragraphId, ideas);
            IdeaItem2 item;

            for (int i = 0; i < jsonArray.length(); i++) {
                item = IdeaItem2.fromJson(jsonArray.getString(i));
                item.bookId = bookId;
                item.chapterId = chapterId;
                item.paragraphId = paragraphId;
                item.isPublic = true;
                ideas.add(item);
            }
        }
        result.setCountMap(countMap);

        return result;
    }

    public IdeaCountChannel(int bookId, int chapterId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

}
