/*
 * Feeds a player screen's RecyclerView from HolderBean items, each tagged with a string holder
 * type. getItemViewType maps that string through viewTypeMap to an int, and onCreateViewHolder
 * turns the int into a header, recommendation, control or feed-card holder that shares the
 * adapter's context and presenter. Binding and recycling are delegated to BaseHolder. setItems and
 * addItems change the list without notifying the adapter, so callers must trigger the refresh
 * themselves.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.holder.BaseHolder;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerControlHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerRecommendHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerRecyclerAdapter extends AbsAdapter<HolderBean> {

    private List<HolderBean> holderBeans;
    private Context context;
    /**
     * Maps a string holder type to an int view type; it is filled once from the constructor.
     */
    private Map<String, Integer> viewTypeMap;
    private BasePresenter presenter;

    //头部
    public static final String TYPE_HEADER = "type_player_header";
    //推荐内容
    public static final String TYPE_RECOMMEND = "type_player_recommend";
    //播放器控制
    public static final String TYPE_CONTROL = "type_player_control";
    //广告流
    public static final String TYPE_FEED_AD = "type_player_feed_ad";

    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_RECOMMEND = 2;
    public static final int VIEW_TYPE_CONTROL = 3;
    public static final int VIEW_TYPE_FEED_AD = 4;

    public PlayerRecyclerAdapter(Context context, BasePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        initViewTypes();
    }

    private void initViewTypes() {
        viewTypeMap = new HashMap<>();
        viewTypeMap.put(TYPE_HEADER, VIEW_TYPE_HEADER);
        viewTypeMap.put(TYPE_RECOMMEND, VIEW_TYPE_RECOMMEND);
        viewTypeMap.put(TYPE_CONTROL, VIEW_TYPE_CONTROL);
        viewTypeMap.put(TYPE_FEED_AD, VIEW_TYPE_FEED_AD);
    }

    @Override
    public int getItemCount() {
        return holderBeans == null ? 0 : holderBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, which is 0 while holderBeans is
        // null, so the list is non-null here.
        HolderBean holderBean = holderBeans.get(position);
        if (holderBean != null && !TextUtils.isEmpty(holderBean.getHolderType())) {
            Integer viewType = viewTypeMap.get(holderBean.getHolderType());
            if (viewType != null) {
                return viewType;
            }
        }
        // Null items, empty types and unmapped types fall back to the default view type 0, which
        // matches no case in onCreateViewHolder and so gets the empty placeholder holder.
        return super.getItemViewType(position);
    }

    @Override
    public void setItems(List<HolderBean> holderBeans) {
        // Keeps the caller's list by reference, so later changes to that list show up in the
        // adapter.
        this.holderBeans = holderBeans;
    }

    /**
     * Appends in place, creating a list only when none is set, so it also changes the list object
     * passed earlier to setItems.
     */
    public void addItems(List<HolderBean> holderBeans) {
        if (this.holderBeans == null) {
            this.holderBeans = new ArrayList<>();
        }
        this.holderBeans.addAll(holderBeans);
    }

    public List<HolderBean> getItems() {
        return holderBeans;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates to BaseHolder.bind with the item and its adapter position; other holder types
        // are left unbound.
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bind(holderBeans.get(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_RECOMMEND:
                return new PlayerRecommendHolder(context, presenter);
            case VIEW_TYPE_HEADER:
                return new PlayerHeaderHolder(context, presenter);
            case VIEW_TYPE_CONTROL:
                return new PlayerControlHolder(context, presenter);
            case VIEW_TYPE_FEED_AD:
                return new ChannelCardHolderNew(context, presenter);
        }
        // Unmapped view types get a BaseHolder around an empty View, so the row shows nothing
        // instead of failing.
        return new BaseHolder<>(new View(parent.getContext()));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // After the default handling, forwards recycling to BaseHolder.onRecycle.
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).onRecycle();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list marks a partial update, such as notifyItemChanged with a
        // payload, and goes to bindWithPayloads; otherwise the two-argument overload does a full
        // bind.
        if (payloads != null && !payloads.isEmpty()) {
            if (holder instanceof BaseHolder) {
                ((BaseHolder) holder).bindWithPayloads(holderBeans.get(position), position, payloads);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }
}
