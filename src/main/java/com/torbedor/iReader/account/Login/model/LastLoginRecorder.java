package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LastLoginRecord;
import com.torbedor.iReader.account.LoginType;

/**
 * The way the user signed in last time (kept in the account's login record), which the login
 * pages mark as "last used".
 */
public class LastLoginRecorder {

    /** The type of the last sign-in; Phone when none is recorded. */
    public static LoginType getLastLoginType() {
        LastLoginRecord last = Account.getInstance().getLastLogin();
        LoginType[] types = LoginType.values();
        if (last == null || last.type < 0 || last.type >= types.length) {
            return LoginType.Phone;
        }
        return types[last.type];
    }

    /** Records type (a LoginType value) as the last sign-in, keeping the recorded user. */
    public static void saveLastLoginType(int type) {
        LoginType[] types = LoginType.values();
        if (type < 0 || type >= types.length) {
            return;
        }
        LastLoginRecord last = Account.getInstance().getLastLogin();
        String uid = last == null || last.uid == null || last.uid.isEmpty() ? Account.getInstance().getUserName() : last.uid;
        Account.getInstance().saveLoginRecord(uid, types[type]);
    }
}
