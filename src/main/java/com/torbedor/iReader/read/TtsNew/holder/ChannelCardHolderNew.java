package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * The feed-ad row of the player page: a slot that holds the ad view of its FeedAdBean. The ad
 * SDKs load none, so the slot stays empty and takes no room; it follows the page (resume, pause,
 * destroy) like the other rows.
 */
public class ChannelCardHolderNew extends BaseHolder<FrameLayout> {

    private boolean paused;

    public ChannelCardHolderNew(Context context, BasePresenter presenter) {
        super(new FrameLayout(context), presenter);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(HolderBean data, int position) {
        super.bind(data, position);
        boolean hasAd = contentView.getChildCount() > 0;
        contentView.setVisibility(hasAd && !isHolderDestroyed() ? View.VISIBLE : View.GONE);
        if (hasAd && data instanceof TTSPlayPage.FeedAdBean) {
            ((TTSPlayPage.FeedAdBean) data).exposed = true;
        }
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The page no longer shows ads: the slot is emptied. */
    @Override
    public void onHolderDestroy() {
        super.onHolderDestroy();
        contentView.removeAllViews();
        contentView.setVisibility(View.GONE);
    }
}
