/*
 * Renders the drawer menu rows with a cycled icon background, the home logo or an icon-font glyph,
 * and selected styling for the row at the static current_position. Every click closes the drawer
 * at once. After 250 ms it navigates through MainActivity if the item has a URL or sub-menus,
 * moving the selection and rebinding. Tapping the row that is already selected only closes the
 * drawer again.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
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
import com.obvelin.tv.widgets.RateApp;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    private List<NavigationMenuItem> dataset = new ArrayList<>();
    public NavigationMenuItem selected_item;
    /**
     * Public and static; when FullMenuAdapter sets it to -1, no position matches and every row
     * binds with the unselected layout.
     */
    public static int current_position = 0;
    private Activity context;

    public NavigationMenuAdapter(List<NavigationMenuItem> dataset, Activity context) {
        initialize(dataset, context);
        backgrounds = context.getResources().getStringArray(R.array.nav_backgrounds);
    }

    /**
     * Stores the activity only together with a non-empty list; with null or empty input context
     * stays null and the click handler returns early.
     */
    public void initialize(List<NavigationMenuItem> menu_items, Activity context) {

        if (menu_items != null && !menu_items.isEmpty()) {
            this.dataset.addAll(menu_items);
            this.context = context;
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
        if (position == current_position) {
            return R.layout.menu_item_selected;
        } else {
            return R.layout.menu_item;
        }
    }

    private String[] backgrounds;

    @Override
    public void onBindViewHolder(final MenuItemViewHolder holder, final int position) {

        final NavigationMenuItem item = dataset.get(position);

        holder.title.setText(item.title);

        if (holder.iconBackground != null && backgrounds != null && backgrounds.length > 0) {
            // Backgrounds cycle by position modulo the array length, e.g. position 5 of a
            // two-entry array uses index 1.
            String color = backgrounds[position % backgrounds.length];
            int resId = MyApp.getResId(color, "drawable");
            if (resId > 0)
                holder.iconBackground.setBackground(context.getResources().getDrawable(resId));
        }

        if (item.isHome()) {
            holder.icon.setText(" ");
            holder.homeLogo.setVisibility(View.VISIBLE);
        } else {
            holder.homeLogo.setVisibility(View.GONE);

            int icon_code = MyApp.getIconResId(item.icon);
            if (icon_code > 0) {
                holder.icon.setText(context.getString(icon_code));
            }
        }

        if (position == current_position) {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_background));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            // Resource 0 removes the selection circle from a reused holder.
            holder.icon.setBackgroundResource(0);
        }

        if (holder.homeLogo != null && holder.homeLogo.getVisibility() == View.VISIBLE) {
            Utils.setBlackAndWhite(holder.homeLogo, position != current_position);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // context is null only when initialize received no items, and it is cast to
                // MainActivity below.
                if (context == null) return;

                new Handler().postDelayed(() -> {
                    if (Utils.exists(item.url) || Utils.exists(item.subMenus)) {

                        // current_position is read when the delayed callback runs, so tapping the
                        // current row skips navigation and the rebind.
                        if (current_position == position) {
                            ((MainActivity) context).closeDrawer();
                            return;
                        }

                        selected_item = item;
                        ((MainActivity) context).NavigateToMenuItem(item, false);
                        current_position = position;
                        // Rebinding all rows moves the selected layout and colours to the new
                        // position, because getItemViewType compares against current_position.
                        notifyDataSetChanged();
                    }
                }, 250);

                // These run immediately, before the delayed callback, so the drawer starts closing
                // before navigation begins.
                RateApp.app_launched(context);
                ((MainActivity) context).closeDrawer();

            }
        });

    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

}
