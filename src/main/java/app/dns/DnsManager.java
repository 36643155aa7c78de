/*
 * Fetches a DNS configuration from one of several fixed config endpoints and uses it to rewrite
 * request URLs between host names and IP addresses. checkMainProcess starts a CheckTask in the
 * background unless the current process is found under a name other than the package name. The
 * task resets the shared retry counter and calls loadConfig on a random endpoint, and each retry
 * moves on to the next endpoint in the list. A parsed response replaces dnsConfig and rebuilds
 * hostIps with one randomly chosen IP per usable host. resolveUrl and mapHostToDomain read
 * dnsConfig.domainHosts, while replaceHostWithIp, getHostByIp and isResolvedHost read hostIps;
 * until a config has loaded, these return their input unchanged, or false.
 */
package app.dns;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dnsconfig.DnsConfig;
import dnsparser.DnsConfigParser;
import app.support.TaskStarter;

public class DnsManager {
    public static final String TAG = "DnsManager";
    public static final int MAX_RETRY = 3;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile DnsManager instance;
    public static final String HTTP_PREFIX = "http://";
    public ArrayList<String> domainUrls = new ArrayList<>();
    /**
     * Shared by every retry of one check: CheckTask resets it to 0, and each retry in loadConfig
     * increments it until it reaches MAX_RETRY, so one check makes at most four requests.
     */
    public int retryCount = 0;
    public DnsConfig dnsConfig;
    /**
     * Maps a host name to its single chosen IP. It is null until the first parsed config, and
     * after that it is replaced as a whole map rather than edited in place.
     */
    public volatile ConcurrentHashMap<String, String> hostIps;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public class CheckTask implements Runnable {
        @Override
        public void run() {
            LOG.v("startCheck");
            // Reset here because loadConfig's retry chain counts against this shared field;
            // without the reset, a later check would start with its retries already spent.
            retryCount = 0;
            loadConfig(randomIndexOf(domainUrls.size()));
        }
    }

    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    public DnsManager() {
        domainUrls.add("https://domain01.conf-a.example/cloudconf/confs");
        domainUrls.add("https://domain02.conf-a.example/cloudconf/confs");
        domainUrls.add("https://domain01.conf-b.example/cloudconf/confs");
        domainUrls.add("https://domain01.conf-c.example/cloudconf/confs");
        domainUrls.add("https://domain03.conf-a.example/cloudconf/confs");
        domainUrls.add("https://domain02.conf-b.example/cloudconf/confs");
        domainUrls.add("https://domain02.conf-c.example/cloudconf/confs");
        domainUrls.add("https://domain03.conf-c.example/cloudconf/confs");
        domainUrls.add("https://domain03.conf-b.example/cloudconf/confs");
        domainUrls.add("https://domain04.conf-a.example/cloudconf/confs");
    }

    /**
     * Returns 0 to maxCount - 1 by truncating the scaled random value, e.g. 0.73 * 10 = 7.3 gives
     * 7; a maxCount of 0 gives 0.
     */
    private int randomIndexOf(int maxCount) {
        return (int) (Math.random() * maxCount);
    }

    // 失败时最多重试3次
    private void loadConfig(final int randomInt) {
        // A fresh UUID per call goes into the random query parameter, so every attempt, including
        // retries, requests a different URL.
        String randomRequest = UUID.randomUUID().toString();
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setHttpListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object target) {
                switch (eventType) {
                    case 0:
                        // Each retry moves to the next endpoint by passing randomInt + 1, and the
                        // modulo below wraps it: starting at index 9 of 10, the first retry uses
                        // index 0.
                        if (retryCount < MAX_RETRY) {
                            retryCount++;
                            loadConfig(randomInt + 1);
                        }
                        break;
                    case 5:
                        if (target instanceof String) {
                            String responseMessage = (String) target;
                            // If parsing yields null, both dnsConfig and hostIps keep their
                            // previous values.
                            DnsConfig config = DnsConfigParser.parse(responseMessage);
                            if (config != null) {
                                dnsConfig = config;
                                // Built in a local map and assigned only at the end, so concurrent
                                // readers of hostIps see either the old map or the complete new
                                // one.
                                ConcurrentHashMap<String, String> newHostIps = new ConcurrentHashMap<>();
                                Set<String> hosts = dnsConfig.hosts.keySet();
                                for (String host : hosts) {
                                    DnsConfig.DnsHostEntry hostEntry = dnsConfig.hosts.get(host);
                                    // Only entries with state 0 and at least one IP are kept; one
                                    // of their IPs is picked at random, and an empty string leaves
                                    // the host out.
                                    if (hostEntry != null && hostEntry.state == 0 && hostEntry.ips != null && hostEntry.ips.size() > 0) {
                                        int randomIndex = randomIndexOf(hostEntry.ips.size());
                                        String ip = hostEntry.ips.get(randomIndex);
                                        if (!TextUtils.isEmpty(ip)) {
                                            newHostIps.put(host, ip);
                                        }
                                    }
                                }
                                hostIps = newHostIps;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // After retries, randomInt can exceed the list size; the modulo keeps the index in range.
        String domainUrl = domainUrls.get(randomInt % domainUrls.size());
        domainUrl = domainUrl + "?random=" + randomRequest + "&p2=" + Device.getClientParam() + "&p3=" + Device.APP_UPDATE_VERSION;
        httpChannel.setRequestType(0);
        httpChannel.requestUrl(domainUrl);
    }

    /**
     * 获取替换为ip后的url
     *
     * @param url   访问域名
     * @param type  节点
     * @param index ip序号
     * @return 替换host后的url
     */
    public String resolveUrl(String url, String type, int index) {
        // 只处理前3个ip
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type) || index > 2) return url;
        if (dnsConfig == null) return url;
        if (dnsConfig.domainHosts == null || dnsConfig.domainHosts.size() == 0) return url;
        Uri uri = Uri.parse(url);
        String urlHost = uri.getHost(); // 获取url中的host
        String hostWithPort = urlHost;
        int port = uri.getPort();
        if (port != -1) {
            hostWithPort = hostWithPort + ":" + port;
        }
        String tempUrl = null;
        if (!TextUtils.isEmpty(hostWithPort) && dnsConfig.domainHosts.containsKey(type)) {
            ConcurrentHashMap<String, CopyOnWriteArrayList<String>> urlIpsEntry = dnsConfig.domainHosts.get(type);
            if (urlIpsEntry != null && urlIpsEntry.containsKey(hostWithPort)) {
                CopyOnWriteArrayList<String> ips = urlIpsEntry.get(hostWithPort);
                // The list must hold at least index + 1 entries, e.g. index 2 needs three.
                if (ips != null && ips.size() >= index + 1) {
                    String temp = ips.get(index);
                    if (!TextUtils.isEmpty(temp)) {
                        tempUrl = replaceHost(url, hostWithPort, temp);
                    }
                }
            }
        }
        return !TextUtils.isEmpty(tempUrl) ? tempUrl : url;
    }

    /**
     * 获取解析后的url
     */
    public String replaceHostWithIp(String url) {
        if (TextUtils.isEmpty(url)) return url;
        // Keys here are bare host names without a port, unlike the keys resolveUrl looks up.
        if (hostIps == null || hostIps.size() == 0) return url;
        Uri uri = Uri.parse(url);
        String urlHost = uri.getHost(); // 获取url中的host
        String tempUrl = null;
        if (!TextUtils.isEmpty(urlHost) && hostIps.containsKey(urlHost)) {
            String ip = hostIps.get(urlHost);
            if (!TextUtils.isEmpty(ip)) {
                tempUrl = replaceHost(url, urlHost, ip);
                LOG.e(tempUrl);
            }
        }
        return !TextUtils.isEmpty(tempUrl) ? tempUrl : url;
    }

    public DnsConfig getDnsConfig() {
        return dnsConfig;
    }

    /**
     * Replaces only the first occurrence of host found after "://" (or from the start when there
     * is no scheme), so a matching string later in the path or query is left alone; if host is not
     * found, url is returned as is.
     */
    private static String replaceHost(String url, String host, String replacement) {
        int schemeEnd = url.indexOf("://");
        int at = url.indexOf(host, schemeEnd < 0 ? 0 : schemeEnd + 3);
        if (at < 0) return url;
        return url.substring(0, at) + replacement + url.substring(at + host.length());
    }

    /**
     * Gives the host with ":port" appended when a positive port is present, the same form
     * resolveUrl looks up; returns null if parsing throws.
     */
    public String extractHost(String url) {
        String host = null;
        try {
            Uri uri = Uri.parse(url);
            int port = uri.getPort();
            host = uri.getHost();
            if (port > 0) {
                host = host + ":" + port;
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return host;
    }

    public String mapHostToDomain(String originalUrl, String domainName) {
        if (TextUtils.isEmpty(originalUrl) || TextUtils.isEmpty(domainName)) return originalUrl;
        if (dnsConfig == null) return originalUrl;
        if (dnsConfig.domainHosts == null || dnsConfig.domainHosts.size() == 0) return originalUrl;
        // Reverse of resolveUrl: if the URL's host equals any IP listed under domainName, it is
        // replaced by the host key that lists that IP, which may carry a port. The first match in
        // the map's iteration order wins.
        Uri uri = Uri.parse(originalUrl);
        String host = uri.getHost();
        if (dnsConfig.domainHosts.containsKey(domainName)) {
            ConcurrentHashMap<String, CopyOnWriteArrayList<String>> targetDomain = dnsConfig.domainHosts.get(domainName);
            Set<String> rHosts = targetDomain.keySet();
            for (String rHost : rHosts) {
                CopyOnWriteArrayList<String> ips = targetDomain.get(rHost);
                if (ips != null) {
                    for (int i = 0; i < ips.size(); i++) {
                        String ip = ips.get(i);
                        if (host != null && host.equals(ip)) {
                            return replaceHost(originalUrl, host, rHost);
                        }
                    }
                }
            }
        }
        return originalUrl;
    }

    public String getHostByIp(String ip) {
        if (TextUtils.isEmpty(ip)) return ip;
        if (hostIps == null) return ip;
        // containsValue screens out misses before the scan. The scan compares ignoring case and
        // returns the first host whose chosen IP matches; otherwise the ip itself comes back.
        if (hostIps.containsValue(ip)) {
            Set<String> rHosts = hostIps.keySet();
            for (String rHost : rHosts) {
                String mIp = hostIps.get(rHost);
                if (ip.equalsIgnoreCase(mIp)) return rHost;
            }
        }
        return ip;
    }

    /**
     * True only when the URL's host is one of the IPs currently chosen in hostIps, such as a URL
     * produced by replaceHostWithIp.
     */
    public boolean isResolvedHost(String url) {
        if (TextUtils.isEmpty(url) || hostIps == null) return false;
        Uri uri = Uri.parse(url);
        String urlHost = uri.getHost();
        return !TextUtils.isEmpty(urlHost) && hostIps.containsValue(urlHost);
    }

    public void checkMainProcess() {
        try {
            // 当前进程不是主进程时不启动检查
            ActivityManager am = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            String mainProcessName = IreaderApplication.getInstance().getPackageName();
            int myPid = android.os.Process.myPid();
            // The check stops only when an entry has this pid and a name different from the
            // package name. Any exception while reading the process list falls through, and the
            // check still starts.
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (info.pid == myPid && !info.processName.equals(mainProcessName)) {
                    LOG.d("not UI or norrevo process... " + mainProcessName);
                    return;
                }
            }
        } catch (Throwable e) {
            LOG.e(" get process info::", e);
        }
        // 启动配置检查
        new TaskStarter(new CheckTask()).start();
    }
}
