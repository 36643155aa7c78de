package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book list's detail page as the server gives it: the list's head, its author, counts and
 * flags, its books and the books readers added in comments. Kept across a fragment rebuild.
 */
public class BeanDetail implements Serializable {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<AbsBeanDetail> mDetailBookList;
    public ArrayList<BeanReplenishBook2> mReplenishBookList;
    public int mCommentNum;
    public int mFavNum;
    public int mLikeNum;
    /** "true" while the reader may still add it to favourites / like it. */
    public String mFavAble;
    public String mLikeAble;
    /** "check" while the list is under review. */
    public String mStatus;
    public String mType;
    public String mTag;
    public String mUserName;
    public String mUserNick;
    public String mUserLevel;
    public String mAvatarUrl;
}
