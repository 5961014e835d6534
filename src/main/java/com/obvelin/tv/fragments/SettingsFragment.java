/*
 * Shows notification topics in a RecyclerView, either from the topics in AppSettings or fetched
 * from the "topics" endpoint. createView builds the layout once; onCreateDialog and onCreateView
 * both call it when mainLayout is still null, so whichever runs first builds it and the other
 * reuses it. getData caps repeated requests and offers a retry sheet, and the list callback
 * replaces the dataset in place. The single-item callback, onNoNewData and onResultEmpty do
 * nothing.
 */
package com.obvelin.tv.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseMainActivity;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends DialogFragment implements RequestListener<NotificationTopicItem> {
    private SettingsAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place instead of
     * replaced.
     */
    private List<NotificationTopicItem> dataset = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Counts getData calls; only the retry button in the failure sheet resets it.
     */
    private int requestCount = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mainLayout == null)
            createView(View.inflate(getContext(), R.layout.fragment_settings, null));

        View closeButton = mainLayout.findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> this.dismiss());
        }

        if (getActivity() != null)
            BaseMainActivity.setTitle(getResources().getString(R.string.notifications_action), getActivity());

        // Back presses and outside taps cannot close the dialog; the close button is the way out.
        setCancelable(false);
        // The base dialog is returned as is; the content is supplied through onCreateView.
        return super.onCreateDialog(savedInstanceState);
    }

    private NestedScrollView mainLayout = null;

    private void createView(View view) {
        mainLayout = view.findViewById(R.id.nested_scroll_view);
        mainLayout.setNestedScrollingEnabled(false);

        mainLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY < oldScrollY)
                MyApp.getSharedContext().sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));

            if (scrollY > oldScrollY)
                MyApp.getSharedContext().sendBroadcast(new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER));
        });

        adapter = new SettingsAdapter(dataset);
        RecyclerView recyclerView = mainLayout.findViewById(R.id.recycler);
        progressBar = mainLayout.findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        // No arguments, or "loadDefaultItem" true, uses the stored topics; arguments without that
        // key read false and trigger a network request.
        boolean useDefaultData = args == null || args.getBoolean("loadDefaultItem");

        if (!useDefaultData)
            getData("");
        else {
            if (AppSettings.getInstance() != null && Utils.exists(AppSettings.getInstance().Topics)) {
                List<NotificationTopicItem> topics = AppSettings.getInstance().Topics;
                dataset.addAll(topics);
                adapter.notifyDataSetChanged();
            }

            // The stored-topics path makes no request, so the title and progress bar are hidden
            // right away.
            mainLayout.findViewById(R.id.title).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataReady(NotificationTopicItem data) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainLayout == null)
            createView(inflater.inflate(R.layout.fragment_settings, container, false));

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() == null)
            return;

        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);

        if (getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void getData(String param) {
        // Post-increment lets calls with counts 0, 1 and 2 send a request; the fourth call shows
        // the failure sheet, whose retry resets the count to 0 and asks again.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.failed_to_connect, R.string.fa_plug, true, view -> {
                requestCount = 0;
                getData(param);
            }, R.string.retry, R.string.fa_refresh);
        } else {
            Type typeToken = new TypeToken<List<NotificationTopicItem>>() {
            }.getType();
            // Skips the cache and answers through onDataReady(List, boolean).
            ApiHelper.LoadData(ApiHelper.getAPIUrl("topics"), "topics", this, LoadMode.ONLY_WEB, typeToken);
        }
    }

    @Override
    public void onDataReady(List<NotificationTopicItem> newData, boolean isFromCache) {
        // A null or empty result keeps the current list on screen.
        if (newData != null && !newData.isEmpty()) {
            if (Utils.exists(dataset))
                dataset.clear();

            dataset.addAll(newData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
