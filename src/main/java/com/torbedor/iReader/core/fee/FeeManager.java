package com.torbedor.iReader.core.fee;

import com.torbedor.net.HttpChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fee (purchase) requests made for downloads, by the file path of the download they pay for.
 */
public class FeeManager {

    private static final FeeManager INSTANCE = new FeeManager();

    private final Map<String, HttpChannel> mFeeRequests = new ConcurrentHashMap<>();
    /** The purchase in progress; null when none. */
    private volatile FeeItem mCurrentFee;
    /** How the purchase in progress pays (0: none chosen). */
    private volatile int mPayMode;

    /** The online book whose chapters are being bought (0: none), and whether they are bought automatically. */
    private volatile int mCurrentBookId;
    private volatile boolean mAutoOrder;

    private FeeManager() {
    }

    public int getCurrentBookId() {
        return mCurrentBookId;
    }

    public boolean isAutoOrder() {
        return mAutoOrder;
    }

    /** The current book's shelf row has taken over the auto-order flag: the pay mode chosen before no longer holds. */
    public void onAutoOrderChanged() {
        mPayMode = 0;
    }

    /** Book bookId's chapters are (auto) bought as the reader reaches them, or not. */
    public void setAutoBuy(int bookId, boolean auto) {
        mCurrentBookId = bookId;
        mAutoOrder = auto;
    }

    /** Keeps whether book bookId's chapters are bought automatically, for later readings. */
    public static void saveAutoBuyState(int bookId, boolean auto) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean("auto_buy_" + bookId, auto);
    }

    /** Whether book bookId's chapters are bought automatically, as saveAutoBuyState kept it. */
    public static boolean isAutoBuyState(int bookId) {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getBoolean("auto_buy_" + bookId, false);
    }

    public static FeeManager getInstance() {
        return INSTANCE;
    }

    public FeeItem getCurrentFee() {
        return mCurrentFee;
    }

    public int getPayMode() {
        return mPayMode;
    }

    /** Forgets the pay mode chosen for the last purchase. */
    public void resetPayMode() {
        mPayMode = 0;
    }

    /**
     * Drops the fee request made for the download of filePathName; an answer still on its way is
     * not acted on. Nothing is bought or charged by cancelling.
     */
    public void cancelFee(String filePathName) {
        if (filePathName == null) {
            return;
        }
        HttpChannel request = mFeeRequests.remove(filePathName);
        if (request != null) {
            request.cancel();
        }
    }
}
