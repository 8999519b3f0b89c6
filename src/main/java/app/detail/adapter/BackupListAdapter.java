/*
 * Shows the backups of one app as rows with time, size and version, plus restore and delete
 * buttons that report to an ActionListener. The rows live in items, kept newest first by setData
 * and insert through compareByTimeDesc. A full bind draws a whole row and captures its position in
 * the button listeners, which is why list changes rebind every row. Install progress reaches a row
 * through partial binds with an Integer payload, sent by hideAt or by the install receiver, which
 * toggle only the loading layout and the buttons.
 */
package app.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.model.BackupRecord;
import app.ads.ui.ApkUtils;

import com.rendatra.apksinstaller.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<BackupRecord> items;
    public Context context;
    public ActionListener listener;

    public BackupListAdapter(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_back_up, parent, false);
        return new BackupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApkUtils apkUtils = new ApkUtils(context);
        BackupRecord r = items.get(position);
        BackupViewHolder vh = (BackupViewHolder) holder;
        String time = apkUtils.formatTime(r.time);
        vh.timeText.setText(time);
        // The cast makes the division floating-point before it is rounded half-up to two places:
        // 1,000,000 bytes / 1,048,576 is 0.9537, shown as 0.95 MB, and 1,572,864 bytes gives 1.5
        // MB.
        double size = BigDecimal.valueOf((double) r.file.length() / (1024 * 1024)).setScale(2, RoundingMode.HALF_UP).doubleValue();
        vh.sizeText.setText(size + " MB");
        // The listener opens the restore or delete confirmation. The position is the one captured
        // at bind time.
        vh.restoreButton.setOnClickListener(v -> listener.install(position, r));
        vh.deleteButton.setOnClickListener(v -> listener.delete(position, r));
        String version;
        // A versionCode of -1 marks a backup whose version is not known yet: the row shows the
        // loading text, hides both buttons and shows the version name alone.
        if (r.versionCode == -1) {
            vh.loadingLayout.setVisibility(View.VISIBLE);
            vh.loadingText.setText(context.getString(R.string.loading));
            vh.restoreButton.setVisibility(View.INVISIBLE);
            vh.deleteButton.setVisibility(View.INVISIBLE);
            version = r.versionName;
        } else {
            version = r.versionName + " (" + r.versionCode + ")";
            vh.loadingLayout.setVisibility(View.INVISIBLE);
            vh.restoreButton.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
        }
        vh.versionText.setText(version);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        BackupViewHolder vh = (BackupViewHolder) holder;
        // An empty payload list asks for a full rebind, done by the two-argument bind. Only the
        // first payload is looked at, and a payload that is not an Integer changes nothing.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof Integer) {
                int msg = (int) payloads.get(0);
                // -1: preparing, 0: installing, 1: done, anything else: loading
                if (msg == -1) {
                    vh.loadingLayout.setVisibility(View.VISIBLE);
                    vh.loadingText.setText(context.getString(R.string.prepare_to_install));
                } else if (msg == 0) {
                    vh.loadingLayout.setVisibility(View.VISIBLE);
                    vh.loadingText.setText(context.getString(R.string.installing));
                } else if (msg == 1) {
                    vh.loadingLayout.setVisibility(View.INVISIBLE);
                    vh.restoreButton.setVisibility(View.VISIBLE);
                    vh.deleteButton.setVisibility(View.VISIBLE);
                    // Returns early so the buttons stay visible; every other payload falls through
                    // and hides them.
                    return;
                } else {
                    vh.loadingLayout.setVisibility(View.VISIBLE);
                    vh.loadingText.setText(context.getString(R.string.loading));
                }

                vh.restoreButton.setVisibility(View.INVISIBLE);
                vh.deleteButton.setVisibility(View.INVISIBLE);
            }
        } else onBindViewHolder(holder, position);
    }

    /**
     * Takes the rows newest first, the order insert keeps.
     */
    public void setData(List<BackupRecord> records) {
        // Copies the given list, so later changes to it do not reach the adapter.
        items = new ArrayList<>(records);
        Collections.sort(items, BackupListAdapter::compareByTimeDesc);
        notifyDataSetChanged();
    }

    /**
     * A read-only view of the rows, in the adapter's order.
     */
    public List<BackupRecord> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void set(int position, BackupRecord record) {
        items.set(position, record);
        // Redraws only this row; position must be a current index, or items.set throws.
        notifyItemChanged(position);
    }

    /**
     * Adds a new backup in its place in the newest-first order. Every row is bound again, so the
     * positions the rows captured stay right.
     */
    public void insert(BackupRecord record) {
        items.add(record);
        Collections.sort(items, BackupListAdapter::compareByTimeDesc);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        // A full refresh, so the rows below the removed one rebind with their new positions.
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the row's busy state: see the payloads in onBindViewHolder.
     */
    public void hideAt(int position, int payload) {
        notifyItemChanged(position, payload);
    }

    public static int compareByTimeDesc(BackupRecord r1, BackupRecord r2) {
        // Long.compare with the arguments swapped puts later times first: times 100 and 200
        // compare as positive, so 200 comes ahead.
        return Long.compare(r2.time, r1.time);
    }

    public class BackupViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView versionText;
        public TextView sizeText;
        public Button restoreButton;
        public Button deleteButton;
        public ConstraintLayout loadingLayout;
        public TextView loadingText;

        public BackupViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_back_up_time);
            versionText = itemView.findViewById(R.id.tv_back_up_version);
            sizeText = itemView.findViewById(R.id.tv_back_up_size);
            restoreButton = itemView.findViewById(R.id.bt_restore);
            deleteButton = itemView.findViewById(R.id.bt_delete);
            loadingLayout = itemView.findViewById(R.id.cl_restore_loading);
            loadingText = itemView.findViewById(R.id.tv_loading);
        }
    }

    /**
     * Implemented by AppDetailActivity: install and delete show the restore and delete
     * confirmations for a row.
     */
    public interface ActionListener {
        void install(int position, BackupRecord record);

        void delete(int position, BackupRecord record);

        /**
         * Called by the install receiver when it gets the prepare stage.
         */
        void onBackupListChanged();
    }
}
