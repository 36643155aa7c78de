/*
 * Data for one supplementary recommended book: cover, source, like count, commenter nickname and
 * comment id, with an attached CommentInfo.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.CommentInfo;

public class BeanReplenishBook2 extends AbsBeanDetail {
    public String mCoverUrl = "";
    public String mFrom = "";
    // 点赞量
    public int mLikeNumber;
    // 评论的id
    public String mCommentId;
    // 用户昵称
    public String mNickName;
    public String mId = "";
    public CommentInfo mBeanComment = new CommentInfo();
}
