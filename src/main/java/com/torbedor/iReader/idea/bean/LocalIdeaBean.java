/*
 * Abstract base for ideas written by the signed-in user, answering IdeaInfo queries from its
 * public fields and the Account singleton; subclasses supply isPrivate and getChapterId. Author
 * name and id are not stored in the bean but read from Account on each call, so they follow
 * whichever account is current. User icon and avatar URL are always null.
 */
package com.torbedor.iReader.idea.bean;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.io.Serializable;

public abstract class LocalIdeaBean extends IdeaItem implements IdeaInfo, UiTyped, Serializable {
    private static final long serialVersionUID = -9112877215493961620L;
    /**
     * A new bean starts marked as needing upload.
     */
    public boolean needUpload = true;
    public boolean mIsSummarySpread;
    public boolean mIsRemarkSpread;
    public String chapterName;
    public long bookId;
    public String summary;
    public String positionS;
    public String positionE;
    public long style;
    public int floor;
    public String remark;
    public long id;
    public String unique;
    public Spanned remarkFormat;
    public String remarkSimpleFormat;


    @Override
    public boolean isOrthersIdea() {
        // Local ideas are always reported as the user's own.
        return false;
    }

    @Override
    public String getRemark() {
        return this.remark;
    }

    @Override
    public String getNickName() {
        // Uses the display name, falling back to the user name when the display name is empty:
        // display name "" and user name u1 give u1.
        return TextUtils.isEmpty(Account.getInstance().getDisplayName()) ? Account.getInstance().getUserName() : Account.getInstance().getDisplayName();
    }

    @Override
    public String getUserId() {
        return Account.getInstance().getUserName();
    }

    @Override
    public String getUnique() {
        return unique;
    }

    @Override
    public String getUserIcon() {
        return null;
    }

    @Override
    public String getUserAvatarUrl() {
        return null;
    }

    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public long getIdeaTime() {
        // The idea time is taken from the style field.
        return style;
    }


    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getId() {
        // The numeric id is returned as its decimal string, so 42 becomes "42".
        return String.valueOf(id);
    }

    @Override
    public abstract boolean isPrivate();

    public abstract int getChapterId();

    @Override
    public Spanned getRemarkFormat() {
        return this.remarkFormat;
    }
}
