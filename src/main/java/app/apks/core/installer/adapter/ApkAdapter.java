/*
 * Backs a RecyclerView with ApkInfo rows behind one header row. The tab replaces the whole list
 * through setItems and single rows through updateItem, which takes adapter positions. Creating the
 * header holder starts the ad load, with the tab as the ad listener. Binding a row shows its icon,
 * label, version, file name and loading or installed mark. A tap hands the ApkInfo and its current
 * adapter position to startInstaller, and that position can go back to updateItem unchanged.
 */
package app.apks.core.installer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendatra.apksinstaller.R;

import app.ads.ui.NativeAdHelper;
import app.installer.model.ApkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Installer tab's list. Row 0 is a header holding a native ad, so adapter positions run one
 * ahead of item indices: item i is shown at position i + 1.
 */
public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The tab: it installs a tapped row's file, and hears how the header's ad loads.
     */
    public interface ApkAdapterListener extends NativeAdHelper.NativeAdListener {
        void startInstaller(ApkInfo apkInfo, int position);
    }

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_APK = 1;

    public Context context;
    public ApkAdapterListener listener;
    public NativeAdHelper adHelper;
    /**
     * Holds only the files, not the header. setItems swaps in a new list, so a view taken earlier
     * from getItems keeps showing the old one.
     */
    public List<ApkInfo> items = new ArrayList<>();

    public ApkAdapter(Context context, ApkAdapterListener listener, NativeAdHelper adHelper) {
        this.context = context;
        this.listener = listener;
        this.adHelper = adHelper;
    }

    public void setItems(List<ApkInfo> apkList) {
        // Copies the given list, so later changes to the caller's list leave the rows alone until
        // the next setItems.
        items = new ArrayList<>(apkList);
        notifyDataSetChanged();
    }

    /**
     * A read-only view of the items, without the header.
     */
    public List<ApkInfo> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Replaces the item shown at the given adapter position (its index plus one).
     */
    public void updateItem(int adapterPosition, ApkInfo apkInfo) {
        // Adapter position 3 replaces items[2]. Position 0, the header, gives index -1, and set
        // throws IndexOutOfBoundsException.
        items.set(adapterPosition - 1, apkInfo);
        notifyItemChanged(adapterPosition);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still gives a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_APK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_apk_header, parent, false);
            // The load starts each time RecyclerView creates a header holder. Binding position 0
            // does nothing, so a rebind starts no new load.
            FrameLayout frame = view.findViewById(R.id.fl_ad_placeholder);
            // The list layout (2); the frame shows once an ad arrives.
            adHelper.loadNativeAdWithListener(context.getString(R.string.native_fluid), 2, frame, listener);
            // A bare holder, since the header has no fields to bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ApkViewHolder(inflater.inflate(R.layout.item_apk, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        ApkViewHolder vh = (ApkViewHolder) holder;
        // Shifts the position back by the header: position 1 shows items[0].
        ApkInfo apkInfo = items.get(position - 1);
        Glide.with(context).load(apkInfo.getIconModel()).into(vh.ivAppIcon);
        vh.tvAppName.setText(apkInfo.appName);
        vh.tvAppVersion.setText(context.getString(R.string.version) + ": " + apkInfo.versionName);
        vh.tvFileName.setText(apkInfo.fileName);
        // 3: still loading, 1: installed
        vh.pbLoading.setVisibility(apkInfo.installState == 3 ? View.VISIBLE : View.GONE);
        vh.tvInstalled.setVisibility(apkInfo.installState == 1 ? View.VISIBLE : View.GONE);
        // The position is read when the row is tapped, not when it is bound, so a row that has
        // moved reports where it is now.
        vh.itemView.setOnClickListener(v -> listener.startInstaller(apkInfo, vh.getAdapterPosition()));
    }

    public static class ApkViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public TextView tvAppVersion;
        public TextView tvFileName;
        public ProgressBar pbLoading;
        public TextView tvInstalled;

        public ApkViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvAppVersion = itemView.findViewById(R.id.tv_app_version);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvInstalled = itemView.findViewById(R.id.tv_installed);
        }
    }
}
