/*
 * Receives books sent over Wi-Fi and tracks, for each sending device, the client file names still
 * expected. The receiver registered in onCreate handles three actions. A file-list broadcast sets
 * a device's pending list. A received file is imported, announced by app message and view
 * callback, and struck from that device's list. A client-exit broadcast drops the device. isEmpty
 * reports whether any file is still pending across all devices.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import q8.FileSelectHelper;

public class WifiReceivePresenter extends BasePresenter<WifiSendActivity> {

    // files still expected from each sending device
    public HashMap<String, ArrayList<String>> deviceFiles = new HashMap<String, ArrayList<String>>();

    public WifiReceivePresenter(WifiSendActivity view) {
        super(view);
    }

    public void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_RECEIVE_FILE");
        filter.addAction("ACTION_WIFI_RECEIVE_FILELIST");
        filter.addAction("ACTION_WIFI_CLIENT_EXIT");
        ActionManager.registerBroadcastReceiver(receiver, filter);
    }

    public void onDestroy() {
        ActionManager.unregisterBroadcastReceiver(receiver);
    }

    public ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no view the whole broadcast is dropped, so the pending lists are not updated
            // either.
            if (getView() == null) {
                return;
            }

            String action = intent.getAction();

            switch (action) {
                case "ACTION_WIFI_CLIENT_EXIT":
                    String dev = intent.getStringExtra("device");
                    deviceFiles.remove(dev);
                    break;
                case "ACTION_WIFI_RECEIVE_FILE":

                    // The path in the file extra is imported as a selected FileItem. Message 213
                    // then carries its file name to the app handler.
                    FileSelectHelper helper = new FileSelectHelper();
                    String recFile = intent.getStringExtra("file");
                    FileItem item = new FileItem(new File(recFile));
                    item.mSelected = true;
                    helper.importFile(item, true, false);

                    Message msg = new Message();
                    msg.what = 213;
                    msg.obj = item.mFileName;
                    APP.sendMessage(msg);

                    String device = intent.getStringExtra("device");
                    String clientFileName = intent.getStringExtra("clientFileName");
                    // Pending entries are keyed by the sender's clientFileName, while the view is
                    // given fileName.
                    removeFile(device, clientFileName);

                    String fileName = intent.getStringExtra("fileName");
                    getView().onFileReceived(fileName);

                    break;
                case "ACTION_WIFI_RECEIVE_FILELIST":
                    String dev1 = intent.getStringExtra("device");
                    ArrayList<String> list = intent.getStringArrayListExtra("list");
                    setFiles(dev1, list);
                    break;
                default:
            }
        }
    };

    /**
     * Removes the first matching name from the device's list and drops the device once its list is
     * empty. Example: A has [x, y]; receiving x leaves [y], and receiving y removes A. An unknown
     * device is ignored.
     */
    private void removeFile(String device, String clientFileName) {
        ArrayList<String> files = deviceFiles.get(device);
        if (files != null) {
            files.remove(clientFileName);
            if (files != null && files.size() == 0) {
                deviceFiles.remove(device);
            }
        }
    }

    /**
     * A new list replaces any earlier one for that device rather than adding to it. A null or
     * empty list removes the device.
     */
    private void setFiles(String device, ArrayList<String> files) {

        if (files == null || files.isEmpty()) {
            deviceFiles.remove(device);
        } else {
            deviceFiles.put(device, files);
        }
    }

    /**
     * Example: A with [x] and B with [] sums to 1, so the result is false. With no devices the sum
     * is 0, so the result is true.
     */
    public boolean isEmpty() {
        int sumRemainSize = 0;
        for (ArrayList<String> list : deviceFiles.values()) {
            sumRemainSize += list.size();
        }

        return sumRemainSize == 0 ? true : false;
    }
}
