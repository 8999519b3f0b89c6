/*
 * Backs the Manage tab's RecyclerView of apps. setApps and clearAll reset both lists together.
 * updateApp and removeApp take a position in filteredApps and repeat the change in allApps by
 * looking up the same entry. A check box tap flips the entry's checked flag and reports it to the
 * Listener. A row tap opens AppDetailActivity through the listener, cast to ManageAppsFragment.
 * Partial binds with payload 2 or 3 only set the box.
 */
package app.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.appmanagement.AppDetailActivity;
import com.rendatra.apksinstaller.appmanagement.ManageAppsFragment;

import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;
import app.detail.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The Manage tab's list: one row per app, with no header, so adapter positions are list
 * positions. allApps holds every loaded app and filteredApps the ones ItemFilter lets through,
 * which are the rows shown.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {

    /**
     * Told when a row's check box selects or deselects its app.
     */
    public interface Listener {
        void selectApp(int position, AppEntry appEntry);

        void deselectApp(int position, AppEntry appEntry);
    }

    public Context context;
    /**
     * Besides getting select and deselect calls, it is cast to ManageAppsFragment on a row tap, so
     * a listener of any other class throws ClassCastException there.
     */
    public Listener listener;
    public NativeAdHelper adHelper;
    public List<AppEntry> allApps = new ArrayList<>();
    public List<AppEntry> filteredApps = new ArrayList<>();

    public AppListAdapter(Context context, Listener listener, NativeAdHelper adHelper) {
        this.context = context;
        this.listener = listener;
        this.adHelper = adHelper;
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter(this);
    }

    public void setApps(List<AppEntry> apps) {
        // Two separate copies, so removing from or filtering one list does not change the other;
        // at first every app is shown.
        allApps = new ArrayList<>(apps);
        filteredApps = new ArrayList<>(apps);
        notifyDataSetChanged();
    }

    public void clearAll() {
        // Empties both lists in place rather than replacing them.
        allApps.clear();
        filteredApps.clear();
        notifyDataSetChanged();
    }

    public AppEntry getApp(int position) {
        return filteredApps.get(position);
    }

    public void updateApp(int position, AppEntry appEntry) {
        // set returns the entry it replaced. indexOf then finds it in allApps with equals; at -1
        // only the shown list changes.
        AppEntry old = filteredApps.set(position, appEntry);
        int index = allApps.indexOf(old);
        if (index != -1) {
            allApps.set(index, appEntry);
        }
        notifyItemChanged(position);
    }

    public void removeApp(int position) {
        // remove(int) returns the removed entry, and allApps.remove then drops the first equal
        // one. Rows after the position move up by one.
        allApps.remove(filteredApps.remove(position));
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Only shown rows count, so a filter that lets nothing through gives 0 rows.
        return filteredApps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppEntry appEntry = filteredApps.get(position);
        Glide.with(context).load(appEntry.loadIcon()).into(holder.ivAppIcon);
        holder.tvAppName.setText(appEntry.appName);
        holder.tvAppVersion.setText(context.getString(R.string.version) + ": " + appEntry.versionName);
        // Holders are reused, so the box is set from the entry on every full bind, not left from
        // an earlier app.
        holder.cbSelect.setChecked(appEntry.checked);
        // An app kept only as a backup is shown greyed.
        if (appEntry.fromBackup) {
            ApkUtils.setGrayscale(holder.ivAppIcon);
            holder.tvAppName.setTextColor(context.getResources().getColor(R.color.colorGrey5));
        } else {
            // The else branch resets the colour filter and text colour, because a reused holder
            // may still be grey from a backup row.
            holder.ivAppIcon.clearColorFilter();
            holder.tvAppName.setTextColor(context.getResources().getColor(R.color.colorText));
        }
        holder.cbSelect.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The flag is flipped before the listener is called, so selectApp and deselectApp see
            // the new state.
            appEntry.checked = !appEntry.checked;
            if (appEntry.checked) {
                listener.selectApp(pos, appEntry);
            } else {
                listener.deselectApp(pos, appEntry);
            }
        });
        // The fragment reads pendingPosition when the detail screen returns its result (101).
        holder.itemView.setOnClickListener(v -> {
            ManageAppsFragment fragment = (ManageAppsFragment) listener;
            // Stored on the fragment before the activity starts, so the same position is read back
            // when result 101 arrives.
            fragment.pendingPosition = holder.getAdapterPosition();
            Intent intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra("extraAppInfo", filteredApps.get(fragment.pendingPosition));
            fragment.startActivityForResult(intent, 101);
        });
    }

    /**
     * Payload 2 checks the row's box (selected), 3 clears it (deselected); anything else binds
     * the whole row.
     */
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position, List<Object> payloads) {
        // If both payloads are queued, 2 is checked first and the box ends checked. Neither
        // payload touches the entry, icon or click listeners.
        if (payloads.contains(2)) {
            holder.cbSelect.setChecked(true);
        } else if (payloads.contains(3)) {
            holder.cbSelect.setChecked(false);
        } else {
            // An empty payload list, as from notifyItemChanged without a payload, falls through to
            // the full bind.
            onBindViewHolder(holder, position);
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public TextView tvAppVersion;
        public CheckBox cbSelect;

        public AppViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvAppVersion = itemView.findViewById(R.id.tv_app_version);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
