/*
 * Fluent request contract in which every setter returns the builder, so calls chain. The chain
 * ends in one of two ways: enqueue starts an asynchronous call, reports through Callback2 and
 * returns a Job for cancellation; request blocks and either returns the Response or throws
 * HttpException. PATH appears both on the interface and on Companion. Defaults fills in content
 * types that callers leave out.
 */
package com.torbedor.app.net.api;

import java.io.File;
import java.util.Map;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 请求构建器。
 */
public interface RequestBuilder {
    @NotNull
    public static final String PATH = "/main/net/builder";
    @NotNull
    public static final Companion COMPANION = Companion.INSTANCE;

    /** 指定请求 URL */
    @NotNull
    public RequestBuilder setUrl(@NotNull String url);

    /** 设置请求方法 */
    @NotNull
    public RequestBuilder setMethod(@NotNull Method method);

    /** 添加单个请求头 */
    @NotNull
    public RequestBuilder addHeader(@NotNull String key, @Nullable String value);

    /** 批量添加请求头 */
    @NotNull
    public RequestBuilder setHeaders(@NotNull Map<String, String> headers);

    /** 添加查询参数到 URL */
    @NotNull
    public RequestBuilder setQueryParams(@NotNull Map<String, String> headers);

    /** 设置表单请求体（默认 Content-Type: application/x-www-form-urlencoded） */
    @NotNull
    public RequestBuilder setPostBody(@NotNull Map<String, String> headers, @NotNull String contentType);

    /** 设置文件请求体（默认 image/png） */
    @NotNull
    public RequestBuilder setFile(@Nullable File file, @NotNull String contentType);

    /** 设置多文件请求体（默认 multipart/form-data） */
    @NotNull
    public RequestBuilder setFiles(@NotNull Map<String, File> files, @NotNull String contentType);

    /** 连接超时时间 */
    @NotNull
    public RequestBuilder setConnectTimeout(long value);

    /** 读取超时时间 */
    @NotNull
    public RequestBuilder setReadTimeout(long value);

    /** 写入超时时间 */
    @NotNull
    public RequestBuilder setWriteTimeout(long value);

    /** 是否跟随 3XX 重定向 */
    @NotNull
    public RequestBuilder setFollowRedirects(boolean enable);

    /** 失败后是否重试 */
    @NotNull
    public RequestBuilder setRetryOnFailure(boolean enable);

    /** 启动异步请求并返回 Job 便于取消 */
    @NotNull
    public Job enqueue(@Nullable Callback2 callback);

    /** 同步发起请求并返回统一响应对象 */
    @NotNull
    public Response request() throws HttpException;

    /**
     * Singleton holder; INSTANCE is package-private and reached from outside through the
     * interface's COMPANION field.
     */
    public static final class Companion {
        @NotNull
        public static final String PATH = "/main/net/builder";
        static final Companion INSTANCE = new Companion();

        private Companion() {}
    }

    public final class Defaults {
        /**
         * When bit 2 of mask is set, the caller left out contentType, so it becomes
         * "application/x-www-form-urlencoded". For example, mask 2 with contentType null delegates
         * setPostBody(headers, "application/x-www-form-urlencoded"). When that bit is clear, the
         * given contentType passes through unchanged.
         */
        public static RequestBuilder setPostBody(RequestBuilder $this, Map headers, String contentType, int mask, Object thiz) {
            // A non-null thiz marks a super call, which none of these bridges support, so it fails
            // here instead of delegating.
            if (thiz != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setPostBody");
            } else {
                if ((mask & 2) != 0) {
                    contentType = "application/x-www-form-urlencoded";
                }

                return $this.setPostBody(headers, contentType);
            }
        }

        /**
         * Same mask rule as setPostBody, with "image/png" as the fallback. file may be null and is
         * forwarded as given.
         */
        public static RequestBuilder setFile(RequestBuilder $this, File file, String contentType, int mask, Object thiz) {
            if (thiz != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFile");
            } else {
                if ((mask & 2) != 0) {
                    contentType = "image/png";
                }

                return $this.setFile(file, contentType);
            }
        }

        /**
         * Same mask rule again, with "multipart/form-data" as the fallback for the map of files.
         */
        public static RequestBuilder setFiles(RequestBuilder $this, Map files, String contentType, int mask, Object thiz) {
            if (thiz != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFiles");
            } else {
                if ((mask & 2) != 0) {
                    contentType = "multipart/form-data";
                }

                return $this.setFiles(files, contentType);
            }
        }
    }
}
