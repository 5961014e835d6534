/*
 * Runs a sub-menu tap for one item. An item with neither a url nor sub menus is ignored. A tap on
 * the row already held in the adapter's shared static current_position only closes the drawer. Any
 * other row makes MainActivity navigate to the item.
 */
package com.obvelin.tv.adapters;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

class NavigateRunnable implements Runnable{

        final NavigationMenuItem item;
        final SubNavigationMenuAdapter adapter;
        final int position;
        NavigateRunnable(SubNavigationMenuAdapter adapter, NavigationMenuItem item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }
        @Override
        public void run() {
            if(!Utils.exists(item.url) && !Utils.exists(item.subMenus)) {
                return;
            }

            if(SubNavigationMenuAdapter.current_position == position)
            {
                ((MainActivity)adapter.context).closeDrawer();
                return;
            }

            ((MainActivity)adapter.context).NavigateToMenuItem(item, true);
            // The position is recorded after navigating, and the redraw then moves the selected
            // layout to this row.
            SubNavigationMenuAdapter.current_position = position;
            adapter.notifyDataSetChanged();

        }
    }
