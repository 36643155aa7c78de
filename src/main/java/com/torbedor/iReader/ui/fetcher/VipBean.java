package com.torbedor.iReader.ui.fetcher;

/**
 * The membership offer of a book as the read request answers it: whether the membership can be
 * bought here (vBuy 1), whether the user is a member and whether the book is a member book, and
 * the same for the super membership (svip).
 */
public class VipBean {
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
    public SVip svip;
}
