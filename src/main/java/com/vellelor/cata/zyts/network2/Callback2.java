package com.vellelor.cata.zyts.network2;

/**
 * 对网络库回调的封装
 */
public interface Callback2 {
}
