package com.torbedor.app.net.api;

import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

/**
 * HTTP 响应体包装。
 *
 * getString() 用于文本场景；getBytes() 用于二进制场景；getStream() 用于流式读取。
 */
public interface ResponseBody {

    /** 读取为字符串（文本场景）。 */
    @Nullable
    public String getString();

    /** 读取为字节数组（二进制场景）。 */
    @Nullable
    public byte[] getBytes();

    /** 获取原始输入流（流式场景）。 */
    @Nullable
    public InputStream getStream();
}
