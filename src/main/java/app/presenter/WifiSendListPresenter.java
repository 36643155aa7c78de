/*
 * Shows the Wi-Fi upload list and keeps it current from broadcasts. onCreate takes the
 * WifiSendManager singleton, logs a show event and registers the receiver for six actions.
 * onViewCreated then draws the manager's list. The receiver passes progress, status and whole-list
 * changes to the view and shows last-failure messages. Once the server-exit broadcast has arrived
 * and set serverExited, its message stays on screen. sendClose broadcasts ACTION_CLOSE, which this
 * presenter's own receiver answers by finishing the view.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import vd.WifiSendManager;

public class WifiSendListPresenter extends FragmentPresenter<WifiSendlistFragment> {
    /**
     * Taken from WifiSendManager.getInstance() in onCreate, so onViewCreated and the list calls
     * need onCreate to have run first.
     */
    public WifiSendManager uploadManager;
    /**
     * Set only by the server-exit broadcast and never cleared here.
     */
    public boolean serverExited;

    public WifiSendListPresenter(WifiSendlistFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadManager = WifiSendManager.getInstance();
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "upload_list");
        params.put("page_name", "上传列表");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params, true, null);

        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_WIFI_SENDING_PROGRESS");
        intent.addAction("ACTION_WIFI_SENDING_STATUS");
        intent.addAction("ACTION_WIFI_SENDING_DATACHANGED");
        intent.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
        intent.addAction("ACTION_WIFI_SERVER_EXIT");
        intent.addAction("ACTION_CLOSE");
        // The filter carries priority 1 and is registered with the receiver through ActionManager.
        intent.setPriority(1);
        ActionManager.registerBroadcastReceiver(receiver, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial list comes from the manager. Later changes arrive as
        // ACTION_WIFI_SENDING_DATACHANGED.
        getView().updateList(uploadManager.getSendList());
    }

    public void clearList() {
        uploadManager.clearList();
    }

    public void sendClose() {
        // Goes to every receiver registered for ACTION_CLOSE through ActionManager, including this
        // presenter's own, which finishes the view.
        Intent closeIntent = new Intent("ACTION_CLOSE");
        ActionManager.sendBroadcast(closeIntent);
    }

    public void deleteItem(FileIndexItem item) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("page_type", "upload_list");
        params.put("page_name", "上传列表");
        params.put("cli_res_type", "delete");
        // The click is logged before the manager deletes the item.
        BEvent.clickEvent(params, true, null);

        uploadManager.deleteItem(item);

    }

    public ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive while the view is detached are dropped, not queued.
            if (!isViewAttached())
                return;

            String action = intent.getAction();
            switch (action) {
                case "ACTION_WIFI_SENDING_PROGRESS":
                    // Progress and status broadcasts carry the item as a Serializable under item,
                    // and the view updates that one entry.
                    FileIndexItem item = (FileIndexItem) intent.getExtras().getSerializable("item");
                    getView().updateProgress(item);
                    break;
                case "ACTION_WIFI_SENDING_STATUS":
                    FileIndexItem item2 = (FileIndexItem) intent.getExtras().getSerializable("item");
                    getView().updateStatus(item2);
                    break;
                case "ACTION_CLOSE":
                    getView().finish();
                    break;
                case "ACTION_WIFI_SENDING_DATACHANGED":
                    // The whole list arrives under list and replaces the view's list.
                    List<FileIndexItem> list = (List<FileIndexItem>) intent.getExtras().getSerializable("list");
                    ((WifiSendlistFragment) getView()).updateList(list);
                    break;
                case "ACTION_WIFI_SENDING_LAST_FAIL":
                    // after the server has left, its exit message stays shown
                    if (!isServerExited()) {
                        String msg = intent.getExtras().getString("msg");
                        getView().showMessage(msg);
                    }
                    break;
                case "ACTION_WIFI_SERVER_EXIT":
                    // Shows the server-exit string and sets serverExited, which silences later
                    // ACTION_WIFI_SENDING_LAST_FAIL messages.
                    String msg1 = getView().getResources().getString(R.string.wifi_client_server_exit);
                    getView().showMessage(msg1);
                    setServerExited(true);
                    break;
                default:
            }
        }

        ;
    };

    private boolean isServerExited() {
        return serverExited;
    }

    ;

    private boolean setServerExited(boolean b) {
        // Returns the value just assigned.
        return this.serverExited = b;
    }

    ;
}
