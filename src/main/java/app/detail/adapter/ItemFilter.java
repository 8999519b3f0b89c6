/*
 * Narrows AppListAdapter's allApps to the entries whose appName contains the query, ignoring case,
 * and copies the matches into its filteredApps. As an Android Filter, performFiltering runs off
 * the main thread and publishResults runs on it. A null or empty query keeps every app. Both lists
 * are changed in place, not replaced.
 */
package app.detail.adapter;

import android.widget.Filter;

import app.detail.model.AppEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemFilter extends Filter {
    private final AppListAdapter adapter;

    public ItemFilter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        List<AppEntry> filteredList = new ArrayList<>();
        if (charSequence == null || charSequence.length() == 0) {
            filteredList.addAll(adapter.allApps);
        } else {
            for (AppEntry row : adapter.allApps) {
                if (row.appName.toLowerCase().contains(charSequence.toString().toLowerCase()))
                    filteredList.add(row);
            }
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredList;
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.filteredApps.clear();
        adapter.filteredApps.addAll((Collection<AppEntry>) filterResults.values);
        adapter.notifyDataSetChanged();
    }
}
