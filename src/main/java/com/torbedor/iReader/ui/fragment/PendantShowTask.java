/*
 * Runs on the application handler to place a pendant in BookLibraryFragment. A null info only
 * removes the existing float container. Otherwise the float view is built and added first. After
 * that, a plain pendant is shown at once, while a dialog-to-pendant is shown at most once per day.
 * The dialog is tracked by the time stored under dialog_to_pendant_show_time, and when it is due,
 * the image load is passed to PendantImageListener.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

class PendantShowTask implements Runnable
{
    final PendantCallback callback;
    final PendantInfo info;

    PendantShowTask(PendantCallback callback, PendantInfo info)
    {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run()
    {
        BookLibraryFragment fragment = callback.fragment;
        // Null means there is nothing to show, so any container left from an earlier pendant is
        // taken off rootView.
        if (info == null)
        {
            if (fragment.floatWindowContainer != null)
            {
                fragment.rootView.removeView(fragment.floatWindowContainer);
            }
            return;
        }
        View view = fragment.createFloatView(info);
        // The view is added before branching, so floatWindowContainer exists for every path below,
        // including the INVISIBLE step.
        fragment.addFloatView(view);
        if (info.isDialogToPendant())
        {
            // A default of 0 means the dialog was never shown, which does not match today, so the
            // first run takes the dialog path.
            long showTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
            final long now = PluginRely.getServerTimeOrPhoneTime();
            // Example: a stored time from yesterday evening with now this morning gives false, so
            // the image is loaded and the dialog may be shown; a stored time from earlier today
            // gives true.
            boolean isSameDay = DATE.isSameDayOfMillis(now, showTime);

            if (isSameDay)
            {
                if (PluginRely.isDebuggable())
                {
                    LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(showTime));
                }
                fragment.reportPopupFailure(info, "今天已经显示过转挂件弹窗了");
                fragment.showFloatWindow();
            } else
            {
                //异步加载图片，展示弹窗
                fragment.floatWindowContainer.setVisibility(View.INVISIBLE);
                // The container stays in layout but hidden while the image loads;
                // PendantImageListener then decides between the dialog and showFloatWindow.
                PluginRely.loadImage(info.getImageUrl(), new PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
            }
        } else
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }
            fragment.showFloatWindow();
        }
    }
}
