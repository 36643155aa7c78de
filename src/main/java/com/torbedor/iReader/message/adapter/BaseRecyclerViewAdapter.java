/*
 * Builds each message row in code as a vertical stack of three text views and binds one
 * MsgItemData from the given list to it. The touch, click and long-press listeners are set once
 * per holder when it is created, so they read the holder's adapter position when the event happens
 * rather than when the row was made. The touch listener stores the finger's raw screen coordinates
 * on the holder before a long press fires, which is how onItemLongClick is told where the finger
 * was.
 */
package com.torbedor.iReader.message.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.ui.presenter.MessageFragmentPresenter;

import java.util.List;

/**
 * The rows of a message list: a message's title (bold while unread), its text and its time. A
 * tap goes to the presenter's onItemClick, a long press to its onItemLongClick (the row's menu
 * where the finger was).
 */
public class BaseRecyclerViewAdapter<T extends MsgItemData> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.Holder> {
    private final Activity activity;
    private final MessageFragmentPresenter presenter;
    /**
     * Kept as passed, with no copy made; getItemCount reads its size each time, so rows added or
     * removed there only show after the adapter is notified.
     */
    private final List<T> data;

    public BaseRecyclerViewAdapter(Activity activity, MessageFragmentPresenter presenter, List<T> data) {
        this.activity = activity;
        this.presenter = presenter;
        this.data = data;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;
        /**
         * Last raw screen coordinates, in pixels, of a touch on this row; written by the touch
         * listener and read by the long-press listener.
         */
        int touchX;
        int touchY;

        Holder(LinearLayout row, TextView title, TextView content, TextView time) {
            super(row);
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty one, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, a density of 2.0 gives 32 px at the sides and 16 px at the
        // top and bottom.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(activity);
        title.setTextColor(0xff222222);
        TextView content = new TextView(activity);
        content.setTextColor(0xff666666);
        TextView time = new TextView(activity);
        time.setTextColor(0xff999999);
        row.addView(title);
        row.addView(content);
        row.addView(time);
        final Holder holder = new Holder(row, title, content, time);
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.touchX = (int) event.getRawX();
                holder.touchY = (int) event.getRawY();
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still receive it.
                return false;
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row that has moved since it was created
                // reports its current index.
                presenter.onItemClick(holder.getAdapterPosition());
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                presenter.onItemLongClick(v, holder.getAdapterPosition(), holder.touchX, holder.touchY);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = data.get(position);
        holder.title.setText(item.getTitle());
        // Only isRead 0 gives a bold title; 1 or any other value gives a normal one.
        holder.title.setTypeface(null, item.getIsRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        holder.content.setText(item.getContent());
        // An empty or null content is hidden, so the row shrinks to its title and time.
        holder.content.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        // The time is in seconds and is multiplied by 1000 for DateFormat; for example, 90 becomes
        // 90000 ms. A value of 0 or below shows an empty time.
        holder.time.setText(item.getTime() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", item.getTime() * 1000L) : "");
    }
}
