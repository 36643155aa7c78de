/*
 * Static checks for network reachability and file existence, plus a private write-storage
 * permission test; the class is not meant to be instantiated.
 */
package com.vellelor.cata.zyts.report2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.IOException;

public class SystemCheckUtil {

    private static final String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * We do not intent this utility to be instantiated.
     */
    public SystemCheckUtil() {
        throw new AssertionError();
    }

    /**
     * True only when the calling process or this app holds the write-external-storage permission.
     */
    private static boolean hasWriteStoragePermission(Context context) {
        return (context.checkCallingOrSelfPermission(writeStoragePermission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkConnected() {
        return StorageUtil.isNetworkConnected();
    }

    /**
     * 判断条件：是否ping通
     */
    public static boolean canPingHost() {
        boolean result = false;
        String url = "www.baidu.com";
        int timeOut = 100;
        StringBuilder pingStr = new StringBuilder("ping -c 2 -w ").append(timeOut).append(" ").append(url);
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(pingStr.toString());
            // p.waitFor()为0代表网络连通
            int status = p.waitFor();
            result = (status == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    /**
     * 检查文件是否存在
     */
    public static boolean isFileExist(String path) {
        return FILE.isExist(path);
    }
}
