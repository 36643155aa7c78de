/*
 * Keeps the emoticon pack catalogue in step with a server. Packs and their stickers are read from
 * two DAO tables into the static packs cache. checkUpdates then asks the server for changes since
 * the newest updated_time in that cache, saves and reloads the reply, and downloads one zip per
 * new pack. Work runs on runnables posted through IreaderApplication, and the listener is told the
 * result once the list request and every download it started have finished. The syncing flag
 * allows only one list request at a time, while pendingDownloads and downloadFailed gather the
 * outcome of that request's downloads.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.emot.EmotInfoDao;
import com.vellelor.cata.zyts.emot.EmotPackDao;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmotPackManager {


    /**
     * Cached packs with their stickers as rebuilt by loadPacks; null until first loaded, or when
     * the database holds no packs.
     */
    public static volatile List<EmotPackInfo> packs;
    //1.等所有资源更新完毕之后 再通知页面刷新
    public static volatile boolean assetsUpdated;
    //是否正在同步最新的表情数据
    public static boolean syncing;

    /**
     * Downloads are written to the zip path plus this suffix and renamed only on completion, so
     * the path that gets unzipped never holds a partial file.
     */
    private final static String TEMP_SUFFIX = ".tmp";
    private static boolean loading;
    /**
     * Held softly so the manager does not keep the listener alive; each call site checks get() for
     * null before calling it.
     */
    public static SoftReference<EmotPackListener> listener;

    /**
     * Downloads started by the current sync and not yet finished; reset to 0 before downloadAll,
     * and the callback that takes it below 1 sends the final notifyUpdate.
     */
    private static int pendingDownloads;
    /**
     * Set when any download of the current sync fails, so the last download to finish reports
     * false even if that one succeeded.
     */
    private static volatile boolean downloadFailed;

    /**
     * Callbacks to the page: update after a sync ends, onPackOwned from markOwned, onPacksLoaded
     * from notifyPacksLoaded.
     */
    public interface EmotPackListener {
        void update(boolean success);

        void onPackOwned(int pid);

        void onPacksLoaded(List<EmotPackInfo> packList);
    }


    /**
     * Matches fetched packs to cached ones by id, deletes the pack icon file when the icon string
     * changed, and deletes each sticker icon file whose sticker_url changed. It reads the old
     * cache, so it must run before storePacks replaces packs. Fetched packs with no cached match
     * are left alone.
     */
    private static void deleteStaleFiles(List<EmotPackInfo> oriPacks) {
        if (oriPacks == null || oriPacks.size() <= 0 || packs == null || packs.size() <= 0) return;
        // Reads the volatile field once so the whole comparison uses one list even if packs is
        // reassigned meanwhile.
        List<EmotPackInfo> localPacks = packs;
        for (EmotPackInfo ori : oriPacks) {
            for (EmotPackInfo local : localPacks) {
                if (local.id == ori.id) {//找到了就比较内容
                    //！！！表情包icon更新
                    if (!local.icon.equals(ori.icon)) {
                        String oldPackIcon = ZyEditorHelper.getPackIconPath(local.id);
                        FILE.deleteFileSafe(oldPackIcon);
                    }
                    //！！！表情包表情更新
                    List<EmotInfo> stickerInfos = ori.sticker_info;
                    // Stickers are compared only when both the fetched and the cached pack carry
                    // some.
                    if (stickerInfos != null && stickerInfos.size() > 0) {
                        List<EmotInfo> local_emots = local.sticker_info;
                        if (local_emots != null && local_emots.size() > 0) {
                            for (EmotInfo ori_emot : ori.sticker_info) {
                                for (EmotInfo local_emot : local.sticker_info) {
                                    if (ori_emot.id == local_emot.id) {//找到相同的表情就看表情内容是否更新
                                        if (!local_emot.sticker_url.equals(ori_emot.sticker_url)) {
                                            String oldStickerIcon = ZyEditorHelper.getEmotIconPath(local_emot.id);
                                            FILE.deleteFileSafe(oldStickerIcon);//删除更新前的path
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches each sticker row to every pack whose id equals its pack_id, then drops packs left
     * without stickers. Returns null when the pack table is empty. If packs exist but there are no
     * sticker rows, every pack is dropped and an empty list is returned.
     */
    private static ArrayList<EmotPackInfo> loadPacks() {
        ArrayList<EmotPackInfo> emotPackInfos = EmotPackDao.getInstance().queryAll();
        if (emotPackInfos != null && emotPackInfos.size() > 0) {
            ArrayList<EmotInfo> emotInfos = EmotInfoDao.getInstance().queryAll();
            if (emotInfos != null && emotInfos.size() > 0) {
                for (EmotInfo emotInfo : emotInfos) {
                    for (EmotPackInfo emotPackInfo : emotPackInfos) {
                        if (emotInfo.pack_id == emotPackInfo.id) {
                            // The list is created on the first matching sticker.
                            if (emotPackInfo.sticker_info == null)
                                emotPackInfo.sticker_info = new ArrayList<>();
                            emotPackInfo.sticker_info.add(emotInfo);
                        }
                    }
                }
            }
            //过滤掉没有表情的表情包
            for (int i = emotPackInfos.size() - 1; i >= 0; i--) {
                // Walks backwards so remove(i) does not shift indexes still to be visited; with
                // sticker counts [2,0,0] it removes index 2, then 1, and keeps 0.
                EmotPackInfo p = emotPackInfos.get(i);
                if (p.sticker_info == null || p.sticker_info.size() == 0) {
                    emotPackInfos.remove(i);
                }
            }
            return emotPackInfos;
        }
        return null;
    }

    /**
     * Loads the cache if needed and takes the largest updated_time as ts, e.g. packs updated at
     * 100 and 250 give ts=250, or 0 with no cache. It then starts the list request and checks
     * assets.
     */
    public static void checkUpdates() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (packs == null) {
                    packs = loadPacks();
                }
                long lastUpdateTime = 0;
                if (packs != null && packs.size() > 0) {
                    for (EmotPackInfo pack : packs) {
                        if (pack.updated_time > lastUpdateTime) {
                            lastUpdateTime = pack.updated_time;
                        }
                    }
                }
                fetchPackList(lastUpdateTime);
                // fetchPackList only starts the request, so this does not wait for the reply and
                // sees the cache as it stood before.
                checkAssets();
            }
        });
    }

    /**
     * Writes the packs first, then all their stickers in one insert, after stamping each sticker
     * with its pack's id, because loadPacks joins stickers to packs only through pack_id.
     */
    private static void savePacks(ArrayList<EmotPackInfo> packs) {
        if (packs != null && packs.size() > 0) {
            //先保存表情包内容
            EmotPackDao.getInstance().insert(packs);
            //处理单个表情数据存的表情包数据
            ArrayList<EmotInfo> emotInfos = new ArrayList<>();
            for (EmotPackInfo pack : packs) {
                if (pack.sticker_info != null && pack.sticker_info.size() > 0) {
                    for (EmotInfo info : pack.sticker_info) {
                        info.pack_id = pack.id;
                    }
                    emotInfos.addAll(pack.sticker_info);
                }
            }
            //把表情内容数据存数据库
            EmotInfoDao.getInstance().insert(emotInfos);
        }
    }

    /**
     * Saves the fetched packs, then rebuilds the cache from the database, so it also keeps rows
     * from earlier syncs and drops packs without stickers. Null or empty input leaves the cache
     * unchanged.
     */
    private static void storePacks(ArrayList<EmotPackInfo> packs) {
        if (packs != null && packs.size() > 0) {
            savePacks(packs);
            EmotPackManager.packs = loadPacks();
        }
    }

    /**
     * Clears syncing and reports on a posted runnable, so a new fetchPackList can start only after
     * the previous sync has been reported.
     */
    private static void notifyUpdate(final boolean updated) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                syncing = false;
                if (listener != null && listener.get() != null) {
                    listener.get().update(updated);
                }
            }
        });
    }

    /**
     * Each download that actually starts counts itself in pendingDownloads, so afterwards the
     * caller can tell whether any were started.
     */
    private static void downloadAll(List<EmotPackInfo> packs) {
        //下载所有表情包icon 及表情位图
        if (packs != null && packs.size() > 0) {
            for (EmotPackInfo pack : packs) {
                downloadPack(pack);
            }
        }
    }

    /**
     * Fetches a pack zip, renames it from the temporary path, unzips it into the emoticon
     * directory and deletes the zip. Packs without pack_url, or equal to an entry already in the
     * cache, are skipped and not counted.
     */
    private static void downloadPack(final EmotPackInfo pack) {
        //下载表情包zip
        if (pack == null || StringUtil.isEmpty(pack.pack_url)) return;
        if (packs != null && packs.contains(pack)) return;
        pendingDownloads++;
        HttpChannel c = new HttpChannel();
        final String tmpPath = ZyEditorHelper.getPackIconZipPath(pack.id) + TEMP_SUFFIX;
        c.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent hEvent, int hCode, Object hData) {
                // Non-zero codes other than 7 are ignored.
                if (hCode != 0) {
                    // 7: 下载完成
                    if (hCode == 7) {
                        // Decremented before the try so the count drops whether the rename and
                        // unzip succeed or throw.
                        pendingDownloads--;
                        try {
                            String path = ZyEditorHelper.getPackIconZipPath(pack.id);
                            FILE.rename(tmpPath, path);
                            ZipUtil zipUtil = new ZipUtil();
                            zipUtil.unzip(path, PATH.getEmotDir(), true);
                            FILE.delete(path);
                            // With three downloads, the third completion takes the counter to 0
                            // and reports true only if none of them set downloadFailed.
                            if (pendingDownloads < 1) {
                                notifyUpdate(!downloadFailed);
                            }
                        } catch (Exception e) {
                            downloadFailed = true;
                            if (pendingDownloads < 1) {
                                notifyUpdate(false);
                            }
                        }
                    }
                } else {
                    // 0: 请求失败
                    downloadFailed = true;
                    pendingDownloads--;
                    if (pendingDownloads < 1) {
                        notifyUpdate(false);
                    }
                }
            }
        });
        c.download(URL.appendURLParam(pack.pack_url), tmpPath);
    }

    /**
     * Skipped while a sync is running. On code 5 it parses the reply's list, deletes stale images,
     * then on a posted runnable stores the packs and starts downloads. Code 0 or any parse failure
     * reports false.
     */
    private static void fetchPackList(long packLastUpdate) {
        if (syncing) return;
        syncing = true;
        final String url = URL.URL_EDITOR_EMOT + "&ts=" + packLastUpdate;
        HttpChannel c = new HttpChannel();
        c.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent hEvent, int hCode, Object hData) {
                if (hCode != 0) {
                    // 5: 收到响应数据
                    if (hCode == 5) {
                        try {
                            String json = JsonUtil.readJson((String) hData);
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply without list makes optJSONArray return null, so toString
                            // throws and the catch below reports false. This local packs shadows
                            // the static field, so the runnable works on the fetched list.
                            final List<EmotPackInfo> packs = JSON.parseArray(jsonObject.optJSONArray("list").toString(), EmotPackInfo.class);
                            //检测是否表情包更新或者表情内容更新，删除旧的图片文件
                            deleteStaleFiles(packs);
                            IreaderApplication.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A failed store is reported as a failed update and no download runs.
                                        storePacks((ArrayList<EmotPackInfo>) packs);
                                    } catch (Exception e) {
                                        notifyUpdate(false);
                                        return;
                                    }
                                    // Reset only after a successful store, just before downloads
                                    // start, so they count only this sync.
                                    pendingDownloads = 0;
                                    downloadFailed = false;
                                    downloadAll(packs);
                                    // No download started, because none had a pack_url or all were
                                    // already cached, so nothing else will report; the result is
                                    // true only when the reply listed at least one pack.
                                    if (pendingDownloads <= 0)
                                        notifyUpdate(packs == null || packs.size() <= 0 ? false : true);
                                }
                            });
                        } catch (Exception e) {
                            notifyUpdate(false);
                        }
                    }
                } else {
                    // Code 0 means the request failed.
                    notifyUpdate(false);
                }
            }
        });
        c.get(URL.appendURLParam(url));
    }

    /**
     * 该函数由于检测没有更新的情况
     */
    protected static void checkAssets() {
        // Clears assetsUpdated, then collects cached packs whose is_free is 0. Only when there are
        // none, including when the cache is null or empty, does it call updateAssetFinish and set
        // the flag back to true. Otherwise the flag stays false until notifyPacksLoaded sets it.
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                assetsUpdated = false;
                List<EmotPackInfo> freePacks = null;
                if (packs != null && packs.size() > 0) {
                    for (EmotPackInfo pack : packs) {
                        if (pack.is_free == 0) {
                            if (freePacks == null) {
                                freePacks = new ArrayList<>();
                            }
                            freePacks.add(pack);
                        }
                    }
                }
                if (freePacks == null) {
                    ZyEditorHelper.updateAssetFinish();
                    assetsUpdated = true;
                }
            }
        });
    }

    /**
     * Marks the cached pack with this id as owned, writes it to the database, reloads the cache
     * and tells the listener. Negative ids, a null cache or no matching pack change nothing.
     */
    public static void markOwned(int pid) {
        if (pid <= -1) {
            return;
        }
        if (packs == null) {
            return;
        }
        for (EmotPackInfo p : packs) {
            if (pid == p.id) {
                p.own = 1;
                EmotPackDao.getInstance().update(p);
                // Reassigning packs leaves the loop on the list it started with; a duplicate id
                // would update and notify once per match.
                packs = loadPacks();
                if (listener != null && listener.get() != null) {
                    listener.get().onPackOwned(pid);
                }
            }
        }
    }

    /**
     * Clears loading on a posted runnable. When a list is given it also passes the list to the
     * listener and sets assetsUpdated; the parameter shadows the static field.
     */
    private static void notifyPacksLoaded(final List<EmotPackInfo> packs) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (packs != null) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onPacksLoaded(packs);
                    }
                    assetsUpdated = true;
                }
            }
        });
    }

}
