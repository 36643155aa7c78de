/*
 * Hosts a single routed fragment in an activity whose content is a bare FrameLayout. onCreate
 * reads display options and the "path" extra from the launching intent and asks the RouterManager
 * singleton for that path's fragment. The fragment gets every intent extra as its arguments and is
 * swapped into the container; a path with no fragment closes the activity at once. finish picks
 * its exit animation from the same intent options. getResources always answers with the router
 * application's resources and forces them into the context through reflection.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

/**
 * Hosts the fragment routed by the "path" extra.
 */
public class ActivityContainer extends AppCompatActivity {

    private final String fragmentTag = "FRAGMENT_TAG";
    public static final String KEY_OUT_ANIM = "outAnim";
    /**
     * Exit animation resource used by finish; zero or any negative value falls back to
     * push_right_out.
     */
    public int outAnim;
    /**
     * True between onStop and the next onStart.
     */
    private boolean stopped;
    /**
     * Taken from the enableGesture query parameter of the route path; stays true when the path is
     * empty or lacks the parameter.
     */
    private boolean gestureEnabled = true;
    private boolean finishEnabled = true;
    private boolean isFromLogin;

    public static final String KEY_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String KEY_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String KEY_PORTRAIT = "isPortrait";
    /**
     * Defaults used when the intent lacks the matching extra; onCreate overwrites each of these
     * from the intent.
     */
    private boolean showFinishAnim = true;
    private boolean fullScreenContent = true;
    private boolean portrait = true;

    /**
     * Walks from the object's runtime class up through every superclass and sets the named field
     * in each class that declares it, so a field declared at two levels gets the value twice.
     * Failures such as a missing field or a type mismatch are swallowed per class. A null object
     * or an empty name does nothing.
     */
    public static void setField(Object object, String fieldName, Object fieldValue) {
        if (object == null || TextUtils.isEmpty(fieldName)) return;

        Class clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(object, fieldValue);
                }
            } catch (Throwable e) {
            } finally {
                // Advancing in finally keeps the walk moving after a failed lookup; otherwise a
                // class without the field would be retried forever.
                clazz = clazz.getSuperclass();
            }
        }
    }

    /**
     * Landscape always gets no animation, whatever in and out are; any other orientation uses the
     * given pair.
     */
    public static void applyTransition(Activity activity, int in, int out) {
        if (activity == null) return;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(0, 0);
        } else {
            activity.overridePendingTransition(in, out);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect when called right after finish, which is why it
        // follows super.finish.
        super.finish();
        if (!showFinishAnim) {
            applyTransition(this, 0, 0);
        } else {
            // Example: with showFinishAnim true and outAnim 0 the pair becomes push_right_in and
            // push_right_out, though in landscape applyTransition still zeroes both.
            int outanim = outAnim;
            if (outanim <= 0) {
                outanim = R.anim.push_right_out;
            }
            applyTransition(this, R.anim.push_right_in, outanim);
        }
    }

    @Override
    public Resources getResources() {
        // Always use the router application's resources
        Resources resource = RouterManager.getApplication().getResources();
        // Relies on RouterManager.init having stored the application. When the inherited resources
        // differ, the mResources fields of both the base context and this activity are
        // overwritten, so later lookups through super also see the application's resources.
        if (super.getResources() != resource) {
            setField(getBaseContext(), "mResources", resource);
            setField(this, "mResources", resource);
        }

        return resource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and newer, content draws under a transparent status bar that has dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Every flag defaults to true when its extra is absent.
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        showFinishAnim = getIntent().getBooleanExtra(KEY_SHOW_FINISH_ANIM, true);
        fullScreenContent = getIntent().getBooleanExtra(KEY_FULL_SCREEN_CONTENT, true);
        portrait = getIntent().getBooleanExtra(KEY_PORTRAIT, true);
        // A portrait extra of false locks landscape, which in turn makes finish skip its
        // animation.
        if(!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The container is built in code; its id R.id.content_view is the target of the fragment
        // transaction below.
        FrameLayout contentView = new FrameLayout(this);
        contentView.setId(R.id.content_view);
        setContentView(contentView);
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            // For example, a path of /plugin/abc/page?enableGesture=false sets gestureEnabled to
            // false.
            gestureEnabled = Uri.parse(path).getBooleanQueryParameter("enableGesture", true);
        }
        // All extras, including path and the display flags, become the fragment's arguments.
        Bundle data = getIntent().getExtras();
        Fragment fragment = RouterManager.getInstance().createFragment(path);
        // No fragment resolved: the activity closes and skips the transaction, and finish still
        // runs its exit animation.
        if (fragment == null) {
            finish();
            return;
        }
        fragment.setArguments(data);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out any fragment already in the container, such as one restored from
        // savedInstanceState, so the fresh instance is the one shown.
        transaction.replace(R.id.content_view, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

}
