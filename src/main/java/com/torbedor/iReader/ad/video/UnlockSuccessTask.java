/*
 * Runnable posted to the UI thread by UnlockCallback; if a callback exists, it reports success
 * with the owner's requested count.
 */
package com.torbedor.iReader.ad.video;

class UnlockSuccessTask implements Runnable {

    final UnlockCallback owner;

    UnlockSuccessTask(UnlockCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        if (owner.rewardCallback != null) {
            owner.rewardCallback.onSuccess(owner.rewardNum);
        }
    }
}
