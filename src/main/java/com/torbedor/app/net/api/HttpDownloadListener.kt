package com.torbedor.app.net.api

import java.io.File

/**
 * 下载回调接口
 */
interface HttpDownloadListener {

    /**
     * Optional hook on the request builder; the default does nothing.
     */
    fun onRequest(builder: RequestBuilder) {}

    /**
     * 下载进度回调
     */
    fun onProgress(current: Long, total: Long)

    /**
     * 处理下载成功回调
     *
     * @param file  下载完成的文件
     */
    fun onSuccess(file: File)

    /**
     * 处理下载失败回调
     *
     * @param e  HttpException
     */
    fun onFailure(retry: Boolean, e: HttpException)

}
