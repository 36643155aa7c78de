package com.torbedor.iReader.ui.fetcher;

/**
 * The super membership part of a VipBean: can be bought here (vBuy 1), the user has it, the book
 * is in it.
 */
public class SVip {
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
}
