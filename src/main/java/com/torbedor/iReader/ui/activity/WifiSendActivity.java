package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The Wi-Fi transfer screen: while it is open, books sent from a computer over Wi-Fi are
 * imported (by its presenter) and listed here as they arrive.
 */
public class WifiSendActivity extends ActivityBase {
    private final ArrayList<String> receivedFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final WifiSendPresenter presenter = new WifiSendPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_send);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, receivedFiles);
        ListView list = findViewById(R.id.wifi_received_list);
        list.setAdapter(adapter);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /** A book named fileName has arrived and been imported. */
    public void onFileReceived(String fileName) {
        if (fileName == null) {
            return;
        }
        receivedFiles.add(0, fileName);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
