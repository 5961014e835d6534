/*
 * Lists notification topics in a RecyclerView. With no extras, or with loadDefaultItem true, it
 * copies the topics already held by AppSettings and makes no request. Otherwise getData asks
 * ApiHelper.LoadData in cache-only mode, and this activity, as the RequestListener, receives the
 * list in onDataReady, which replaces the dataset. getData counts its calls and, after three
 * loads, shows a retry dialog that resets the count.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements RequestListener<NotificationTopicItem> {

    SettingsAdapter adapter;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * url is the endpoint name given to getAPIUrl; cacheKey is the key LoadData uses for the
     * cache.
     */
    String url ="topics", cacheKey ="topics";
    /**
     * Shared with the adapter; it is changed in place and then the adapter is notified.
     */
    List<NotificationTopicItem> dataset = new ArrayList<>();
    /**
     * Number of getData calls since the last retry reset.
     */
    int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.setSystemBarColor(this, R.color.page_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), this);

        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        adapter = new SettingsAdapter(dataset);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        // True when there are no extras. With extras, a missing key reads as false, so the topics
        // are requested instead.
        boolean loadDefaultItem = (bundle == null) ||  bundle.getBoolean("loadDefaultItem");

        if(loadDefaultItem){
            if(AppSettings.getInstance()!=null && Utils.exists(AppSettings.getInstance().Topics)) {
                dataset.addAll(AppSettings.getInstance().Topics);
                adapter.notifyDataSetChanged();
            }
            // Hidden at once because this path makes no request.
            progressBar.setVisibility(View.GONE);
        }else{
            getData("");
        }

    }

    @Override
    public void getData(String query) {
        // Post-increment: calls seeing 0, 1 and 2 load, and the fourth call (3) shows the dialog.
        // Retry sets the count back to 0 and calls getData again, which loads.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(this, R.string.failed_to_connect, R.string.fa_plug, true, (v)-> {
                requestCount = 0;
                getData(query);
            }, R.string.retry, R.string.fa_refresh);
        } else {
            // The anonymous TypeToken subclass keeps the List<NotificationTopicItem> type at
            // runtime, so the reply can be parsed as that list.
            ApiHelper.LoadData(ApiHelper.getAPIUrl(url), cacheKey, this, LoadMode.ONLY_CACHE, new TypeToken<List<NotificationTopicItem>>() {
            }.getType());
        }

    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }


    public void closeForm(View v){
        finish();
    }

    @Override
    public void onDataReady(NotificationTopicItem result) {

    }

    @Override
    public void onDataReady(List<NotificationTopicItem> result, boolean isFromCache) {
        // A null or empty reply keeps the current list; any other reply replaces it instead of
        // appending.
        if(result!=null && !result.isEmpty()) {
            if(dataset!=null && !dataset.isEmpty() )
                dataset.clear();
            dataset.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        // The View visibility constant is applied to the bar as given.
        progressBar.setVisibility(visibility);
    }

}
