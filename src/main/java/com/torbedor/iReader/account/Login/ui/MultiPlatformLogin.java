package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.account.LoginType;

/**
 * The login screen's row of login ways (LoginPlatformRegistry), the current one marked; a tap asks
 * the callback to log in that way.
 */
public class MultiPlatformLogin extends RecyclerView {

    private PlatformLoginCallback platformLoginCallback;

    public MultiPlatformLogin(Context context) {
        this(context, null);
    }

    public MultiPlatformLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new LoginPlatformRecyclerViewDecoration(0));
    }

    public void setCurrentType(LoginType type) {
        LoginPlatformRecyclerViewAdapter adapter = new LoginPlatformRecyclerViewAdapter(getContext(), type);
        adapter.setListener(new LoginPlatformRecyclerViewAdapter.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(LoginType selected) {
                if (platformLoginCallback != null) {
                    platformLoginCallback.onPlatformLogin(selected);
                }
            }
        });
        setAdapter(adapter);
    }

    public void setPlatformLoginCallback(PlatformLoginCallback callback) {
        platformLoginCallback = callback;
    }

    /** The screen is going away: taps reach no one any more. */
    public void release() {
        platformLoginCallback = null;
        setAdapter(null);
    }
}
