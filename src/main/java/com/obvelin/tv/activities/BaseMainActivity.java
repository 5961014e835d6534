/*
 * Hosts the main screen. It builds a sorted navigation list from the app settings, sets up an
 * optional drawer plus a navigation recycler and a sub-menu recycler, and swaps fragments into the
 * frame layout as items are chosen. onCreate runs in a fixed order: menu items are gathered before
 * the layout is set, views are found before the toolbar and drawer are wired, and the first item
 * loads last. Menu selections, toolbar action buttons, back presses and broadcasts all funnel into
 * NavigateToMenuItem. The adapters' static current_position fields and the static
 * isBottomNavigation are shared with other classes. Package-scoped broadcasts, registered in
 * onResume and removed in onPause, let other components hide or show the bars, set the title or
 * navigate.
 */
package com.obvelin.tv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.joanzapata.iconify.IconDrawable;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.adapters.SubNavigationMenuAdapter;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class BaseMainActivity extends AppCompatActivity {

    /**
     * Set to true when an ad request fails; nothing in this class sets it back to false.
     */
    public static boolean FAILED_ADS = false;
    /**
     * Read from a boolean resource in onCreate. It picks the navigation recycler's orientation and
     * gates both animateNavigation and hideNavigation.
     */
    public static boolean isBottomNavigation;
    /**
     * Broadcast action names. The receivers are registered as not exported, and setTitle(String,
     * Activity) targets its own package, so these actions travel only inside the app.
     */
    public static String SCROLL_UP_RECEIVER = "com.examplevendor.scroll_up_receiver";
    public static String SCROLL_TOP_RECEIVER = "com.examplevendor.scroll_top_receiver";
    public static String SCROLL_DOWN_RECEIVER = "com.examplevendor.scroll_down_receiver";
    public static String NAVIGATION_RECEIVER = "com.examplevendor.navigation_receiver";
    public static String SET_TITLE_RECEIVER = "com.examplevendor.set_title_receiver";
    protected Toolbar toolbar;
    protected TextView title;
    protected DrawerLayout drawer;
    protected View submenuWrapper;
    protected View backButton;
    protected View navigationWrapper;
    protected View search_bar;
    protected RecyclerView navigationRecycler, subNavRecycler;
    protected List<NavigationMenuItem> navigationMenuItems, topMenu;
    protected NavigationMenuAdapter navAdapter;
    protected SubNavigationMenuAdapter subNavAdapter;
    protected MenuItem searchMenuItem;
    /**
     * Color resource ids that getToolbarColor indexes modulo their length. While this is null, the
     * primary color is used.
     */
    protected int[] backgrounds;
    protected View topPadding;
    /**
     * Ad size used for the first request and restored in onAdLoaded.
     */
    protected int adWidth = 300, adHeight = 250;
    /**
     * Position of the home item, set by loadFirstMenuItem. A back press returns here.
     */
    protected int initialNavigationIndex = 0;
    protected boolean isFromMain = true;
    protected PublisherAdView mPublisherAdView = null;
    /**
     * When true in bottom mode, the bottom bar shows only on the home item.
     */
    protected boolean hideNavigationIfNotMain = true;
    /**
     * One list reused for every parent item. setupSubMenuNavigation clears and refills it, and the
     * sub adapter is given this same instance.
     */
    protected List<NavigationMenuItem> subNavItems = new ArrayList<>();
    /**
     * Together with isSearchBarHide, this records the last requested animation state so repeated
     * scroll events do not restart an animation.
     */
    protected boolean isNavigationHide = false;
    protected boolean isSearchBarHide = false;
    FrameLayout frameLayout;
    /**
     * Kept so that going back to the home item reuses the same PageFragment instead of creating a
     * new one.
     */
    PageFragment homeFragment;
    /**
     * Taken from the "exit_on_back" extra when the activity opens a specific screen. When true,
     * back finishes at once.
     */
    boolean exitOnBack = false;
    /**
     * Open during the two-second window after the first exit press.
     */
    boolean backDoubleClicked = false;
    /**
     * Scrolling up brings both bars back into view.
     */
    private BroadcastReceiver scrollUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            animateNavigation(false);
            animateSearchBar(false);
        }
    };
    /**
     * Scrolling down slides both bars off screen.
     */
    private BroadcastReceiver scrollDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            animateNavigation(true);
            animateSearchBar(true);
        }
    };
    /**
     * A missing title extra is ignored, so the current title stays.
     */
    private BroadcastReceiver titleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String t = intent.getStringExtra("title");
            if (Utils.exists(t))
                setTitle(t);
        }
    };

    /**
     * Any activity can call this helper. setPackage keeps the broadcast inside this app, where
     * titleReceiver picks it up while the main activity is resumed.
     */
    public static void setTitle(String title, Activity activity) {
        Intent i = new Intent(SET_TITLE_RECEIVER);
        i.putExtra("title", title);
        i.setPackage(activity.getPackageName());
        activity.sendBroadcast(i);
    }

    /**
     * Runs before setContentView, so overrides may only prepare data here, not touch views.
     */
    protected void initializeFragments() {

        getNavigationMenuItems();
    }

    public void onSearchClicked(View v) {

        startActivity(new Intent(this, SearchActivity.class));
    }

    public void startSettings(View v) {

        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadNavigationMenu, whose adapter is built on navigationMenuItems.
        initializeFragments();

        isBottomNavigation = getResources().getBoolean(R.bool.navigation_is_bottom);

        // Points the app-wide field at this activity. onResume sets it again, so it follows
        // whichever instance resumed last.
        MyApp.ACTIVITY = this;
        MyApp.initialize(this);

        // The layout is inflated only after the menu data exists and before any findViewById call.
        setContentView(R.layout.activity_main);

        frameLayout = findViewById(R.id.frame_layout);

        initializeViews();

        AppSettings.getInstance();

        forceRTLIfSupported();

        setupStatusBar();

        setupNavigationMenu();

        // The extra defaults to true. When false, the screen described by the intent extras opens
        // instead of the home item.
        loadNavigationMenu(getIntent().getBooleanExtra("loadDefaultItem", true));

        Utils.startPowerSaverIntent(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The notifications action opens settings. Both branches still fall through to the
        // superclass call.
        switch (item.getItemId()) {
            case R.id.action_notifications:
                startSettings(null);
                break;
            case R.id.action_search:
                onSearchClicked(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        MyApp.ACTIVITY = this;
        try {

            // A failure here is logged instead of thrown, so resuming still completes.
            registerReceivers();
        } catch (Exception e) {

            Log.e("main activity on resume", e.getMessage());
        }
    }

    @Override
    protected void onPause() {

        try {
            unregisterReceiver(scrollDownReceiver);
            unregisterReceiver(titleReceiver);
            unregisterReceiver(scrollUpReceiver);
            unregisterReceiver(navigationReceiver);
        } catch (Exception e) {
            // Receivers may not be registered
        }
        // The receivers are removed before the superclass pause, so no broadcast reaches a paused
        // screen.
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Checks run in priority order: exit flag, then open drawer, then leaving a non-home item,
        // then double-press to exit.
        if (exitOnBack) {

            super.onBackPressed();
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);
        } else if (NavigationMenuAdapter.current_position != initialNavigationIndex || SubNavigationMenuAdapter.current_position != 0) {

            NavigationMenuAdapter.current_position = initialNavigationIndex;
            SubNavigationMenuAdapter.current_position = 0;

            loadFirstMenuItem(navigationMenuItems);

            animateNavigation(false);
            animateSearchBar(false);

            isFromMain = true;
        } else {

            if (backDoubleClicked)
                super.onBackPressed();
            else {
                backDoubleClicked = true;
                Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_LONG).show();
                // The flag is cleared after 2000 ms, so the second press must come within two
                // seconds to exit.
                new Handler().postDelayed(() -> backDoubleClicked = false, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The first item of the inflated main menu is taken as the search item.
        searchMenuItem = menu.getItem(0);
        // Runs after inflation, so the action_live item it looks up already exists.
        loadExtraActionButtons(menu);

        return true;
    }

    protected void initializeViews() {

        search_bar = findViewById(R.id.main_toolbar);

        backButton = findViewById(R.id.back_button);
        submenuWrapper = findViewById(R.id.submenu_wrapper);
        subNavRecycler = findViewById(R.id.submenu_navigation);
        navigationWrapper = findViewById(R.id.navigation_wrapper);
        navigationRecycler = findViewById(R.id.main_navigation);
        title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);

        // The on-screen back button follows the same priority chain as the system back key.
        backButton.setOnClickListener(v -> onBackPressed());
    }

    protected void adaptToolbarBackground(int currentIndex) {

        // A negative index comes from indexOf on an item outside the main list. Colors stay as
        // they were in that case.
        if (currentIndex < 0)
            return;

        int color = getToolbarColor(currentIndex);

        submenuWrapper.setBackgroundColor(getResources().getColor(color));
        toolbar.setBackgroundColor(getResources().getColor(color));
        Utils.setSystemBarColor(this, color);
    }

    protected int getToolbarColor(int currentIndex) {
        int colorId = R.color.colorPrimary;
        // Example: with three colors and index 4, backgrounds[4 % 3] = backgrounds[1] is used.
        // Missing views, an empty array or a negative index fall back to the primary color.
        if (subNavRecycler != null && toolbar != null && backgrounds != null && backgrounds.length > 0 && currentIndex >= 0)
            colorId = backgrounds[currentIndex % backgrounds.length];
        return colorId;
    }

    public void closeDrawer() {

        if (drawer != null)
            drawer.closeDrawer(GravityCompat.START);
    }

    private void registerReceivers() {

        ContextCompat.registerReceiver(this, scrollDownReceiver, new IntentFilter(SCROLL_DOWN_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, titleReceiver, new IntentFilter(SET_TITLE_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, scrollUpReceiver, new IntentFilter(SCROLL_UP_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, navigationReceiver, new IntentFilter(NAVIGATION_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setupNavigationMenu() {

        // drawer code
        drawer = findViewById(R.id.drawer_layout);
        // The drawer is optional in the layout. Without it, only the navigation recycler handles
        // top-level navigation.
        if (drawer != null) {

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                    toolbar,
                    R.string.open,
                    R.string.close) {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };

            drawer.setDrawerListener(toggle);
            // Brings the toggle icon in line with whether the drawer is currently open.
            toggle.syncState();
        }
    }

    protected void animateNavigation(boolean hide) {

        // Does nothing outside bottom mode, without the wrapper, or when the bar is already in the
        // requested state. For example, hide=true while already hidden is skipped.
        if (!isBottomNavigation || navigationWrapper == null || isNavigationHide && hide || !isNavigationHide && !hide)
            return;
        isNavigationHide = hide;

        // Twice the bar height pushes it fully below the screen edge. Zero restores its place.
        int offSet = hide ? navigationWrapper.getHeight() * 2 : 0;
        navigationWrapper.animate().translationY(offSet).setStartDelay(100).setDuration(300).start();
    }

    protected void animateSearchBar(boolean hide) {

        // Return for Double Toggling
        if (isSearchBarHide && hide || !isSearchBarHide && !hide)
            return;

        // The state is recorded before animating, so a second call during the animation is
        // skipped.
        isSearchBarHide = hide;

        // Example: a 56px bar gives y = -112. The search bar moves up 112 and the sub-menu moves
        // up 56, staying tucked just under the top edge.
        int y = hide ? -search_bar.getHeight() * 2 : 0;
        submenuWrapper.animate().translationY(y / 2).setStartDelay(80).setDuration(250).start();

        search_bar.animate().translationY(y).setStartDelay(100).setDuration(300).start();
    }

    public void setupStatusBar() {
        Utils.setSystemBarColor(this, R.color.colorPrimary);

        // Needs toolbar, so it must run after initializeViews.
        setSupportActionBar(toolbar);

    }

    public void forceRTLIfSupported() {

        // The RTL layout is forced from a boolean resource rather than the device locale.
        if (getResources().getBoolean(R.bool.is_rtl))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void switchContent(Fragment fragment) {

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.up_from_bottom, R.anim.zoom_out);
            // Replacing by fragment.toString() as the tag drops whatever was in the frame. Any
            // exception, such as committing after state is saved, is only printed.
            ft.replace(R.id.frame_layout, fragment, fragment.toString());
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the toolbar's TextView, not to the activity's own title.
     */
    protected void setTitle(String t) {

        title.setText(t);
    }

    protected void loadFirstMenuItem(List<NavigationMenuItem> items) {

        // A null or empty list loads nothing.
        if (!Utils.exists(items))
            return;

        NavigationMenuItem first = items.get(0);
        // The first item flagged home wins; otherwise index 0 is used. initialNavigationIndex and
        // the adapter position change only when a home item is found.
        for (int i = 0; i < items.size(); i++) {
            NavigationMenuItem item = items.get(i);
            if (item.isHome()) {

                first = item;
                initialNavigationIndex = i;
                NavigationMenuAdapter.current_position = i;
                break;
            }
        }

        NavigateToMenuItem(first, false);

        // The drawer adapter's highlighted item is updated only when a drawer exists.
        if (drawer != null) {
            navAdapter.selected_item = first;
            navAdapter.notifyDataSetChanged();
        }
    }

    public void loadExtraActionButtons(Menu menu) {

        // Extra toolbar buttons come from the settings' top menu. None are added when it is empty.
        topMenu = AppSettings.getTopMenu();
        if (!Utils.exists(topMenu))
            return;

        for (final NavigationMenuItem item : topMenu) {
            // Ids start at 1000 from the item's list position. For example, the third entry gets
            // 1002. Equal items share the id of the first match.
            int index = topMenu.indexOf(item) + 1000;

            // A "live" title, in any letter case, reveals the predefined action_live item instead
            // of adding a new one.
            if (item.title.toLowerCase().equals("live")) {

                menu.findItem(R.id.action_live).setVisible(true);

                menu.findItem(R.id.action_live).setOnMenuItemClickListener(menuItem -> {

                    NavigateToMenuItem(item, false);

                    // Position -1 leaves no top-level navigation item highlighted, since the page
                    // came from the toolbar.
                    NavigationMenuAdapter.current_position = -1;
                    navAdapter.notifyDataSetChanged();

                    return false;
                });

                continue;
            }

            MenuItem m = menu.add(0, index, 1, item.title);

            // If building the icon fails, the item stays in the overflow menu instead of the bar.
            try {
                m.setIcon(new IconDrawable(this, item.icon).colorRes(R.color.actionbar_icon).actionBarSize());
                m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } catch (Exception e) {

                m.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            m.setOnMenuItemClickListener(menuItem -> {

                NavigateToMenuItem(item, false);

                NavigationMenuAdapter.current_position = -1;
                navAdapter.notifyDataSetChanged();

                // Returning false leaves the click unconsumed, so normal options-menu handling
                // still runs.
                return false;
            });

        }
    }

    public void loadNavigationMenu(boolean loadDefaultItem) {

        // The adapter wraps the same list that getNavigationMenuItems filled.
        navAdapter = new NavigationMenuAdapter(navigationMenuItems, this);

        try {
            // Items run horizontally in bottom mode and vertically otherwise.
            int orientation = isBottomNavigation ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;
            navigationRecycler.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        } catch (Exception ignored) {
        }
        navigationRecycler.setNestedScrollingEnabled(false);
        navigationRecycler.setAdapter(navAdapter);

        // Sub-menu tabs always scroll horizontally.
        subNavRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        subNavRecycler.setNestedScrollingEnabled(false);

        if (loadDefaultItem)
            loadFirstMenuItem(navigationMenuItems);

        // This item is built from the intent extras and is not in navigationMenuItems, so its
        // index is -1. The toolbar colors stay unchanged and the back button shows.
        if (!loadDefaultItem) {

            isFromMain = getIntent().getBooleanExtra("IS_FROM_MAIN", false);

            NavigationMenuItem item = new NavigationMenuItem();
            item.title = getIntent().getStringExtra("screenName");
            exitOnBack = getIntent().getBooleanExtra("exit_on_back", false);
            item.url = getIntent().getStringExtra("url");
            item.Style = getIntent().getStringExtra("initial_style");

            NavigateToMenuItem(item, false);
        }
    }

    protected void getNavigationMenuItems() {

        // Starts from an empty list, so an activity without settings or a main menu gets an empty
        // navigation.
        navigationMenuItems = new ArrayList<>();

        if (AppSettings.getInstance() == null || AppSettings.getInstance().Menus == null || !Utils.exists(AppSettings.getInstance().Menus.MainMenu))
            return;

        navigationMenuItems.addAll(AppSettings.getInstance().Menus.MainMenu);

        // The full-menu entry is given order 999, so it sorts after normal items with lower
        // orders.
        if (Utils.exists(AppSettings.getInstance().Menus.FullMenu)) {
            // Add Menu Button
            navigationMenuItems.add(new NavigationMenuItem(getResources().getString(R.string.full_menu_title), "m-full", 999, "fa_bars"));
        }

        // Reorder Items
        Collections.sort(navigationMenuItems, (lhs, rhs) -> lhs.order - rhs.order);
    }

    public void hideNavigation(NavigationMenuItem item) {

        try {

            // The bar stays visible only on the home index and only with at least two items.
            // Example: an item at index 2 with home at 0 gives GONE.
            if (hideNavigationIfNotMain && isBottomNavigation)
                navigationWrapper.setVisibility(navigationMenuItems.indexOf(item) == initialNavigationIndex && navigationMenuItems.size() >= 2 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public void NavigateToMenuItem(NavigationMenuItem item, boolean isChild) {

        // The favorites item opens the login screen and skips all fragment handling.
        if (item.isFavorites()) {
            startActivity(new Intent(this, LoginActivity.class));

            return;
        }

        Fragment fragment = null;

        Bundle bundle = Utils.toBundle(item);

        // Child items and items built from broadcasts or intents give -1 here.
        int index = navigationMenuItems.indexOf(item);

        // Display Sub-menu or not
        subMenuInitialization(item, isChild, index);

        // Show Navigation Bottom & Top
        if (isChild) {
            // Returning to the first child tab (order 0) while the home item is current brings
            // both bars back.
            if (item.order == 0
                    && NavigationMenuAdapter.current_position == initialNavigationIndex) {

                animateNavigation(false);
                animateSearchBar(false);

                isFromMain = true;
            }

            if (subNavRecycler != null)
                subNavRecycler.smoothScrollToPosition(subNavItems.indexOf(item) + 1);

        } else {

            if (navigationRecycler != null)
                navigationRecycler.getLayoutManager().scrollToPosition(index);
        }

        // Setup Navigation for sub-items
        if (Utils.exists(item.subMenus)) {

            // A parent item shows its first sub-item's page. The bundle is replaced with that
            // sub-item's data.
            setupSubMenuNavigation(item, index);

            fragment = new PageFragment();
            bundle = Utils.toBundle(item.subMenus.get(0));

        } else if (item.isSearch()) {

            // Open Search
            onSearchClicked(null);
            // Search opens its own activity, so no fragment or title change follows.
            return;
        } else if (item.isSettings()) {

            // Open Settings
            fragment = new SettingsFragment();
        } else if (item.isFullMenu()) {

            // Open Full Menu
            fragment = new FullMenuFragment();
        } else if (item.isHome()) {

            // Switch Home
            if (homeFragment == null)
                homeFragment = new PageFragment();

            fragment = homeFragment;
        } else {
            // Normal Items
            fragment = new PageFragment();
        }
        // Every path that reaches here clears the title before the new content appears.
        setTitle("");

        fragment.setArguments(bundle);

        // Items marked special are shown as a dialog. The cast requires the chosen fragment to be
        // a DialogFragment.
        if (item.isSpecial)
            ((DialogFragment) fragment).show(getSupportFragmentManager().beginTransaction(), "");
        else {
            // Switch Fragment
            switchContent(fragment);
        }
    }

    public void subMenuInitialization(NavigationMenuItem item, boolean isChild, int index) {

        hideNavigation(item);
        // The back button shows on every screen except the home index.
        backButton.setVisibility(navigationMenuItems.indexOf(item) != initialNavigationIndex ? View.VISIBLE : View.GONE);

        // Adapt Tool-bar Colors
        if (!isChild)
            adaptToolbarBackground(index);

        // The sub-menu strip is visible for child items and for parents that have sub-items.
        submenuWrapper.setVisibility(isChild || Utils.exists(item.subMenus) ? View.VISIBLE : View.GONE);
    }

    public void setupSubMenuNavigation(NavigationMenuItem item, int index) {

        // The shared list is cleared in place because the previous adapter may still hold it.
        if (Utils.exists(subNavItems))
            subNavItems.clear();

        SubNavigationMenuAdapter.current_position = 0;
        for (NavigationMenuItem subMenuItem : item.subMenus) {
            // Each child is tagged with its parent's title. This changes the settings objects
            // themselves.
            subMenuItem.parent = item.title;
            subNavItems.add(subMenuItem);
        }

        // The sub-menu adapter gets the same color as the parent's toolbar.
        int colorId = getToolbarColor(index);

        subNavAdapter = new SubNavigationMenuAdapter(subNavItems, this, colorId);

        submenuWrapper.setVisibility(View.VISIBLE);

        subNavRecycler.setAdapter(subNavAdapter);
        subNavAdapter.notifyDataSetChanged();
    }

    protected void initializeAd(String adUnitId) {

        // Creates a new ad view each call and replaces any earlier one held in the field.
        mPublisherAdView = new PublisherAdView(BaseMainActivity.this);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        AdSize adSize = new AdSize(adWidth, adHeight);
        mPublisherAdView.setAdSizes(adSize);
        mPublisherAdView.setAdUnitId(adUnitId);

        mPublisherAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                FAILED_ADS = true;

                // On failure, the slot collapses to zero height and is hidden, and FAILED_ADS is
                // set.
                AdSize adSize = new AdSize(adWidth, 0);
                mPublisherAdView.setAdSizes(adSize);
                mPublisherAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                try {
                    // On success, the configured size is applied again.
                    AdSize adSize = new AdSize(adWidth, adHeight);
                    mPublisherAdView.setAdSizes(adSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPublisherAdView.loadAd(adRequest);
    }
    // Receivers
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The index extra becomes the item's order. With is_child true and index 0, the bars
            // reappear when the home item is current.
            boolean isChild = intent.getBooleanExtra("is_child", false);
            int index = intent.getIntExtra("index", 0);

            NavigationMenuItem item = new NavigationMenuItem(intent.getStringExtra("title"), intent.getStringExtra("url"), index, "");
            NavigateToMenuItem(item, isChild);
        }
    };
}
