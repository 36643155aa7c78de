/*
 * Looks up the toolbar view once, from an activity or a view, and keeps it with the callback;
 * setup then routes menu and navigation clicks to that callback with analytics tracking, applies
 * status-bar padding and asks the callback to assemble the toolbar. A findToolbar call that
 * returns non-null must come before setup.
 */
package com.torbedor.iReader.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.activity.ActivityContainer;

/**
 * 自定义 Toolbar 控制类，负责查找 Toolbar 并绑定其监听器
 */
public class ToolbarController {

    protected ZYToolbar toolbar;
    private IToolbar callback;
    private boolean initialized;

    public ZYToolbar findToolbar(IToolbar callback, Activity activity) {
        // ActivityContainer activities get null, and the cached toolbar and callback stay
        // untouched.
        if (activity instanceof ActivityContainer) {
            return null;
        }
        // Once a toolbar is found, later calls return it and ignore their new callback; a failed
        // lookup is retried next call.
        if (toolbar == null) {
            this.callback = callback;
            this.toolbar = (ZYToolbar) activity.findViewById(R.id.toolbar_layout_id);
        }
        return toolbar;
    }

    public ZYToolbar findToolbar(IToolbar callback, View view) {
        if (toolbar == null) {
            this.callback = callback;
            this.toolbar = (ZYToolbar) view.findViewById(R.id.toolbar_layout_id);
        }
        return toolbar;
    }

    public void setup(boolean statusBarCompensation) {
        // Runs at most once, so a later call with another padding flag is ignored.
        if (!initialized) {
            bindListeners();
            toolbar.setStatusBarPadding(statusBarCompensation);
            callback.assembleToolbar();
            initialized = true;
        }
    }

    /**
     * 绑定 Toolbar 上面元素监听器
     */
    private void bindListeners() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onMenuItemClick(MenuItem item) {
                callback.onToolMenuItemClick(item);
                SensorsDataAutoTrackHelper.trackMenuItem(item);
                // False reports the click as not consumed.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                callback.onNavigationClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
