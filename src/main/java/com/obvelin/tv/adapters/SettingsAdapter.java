/*
 * Lists notification topics as checkable settings rows, each inflated from one layout and filled
 * by its holder from the topic at that position; a null list gives no rows.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SettingsItemViewHolder;
import com.obvelin.tv.models.notification.NotificationTopicItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsItemViewHolder> {

    /**
     * One layout serves every row; with no getItemViewType override, all rows share one view type.
     */
    int mLayout = R.layout.settings_checkable_item;
    List<NotificationTopicItem> dataset;
    public SettingsAdapter(List<NotificationTopicItem> dataset)
    {
        // The list is kept by reference, so later changes show once the adapter is notified.
        this.dataset = dataset;
    }
    @Override
    public SettingsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new SettingsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsItemViewHolder holder, int position) {
        holder.setValues(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }
}
