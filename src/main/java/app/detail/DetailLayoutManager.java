package app.detail;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.rendatra.apksinstaller.appmanagement.AppDetailActivity;

public class DetailLayoutManager extends LinearLayoutManager {

    public final AppDetailActivity activity;

    /**
     * The context argument is not used; rows are always laid out vertically and never reversed.
     */
    public DetailLayoutManager(AppDetailActivity activity, Context context) {
        super(VERTICAL, false);
        this.activity = activity;
    }

    @Override
    public boolean q() {
        return false;
    }
}
