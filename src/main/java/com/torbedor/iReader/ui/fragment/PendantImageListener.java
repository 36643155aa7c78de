/*
 * Finishes the dialog-to-pendant path after PendantShowTask starts the image load. Both outcomes
 * first store the current time under dialog_to_pendant_show_time, which PendantShowTask reads to
 * limit the dialog to once a day. A failed load reports a popup failure and shows the float
 * window, while a loaded bitmap goes to the dialog, with the float window as the fallback.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageListener implements ZyImageLoaderListener
{
    final PendantShowTask task;

    PendantImageListener(PendantShowTask task)
    {
        this.task = task;
    }

    @Override
    public void onError(Exception e, String url, Drawable errorDrawable)
    {
        // The time is saved even when loading fails, so a failed attempt still counts as today's
        // dialog and the next run that day goes straight to the float window.
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable())
        {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }
        task.callback.fragment.reportPopupFailure(task.info, "图片加载失败了");
        task.callback.fragment.showFloatWindow();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean isImmediate)
    {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());

        // Returns whether the dialog was shown; on false the pendant must still be shown through
        // showFloatWindow, because PendantShowTask left the container INVISIBLE.
        boolean isShowPendantDialog = task.callback.fragment.showPendantDialog(bitmap, task.info);

        if (!isShowPendantDialog)
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }
            task.callback.fragment.showFloatWindow();
        }
    }
}
