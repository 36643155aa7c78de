/*
 * Caches comment counts, like counts and liked flags for the chapters of one book, and builds the
 * chapter-end bars that show them. getAdLifeCycle triggers batch HTTP fetches for chapters near
 * the current one and returns a placeholder item sized to the bar. getView builds a bar from the
 * cached values. While the like caches are empty, getView also parks the bar so that
 * parseLikeCounts, through notifyViews, can fill it on the UI thread. The two pending lists mark
 * chapters already requested, so nearby chapters are not asked for again. chapterStep scales both
 * the fetch windows and the stride between requested chapter ids.
 */
package com.vellelor.cata.zyts.chaptercomment;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.ChapterEndBar;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.util.UrlParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentManager {

    private static final String TAG = "chap_comment_ChapCommentManager";
    /**
     * Holds chapter ids whose comment count has been requested. Ids are added before the request
     * and removed only when the listener gets event code 0, so after a reply with code 5 they stay
     * here and are never fetched again. A CopyOnWriteArrayList lets callers check it while HTTP
     * callbacks remove from it without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Integer> pendingCommentChapters;
    /**
     * Chapter id to comment total. A missing key reads as 0, so an unfetched chapter and a chapter
     * with no comments look the same.
     */
    private final SparseIntArray commentCounts;
    private final SparseIntArray likeCounts;
    private final SparseBooleanArray likedStates;
    private final String bookId;
    private int chapterStep = 1;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int MODE_LIKE = 1;
    private static final int COMMENT_FETCH_SPAN = 3;
    private static final int COMMENT_SPAN = 3;
    private static final int LIKE_SPAN = 10;
    private static final int LIKE_WINDOW = 11;
    private static final int DEFAULT_STEP = 1;
    /**
     * Bars created while no like data was cached, keyed by chapter id. notifyViews fills them in
     * and then empties this map.
     */
    private HashMap<Integer, ChapterEndBar> pendingViews;

    public static final String COMMENT_TAG = "chap_comment_tag";
    private static final int COMMENT_FETCH_SPAN_MAX = 13;
    private static final int COMMENT_WINDOW = COMMENT_SPAN + 1;
    /**
     * Same role as pendingCommentChapters, but for like requests.
     */
    private final CopyOnWriteArrayList<Integer> pendingLikeChapters;

    public ChapterCommentManager(String bookId) {
        this.bookId = bookId;
        this.commentCounts = new SparseIntArray();
        this.likeCounts = new SparseIntArray();
        this.likedStates = new SparseBooleanArray();
        pendingCommentChapters = new CopyOnWriteArrayList<>();
        pendingLikeChapters = new CopyOnWriteArrayList<>();
        pendingViews = new HashMap<>();
    }

    private ChapterEndBar createView(int commentCount, int likeCount, boolean isLiked, Context context) {
        ChapterEndBar view = new ChapterEndBar(context);
        view.setCommentCount(commentCount);
        view.setLikeCount(likeCount);
        view.setLiked(isLiked);
        view.reset();
        return view;
    }

    /**
     * Gives false when there is no book id, when the chapter is more than chapterStep * 11 away
     * from the current one, or when the chapter is already in pendingLikeChapters. For example,
     * with a step of 2 and current chapter 30, chapter 52 passes (distance 22) and chapter 53 does
     * not.
     */
    private boolean needsLikeFetch(int chapterId, int currChapId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        int span = Math.abs(chapterId - currChapId);
        if (span > chapterStep * LIKE_WINDOW) {
            return false;
        }

        return !pendingLikeChapters.contains(chapterId);
    }

    /**
     * Same test as needsLikeFetch, but against pendingCommentChapters and a window of chapterStep
     * * 4. With a step of 1 and current chapter 10, chapters 6 to 14 pass.
     */
    private boolean needsCommentFetch(int chapterId, int currChapId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        int span = Math.abs(chapterId - currChapId);
        if (span > chapterStep * COMMENT_WINDOW) {
            return false;
        }
        return !pendingCommentChapters.contains(chapterId);
    }

    /**
     * Runs on the UI thread and copies the cached like count and liked flag into every parked bar.
     * It then removes each entry, even when its view is null, so each bar is updated only once. A
     * chapter with no cached data gets 0 and false. The comment count is not updated here.
     */
    private void notifyViews() {
        if (pendingViews.size() > 0) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<Integer, ChapterEndBar>> iterator = pendingViews.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, ChapterEndBar> entry = iterator.next();
                        ChapterEndBar view = entry.getValue();
                        if (view != null) {
                            view.setLikeCount(likeCounts.get(entry.getKey()));
                            view.setLiked(likedStates.get(entry.getKey()));
                        }
                        iterator.remove();
                    }

                }
            });
        }
    }

    /**
     * Needs "code" 0 and reads body.chapters, which is keyed by the chapter id as a string. Ids
     * missing from the reply are skipped and keep any earlier cached total. Malformed JSON is
     * ignored.
     */
    private void parseCommentCounts(List<Integer> ids, String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            if (root.optInt("code") == 0) {
                JSONObject data = root.optJSONObject("body");
                JSONObject countTopics = data == null ? null : data.optJSONObject("chapters");
                for (int id : ids) {
                    JSONObject topic = countTopics == null ? null : countTopics.optJSONObject(String.valueOf(id));
                    if (topic == null) {
                        continue;
                    }
                    int total = topic.optInt("total");
                    commentCounts.put(id, total);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Works like parseCommentCounts but stores likeNum and isLike. After the loop it calls
     * notifyViews, but only when "code" is 0, so parked bars wait for the first good reply.
     */
    private void parseLikeCounts(List<Integer> ids, String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(body);
            if (root.optInt("code") == 0) {
                JSONObject data = root.optJSONObject("body");
                JSONObject chapters = data == null ? null : data.optJSONObject("chapters");
                for (int id : ids) {
                    JSONObject chaInfo = chapters == null ? null : chapters.optJSONObject(String.valueOf(id));
                    if (chaInfo == null) {
                        continue;
                    }
                    int likeNum = chaInfo.optInt("likeNum");
                    likeCounts.put(id, likeNum);
                    boolean liked = chaInfo.optBoolean("isLike");
                    likedStates.put(id, liked);
                }
                notifyViews();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns 0 for unknown chapters because SparseIntArray.get defaults to 0. Otherwise it
     * returns the cached total.
     */
    public int getCommentCount(int chapterId) {
        if (commentCounts == null) {
            return 0;
        }
        if (commentCounts.get(chapterId) == 0) {
            return 0;
        }
        return commentCounts.get(chapterId);
    }

    /**
     * Returns null when mBookEffectMode is 3, or when mScreenDirection is not 1 and two-page mode
     * is on. Otherwise it starts the comment and like fetches around chapId before returning an
     * item as wide as the display and BAR_HEIGHT tall. The fetch methods do their own window and
     * duplicate checks.
     */
    public JNIAdItemLifeCycle getAdLifeCycle(int chapId, int currChapId, boolean previous) {
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }
        boolean hold = ConfigMgr.getInstance().getReadConfig().mScreenDirection != 1;
        boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        if (!hold && isTwoPage) {
            return null;
        }

        if (!pendingCommentChapters.contains(chapId)) {
            fetchCommentCounts(chapId, currChapId);
        }

        if (!pendingLikeChapters.contains(chapId)) {
            fetchLikeCounts(chapId, currChapId);
        }

        RectF adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), ChapterEndBar.BAR_HEIGHT);

        JNIAdItemLifeCycle adView = new JNIAdItemLifeCycle();
        adView.adId = 1009;
        adView.setChapterIndex(chapId);
        adView.adRect = adRect;
        return adView;
    }

    /**
     * Chapter id -100 gets a bar with zeros that is never parked. For any other id, the bar starts
     * from the cached values. It is parked for a later like update only while either like cache is
     * completely empty. Once any chapter has like data, new bars for unfetched chapters keep 0 and
     * false.
     */
    public ChapterEndBar getView(int chapterId, Context context) {
        ChapterEndBar view = null;
        if (chapterId == -100) {
            view = createView(0, 0, false, context);
        } else {
            view = createView(commentCounts.get(chapterId), likeCounts.get(chapterId), likedStates.get(chapterId), context);
            if (likeCounts.size() == 0 || likedStates.size() == 0) {
                pendingViews.put(chapterId, view);
            }
        }

        if (view != null) {
            view.setItemId(chapterId);
        }

        return view;
    }

    /**
     * Adds one to the cached total, starting from 0 if the chapter has no entry. The topic
     * argument is not read.
     */
    public void incrementCommentCount(int chapterId, CommentTopic topic) {
        int curr = commentCounts.get(chapterId);
        commentCounts.put(chapterId, curr + 1);
    }

    /**
     * Updates the cache before sending the request, so the bar can change at once. A like adds one
     * and an unlike subtracts one from the cached count, or from 0 when none is cached. A reply
     * with event 5 and "code" 0 then replaces the count with the server's "likes". That reply does
     * not call notifyViews, so bars already drawn keep the local value.
     */
    public void likeChapter(final int chapterId, boolean isLiked) {
        likedStates.put(chapterId, isLiked);
        int likeNum = likeCounts.get(chapterId, 0);
        if (isLiked) {
            likeCounts.put(chapterId, ++likeNum);
        } else {
            likeCounts.put(chapterId, --likeNum);
        }

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object target, Object... parameters) {
                if (id == 5 && target != null && target instanceof String) {
                    try {
                        JSONObject root = new JSONObject((String) target);
                        if (root.optInt("code") == 0) {

                            JSONObject data = root.optJSONObject("body");
                            if (data != null) {
                                likeCounts.put(chapterId, data.optInt("likes"));
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(map);
        map.put("bookId", bookId);
        map.put("likeStatus", isLiked ? "like" : "unlike");
        map.put("chapterId", String.valueOf(chapterId));
        PluginRely.getUrlString(true, PluginRely.appendURLParam(URL.URL_BOOK_CHAPTER_LIKE + UrlParamUtil.urlParam(map, "usr")), listener, null);
    }

    /**
     * Refreshes only the comment count of an existing bar. The value is 0 when nothing is cached.
     */
    public void bindViewCount(int id, ChapterEndBar bar) {
        if (bar != null) {
            if (commentCounts.get(id) == 0) {
                bar.setCommentCount(0);
            } else {
                bar.setCommentCount(commentCounts.get(id));
            }
        }

    }

    /**
     * Requests like data for about ten chapters starting one step before from. With a step of 1
     * and from 5, start is max(4, 1) = 4 and end is 4 + 10 = 14. Chapters 4 to 13 that pass
     * needsLikeFetch are collected and sent as "4,5,...,13". For from 1, start is clamped to 1.
     */
    public void fetchLikeCounts(final Integer from, int currChapId) {
        if (!needsLikeFetch(from, currChapId)) {
            return;
        }
        int startChapter = Math.max((from - (chapterStep * DEFAULT_STEP)), 1);
        final int endChapter = startChapter + (LIKE_SPAN * chapterStep);
        final ArrayList<Integer> ids = new ArrayList<>();

        StringBuilder chaptersID = new StringBuilder();
        // Each id is added to pendingLikeChapters before the request goes out, so a second call
        // made before the reply skips it.
        for (int i = startChapter; i < endChapter; i = i + chapterStep) {
            if (needsLikeFetch(i, currChapId)) {
                ids.add(i);
                pendingLikeChapters.add(i);
                chaptersID.append(",").append(i);
            }
        }
        if (ids.size() == 0) {
            return;
        }
        // Drops the comma in front of the first id. This is safe because ids is not empty here.
        chaptersID.deleteCharAt(0);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setHttpTaskListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent task, int event, Object message) {

                switch (event) {
                    case 0:
                        // Event code 0 puts these chapters back up for a later fetch. Other events
                        // leave them marked.
                        for (Integer i : ids) {
                            pendingLikeChapters.remove(i);
                        }
                        break;
                    case 5:
                        parseLikeCounts(ids, (String) message);
                        break;
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("bid", bookId);
        map.put("chapterIds", chaptersID.toString());
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        String url = URL.URL_CHAP_LIKE_NUM + UrlParamUtil.urlParam(map, "usr");
        url = PluginRely.appendURLParam(url);
        httpChannel.requestUrl(url);
    }

    /**
     * Same flow as fetchLikeCounts, with a span of three. With a step of 1 and from 5, start is 4,
     * end is 7, and ids 4, 5 and 6 are sent as "4,5,6" if each passes needsCommentFetch.
     */
    public void fetchCommentCounts(final Integer from, int currChapId) {
        if (!needsCommentFetch(from, currChapId)) {
            return;
        }
        int startChapter = Math.max((from - (chapterStep * DEFAULT_STEP)), 1);
        final int endChapter = startChapter + (COMMENT_SPAN * chapterStep);
        final ArrayList<Integer> ids = new ArrayList<>();

        StringBuilder chaptersID = new StringBuilder();
        for (int i = startChapter; i < endChapter; i = i + chapterStep) {
            if (needsCommentFetch(i, currChapId)) {
                ids.add(i);
                pendingCommentChapters.add(i);
                chaptersID.append(",").append(i);
            }
        }
        if (ids.size() == 0) {
            return;
        }
        chaptersID.deleteCharAt(0);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setHttpTaskListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent task, int event, Object message) {

                switch (event) {
                    case 0:
                        for (Integer i : ids) {
                            pendingCommentChapters.remove(i);
                        }
                        break;
                    case 5:
                        parseCommentCounts(ids, (String) message);
                        break;
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("bid", bookId);
        map.put("chapterIds", chaptersID.toString());
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_CHAP_COMMENT_NUM + UrlParamUtil.urlParam(map, "usr");
        url = PluginRely.appendURLParam(url);

        httpChannel.requestUrl(url);
    }

    /**
     * The step multiplies both fetch windows, the offset back from the start chapter, and the loop
     * stride in the two fetch methods.
     */
    public void setChapterStep(int chapterStep) {
        this.chapterStep = chapterStep;
    }

    /**
     * Stays at 0 or above: a cached 0, or a missing entry, gives max(-1, 0) = 0.
     */
    public void decrementCommentCount(int chapterId, String content) {
        int current = commentCounts.get(chapterId);
        commentCounts.put(chapterId, Math.max(current - 1, 0));
    }
}
