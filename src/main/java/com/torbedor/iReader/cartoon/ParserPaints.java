/*
 * Turns the chapter-list answer into a ParserPaints, or into null when the answer is not a usable
 * list; PaintLoadTask parses both the stored copy and the server's answer with it.
 */
package com.torbedor.iReader.cartoon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cartoon's chapter list parsed from the server's answer (URL_CARTOON_PAINT_LIST):
 * {"code":0,"body":{"name","author","status":"Y" when finished,"paints":[{"id","name","feeType","price"}]}}.
 */
public class ParserPaints {
    public String mCartoonName;
    public String mCartoonAuthor;
    public String mCartoonStatus;
    private final List<CartoonPaint> paints = new ArrayList<>();

    public List<CartoonPaint> getPaints() {
        return paints;
    }

    /** The list in json; null when the answer is no list (a code other than 0, or broken). */
    public static ParserPaints parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing code counts as -1, so it fails this test too.
            if (obj.optInt("code", -1) != 0) {
                return null;
            }
            // getJSONObject and getJSONArray throw when body or paints is missing, and the catch
            // turns that into null; the optional fields just stay null.
            JSONObject body = obj.getJSONObject("body");
            ParserPaints result = new ParserPaints();
            result.mCartoonName = body.optString("name", null);
            result.mCartoonAuthor = body.optString("author", null);
            result.mCartoonStatus = body.optString("status", null);
            JSONArray list = body.getJSONArray("paints");
            // Items keep the server's order, so item i is chapter i + 1. Only name (empty when
            // absent) and feeType (0, free, when absent) are read; id and price are not.
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                CartoonPaint paint = new CartoonPaint();
                paint.mPaintName = p.optString("name", "");
                paint.mFeeType = p.optInt("feeType");
                result.paints.add(paint);
            }
            return result;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
