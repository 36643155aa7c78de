// Stand-in for the app's pay module (com.vellelor.cata.zyts.pay, not in the tree): the billing manager. It knows no paid book, so every book answers unpaid (containsBook is false).
package com.vellelor.cata.zyts.pay;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public boolean containsBook(int bookId) {
        return false;
    }
}
