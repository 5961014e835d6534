/*
 * Lists navigation menu items, inflating one layout for parent items and another for sub-items. A
 * click waits 250 ms on a Handler. Then, only for items with a URL, it records the item as
 * selected and broadcasts its title and url to MainActivity's navigation receiver. It also sets
 * NavigationMenuAdapter's static current_position to -1 so no row there matches, and rebinds every
 * row.
 */
package com.obvelin.tv.adapters;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    private List<NavigationMenuItem> dataset = new ArrayList<>();
    public NavigationMenuItem selected_item;

    public FullMenuAdapter(List<NavigationMenuItem> dataset){
        initialize(dataset);
    }

    /**
     * Appends to the existing list rather than replacing it; a null or empty list leaves both the
     * data and selected_item unchanged, so selected_item can stay null.
     */
    public void initialize(List<NavigationMenuItem> menu_items) {

        if (menu_items != null && !menu_items.isEmpty()) {
            this.dataset.addAll(menu_items);
            selected_item = menu_items.get(0);
        }
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // The returned layout id doubles as the view type that onCreateViewHolder inflates
        // directly.
        return dataset.get(position).isParent ? R.layout.menu_item_full : R.layout.menu_item_full_sub;

    }

    @Override
    public void onBindViewHolder(final MenuItemViewHolder holder, final int position) {

        final NavigationMenuItem item = dataset.get(position);

        holder.title.setText(item.title);

        int icon_code = MyApp.getIconResId(item.icon);
        if (icon_code > 0) {
            holder.icon.setText(MyApp.getSharedContext().getString(icon_code));
        } else {
            // Cleared so a reused holder does not keep an earlier item's glyph.
            holder.icon.setText("");
        }

        holder.mainLayout.setOnClickListener(v -> new Handler().postDelayed(() -> {
            if (Utils.exists(item.url)) {
                selected_item = item;
                Intent i = new Intent(MainActivity.NAVIGATION_RECEIVER);
                i.putExtra("title", item.title);
                i.putExtra("url", item.url);
                MyApp.getSharedContext().sendBroadcast(i);

                NavigationMenuAdapter.current_position = -1;
                notifyDataSetChanged();
            }
        }, 250));

    }

    @Override
    public int getItemCount() {
        return Utils.exists(dataset) ? dataset.size() : 0;
    }

}
