package com.torbedor.app.net.api;

import org.jetbrains.annotations.NotNull;

/**
 * 统一响应对象抽象。
 */
public interface Response extends Headered {

    /** 响应对应的请求信息 */
    @NotNull
    public Request getRequest();

    /** HTTP 状态码 */
    public int getCode();

    /** 响应体 */
    @NotNull
    public ResponseBody getBody();
}
