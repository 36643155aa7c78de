// Stand-in for the app's pay module (com.vellelor.cata.zyts.pay, not in the tree): the result of a pay action for one chapter, with the fields its callbacks read.
package com.vellelor.cata.zyts.pay;

public class PayAction {
    public int bookId;
    public int chapterId;
    public String tokenType;
    public String vipCode;
    public String token;
    public String mediaUrl;
    public int quality;
    public int status;
    public boolean readyForNext;
    public String errorInfo;

    public int getChapterId() {
        return chapterId;
    }
}
