package com.vellelor.cata.zyts.oauth;

import android.os.Bundle;

/**
 * 认证监听回调
 */
public interface AuthListener {

    /**
     * 认证成功
     * 
     * @param values 认证结果相关参数
     */
    public void onComplete(Bundle values);

    /**
     * 认证异常
     */
    public void onError();

    /**
     * 用户取消操作
     */
    public void onCancel();

}
