/*
 * Checks that Account.updateAccount writes the user name and the profile's uid into SPHelper's
 * preferences. It also checks that refreshAccount answers through its callback, and that
 * clearSession ends membership and blanks the stored key but keeps the name. One test runs these
 * steps in order on the shared Account singleton, so each step sees the state the step before it
 * left.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account is kept in the preferences, read back from them, and its session cleared. Runs with
 * the app's own Application (the account posts work to IreaderApplication's handler).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void accountIsKeptReadBackAndItsSessionCleared() {
        Account account = Account.getInstance();
        UserProfile signedIn = new UserProfile();
        signedIn.uid = "key-1";
        signedIn.bindPhone = "13800000000";
        // After this call, getUserName and isMember read the new account, and the preferences hold
        // the name under UserName and the profile's uid under UserKEN.
        account.updateAccount(signedIn, "u123", "1", "nick", "", "eid-1");

        assertEquals("u123", account.getUserName());
        assertTrue(account.isMember());
        assertEquals("u123", SPHelper.getInstance().getString("UserName", ""));
        assertEquals("key-1", SPHelper.getInstance().getString("UserKEN", ""));

        // A two-slot array lets the anonymous callback report back: slot 0 records that it ran and
        // slot 1 holds willSync. The asserts come right after the call, so the callback has to
        // have run before refreshAccount returns.
        final boolean[] result = new boolean[2];
        account.refreshAccount(RuntimeEnvironment.getApplication(), new SyncResultCallback() {
            @Override
            public void onSyncResult(boolean success, boolean willSync) {
                result[0] = true;
                result[1] = willSync;
            }
        });
        assertTrue(result[0]);
        assertTrue(result[1]);
        assertEquals("u123", account.getUserName());
        assertEquals("nick", account.getNickname());

        account.clearSession();
        assertFalse(account.isMember());
        assertEquals("", SPHelper.getInstance().getString("UserKEN", ""));
        // the guest account's name stays
        assertEquals("u123", account.getUserName());
    }
}
