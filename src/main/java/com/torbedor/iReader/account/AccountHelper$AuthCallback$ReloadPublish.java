/*
 * Runnable that republishes the same note by calling AccountHelper.publishNote with every value
 * its AuthCallback captured from the first request.
 */
package com.torbedor.iReader.account;

class AccountHelper$AuthCallback$ReloadPublish implements Runnable {
    final AccountHelper$AuthCallback callback;

    AccountHelper$AuthCallback$ReloadPublish(AccountHelper$AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AccountHelper.publishNote(this.callback.source, this.callback.onSuccess, this.callback.onFailure, this.callback.message, this.callback.errorMessage, this.callback.content, this.callback.extra);
    }
}
