/*
 * Parses one page of paragraph ideas. The total comes from pageInfo.totalRecord, or 0 when
 * pageInfo is absent, and the items come from the required "data" array. Each item is stamped with
 * the constructor's book, chapter and paragraph and marked not public.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.IdeaPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphIdeaChannel extends JsonHttpChannel<IdeaPage> {

    private int bookId;
    private int chapterId;
    private Double paragraphId;

    public ParagraphIdeaChannel(int bookId, int chapterId, Double paragraphId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.paragraphId = paragraphId;
    }

    @Override
    protected IdeaPage parseResponse(String in) throws JSONException {
        JSONObject json = new JSONObject(in);
        IdeaPage pack = new IdeaPage();

        JSONObject pageInfo = json.optJSONObject("pageInfo");
        if (pageInfo != null) {
            pack.setTotalCount(pageInfo.optInt("totalRecord"));
        }

        // A missing "data" array throws JSONException, which JsonHttpChannel reports as failure
        // -9999.
        JSONArray dataJson = json.getJSONArray("data");

        ArrayList<IdeaItem2> result = new ArrayList<>();
        IdeaItem2 item;
        for (int i = 0; i < dataJson.length(); i++) {
            item = IdeaItem2.fromJson(dataJson.getString(i));
            item.bookId = bookId;
            item.chapterId = chapterId;
            item.paragraphId = paragraphId;
            item.isPublic = false;
            result.add(item);
        }
        pack.setIdeas(result);
        return pack;
    }

}
