package category;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;
import java.util.HashMap;

import http.HttpCallback;

/**
 * The reading categories of the first-launch picker, and the upload of the user's choice.
 */
public class CategoryManager {

    private static final String TAG = "CategoryManager";

    /** Where the picked categories go (form: category = the picked bits, comma-separated). */
    public static final String URL_SUBMIT_CATEGORY = URL.URL_BASE_PHP + "/zyapi/user/preference/category";

    /** The five categories, none picked. */
    public static ArrayList<CategoryItem> loadCategories() {
        ArrayList<CategoryItem> items = new ArrayList<>();
        items.add(new CategoryItem(1, APP.getString(R.string.splash_category_text_boy)));
        items.add(new CategoryItem(2, APP.getString(R.string.splash_category_text_girl)));
        items.add(new CategoryItem(4, APP.getString(R.string.splash_category_text_publish)));
        items.add(new CategoryItem(8, APP.getString(R.string.splash_category_text_cartoon)));
        items.add(new CategoryItem(16, APP.getString(R.string.splash_category_text_media)));
        return items;
    }

    /**
     * Posts the picked categories; the callback gets 5 with the answer's text, or 0. With nothing
     * picked nothing is sent and the callback gets 0.
     */
    public static void submitCategories(ArrayList<CategoryItem> items, final HttpCallback callback) {
        StringBuilder picked = new StringBuilder();
        if (items != null) {
            for (CategoryItem item : items) {
                if (item.isSelected()) {
                    if (picked.length() > 0) {
                        picked.append(',');
                    }
                    picked.append(item.getCategory());
                }
            }
        }
        if (TextUtils.isEmpty(picked)) {
            if (callback != null) {
                callback.onHttpEvent(0, null);
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setHttpListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int code, Object data) {
                LOG.D(TAG, "submit categories -> " + code);
                if (callback != null && (code == 5 || code == 0)) {
                    callback.onHttpEvent(code, data);
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("category", picked.toString());
        channel.post(URL.appendURLParam(URL_SUBMIT_CATEGORY), params);
    }
}
