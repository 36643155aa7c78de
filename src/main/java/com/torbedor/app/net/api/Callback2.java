package com.torbedor.app.net.api;

import org.jetbrains.annotations.NotNull;

/**
 * 回调接口：异步请求结果。
 */
public interface Callback2 {

    /** 请求成功：返回统一响应对象。 */
    public void onSuccess(@NotNull Response response);

    /** 请求失败：返回统一失败信息。 */
    public void onFailure(@NotNull HttpException exception);
}
