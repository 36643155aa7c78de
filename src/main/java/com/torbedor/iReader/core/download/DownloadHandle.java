/*
 * Wraps one Download object that it creates and owns in its constructor. Every method with a body
 * passes its arguments directly to that object, while onRelease and onReset are empty hooks.
 * downloadInfo exposes the Download's mDownloadInfo, so callers can read download state without a
 * reference to the Download itself.
 */
package com.torbedor.iReader.core.download;

import java.util.HashMap;

public class DownloadHandle {

    private com.torbedor.iReader.core.download.Download download;

    /**
     * 下载信息--只读
     */
    public DOWNLOAD_INFO downloadInfo;

    public DownloadHandle(){
        download = new com.torbedor.iReader.core.download.Download();
        downloadInfo = download.mDownloadInfo;
    }

    /**
     * 释放资源
     */
    public void onRelease() {

    }

    /**
     * 重置
     */
    protected void onReset() {

    }

    /**
     * 下载数据监听
     */
    protected void onRecv(){
        download.onRecv();
    }

    /**
     * 下载异常监听
     */
    protected void onError(){
        download.onError();
    }

    /**
     * 下载完成监听
     */
    protected void onFinish(){
        download.onFinish();
    }

    /***
     * 设置下载状态
     */
    public void setDownloadStatus(int nStatus) {
        download.setDownloadStatus(nStatus);
    }


    public void init(DOWNLOAD_INFO downloadInfo) {
        download.init(downloadInfo);
    }

    /**
     * 初始化
     *
     * @param path    下载文件存储路径
     * @param bookID  bookID
     * @param type    下载类型
     * @param bManual 是否取消队列直接下载
     */
    public void init(String path, String bookID, int type, boolean bManual) {
        // The four-argument form always passes true for bInterrupt.
        download.init(path, bookID, type, bManual, true);
    }

    /**
     * 初始化
     *
     * @param path    下载地址
     * @param bookID  bookID
     * @param type    下载类型
     * @param bManual 是否取消队列直接下载
     */
    public void init(String path, String bookID, int type, boolean bManual, boolean bInterrupt) {
        download.init(path, bookID, type, bManual, bInterrupt);
    }

    /***
     * 获取信息
     */
    public Object getParamByKey(String sKey) {
        return download.getParamByKey(sKey);
    }


    /***
     * 设置下载访问地址
     */
    public void setURL(String path) {
        download.setURL(path);
    }


    /***
     * 开始下载
     */
    public void start() {
        download.start();
    }

    public void pause() {
        download.pause();
    }


    /***
     * 等待
     */
    public void waiting() {
        download.waiting();
    }

    /***
     * 重新开始
     */
    public void restart() {
        download.reStart();
    }


    /***
     * 取消下载
     */
    public void cancel() {
        download.cancel();
    }

    /**
     * Kept separate from cancel; each calls its own Download method.
     */
    public void cancelDownload() {
        download.cancelDownload();
    }

    /**
     * 设置参数
     */
    public void setParamsMap(HashMap<String, Object> hashMap) {
        download.setParamsMap(hashMap);
    }

}
