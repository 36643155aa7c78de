/*
 * Runnable that resends the note by calling AccountHelper.publishNote with the seven values held
 * by its AuthCallback, so the second request matches the first.
 */
package com.torbedor.iReader.account;

class AccountHelper$AuthCallback$RetryPublish implements Runnable {
    final AccountHelper$AuthCallback callback;

    AccountHelper$AuthCallback$RetryPublish(AccountHelper$AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AccountHelper.publishNote(this.callback.source, this.callback.onSuccess, this.callback.onFailure, this.callback.message, this.callback.errorMessage, this.callback.content, this.callback.extra);
    }
}
