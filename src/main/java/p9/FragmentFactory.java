package p9;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Makes the page that an address names, for the page containers (ActivityContainer,
 * ActivityNotFullScreen): a web address gives a web page (WebFragment, made by name like the
 * app's other pages, with the address as its "url" argument); "page://main/NAME?k=v" gives the app's
 * own page NAME (a fragment of the app's page packages), with the address's parameters added to
 * its arguments; plug-in pages ("plugin://") can't be made here, as no plug-in code is loaded.
 */
public class FragmentFactory {
    private static final String TAG = "FragmentFactory";
    /** The web page, by name. */
    static final String WEB_PAGE = "com.torbedor.iReader.ui.fragment.WebFragment";

    /** The packages that hold the app's own pages, searched in this order. */
    static final String[] PAGE_PACKAGES = {
            "com.torbedor.iReader.ui.fragment.",
            "com.torbedor.iReader.setting.ui.",
            "com.torbedor.iReader.bookshelf.ui.",
            "com.torbedor.iReader.history.ui.",
            "com.torbedor.iReader.read.history.ui.",
            "com.torbedor.iReader.read.TtsNew.ui.fragment.",
    };

    public static BaseFragment createFragment(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            args.putString("url", url);
            return instantiate(WEB_PAGE, args);
        }
        if ("page".equals(scheme)) {
            return createPage(uri, args);
        }
        LOG.I(TAG, "no page for " + url);
        return null;
    }

    /** The page shown in a window over the current screen: the same pages. */
    public static BaseFragment createNotFullScreenFragment(String url, Bundle bundle) {
        return createFragment(url, bundle);
    }

    private static BaseFragment createPage(Uri uri, Bundle args) {
        String path = uri.getPath();
        String name = path == null ? "" : path.replace("/", "");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                if (!TextUtils.isEmpty(key)) {
                    args.putString(key, uri.getQueryParameter(key));
                }
            }
        }
        for (String pkg : PAGE_PACKAGES) {
            try {
                Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            return instantiate(pkg + name, args);
        }
        LOG.I(TAG, "no page named " + name);
        return null;
    }

    /** The page of class className with args; null when it is no page or can't be made. */
    private static BaseFragment instantiate(String className, Bundle args) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!BaseFragment.class.isAssignableFrom(clazz)) {
                LOG.I(TAG, className + " is no page");
                return null;
            }
            BaseFragment fragment = (BaseFragment) clazz.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            LOG.E(TAG, "page " + className + " can't be made: " + e);
            return null;
        }
    }
}
