/*
 * Keeps the channel lists in memory for one shared instance, built from a server response, the
 * database copy or a default bean made from the native channels. loadChannels sends the request;
 * on success applyBean fills channelMap under channel_my, channel_more and channel_activity,
 * saveBean stores the bean, then the callback runs and message 210006 is sent. getChannelMap
 * builds the map lazily when it is null. resetChannels tears down the my list's fragments and
 * drops the map so the next read rebuilds it. isServerLoaded decides whether the my list may fall
 * back to the native channels.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.cata.zyts.channel.ChannelJsonUtil;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppMode;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {
    private static final String TAG = "Channel_Manager";

    public static final String MY_CHANNEL_KEY = "channel_my";
    public static final String MORE_CHANNEL_KEY = "channel_more";
    public static final String ACTIVITY_CHANNEL_KEY = "channel_activity";

    // 原生我的栏目数量
    private final static int NATIVE_CHANNELS_NUM = 1;

    // 缓存的json
    private ChannelListJsonBean cachedBean;

    // 栏目列表
    private Map<String, ArrayList<Channel>> channelMap;

    // 偏好频道key
    private String preferenceKey;

    // 是否已经加载过json
    private boolean hasLoadedBean;

    //原生我的栏目列表
    private ArrayList<Channel> nativeChannels = new ArrayList<>();

    // 是否来自分类筛选
    public static boolean isCategoryFilter;

    // 是否加载过服务端的栏目，用于判断是否加载原生栏目
    private boolean isServerLoaded;

    private void initNativeChannels() {
        // In mode 1, 2 or 3 the single channel gets id MF0069 and a url ending in &key=MF0069; in
        // any other mode its id, name, url and type stay null, but it is still marked native and
        // added.
        for (int i = 0; i < NATIVE_CHANNELS_NUM; i++) {
            Channel temp = new Channel();
            if (i == 0) {
                switch (AppMode.currentMode) {
                    case 1:
                    case 2:
                    case 3:
                        temp.id = getDefaultStatCode();
                        temp.name = "推荐";
                        temp.url = URL.URL_BASE_PHP + "/zybk/channel/index?showFloatAd=false&key=" + temp.id;
                        temp.type = Channel.TYPE_CHANNEL;
                        break;
                    default:
                        break;
                }
            }
            temp.isNative = true;
            nativeChannels.add(temp);
        }
    }

    private void checkReadClub(String chId) {
        "ch_readClub".equals(chId);
    }

    private static String getDefaultStatCode() {
        return "MF0069";
    }

    private ChannelListJsonBean getCachedBean() {
        // The flag is set before the query, so a null result is remembered too and the database is
        // not asked again until resetChannels.
        if (!hasLoadedBean) {
            hasLoadedBean = true;
            cachedBean = ChannelDatabase.getInstance().queryBean();
        }

        return cachedBean;
    }

    private ChannelManager() {
        // Runs once, because InstanceHolder is only initialised on the first getInstance call.
        initNativeChannels();
    }

    private static class InstanceHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ChannelListJsonBean createDefaultBean() {
        ChannelListJsonBean bean = new ChannelListJsonBean();
        // Only the my list is filled, from the native channels; the more and activity strings stay
        // null.
        bean.myChannelStr = ChannelJsonUtil.toJson(nativeChannels, ChannelListJsonBean.CHANNEL_STATE_0);
        return bean;
    }

    public void saveBean(ChannelListJsonBean saveBean) {
        if (saveBean == null) {
            ChannelDatabase.getInstance().delete(null);
        } else {
            ChannelDatabase.getInstance().insert(saveBean);
        }
    }

    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
        // Also stored in shared preferences; an empty or null key is stored as given.
        SPHelper.getInstance().setString("sp_key_preference_channel_key", preferenceKey);
    }

    public void loadChannels(String categories) {
        loadChannels(categories, null);
    }

    public void loadChannels(String categories,
                             final Runnable callback) {
        loadChannels(categories, callback, null);
    }

    /** As loadChannels(categories, callback); failCallback runs when the request fails. */
    public void loadChannels(String categories,
                             final Runnable callback, final Runnable failCallback) {

        // A null value still counts as no filter, yet the query fragment then becomes
        // "&categories=null".
        isCategoryFilter = !TextUtils.isEmpty(categories);
        final String user_ori_prefer = "&categories=" + categories;

        if (isCategoryFilter) {
            // An empty code is still saved as the preference key, but the reset and the broadcast
            // are then skipped.
            setPreferenceKey(getCategoryCode(user_ori_prefer));
            if (!TextUtils.isEmpty(preferenceKey)) {
                // The map is rebuilt from the database copy at once, so it exists while the
                // request is in flight.
                resetChannels();
                getChannelMap();

                Intent intent = new Intent();
                intent.setAction("com.torbedor.iReader.dj.guidePreference");
                intent.putExtra("user_ori_prefer", categories);

                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }

        }

        ChannelJsonUtil.getInstance().requestChannels(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventId, Object obj) {
                switch (eventId) {
                    case 0:
                        // Failure path: the map is dropped so the next getChannelMap rebuilds it
                        // from the cache, and since isServerLoaded is now true, an empty my list
                        // becomes the native list.
                        isServerLoaded = true;
                        channelMap = null;
                        if (null != failCallback) {
                            failCallback.run();
                        }
                        APP.sendEmptyMessage(210006);
                        break;
                    case 5:
                        String response = (String) obj;
                        ChannelListJsonBean bean = ChannelJsonUtil.getInstance().parseBean(response);
                        // An unparseable response falls back to the database bean and then to the
                        // default bean, so applyBean and saveBean never get null here.
                        if (bean == null) {
                            cachedBean = getCachedBean();
                            if (cachedBean == null) {
                                bean = createDefaultBean();
                            } else {
                                bean = cachedBean;
                            }
                        }

                        // 栏目加载完成的标志，用于判断是否加载原生栏目
                        isServerLoaded = true;

                        applyBean(bean);

                        saveBean(bean);

                        if (null != callback) {
                            callback.run();
                        }

                        APP.sendEmptyMessage(210006);
                        break;
                }
            }
        },user_ori_prefer);
    }

    private String getCategoryCode(String user_ori_prefer) {
        String category_codeStr = "";

        if (!TextUtils.isEmpty(user_ori_prefer)) {
            // Only the exact strings "&categories=1" and "&categories=2" match; for example
            // categories 2 in mode 2 yields MF0063, and any other input or mode yields an empty
            // string.
            switch (user_ori_prefer) {
                case "&categories=1":
                    switch (AppMode.currentMode) {
                        case 1:
                            category_codeStr = "PR3001";

                            break;
                        case 2:
                        case 3:
                            category_codeStr = "MF0062";
                            break;
                        default:
                            break;
                    }
                    break;
                case "&categories=2":
                    switch (AppMode.currentMode) {
                        case 1:
                            category_codeStr = "PR3002";

                            break;
                        case 2:
                        case 3:
                            category_codeStr = "MF0063";
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        return category_codeStr;
    }

    private void destroyFragments(ArrayList<Channel> channelList) {
        // A null list counts as empty.
        int length = channelList != null ? channelList.size() : 0;
        for (int i = 0; i < length; i++) {
            FragmentClient mFragmentClient = channelList.get(i).mFragmentClient;
            if (mFragmentClient != null) {
                // A WebFragment has its WebView scroll-container listener cleared before the
                // lifecycle calls below.
                if (mFragmentClient.getFragment() != null
                        && (mFragmentClient.getFragment() instanceof WebFragment)
                        && ((WebFragment) mFragmentClient.getFragment())
                        .getWebView() != null) {
                    ((WebFragment) mFragmentClient.getFragment()).getWebView()
                            .clearScrollContainersListener();
                }
                // LoadPluginFragment instances are skipped and keep their client; other fragments
                // are driven through detach, pause, stop, destroy-view and destroy in that order.
                if(mFragmentClient.getFragment() != null
                        && !(mFragmentClient.getFragment() instanceof LoadPluginFragment)){
                    mFragmentClient.getFragment().onDetach();
                    mFragmentClient.getFragment().onPause();
                    mFragmentClient.getFragment().onStop();
                    mFragmentClient.getFragment().onDestroyView();
                    mFragmentClient.getFragment().onDestroy();

                    channelList.get(i).mFragmentClient = null;
                }
            }
        }

    }

    private synchronized void applyBean(ChannelListJsonBean oriBean) {
        if (null != oriBean) {

            ArrayList<Channel> myChannelList = ChannelJsonUtil.parseChannels(
                    oriBean.myChannelStr, ChannelListJsonBean.CHANNEL_STATE_0);

            if (channelMap == null) {
                channelMap = new ConcurrentHashMap<>();
            }

            if (isServerLoaded) {
                // 如果从服务器加载到栏目列表,则用;如果没加载到,则用原生栏目
                if (myChannelList.isEmpty()) {
                    channelMap.put(MY_CHANNEL_KEY, nativeChannels);
                } else {
                    channelMap.put(MY_CHANNEL_KEY, myChannelList);
                }
            } else {
                // Before any request has finished, the my list is empty rather than native.
                channelMap.put(MY_CHANNEL_KEY, new ArrayList<Channel>());
            }
            // The more and activity lists are replaced on every call.
            channelMap.put(MORE_CHANNEL_KEY, ChannelJsonUtil.parseChannels(oriBean.moreChannelStr, ChannelListJsonBean.CHANNEL_STATE_1));
            channelMap.put(ACTIVITY_CHANNEL_KEY, ChannelJsonUtil.parseChannels(oriBean.activityChannelStr, ChannelListJsonBean.CHANNEL_STATE_2));

            // 分类筛选的preference单独设置
            if (!isCategoryFilter) {
                setPreferenceKey(oriBean.preferenceKey);
            }

        } else if (channelMap != null) {
            // The map is emptied but stays non-null, so getChannelMap will not rebuild it.
            channelMap.clear();
        }
    }

    public synchronized int indexOfChannel(String chID) {
        checkReadClub(chID);

        // Returns 0 here and when nothing matches, so 0 means both the first position and not
        // found.
        if (TextUtils.isEmpty(chID) || channelMap == null) {
            return 0;
        }

        ArrayList<Channel> mine = channelMap.get(MY_CHANNEL_KEY);
        if (null != mine) {
            int length = mine.size();
            for (int i = 0; i < length; i++) {
                if (chID.equals(mine.get(i).id)) {

                    return i;
                }
            }
        }

        return 0;
    }

    public int getStubIndex(String chID) {

        return -1;
    }


    public synchronized Map<String, ArrayList<Channel>> getChannelMap() {
        // Never contacts the server; it rebuilds only from the database bean or the default bean.
        if (channelMap == null) {
            cachedBean = getCachedBean();
            if (cachedBean == null) {
                applyBean(createDefaultBean());
            } else {
                applyBean(cachedBean);
            }
        }

        return channelMap;
    }

    public int getPreferenceIndex() {

        // For example, a key held by the third my channel gives 2, and an unknown key gives 0.
        return indexOfChannel(preferenceKey);
    }

    public synchronized String getPlaceholder() {

        return null;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public synchronized void resetChannels() {
        // Clearing the flag makes the next getCachedBean query the database again; the old my
        // list's fragments are torn down before the map is dropped.
        hasLoadedBean = false;
        cachedBean = null;

        destroyFragments(null == channelMap ? null : channelMap.get(MY_CHANNEL_KEY));
        channelMap = null;
    }
}
