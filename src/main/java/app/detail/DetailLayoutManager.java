package app.detail;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.rendatra.apksinstaller.appmanagement.AppDetailActivity;

public class DetailLayoutManager extends LinearLayoutManager {

    public final AppDetailActivity activity;

    /**
     * The context goes to LinearLayoutManager; rows are always laid out vertically and never
     * reversed.
     */
    public DetailLayoutManager(AppDetailActivity activity, Context context) {
        super(context, VERTICAL, false);
        this.activity = activity;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
