package tracker;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;

import java.util.List;

/** Names the fragment on top of the screen in front, for crash reports. */
public class TopFragmentTracker {

    /** The class name of the last visible fragment of the front activity, or "" with none. */
    public static String getTopFragmentName() {
        try {
            Activity activity = APP.getCurrActivity();
            if (activity instanceof FragmentActivity) {
                List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null && fragment.isVisible()) {
                        return fragment.getClass().getName();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }
}
