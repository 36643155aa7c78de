package com.torbedor.app.net.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 统一请求对象抽象，仅暴露只读信息。
 */
public interface Request extends Headered {

    /** 请求方法 */
    @NotNull
    public Method getMethod();

    /** 请求的 URL */
    @NotNull
    public String getUrl();

    /** 请求体字节 */
    @Nullable
    public byte[] getBodyBytes();
}
