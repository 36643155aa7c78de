/*
 * Pays an order through the bound Alipay service interface. A pay call binds the service for the
 * chosen action if no interface is held, and a worker thread waits on lock until
 * onServiceConnected stores the interface. The worker then registers the callback, calls Pay,
 * unbinds, drops the interface and sends message 613 with the result string, or an empty string on
 * exception. The paying flag refuses a second payment while one runs, and the callback starts
 * activities only in the bound service's package.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ZhiFuBaoHelper {
	/**
	 * Set before the worker starts; cleared once Pay returns or an exception is caught.
	 */
	private boolean					paying;
	private ServiceConnection		serviceConnection;
	private IAlixPay				alixPay;
	private static ZhiFuBaoHelper	instance;
	private IRemoteServiceCallback	callback;
	/**
	 * Package of the connected service, written when the connection comes up and read in binder
	 * calls to startActivity.
	 */
	private volatile String			servicePackage;

	/**
	 * 支付宝钱包APP
	 */
	private static final String		ALIPAY_ACTION	= "com.eg.android.AlipayGphone.IAlixPay";

	/**
	 * Action used by payWithAlipay; payWithAlipayGphone uses ALIPAY_ACTION.
	 */
	private static final String		LEGACY_ALIPAY_ACTION	= "com.alipay.android.app.IAlixPay";

	/**
	 * Hands alixPay from the connection callback to the waiting worker thread.
	 */
	private Object					lock;

	public final static ZhiFuBaoHelper getInstance() {
		if (instance == null) {
			instance = new ZhiFuBaoHelper();
		}
		return instance;
	}

	private ZhiFuBaoHelper() {
		paying = false;
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				synchronized (lock) {
					// Stored before notify, so startActivity can check against it once the worker
					// runs.
					servicePackage = className == null ? null : className.getPackageName();
					alixPay = IAlixPay.Stub.asInterface(service);
					lock.notify();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				alixPay = null;
			}

		};

		callback = new IRemoteServiceCallback.Stub() {

			@Override
			public void startActivity(String packageName, String className, int iCallingPid,
					Bundle bundle) throws RemoteException {
				// Read once, so the check and the intent use the same value. Requests whose
				// package is null or differs from the bound one are logged and dropped.
				String boundPackage = servicePackage;
				if (packageName == null || className == null || boundPackage == null
						|| !packageName.equals(boundPackage)) {
					LOG.E("LOG", "startActivity rejected for package:" + packageName);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				// A null bundle is replaced so the calling pid can still be passed.
				if (bundle == null) {
					bundle = new Bundle();
				}
				try {
					bundle.putInt("CallingPid", iCallingPid);
					intent.putExtras(bundle);
				} catch (Exception e) {
					LOG.e(e);
				}
				intent.setClassName(packageName, className);
				APP.startActivity(intent);
			}

			@Override
			public int getVersion() throws RemoteException {
				return 0;
			}

			@Override
			public void payEnd(boolean success, String uninstallPackage) throws RemoteException {

			}

			@Override
			public boolean isHideLoadingScreen() throws RemoteException {
				return false;
			}

			@Override
			public void r03(String arg0, String arg1, Map arg2) throws RemoteException {

			}
		};

		lock = new Object();
	}

	/**
	 * 支付宝支付方法
	 */
	private boolean startPay(final String orderInfo, Intent service) {
		LOG.E("LOG", "OrderInfo:" + orderInfo);
		if (paying) {
			return false;
		}
		paying = true;
		if (alixPay == null) {
			APP.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (lock) {
						if (alixPay == null) {// 服务尚未连接时等待,见onServiceConnected中的notify.
							lock.wait();
						}
					}
					alixPay.registerCallback(callback);
					String strRet = alixPay.Pay(orderInfo);
					// Cleared right after Pay returns, before unregistering and unbinding.
					paying = false;
					alixPay.unregisterCallback(callback);
					APP.unbindService(serviceConnection);
					// Dropped so the next payment binds again.
					alixPay = null;
					APP.sendMessage(613, strRet);
				} catch (Exception e) {
					paying = false;
					LOG.e(e);
					APP.sendMessage(613, "");
				}
			}
		}).start();
		return true;
	}

	/**
	 * 使用支付宝钱包支付
	 */
	public boolean payWithAlipayGphone(final String orderInfo) {
		Intent service = new Intent(ALIPAY_ACTION);
		return startPay(orderInfo, service);
	}

	public boolean payWithAlipay(final String orderInfo) {
		Intent service = new Intent(LEGACY_ALIPAY_ACTION);
		return startPay(orderInfo, service);
	}
}
