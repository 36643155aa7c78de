/*
 * Caches each book's voice list from the server in plug-in preferences and rebuilds it without the
 * network. It uses two kinds of keys: one string under cacheKey lists books as
 * "id#voice1#voice2,id2#voiceA", and each voice's JSON sits under its voice ID plus suffixKey.
 * cacheResponse either removes a book's entry (unsupported, another scheme, or no voices) or
 * writes the list and voice details and then trims the list to cachaNum books. loadCachedResponse
 * reads the same keys back into a ResponseBean. Exceptions in either public method are caught and
 * are logged only in debuggable builds.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.ResponseBean;
import com.torbedor.iReader.read.TtsNew.bean.ResponseVoiceBean;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * 获取到的发音人缓存处理类
 */
public class TtsVoiceCacheUtils {

    /**
     * One preference string holds every cached book entry, oldest first.
     */
    public static String cacheKey = "tts_voice_and_book_cache_key";//获取缓存数据的KEY
    public static String suffixKey = "tts_suffix";//根据key取对应值时的后缀
    /**
     * Only responses with this scheme are cached, and loadCachedResponse stamps the same value
     * back onto rebuilt beans.
     */
    private static String scheme = "C";
    public static String separatorList = ",";//列表与列表的分隔
    public static String separatorArray = "#";//列表成员与成员的分隔
    /**
     * Maximum number of book entries kept in the list under cacheKey.
     */
    public static int cachaNum = 20;//缓存数量


    /**
     * 从服务端获取的数据进行缓存
     */
    public static void cacheResponse(String id, ResponseBean responseBean) {
        try {
            if (responseBean == null) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("TTSVoiceCacheUtils", "缓存传入数据为空");
                }
                return;
            }

            // A null scheme throws here and lands in the catch, so neither branch runs.
            if ((!responseBean.isSupport()) || (!responseBean.getScheme().equals(scheme)) || (responseBean.getVoices() == null) || (responseBean.getVoices().size() <= 0)) {
                LOG.E("TTSVoiceCacheUtils", "需要对应书籍信息清除：" + id);
                removeBookCache(id);
            } else {
                // evictOldestBook runs after the entry is written, so a new book can briefly push
                // the list to cachaNum + 1 before the oldest entry is dropped.
                cacheBookVoices(id, responseBean.getVoices());
                saveVoiceDetails(responseBean.getVoices());
                evictOldestBook();
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "缓存出错：" + e.getMessage());
            }
        }
    }

    /**
     * 缓存书籍与发音人ID对应关系数据cacheKey
     */
    private static void cacheBookVoices(String id, ArrayList<ResponseVoiceBean> voices) {
        //1、缓存书籍-发音人
        String bookCacheStr = PluginRely.getSPString(cacheKey, "");
        // Builds "id#v1#v2" for this book.
        StringBuilder sb = new StringBuilder();
        for (ResponseVoiceBean voiceBean : voices) {
            if (sb.length() > 0) {
                sb.append(separatorArray);
            }
            sb.append(voiceBean.getVoice());
        }
        boolean flag = false;
        String insertStr = id + separatorArray + sb.toString();
        if (TextUtils.isEmpty(bookCacheStr)) { //未曾保存
            PluginRely.setSPString(cacheKey, insertStr);
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "本次缓存后数据为：" + insertStr);
            }
        } else { //已保存一部分
            String[] bookArray = bookCacheStr.split(separatorList);
            for (String item : bookArray) {
                // Matching on the "id#" prefix keeps ID 12 from matching an entry for 123.
                if (item.startsWith(id + separatorArray)) {
                    if (!item.equals(insertStr)) {
                        // Replaces the entry in place, so an updated book keeps its position and
                        // eviction order follows first insertion.
                        int start = indexOfEntry(bookCacheStr, item);
                        bookCacheStr = bookCacheStr.substring(0, start) + insertStr + bookCacheStr.substring(start + item.length());
                    }
                    flag = true;
                    break;
                }
            }
            if (!flag) { //未曾存储
                // New books go to the end, which keeps index 0 the oldest.
                bookCacheStr = bookCacheStr + separatorList + insertStr;
            }
            PluginRely.setSPString(cacheKey, bookCacheStr);
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "本次缓存后数据为：" + bookCacheStr);
            }
        }
    }


    /**
     * 缓存发音人ID与各属性信息数据
     */
    private static void saveVoiceDetails(ArrayList<ResponseVoiceBean> voices) {
        for (ResponseVoiceBean voiceBean : voices) {
            // A voice's details are shared by every book that lists its voice ID and are
            // overwritten by the newest response. Removal and eviction in this class touch only
            // the book list, never these keys.
            PluginRely.setSPString(voiceBean.getVoice() + suffixKey, JSON.toJSONString(voiceBean));
        }
    }

    /** Where item stands in the list as a whole entry, not as the end of a longer one. */
    private static int indexOfEntry(String list, String item) {
        // Padding both the list and the item with separators forces a whole-entry match. The
        // padded index points at the separator before the item, which equals the item's index in
        // the unpadded list: ",b#y," is found at 4 in ",a#x,b#y,", and "b#y" starts at 4 in
        // "a#x,b#y".
        return (separatorList + list + separatorList).indexOf(separatorList + item + separatorList);
    }

    /**
     * 清除对应书籍的缓存记录
     */
    private static void removeBookCache(String id) {
        String bookCacheStr = PluginRely.getSPString(cacheKey, "");
        // contains(id) is only a quick substring test; the loop below still needs the "id#" prefix
        // before it removes anything.
        if (TextUtils.isEmpty(bookCacheStr) || !bookCacheStr.contains(id)) {
            // 不曾存储
        } else { //曾存储
            String[] itemList = bookCacheStr.split(separatorList);
            for (int i = 0, length = itemList.length; i < length; i++) {
                String item = itemList[i];
                if (item.startsWith(id + separatorArray)) {  //找到此本书的记录
                    // The last entry has no separator after it, so the text is cut at the entry
                    // and the trailing separator is dropped: removing c from "a#x,b#y,c#z" gives
                    // "a#x,b#y". Any other entry goes together with the separator after it, so
                    // removing b gives "a#x,c#z".
                    if (i == itemList.length - 1) { //若最后一个，则去掉该条记录及其前面的分隔符
                        bookCacheStr = bookCacheStr.substring(0, bookCacheStr.lastIndexOf(item));
                        if (bookCacheStr.endsWith(separatorList)) {
                            bookCacheStr = bookCacheStr.substring(0, bookCacheStr.length() - separatorList.length());
                        }
                    } else {
                        int start = indexOfEntry(bookCacheStr, item);
                        bookCacheStr = bookCacheStr.substring(0, start) + bookCacheStr.substring(start + item.length() + separatorList.length());
                    }
                    break;
                }
            }
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "需要对应书籍信息清除：" + id + ";;清除后为：" + bookCacheStr);
            }
            PluginRely.setSPString(cacheKey, bookCacheStr);
        }
    }

    /**
     * 如果记录的书籍总数大于cachaNum数量，则移除最早的一条
     */
    private static void evictOldestBook() {
        String bookCacheStr = PluginRely.getSPString(cacheKey, "");
        if (TextUtils.isEmpty(bookCacheStr)) {
            return;
        }
        String[] itemList = bookCacheStr.split(separatorList);
        String removeStr = "";
        int length = itemList.length;
        // Removes one entry per call, the first and therefore oldest, with its separator. Each
        // cacheResponse call adds at most one entry, so one removal keeps the count at cachaNum.
        if (length > cachaNum) { //大于限制
            removeStr = itemList[0];
            bookCacheStr = bookCacheStr.substring(removeStr.length() + separatorList.length());
            PluginRely.setSPString(cacheKey, bookCacheStr);
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "发生清除后数据为：" + bookCacheStr + "  本次清除数据为：" + removeStr);
            }
        }
    }


    /**
     * 读取缓存
     */
    public static ResponseBean loadCachedResponse(String id) {
        ResponseBean responseBean = null;
        try {
            //1、查询书籍->发音人
            String bookCacheStr = PluginRely.getSPString(cacheKey, "");
            if (TextUtils.isEmpty(bookCacheStr)) {
                return null;
            }
            ArrayList<ResponseVoiceBean> voices = new ArrayList<>();
            String[] allBookArray = bookCacheStr.split(separatorList);
            String targetItem = "";
            for (String bookItem : allBookArray) { //查找是否曾存储此本书
                // Same "id#" prefix rule as when writing.
                if (bookItem.startsWith(id + separatorArray)) {
                    targetItem = bookItem;
                    break;
                }
            }
            if (TextUtils.isEmpty(targetItem)) { //未曾存储
                return null;
            }
            //2、存在时，查询出此本书的所有可支持的发音人
            String[] array = targetItem.split(id + separatorArray);
            String voicesStr = array[1];
            String[] voicesArray = voicesStr.split(separatorArray);
            for (String voiceId : voicesArray) {
                String voiceJsonStr = PluginRely.getSPString(voiceId + suffixKey, "");
                // One missing voice detail discards the whole result, so a partial voice list is
                // never returned.
                if (TextUtils.isEmpty(voiceJsonStr)) {  //原则上不存在，但数据存储异常
                    responseBean = null;
                    voices.clear();
                    break;
                }
                ResponseVoiceBean voice = JSON.parseObject(voiceJsonStr, ResponseVoiceBean.class);
                voices.add(voice);
            }
            if (voices.size() > 0) { //保存的信息存在
                // The rebuilt bean carries only the scheme, the support flag and the voices,
                // matching what cacheResponse required before storing.
                responseBean = new ResponseBean();
                responseBean.setScheme("C");
                responseBean.setSupport(true);
                responseBean.setVoices(voices);
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "取缓存出错：" + e.getMessage());
            }
        }
        return responseBean;
    }

}
