/*
 * Read-only accessors for a date, a book id, a non-null user id and a chapter id.
 */
package com.vellelor.cata.zyts.account;

import org.jetbrains.annotations.NotNull;

public interface UserInfo {
    long getDate();

    int getBookId();

    @NotNull
    String getUserId();

    int getChapterId();
}
