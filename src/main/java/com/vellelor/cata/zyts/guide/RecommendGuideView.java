package com.vellelor.cata.zyts.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The bar that points a new reader at the recommended books of a page: shown once on request,
 * hidden until shown; showing it reports the page it shows on (page name, page type).
 */
public class RecommendGuideView extends FrameLayout {

    private Pair<String, String> pageInfo;

    public RecommendGuideView(Context context) {
        this(context, null);
    }

    public RecommendGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** The page the guide shows on: (its name, its type). */
    public void setPageInfo(Pair<String, String> pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        if (pageInfo != null) {
            map.put("page_name", pageInfo.getFirst());
            map.put("page_type", pageInfo.getSecond());
        }
        BEvent.event("recommend_guide_show", map);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
