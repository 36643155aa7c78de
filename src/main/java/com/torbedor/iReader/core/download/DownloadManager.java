/*
 * Tracks download tasks in a map keyed by file path name and decides which task runs next. The map
 * exists only after ensureDownloadMap is called. Before that, lookups return null, counts return 0
 * and the other methods do nothing. Each task's state is read from mDownloadInfo.downloadStatus,
 * where 1 is running, 2 paused, 3 waiting and 4 finished. startNextDownload lets at most
 * getMaxConcurrent tasks run, preferring a waiting task whose path is on the shelf list. Methods
 * that take a name look the task up through the synchronized getDownload, then act on it outside
 * that lock.
 */
package com.torbedor.iReader.core.download;

import com.vellelor.cata.zyts.shelf.ShelfBookCheck;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LOG;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager
{
    // <文件名称, 下载对象>
    private Map<String, Download> downloads;
    /**
     * True only while pauseAll is looping. startNextDownload checks it and starts nothing in that
     * window.
     */
    private boolean pausingAll;

    public synchronized boolean addDownload(Download download)
    {
        boolean ret = false;
        // Returns false when the task, its info or its path is null, or before ensureDownloadMap.
        // A task whose path is already registered replaces the old entry without cancelling it.
        if (download != null && download.mDownloadInfo != null && download.mDownloadInfo.filePathName != null && downloads != null)
        {
            this.downloads.put(download.mDownloadInfo.filePathName, download);
            ret = true;
        }
        return ret;
    }

    public int getMaxConcurrent()
    {
        // Fixed at one, so startNextDownload and changeTaskStatus allow a single running task at a
        // time.
        return 1;
    }

    public int getRunningCount()
    {
        int cnt = 0;
        if (downloads == null)
        {
            return cnt;
        }
        for (String url : downloads.keySet())
        {
            // Only tasks with status 1 are counted; missing tasks and tasks with null info are
            // skipped.
            Download download = this.getDownload(url);
            if (download == null)
            {
                continue;
            }
            DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
            // 1: 运行
            if (downloadInfo != null && downloadInfo.downloadStatus == 1)
            {
                ++cnt;
            }
        }
        return cnt;
    }

    public void startNextDownload()
    {
        // Nothing starts while pauseAll is pausing tasks.
        if (pausingAll)
        {
            return;
        }
        int maxCount = getMaxConcurrent();
        // 如果同时下载数量多个，需要处理
        int cnt = getRunningCount();
        // With one slot, any running task blocks a start; for example, a count of 1 is not below a
        // max of 1, so the method returns here.
        if (cnt >= maxCount)
        {
            return;
        }
        if (downloads == null)
        {
            return;
        }
        //优先开始货架上的下载任务
        List<String> list = ShelfBookCheck.getShelfFilePaths();
        if (list != null)
        {
            // Shelf paths are tried in list order and used directly as map keys. The first one
            // that is waiting (status 3) is started and the method returns, so at most one task
            // starts per call.
            for (String url : list)
            {
                Download download = getDownload(url);
                if (download != null)
                {
                    DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
                    // 3: 等待
                    if (downloadInfo != null && downloadInfo.downloadStatus == 3)
                    {
                        download.start();
                        return;
                    }
                }
            }
        }
        //如果货架上没有 再开始其他的
        for (String url : downloads.keySet())
        {
            // Fallback: the first waiting task in map iteration order is started, and that order
            // is not defined.
            Download download = getDownload(url);
            if (download == null)
            {
                continue;
            }
            DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
            if (downloadInfo != null && downloadInfo.downloadStatus == 3)
            {
                download.start();
                break;
            }
        }
    }

    public Download findRunningDownload()
    {
        Download ret = null;
        if (downloads == null)
        {
            return ret;
        }
        // Returns the first task with status 1 in map order, or null when none is running.
        for (String url : downloads.keySet())
        {
            Download download = this.getDownload(url);
            if (download == null)
            {
                continue;
            }
            DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
            if (downloadInfo != null && downloadInfo.downloadStatus == 1)
            {
                ret = download;
                break;
            }
        }
        return ret;
    }

    public void waitDownload(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            download.waiting();
        }
    }

    public synchronized void cancelAll()
    {
        if (downloads == null)
        {
            return;
        }
        // Every task is cancelled before the map is emptied, so no task stays registered after
        // this call.
        for (String filePathName : downloads.keySet())
        {
            Download d = downloads.get(filePathName);
            if (d != null)
            {
                d.cancel();
            }
        }
        downloads.clear();
    }

    public synchronized int getDownloadCount()
    {
        if (downloads == null)
        {
            return 0;
        }
        return downloads.size();
    }

    public synchronized int countRunningByResourceId(int resourceId)
    {
        int count = 0;
        if (downloads == null)
        {
            return 0;
        }
        for (String filePathName : this.downloads.keySet())
        {
            Download d = this.downloads.get(filePathName);
            if (d == null)
            {
                continue;
            }
            // A task counts only if it carries an Integer under the resourceId param and is
            // running (1) or waiting (3). For example, three tasks for resource 7 in states 1, 3
            // and 2 give 2.
            Object resourceIdObj = d.getParamByKey("resourceId");
            if (resourceIdObj != null && resourceIdObj instanceof Integer && d != null && d.mDownloadInfo != null)
            {
                if ((d.mDownloadInfo.downloadStatus == 1 || 
                		d.mDownloadInfo.downloadStatus == 3)
                		&& (Integer) resourceIdObj == resourceId)
                {
                    ++count;
                }
            }
        }
        return count;
    }

    public synchronized boolean containsDownload(String URL)
    {
        // True only for a registered task; false before ensureDownloadMap.
        return downloads != null && downloads.get(URL) != null;
    }

    public boolean isRunning(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        // False when no task is registered under the name. The two methods below test status 2
        // (paused) and 3 (waiting) the same way.
        return download != null && download.mDownloadInfo.downloadStatus == 1;
    }

    public boolean isStopped(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        return download != null && download.mDownloadInfo.downloadStatus == 2;
    }

    public boolean isWaiting(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        return download != null && download.mDownloadInfo.downloadStatus == 3;
    }

    public void ensureDownloadMap()
    {
        // The map is created only when absent, so a second call keeps the tasks already added.
        // pausingAll is reset only at that first creation.
        if (downloads == null)
        {
            downloads = new ConcurrentHashMap<String, Download>();
            pausingAll = false;
        }
    }

    public void setDownloadUrl(String filePathName, String URL)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            download.setURL(URL);
        }
    }

    public void startDownload(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            download.start();
        }
    }

    public void saveDownload(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            download.save();
        }
    }

    public DOWNLOAD_INFO getDownloadInfo(String filePathName)
    {
        DOWNLOAD_INFO ret = null;
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            ret = download.mDownloadInfo;
        }
        return ret;
    }

    public void changeTaskStatus(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        if (download == null)
        {
            return;
        }
        // Works as a toggle. Running or waiting tasks are paused, and a paused task starts if a
        // slot is free, otherwise it waits. For example, with one task running, a count of 1 is
        // not below a max of 1, so the paused task is set to waiting.
        int downloadStatus = download.mDownloadInfo.downloadStatus;
        switch (downloadStatus)
        {
            case 1: // 运行
            case 3: // 等待
                download.pause();
                break;
            case 2: // 暂停
                if (getRunningCount() >= getMaxConcurrent())
                {
                    download.waiting();
                } else
                {
                    download.start();
                }
                break;
            default:
                break;
        }
        LOG.I("ireader2", "changeTaskStatus end");
    }

    public void pauseAll()
    {
        // The flag holds only for the loop and is cleared at the end, so later startNextDownload
        // calls work again.
        this.pausingAll = true;
        if (downloads != null)
        {
            for (String url : downloads.keySet())
            {
                Download download = this.getDownload(url);
                if (download == null)
                {
                    continue;
                }
                // Tasks already paused (2) or finished (4) are left alone. Every other status,
                // including waiting, is paused.
                DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
                if (downloadInfo == null)
                {
                    continue;
                }
                // 2: 暂停, 4: 完成
                if (downloadInfo.downloadStatus != 2
                        && downloadInfo.downloadStatus != 4)
                {
                    download.pause();
                }
            }
        }
        this.pausingAll = false;
    }

    public void saveDownloadWithUrl(String filePathName, String URL)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            // A null or empty URL keeps the current one; the task is saved either way.
            if (URL != null && !URL.equals(""))
            {
                download.setURL(URL);
            }
            download.save();
        }
    }

    public synchronized void clearAll()
    {
        if (downloads != null)
        {
            // Drops every task without cancelling any, unlike cancelAll.
            downloads.clear();
        }
    }

    public synchronized void removeFromMap(String filePathName)
    {
        if (downloads != null)
        {
            // Removes only the map entry. The task is not cancelled and cancelFee is not called.
            downloads.remove(filePathName);
        }
    }

    public void removeDownload(String filePathName)
    {
        Download dl = null;
        synchronized (this)
        {
        	// Fee cancellation and map removal happen under the lock, so lookups stop finding the
        	// task before cancel runs. cancel itself is called after the lock is released.
        	FeeManager.getInstance().cancelFee(filePathName);
            if (downloads != null)
            {
                dl = downloads.get(filePathName);
                downloads.remove(filePathName);
            }
        }
        if (dl != null)
        {
            dl.cancel();
        }
    }

    public void pauseDownload(String filePathName)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            download.pause();
        }
    }

    public void startDownloadWithUrl(String filePathName, String URL)
    {
        Download download = this.getDownload(filePathName);
        if (download != null)
        {
            // Unlike saveDownloadWithUrl, only null keeps the current URL; an empty string
            // replaces it.
            if (URL != null)
            {
                download.setURL(URL);
            }
            download.start();
        }
    }

    /** The tasks whose status is status (DOWNLOAD_INFO.downloadStatus), in no set order. */
    public synchronized List<Download> findDownloads(int status)
    {
        // A new list on every call, empty before ensureDownloadMap.
        List<Download> found = new java.util.ArrayList<>();
        if (downloads == null)
        {
            return found;
        }
        for (Download download : downloads.values())
        {
            if (download != null && download.mDownloadInfo != null && download.mDownloadInfo.downloadStatus == status)
            {
                found.add(download);
            }
        }
        return found;
    }

    public synchronized Download getDownload(String fileName)
    {
        // Null before ensureDownloadMap or for a name that is not registered.
        if(downloads != null)
        {
            return downloads.get(fileName);
        }
        return null;
    }
    
}
