/*
 * Fills the skin screen's rows from a list of FileDownloadInfor and turns taps on a row's status
 * button into skin actions through onStatusClick. onStatusClick uses FileDownloadManager to apply
 * a skin, pause its download, or add and start it. Each button tap is followed by a rebind of
 * every row, so the buttons reflect the new state. setData only swaps the list; showing it takes a
 * separate notify call.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.fileDownload.UI.UIDownloadStatuTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The skins of the skin screen: each one's name, category and download state (the one in use
 * says so). A tap on a skin goes to the click listener.
 */
public class ThemeListRecyclerAdapter extends RecyclerView.Adapter<ThemeListRecyclerAdapter.Holder> {

    /** Told which skin was tapped. */
    public interface ThemeItemClickListener {
        void onItemClick(View view, int position, FileDownloadInfor infor);
    }

    private final Context context;
    private ArrayList<FileDownloadInfor> data = new ArrayList<>();
    private ThemeItemClickListener itemClickListener;

    public ThemeListRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ThemeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setData(ArrayList<FileDownloadInfor> list) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        data = list == null ? new ArrayList<FileDownloadInfor>() : list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_theme_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final FileDownloadInfor infor = data.get(position);
        holder.name.setText(infor.mShowName);
        holder.category.setText(infor.mCategory);
        // A skin without a file (the built-in default) is always here.
        int status = infor.getFilePath() == null ? 4 : infor.mDownload_INFO.downloadStatus;
        // progress is the fraction done, from 0 to 1: 512 of 2048 bytes gives 0.25. While the
        // total is 0 or unknown it stays 0, so the ratio is never taken over zero.
        double progress = 0;
        if (infor.mDownload_INFO != null && infor.mDownload_INFO.fileTotalSize > 0) {
            progress = (double) infor.mDownload_INFO.fileCurrSize / infor.mDownload_INFO.fileTotalSize;
        }
        // A skin is marked in use when its show name equals the reader's configured skin name; a
        // null name never is.
        boolean using = infor.mShowName != null
                && infor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        holder.status.updateStatus(status, progress, using);
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusClick(infor);
                // Rebinds all rows, since the tap can change this skin's state and which skin is
                // in use.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time, because rows may have moved since binding;
                    // RecyclerView gives -1 for a row no longer in the adapter.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition(), infor);
                }
            }
        });
    }

    /**
     * The skin's button: a skin that is here (or built in) is put to use; a running download is
     * paused; any other is downloaded (added to FileDownloadManager first if it is new).
     */
    static void onStatusClick(FileDownloadInfor infor) {
        String path = infor.getFilePath();
        // A null path is the built-in skin, and status 4 is a finished download; useSkin gets the
        // path, null for the built-in one.
        if (path == null || infor.mDownload_INFO.downloadStatus == 4) {
            ThemeDetailFragment.useSkin(infor.mShowName, path);
            return;
        }
        FileDownloadManager manager = FileDownloadManager.getInstance();
        if (infor.mDownload_INFO.downloadStatus == 1) {
            FileDownload task = manager.getTask(path);
            if (task != null) {
                task.pause();
            }
            return;
        }
        // add builds a new FileDownload and cancels any existing one for the same path, so it runs
        // only for a path the manager does not know; a known download is resumed by start alone.
        if (manager.getProperty(path) == null) {
            manager.add(infor);
        }
        manager.start(path);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView category;
        final UIDownloadStatuTextView status;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.theme_item_name);
            category = itemView.findViewById(R.id.theme_item_category);
            status = itemView.findViewById(R.id.theme_item_status);
        }
    }
}
