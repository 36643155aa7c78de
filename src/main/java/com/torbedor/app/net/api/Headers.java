package com.torbedor.app.net.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 请求/响应的 Header 集合。
 *
 * 只读接口，只提供 get 能力。
 */
public interface Headers {

    /**
     * May return null, so callers must handle a missing key.
     */
    @Nullable
    public String get(@NotNull String key);
}
