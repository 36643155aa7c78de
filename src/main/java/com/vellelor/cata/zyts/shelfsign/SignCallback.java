/*
 * Receives each SignInfo parsed from a successful sign-in reply.
 */
package com.vellelor.cata.zyts.shelfsign;

public interface SignCallback
{
    /**
     * 获取签到信息
     */
    public void onSignInfoLoaded(SignInfo signIInfo);
}
