package com.torbedor.iReader.account;

/**
 * Receives a success flag together with willSync in one call.
 */
public interface SyncResultCallback {

	/**
	 * @param success
	 * @param willSync
	 */
	void onSyncResult(boolean success, boolean willSync);
}
