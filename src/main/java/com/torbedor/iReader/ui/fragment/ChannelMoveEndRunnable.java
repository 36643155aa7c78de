/*
 * Applies a finished move to the data. It removes the channel at the recorded position from its
 * source adapter and appends it to the other one, then refreshes both grids and releases my grid's
 * layout. It then waits for the next pre-draw before the fragment's busy flag may clear, so no tap
 * can arrive between the data change and the first redraw.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewTreeObserver;

class ChannelMoveEndRunnable implements Runnable
{

    final ChannelMoveAnimatorListener listener;

    ChannelMoveEndRunnable(ChannelMoveAnimatorListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // 数据要改变，改变操作需要在动画执行完操作！
        if (listener.removeFromMy)
        {
            listener.fragment.mMyAdapter.removeAt(listener.position);
            listener.fragment.mMoreAdapter.addChannel(listener.channel);
        }
        else
        {
            listener.fragment.mMoreAdapter.removeAt(listener.position);
            listener.fragment.mMyAdapter.addChannel(listener.channel);
        }
        listener.fragment.mMyAdapter.notifyDataSetChanged(); // 发通知，View真正改变。
        listener.fragment.mMoreAdapter.notifyDataSetChanged(); // 同上

        listener.fragment.mMyChannelGrid.setLayoutSuppressed(false);

        // 下一次绘制前再结束动画状态
        ViewTreeObserver viewTreeObserver = listener.fragment.mMyChannelGrid.getViewTreeObserver();
        // Registered on my grid's tree observer; ChannelPreDrawListener removes itself from it on
        // the first call.
        viewTreeObserver.addOnPreDrawListener(new ChannelPreDrawListener(this, viewTreeObserver));
    }

}
