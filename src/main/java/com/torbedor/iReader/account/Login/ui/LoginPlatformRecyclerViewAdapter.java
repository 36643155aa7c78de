/*
 * Shows the login platforms as a RecyclerView list and reports which one the user taps. The
 * platform list is fetched from LoginPlatformRegistry for a given last-used login type, both in
 * the constructor and again in updatePlatforms, which then redraws every row. Each row is inflated
 * from platform_item, and its holder binds one LoginPlatform, showing that platform's icon and a
 * last-use badge. A tap on a row passes the bound platform's type to the listener set through
 * setListener, then records the click for analytics.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginPlatform;
import com.torbedor.iReader.account.Login.model.LoginPlatformRegistry;
import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;

public class LoginPlatformRecyclerViewAdapter extends RecyclerView.Adapter<LoginPlatformRecyclerViewAdapter.PlatformViewHolder> {

    /**
     * Looks up the row's badge and icon views once and keeps the platform last bound, so a click
     * reports the row's current item even after the holder is recycled.
     */
    class PlatformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout lastUseLayout;
        public ImageView platformImage;
        private LoginPlatform platform;
        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);
            lastUseLayout = (FrameLayout) itemView.findViewById(R.id.platform_last_use);
            platformImage = (ImageView) itemView.findViewById(R.id.platform_image);
            itemView.setOnClickListener(this);
        }

        public void bind(LoginPlatform platform) {
            this.platform = platform;
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the
            // badge stay the same size.
            lastUseLayout.setVisibility(platform.isLastUsed()? View.VISIBLE : View.INVISIBLE);
            platformImage.setImageResource(platform.getIconRes());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            listener.onPlatformSelected(platform.getType());
            // The analytics call comes after the listener, so it is reached only when the listener
            // call returns normally.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public interface OnPlatformSelectedListener {
        public void onPlatformSelected(LoginType type);
    }

    private Context context;
    private ArrayList<LoginPlatform> platforms;
    private OnPlatformSelectedListener listener;
    public LoginPlatformRecyclerViewAdapter(Context context, LoginType lastUsedType) {
        this.context = context;
        // The list the registry returns for lastUsedType; the adapter only reads it, for the item
        // count and for binding.
        platforms = LoginPlatformRegistry.getPlatforms(lastUsedType);
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlatformViewHolder holder, int position) {
        LoginPlatform platform = platforms.get(position);
        holder.bind(platform);
    }

    public void setListener(OnPlatformSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.platform_item, parent, false);
        return new PlatformViewHolder(view);
    }

    public void updatePlatforms(LoginType lastUsedType) {
        platforms = LoginPlatformRegistry.getPlatforms(lastUsedType);
        // A full refresh, so every visible row is bound again against the newly fetched list.
        notifyDataSetChanged();
    }
}
