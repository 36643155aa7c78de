package com.torbedor.iReader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The channel manager's "my channels" grid. It works on the list it is given (ChannelManager's
 * "channel_my" list), so adds, removes and moves reach that list. The selected channel (the one
 * the library shows) is drawn in the accent colour; while editing, each channel that may be
 * removed (isEditable) shows its remove mark. The list it works on is kept as MoreChannelAdapter
 * keeps its own.
 */
public class MyChannelAdapter extends MoreChannelAdapter {

    /** The ids in their order when the page opened, to tell whether anything changed. */
    private final ArrayList<String> originalIds = new ArrayList<>();
    private int selectedPosition;
    private boolean editing;
    /** The library shows another list than this one, so it must take this one on close. */
    private boolean suppressed;

    public MyChannelAdapter(ArrayList<Channel> channels) {
        super(channels);
        for (int i = 0; i < getCount(); i++) {
            originalIds.add(channels.get(i).id);
        }
    }

    /** Marks the list as changed whatever its order (the library shows another list). */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** Channels were added, removed or moved since the page opened (or setSuppressed). */
    public boolean hasChanged() {
        if (suppressed || getCount() != originalIds.size()) {
            return true;
        }
        for (int i = 0; i < getCount(); i++) {
            if (!originalIds.get(i).equals(channels.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** Removes the channel at position; the selection stays on its channel, or goes to the first. */
    @Override
    public void removeAt(int position) {
        channels.remove(position);
        if (position < selectedPosition) {
            selectedPosition--;
        } else if (position == selectedPosition) {
            selectedPosition = 0;
        }
    }

    /** Moves the channel at from to to (a drag); the selection stays on its channel. */
    public void moveChannel(int from, int to) {
        Channel selected = getCount() > selectedPosition ? channels.get(selectedPosition) : null;
        channels.add(to, channels.remove(from));
        if (selected != null) {
            selectedPosition = channels.indexOf(selected);
        }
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
        name.setTextColor(parent.getResources().getColor(position == selectedPosition
                ? R.color.color_common_text_accent : R.color.color_common_text_primary));
        convertView.findViewById(R.id.iv_editing).setVisibility(editing && channel.isEditable ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
        return convertView;
    }
}
