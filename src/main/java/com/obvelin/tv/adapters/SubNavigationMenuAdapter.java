/*
 * Shows the drawer's sub-menu items and highlights the selected one. The static current_position,
 * shared by all instances and by NavigateRunnable, decides which row inflates the selected layout.
 * A tap waits 250 ms and then acts only for an item with a url or sub menus. It broadcasts a
 * navigation intent to MainActivity's receiver, records the row as current and redraws all rows so
 * the highlight moves.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubNavigationMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    /**
     * Package-private so NavigateRunnable can read it. It stays null when the list is null or
     * empty, because initialize returns before setting it, and a tap then does nothing.
     */
    Activity context;
    private int colorId;
    private List<NavigationMenuItem> dataset = new ArrayList<>();

    public SubNavigationMenuAdapter(List<NavigationMenuItem> dataset, Activity context, int colorId)
    {
        initialize(dataset, context);
        this.colorId = colorId;
    }
    private void initialize(List<NavigationMenuItem> dataset, Activity context)
    {
        if(dataset == null || dataset.isEmpty())
            return;

        // Copies the items, so later changes to the caller's list do not show here.
        this.dataset.addAll(dataset);
        this.context = context;
    }

    @Override
    @NonNull
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id chosen by getItemViewType.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == current_position)
            return R.layout.menu_item_small_selected;
        return R.layout.menu_item_small;
    }

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    public static int current_position;
    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {

        NavigationMenuItem item = dataset.get(position);
        holder.title.setText(item.title);

        int icoid = MyApp.getIconResId(item.icon);
        // Only a positive resource id sets the icon text; otherwise a reused holder keeps the text
        // it had.
        if(icoid > 0)
            holder.icon.setText(context.getString(icoid));

        holder.icon.setTextColor(context.getResources().getColor(this.colorId));
        holder.mainLayout.setOnClickListener(v -> {

                if(context == null)
                    return;

                new Handler().postDelayed(() -> {
                    if(!Utils.exists(item.url) && !Utils.exists(item.subMenus))
                        return;
                    Intent intent = new Intent(MainActivity.NAVIGATION_RECEIVER);
                    intent.putExtra("title", item.title);
                    intent.putExtra("url", item.url);
                    intent.putExtra("is_child", true);
                    // The index is the row's position in this list.
                    intent.putExtra("index", position);
                    MyApp.getSharedContext().sendBroadcast(intent);

                    current_position = position;
                    notifyDataSetChanged();
            
                }, 250);
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }
}
