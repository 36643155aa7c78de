/*
 * Caches per-paragraph emoji reaction data for one book and keeps it in step with the server.
 * fetchMissingChapters batches chapters not yet in the cache and marks each with a shared empty
 * placeholder while the request runs. The reply then fills a chapter-to-paragraph map through
 * getOrCreateExpression and putExpression, and the ChapterEmojiListener is told.
 * loadParagraphEmojiNum refreshes one paragraph and reports on the UI thread. getExpression and
 * getActiveEmojiNum only read the cache, and uploadSelectedEmoji sends the user's choice without
 * using the reply. The lookup, store, removal and clear methods are synchronized on this instance.
 */
package com.torbedor.iReader.idea;

import android.util.SparseArray;
import android.view.View;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphExpressionManager {
    private static final String TAG = "ParagraphExpressionManager";
    /**
     * Supplies mBookID for every request and for each expression this class creates.
     */
    private final BookItem bookItem;
    /**
     * Zero-capacity placeholder shared by every chapter with a request in flight. It marks those
     * chapters as present so fetchMissingChapters skips them. putExpression replaces it before any
     * paragraph is stored, so nothing is ever written into it.
     */
    private final SparseArray<ParagraphExpression> emptyExpressions = new SparseArray<>(0);
    /**
     * Maps chapter id to a map of paragraph id to expression; a missing key means the chapter was
     * never fetched or was dropped after a failed fetch.
     */
    private final SparseArray<SparseArray<ParagraphExpression>> expressionsByChapter = new SparseArray<>();
    private ChapterEmojiListener chapterListener;

    public ParagraphExpressionManager(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Dropping a chapter lets the next fetchMissingChapters call request it again.
     */
    private synchronized void removeChapters(String reason, int... chapterIds) {
        for (int chapterId : chapterIds) {
            this.expressionsByChapter.remove(chapterId);
        }
    }

    /**
     * Requests emoji counts for several chapters in one call and fills the cache from the reply;
     * an empty id list sends nothing.
     */
    private void fetchChapterEmojiNums(int... chapterIds) {
        if (chapterIds.length == 0) {
            return;
        }

        StringBuilder chapterIdsStr = new StringBuilder();
        int size = chapterIds.length;
        int i = 0;
        for (int chapterId : chapterIds) {
            // 预先往 expressionsByChapter 里放一个占位数组，防止重复请求
            this.expressionsByChapter.put(chapterId, emptyExpressions);

            // A comma follows every id but the last: for {10, 11}, size is 2, so i = 0 appends
            // "10," and i = 1 appends "11", giving "10,11".
            chapterIdsStr.append(chapterId).append(i < size - 1 ? "," : "");

            i++;
        }

        Map<String, String> map = new HashMap<>();
        map.put("bookId", String.valueOf(this.bookItem.mBookID));
        map.put("chapterIds", chapterIdsStr.toString());
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_EMOJI_NUM_CHAPTER + UrlParamUtil.encodeParams(map, "usr"))),
                new PluginRely.IPluginHttpListener() {


            @Override
            public void onHttpEvent(int msgID, Object rs, Object... objects) {
                // Message 0 is a network failure and 5 a finished response. Any other id leaves
                // the placeholders in place, so those chapters stay marked as requested until
                // removed or until the cache is cleared.
                switch (msgID) {
                    case 0:
                        // 移除已请求的章节
                        removeChapters("网络错误", chapterIds);
                        break;
                    case 5:
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(String.valueOf(rs));
                        } catch (JSONException json) {
                            // 移除已请求的章节
                            removeChapters("章节表情数量解析失败", chapterIds);
                            break;
                        }
                        // optInt yields 0 when code is absent, so a reply without a code is
                        // handled as success.
                        int code = jsonObject.optInt("code");
                        if (code != 0) {
                            // 移除已请求的章节
                            removeChapters("章节表情数量返回码错误，Code:" + code, chapterIds);
                            break;
                        }
                        JSONObject bodyJson = jsonObject.optJSONObject("body");
                        if (bodyJson == null) {
                            // 移除已请求的章节
                            removeChapters("章节表情数量解析失败，body == null", chapterIds);
                            break;
                        }
                        JSONObject chaptersJson = bodyJson.optJSONObject("chapters");
                        if (chaptersJson == null) {
                            // 移除已请求的章节
                            removeChapters("章节表情数量解析失败，chapters == null", chapterIds);
                            break;
                        }

                        // 解析章节里面的段落数据
                        for (int i : chapterIds) {
                            // Each chapter's data sits under its id as a string key. A chapter
                            // missing from the reply is dropped so it can be retried, while the
                            // other chapters are still parsed.
                            JSONObject paragraphsJson = chaptersJson.optJSONObject(String.valueOf(i));
                            if (paragraphsJson == null) {
                                // 移除该章节
                                removeChapters("未获取到该章节的表情数量", i);
                                continue;
                            }

                            // 解析每一段的数据
                            Iterator<String> keys = paragraphsJson.keys();
                            while (keys.hasNext()) {
                                // Keys are paragraph ids; a key that is not an integer makes
                                // parseInt throw, and the catch below skips that paragraph.
                                String key = keys.next();
                                JSONObject paragraphJson = paragraphsJson.optJSONObject(key);
                                if (paragraphJson == null) {
                                    continue;
                                }
                                try {
                                    int paragraphId = Integer.parseInt(key);
                                    // Creating the expression also swaps this chapter's shared
                                    // placeholder for its own array through putExpression. A
                                    // chapter whose paragraph object is empty keeps the
                                    // placeholder, so it stays cached with no expressions and is
                                    // not fetched again.
                                    ParagraphExpression paragraphExpression = getOrCreateExpression(i, paragraphId, true);

                                    // 获取段落数据表情ID
                                    int activeEmojiId = paragraphJson.optInt("id");
                                    ParagraphExpression.EmojiNum emojiNum = paragraphExpression.getEmojiNum(activeEmojiId);
                                    // 解析表情数量
                                    emojiNum.clickNum = paragraphJson.optInt("num");
                                    // 标记用户是否设置了该段落的表情
                                    emojiNum.userNum = paragraphJson.optInt("isSet");

                                    // 标记当前激活的表情
                                    paragraphExpression.mActiveEmojiId = activeEmojiId;
                                } catch (Exception ignore) {
                                    // 段落数据解析失败时跳过
                                }
                            }

                            // Runs once for each chapter found in the reply, after all its
                            // paragraphs are parsed, on the thread that delivers this callback;
                            // dropped chapters get no call.
                            if (ParagraphExpressionManager.this.chapterListener != null) {
                                ParagraphExpressionManager.this.chapterListener.onChapterEmojiLoaded(i);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * Read-only lookup: returns null when the chapter or paragraph is not cached, including while
     * the chapter holds only the placeholder.
     */
    public synchronized ParagraphExpression getExpression(int chapterId, int paragraphId) {
        return getOrCreateExpression(chapterId, paragraphId, false);
    }

    /**
     * Also removes placeholders of requests still running. A later successful reply refills those
     * chapters, and a failed one finds nothing to remove.
     */
    public synchronized void clearCache() {
        this.expressionsByChapter.clear();
    }

    /**
     * Sends the chosen emoji for a paragraph using the ids stored on the expression. A null
     * expression sends nothing, and the empty listener means the local cache is not changed here.
     */
    public void uploadSelectedEmoji(ParagraphExpression expression, ParagraphEmoji emoji) {
        if (expression == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("bookId", String.valueOf(expression.mBookId));
        map.put("chapterId", String.valueOf(expression.mChapId));
        // The paragraph id travels under the key value, as in loadParagraphEmojiNum.
        map.put("value", String.valueOf(expression.mParagraphId));
        map.put("id", String.valueOf(emoji.id));
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        // 异步上传即可
        PluginRely.getUrlString(false,
                PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_EMOJI_SELECTED + UrlParamUtil.encodeParams(map, "usr"))),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int msgID, Object rs, Object... objects) {
                    }
                }, null);
    }

    /**
     * With create false, this returns null for an unknown chapter or paragraph. With create true,
     * a missing paragraph gets a new expression carrying this book, chapter and paragraph ids,
     * which putExpression stores before it is returned. An existing expression is returned
     * unchanged.
     */
    public synchronized ParagraphExpression getOrCreateExpression(int chapterId, int paragraphId, boolean create) {
        SparseArray<ParagraphExpression> chapterArray = this.expressionsByChapter.get(chapterId);
        if (chapterArray == null) {
            if (!create) {
                return null;
            }
            // This array serves only the lookup below, which finds nothing; putExpression installs
            // the array that is actually kept.
            chapterArray = new SparseArray<>();
        }
        ParagraphExpression paragraphExpression = chapterArray.get(paragraphId);
        if (create && paragraphExpression == null) {
            paragraphExpression = new ParagraphExpression();
            paragraphExpression.mBookId = this.bookItem.mBookID;
            paragraphExpression.mChapId = chapterId;
            paragraphExpression.mParagraphId = paragraphId;
            putExpression(chapterId, paragraphId, paragraphExpression);
        }
        return paragraphExpression;
    }


    public void setChapterListener(ChapterEmojiListener listener) {
        this.chapterListener = listener;
    }

    /**
     * Stores an expression, replacing any earlier one for the same paragraph. A chapter with no
     * entry also gets a fresh array first.
     */
    public synchronized void putExpression(int chapterId, int paragraphId, ParagraphExpression expression) {
        SparseArray<ParagraphExpression> chapterArray = this.expressionsByChapter.get(chapterId);
        // 占位数组为各章节共用，需换成该章节自己的数组
        if (chapterArray == null || chapterArray == emptyExpressions) {
            chapterArray = new SparseArray<>();
            this.expressionsByChapter.put(chapterId, chapterArray);
        }
        chapterArray.put(paragraphId, expression);
    }

    /**
     * Fetches the counts of every emoji on one paragraph and hands the updated expression to the
     * listener on the UI thread. Nothing is requested while the emoji list is empty. A failed or
     * malformed reply returns without calling the listener.
     */
    public void loadParagraphEmojiNum(int chapterId, int paragraphId,
                                      final ExpressionLoadListener listener) {
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("bookId", String.valueOf(this.bookItem.mBookID));
        map.put("chapterId", String.valueOf(chapterId));
        map.put("value", String.valueOf(paragraphId));
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        PluginRely.getUrlString(false,
                PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_EMOJI_NUM_PARAGRAPH + UrlParamUtil.encodeParams(map, "usr"))),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int msgID, Object rs, Object... objects) {
                        if (msgID == 5) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(String.valueOf(rs));
                            } catch (JSONException ignore) {
                                return;
                            }
                            int code = json.optInt("code");
                            if (code != 0) {
                                return;
                            }
                            JSONObject bodyJson = json.optJSONObject("body");
                            if (bodyJson == null) {
                                return;
                            }
                            JSONArray emojiArray = bodyJson.optJSONArray("emojiData");
                            if (emojiArray == null) {
                                return;
                            }
                            // The expression is created only after the reply passes every check
                            // above, so a failed request adds no entry.
                            final ParagraphExpression expression = getOrCreateExpression(chapterId, paragraphId, true);
                            int emojiNum = emojiArray.length();
                            for (int i = 0; i < emojiNum; i++) {
                                JSONObject itemJson = emojiArray.optJSONObject(i);
                                if (itemJson == null) {
                                    continue;
                                }
                                try {
                                    // Each entry updates its own counter. The last entry with a
                                    // positive isSet becomes active; if no entry has one, the
                                    // previous mActiveEmojiId is kept.
                                    int activeEmojiId = itemJson.optInt("id");
                                    ParagraphExpression.EmojiNum emojiNum1 = expression.getEmojiNum(activeEmojiId);
                                    emojiNum1.clickNum = itemJson.optInt("num");
                                    emojiNum1.userNum = itemJson.optInt("isSet");
                                    if (emojiNum1.userNum > 0) {
                                        // 当前段落中有激活的表情
                                        expression.mActiveEmojiId = activeEmojiId;
                                    }
                                } catch (Exception ignore) {
                                    // 单个表情数据解析失败时跳过
                                }
                            }

                            // Unlike the chapter listener, this callback is posted to the UI
                            // thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onExpressionLoaded(expression);
                                    }
                                }
                            });
                        }
                    }
                }, null);
    }

    public void release() {

    }

    /**
     * Returns null when the idea switch in SPHelper is off or the paragraph is not cached. It
     * never starts a request, so nothing shows until a fetch has filled the cache.
     */
    public ParagraphExpression.EmojiNum getActiveEmojiNum(int chapterId, int paragraphId) {
        if (!SPHelper.getInstance().isIdeaSwitchOn()) {
            return null;
        }
        ParagraphExpression expression = getOrCreateExpression(chapterId, paragraphId, false);
        if (expression == null) {
            return null;
        }

        return expression.getActiveEmojiNum();
    }

    /**
     * Prefetches nextChapterId and the chapter after it in one request. For 10, chapters 10 and 11
     * are checked. A key already present, whether cached or a placeholder, is skipped: if 10 is
     * present only 11 is requested, and if both are present no request is made.
     */
    public void fetchMissingChapters(int nextChapterId) {
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            return;
        }
        // 预加载两个章节的数据
        List<Integer> nextChapters = new ArrayList<>();
        for (int i = nextChapterId; i < nextChapterId + 2; i++) {
            if (this.expressionsByChapter.indexOfKey(i) < 0) {
                nextChapters.add(i);
            }
        }

        int i = 0;
        // The boxed list is copied into an int array to match the varargs of
        // fetchChapterEmojiNums.
        int[] chapterIds = new int[nextChapters.size()];
        for (Integer chapterId : nextChapters) {
            chapterIds[i++] = chapterId;
        }
        if (nextChapters.size() > 0) {
            fetchChapterEmojiNums(chapterIds);
        }
    }


    public interface ExpressionLoadListener {
        void onExpressionLoaded(ParagraphExpression expression);
    }

    public interface EmojiClickListener {
        void onEmojiClick(View v, ParagraphExpression expression, ParagraphEmoji newEmojiId);
    }

    public interface ChapterEmojiListener {
        void onChapterEmojiLoaded(int chapterId);
    }
}
