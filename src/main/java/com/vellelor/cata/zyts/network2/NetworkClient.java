/*
 * Runs a Request three ways: execute blocks for a Response, executeAsync returns a Future and
 * takes a Handler and Callback2, and openConnection returns a Connection.
 */
package com.vellelor.cata.zyts.network2;

import android.os.Handler;

import anetwork.channel.aidl.Connection;

import java.util.concurrent.Future;

/**
 * 对原始引用的网络库NetworkClient 的封装
 */
public interface NetworkClient {
	public Response execute(Request request, Object context);
    public Future<Response> executeAsync(Request request, Object context, Handler callbackExecutor, Callback2 callback);
    public Connection openConnection(Request request, Object context);
}
