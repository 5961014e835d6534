/*
 * Binds a notification topic to a switch. The switch shows the topic name and whether the topic is
 * registered, and each tap registers or unregisters the topic to match the new state.
 */
package com.obvelin.tv.adapters.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.notification.NotificationTopicItem;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder {
    View view, background;
    Switch option;

    public SettingsItemViewHolder(View view) {
        super(view);
        this.view = view;
        option = view.findViewById(R.id.option_check);
        background = view.findViewById(R.id.option_background);
    }

    public void setValues(NotificationTopicItem notificationTopicItem) {
        this.option.setText(notificationTopicItem.topic);
        this.option.setChecked(notificationTopicItem.isRegistered());
        // Loads normal.ttf from the activity's assets on every bind, so MyApp.ACTIVITY must
        // already be set.
        this.option.setTypeface(Typeface.createFromAsset(MyApp.ACTIVITY.getAssets(), "normal.ttf"));
        // The click listener runs after the switch has toggled, so isChecked already gives the
        // state the user chose.
        this.option.setOnClickListener(view -> {
            if(this.option.isChecked())
                notificationTopicItem.Register();
            else
                notificationTopicItem.Unregister();
        });
    }
}
