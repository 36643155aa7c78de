package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a market list (skins, plug-ins) and tells the listener: state 5 with the files, or
 * state 0 when the request or its answer failed. The answer is {code, msg, body:[{name, fileName,
 * url, icon, size, version, applyVer, introduce, price, author, category, previewImg:[..]}]}; a
 * file that FileDownloadManager already knows comes with its download.
 */
public class FileDownloadTask {

    public interface DownloadListener {
        void onStatusChanged(int state, ArrayList<FileDownloadInfor> list);
    }

    private final DownloadListener listener;
    private HttpChannel channel;

    public FileDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    /** Fetches the list at url; its files are of type (2 skin, 17 plug-in). */
    public void start(String url, final int type) {
        cancel();
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent e, int event, Object data) {
                if (event == 0) {
                    listener.onStatusChanged(0, null);
                } else if (event == 5) {
                    ArrayList<FileDownloadInfor> list = parse((String) data, type);
                    listener.onStatusChanged(list == null ? 0 : 5, list);
                }
            }
        });
        channel.get(URL.appendURLParam(url));
    }

    public void cancel() {
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
    }

    /** null when the answer is not a list. */
    static ArrayList<FileDownloadInfor> parse(String text, int type) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray body = json.getJSONArray("body");
            ArrayList<FileDownloadInfor> list = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                JSONObject o = body.getJSONObject(i);
                String fileName = o.getString("fileName");
                String path = FileDownloadConfig.getDownloadFullPath(fileName);
                FileDownloadInfor known = FileDownloadManager.getInstance().getProperty(path);
                if (known != null) {
                    list.add(known);
                    continue;
                }
                JSONArray previews = o.optJSONArray("previewImg");
                list.add(new FileDownloadInfor(type, path, o.optInt("size"), o.optString("url"),
                        o.optString("icon"), fileName, o.optString("sizeStr"), o.optString("version"),
                        o.optString("applyVer"), o.optString("introduce"), o.optDouble("price", 0),
                        o.optString("name"), true, o.optString("author"), o.optString("category"),
                        previews == null ? null : previews.toString()));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
