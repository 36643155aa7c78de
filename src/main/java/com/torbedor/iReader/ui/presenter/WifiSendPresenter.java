/*
 * Tracks files another device is sending over Wi-Fi by listening, between onCreate and onDestroy,
 * for three broadcast actions through ActionManager. File-list broadcasts record each device's
 * pending file names in deviceFiles, each received file is imported and struck from its device's
 * list, and a client exit drops that device. hasNoPendingFiles reads the map to tell whether
 * anything is still pending.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.vellelor.cata.zyts.fileimport.FileImporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.activity.WifiSendActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class WifiSendPresenter extends BasePresenter<WifiSendActivity> {
    /**
     * Device name to pending file names; no entry holds an empty list, since both putDeviceFiles
     * and removeDeviceFile drop a device whose list is or becomes empty.
     */
    private HashMap<String, ArrayList<String>> deviceFiles = new HashMap<>();

    private ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {

        @Override public void onReceive(Context context, Intent intent) {

            // Broadcasts arriving with no view attached are dropped, so their files are neither
            // imported nor removed from deviceFiles.
            if (getView() == null) {
                return;
            }

            String action = intent.getAction();

            switch (action) {
                case "ACTION_WIFI_RECEIVE_FILE":
                    // Imports the file found at the "file" path, then posts message 213 carrying
                    // the item's file name.
                    FileImporter helper = new FileImporter();
                    String srcPath = intent.getStringExtra("file");
                    String srcPathNmae = intent.getStringExtra("clientFileName");
                    FileItem item = new FileItem(new File(srcPath));
                    item.mSelected = true;
                    helper.importFile(item, true, false);
                    Message msg = new Message();
                    msg.what = 213;
                    msg.obj = item.mFileName;
                    APP.sendMessage(msg);

                    String deviceName = intent.getStringExtra("device");
                    // The pending entry is matched by "clientFileName", not by the local path or
                    // the "fileName" shown to the view.
                    removeDeviceFile(deviceName, srcPathNmae);

                    getView().onFileReceived(intent.getStringExtra("fileName"));
                    break;

                case "ACTION_WIFI_RECEIVE_FILELIST":
                    String d = intent.getStringExtra("device");
                    ArrayList<String> l = intent.getStringArrayListExtra("list");

                    // The new list replaces the device's previous one wholesale rather than
                    // merging with it.
                    putDeviceFiles(d, l);
                    break;

                case "ACTION_WIFI_CLIENT_EXIT":
                    String dd = intent.getStringExtra("device");
                    // Forgets the device, so its untransferred files stop counting as pending.
                    deviceFiles.remove(dd);
                    break;
            }

        }
    };

    /**
     * Sums list sizes across devices; e.g. device A pending ["a.txt","b.txt"] gives 2 and false,
     * and once both arrive A's entry is removed and the result is true.
     */
    public boolean hasNoPendingFiles() {
        // 没有正在接收的文件
        int count = 0;
        Iterator<Entry<String, ArrayList<String>>> iterator = deviceFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<String>> next = iterator.next();
            ArrayList<String> v = next.getValue();
            count += v.size();
        }
        return count == 0;
    }

    private void putDeviceFiles(String d, ArrayList<String> l) {
        // A null or empty list removes the device instead of storing an empty entry; a non-empty
        // list is stored as given.
        if (l == null || l.isEmpty()) {
            deviceFiles.remove(d);
            return;
        }
        deviceFiles.put(d, l);
    }

    /**
     * Removes the first matching name; an unknown device or name changes nothing.
     */
    private void removeDeviceFile(String d, String l) {
        ArrayList<String> list = deviceFiles.get(d);
        if (list != null) {
            list.remove(l);

            if (list.size() == 0) {
                deviceFiles.remove(d);
            }
        }
    }

    public WifiSendPresenter(WifiSendActivity activity) {
        super(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Registration here must be paired with onDestroy, which unregisters the same receiver
        // instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WIFI_RECEIVE_FILE");
        intentFilter.addAction("ACTION_WIFI_RECEIVE_FILELIST");
        intentFilter.addAction("ACTION_WIFI_CLIENT_EXIT");
        ActionManager.registerBroadcastReceiver(receiver, intentFilter);
    }

    public void onDestroy() {
        ActionManager.unregisterBroadcastReceiver(receiver);
    }

}
