package com.vellelor.cata.zyts.network2;

/**
 * 对原始引用的网络库Response的封装: the result of a call that NetworkClient.execute returns (or its
 * Future carries). No caller reads it yet, so it names no members.
 */
public interface Response {
}
