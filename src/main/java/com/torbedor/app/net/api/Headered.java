package com.torbedor.app.net.api;

import org.jetbrains.annotations.NotNull;

/**
 * 提供 Headers 访问能力的只读契约。
 *
 * Request 与 Response 均需要提供此能力，因此抽象为独立接口。
 */
public interface Headered {

    /**
     * Never null, so Request and Response callers can read headers without a check.
     */
    @NotNull
    public Headers getHeaders();
}
