/*
 * Shows the app's full navigation menu as one flat list. The settings' FullMenu is flattened so
 * each top-level item, flagged as a parent, is followed by its sub-menus. The result goes to a
 * FullMenuAdapter in a RecyclerView inside a NestedScrollView. The view is built once and reused
 * on later onCreateView calls. Scrolling broadcasts an up or down event to the main activity's
 * receivers, and the notification settings entry opens SettingsActivity.
 */
package com.obvelin.tv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseMainActivity;
import com.obvelin.tv.activities.SettingsActivity;
import com.obvelin.tv.adapters.FullMenuAdapter;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment with the full menu, showing each menu item followed by its sub menus
 * and a link to the notification settings.
 */
public class FullMenuFragment extends Fragment {

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mainLayout outlives the view, so inflation and adapter setup happen only on the first
        // call, while the title is set on every call.
        if (mainLayout == null) {
            createView(inflater.inflate(R.layout.fragment_full_menu, container, false));
        }

        BaseMainActivity.setTitle(getResources().getString(R.string.full_menu_title), getActivity());
        return mainLayout;
    }

    private NestedScrollView mainLayout;
    private List<NavigationMenuItem> dataSet;

    /**
     * Flattens two levels only; sub-menus of sub-menus are not added. Example: [A(sub: a1, a2), B]
     * becomes [A, a1, a2, B], with A and B marked isParent.
     */
    private List<NavigationMenuItem> normalizeMenu(List<NavigationMenuItem> originalMenu) {
        List<NavigationMenuItem> normalizedMenu = new ArrayList<>();

        for (NavigationMenuItem menu : originalMenu) {
            // Sets the flag on the item objects held by the settings themselves.
            menu.isParent = true;
            normalizedMenu.add(menu);

            if (Utils.exists(menu.subMenus)) {
                for (NavigationMenuItem subMenu : menu.subMenus) {
                    normalizedMenu.add(subMenu);
                }
            }
        }

        return normalizedMenu;
    }

    private void createView(View view) {

        this.mainLayout = (NestedScrollView) view;
        mainLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // on scroll up
            if (scrollY < oldScrollY) {
                Intent intent = new Intent(BaseMainActivity.SCROLL_UP_RECEIVER);
                MyApp.getSharedContext().sendBroadcast(intent);
            }
            // on scroll down
            if (scrollY > oldScrollY) {
                Intent intent = new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER);
                MyApp.getSharedContext().sendBroadcast(intent);
            }
        });

        mainLayout.findViewById(R.id.notification_settings).setOnClickListener(view1 -> getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class)));

        // dataSet stays null when the settings, their Menus or FullMenu are missing or empty.
        if (AppSettings.getInstance() != null && AppSettings.getInstance().Menus != null && Utils.exists(AppSettings.getInstance().Menus.FullMenu)) {
            dataSet = normalizeMenu(AppSettings.getInstance().Menus.FullMenu);
        }

        FullMenuAdapter adapter = new FullMenuAdapter(dataSet);
        RecyclerView recyclerView = mainLayout.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(MyApp.getSharedContext()));
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, so its
        // listener sees every scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
