/*
 * Parses one comment topic from a JSON reply into public fields, with an inner UserInfo for the
 * author. parse accepts only "code" 0 and passes the "body" value as a string to parseTopicInfo.
 * parseTopicInfo reads the topicInfo object and also converts content to Spanned text through
 * ZyEditorHelper.fromHtml. Both methods return null on empty input, a nonzero code, a missing
 * topicInfo, or malformed JSON, and they print the stack trace of the JSON error.
 */
package com.vellelor.cata.zyts.chaptercomment;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTopic {

    public int chapterId;
    public Spanned contentText;
    public int topicId;
    public String content;
    public String circleId;
    public String createTime;
    public String url;
    public int likeNum;
    public boolean liked;
    public UserInfo userInfo;


    public static CommentTopic parse(String json) {
        CommentTopic info = null;
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject root = new JSONObject(json);
            if (root.optInt("code") == 0) {
                // optString returns a nested object as its JSON text, which parseTopicInfo parses
                // again. A missing body gives "", and parsing that throws JSONException, which is
                // caught and results in null.
                String data = root.optString("body");
                info = parseTopicInfo(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static CommentTopic parseTopicInfo(String data) {
        CommentTopic info = null;
        try {
            JSONObject root = new JSONObject(data);
            JSONObject topicJson = root.optJSONObject("topicInfo");
            if (topicJson != null) {
                info = new CommentTopic();
                info.chapterId = topicJson.optInt("chapterId");
                info.topicId = topicJson.optInt("topicId");
                info.circleId = topicJson.optString("circleId");
                info.content = topicJson.optString("content");
                info.contentText = ZyEditorHelper.fromHtml(info.content);
                info.createTime = topicJson.optString("createTime");
                info.url = topicJson.optString("url");
                info.likeNum = topicJson.optInt("likeNum");
                info.liked = topicJson.optBoolean("liked");
                // UserInfo is an inner (non-static) class, so it is created through info. Every
                // topic returned has a non-null userInfo, but its fields stay null when the reply
                // has no userInfo object.
                info.userInfo = info.new UserInfo();
                JSONObject userJson = topicJson.optJSONObject("userInfo");
                if (userJson != null) {
                    info.userInfo.name = userJson.optString("name");
                    info.userInfo.nick = userJson.optString("nick");
                    info.userInfo.avatar = userJson.optString("avatar");
                    info.userInfo.vip = userJson.optBoolean("isVip");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public class UserInfo {
        public String name;
        public String nick;
        public String avatar;
        public boolean vip;

        /**
         * Uses nick, and falls back to name when nick is null or empty.
         */
        public String getDisplayName() {
            if (TextUtils.isEmpty(nick)) {
                return name;
            }

            return nick;
        }
    }

}
