package com.torbedor.iReader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The channel manager's "more channels" grid: the channels the user can add. It works on the list
 * it is given (ChannelManager's "channel_more" list), so adds and removes reach that list; a new
 * channel shows its NEW tag.
 */
public class MoreChannelAdapter extends BaseAdapter {

    protected final ArrayList<Channel> channels;

    public MoreChannelAdapter(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeAt(int position) {
        channels.remove(position);
    }

    /** Appends channel at the end. */
    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.booklibrary_channel_item, parent, false);
        }
        // A view that flew over from the other grid comes back with its translation.
        convertView.setTranslationX(0);
        convertView.setTranslationY(0);
        Channel channel = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_channel);
        name.setText(channel.name);
        name.setTextColor(parent.getResources().getColor(R.color.color_common_text_primary));
        convertView.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.iv_tag).setVisibility(channel.showNewIcon ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
