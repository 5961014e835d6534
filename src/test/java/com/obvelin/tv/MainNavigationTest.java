/*
 * Drives MainActivity's side menu, sub-menu, full menu, toolbar buttons and drawer header, using
 * the menus in the cached settings. startMain resets the static adapter selections, launches the
 * main screen as for a returning user, and waits for the Home title. The helpers then read the
 * toolbar title, the fragment in the frame layout and its url argument, and they find or tap menu
 * rows through MenuItemViewHolder. Page changes are checked through that url argument, not through
 * the page's contents.
 */
package com.obvelin.tv;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SearchActivity;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.adapters.SubNavigationMenuAdapter;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: the main screen's navigation, started as the splash starts it for a returning user. */
public class MainNavigationTest extends AppTestBase {

    /**
     * The unchecked cast narrows launch's result to a MainActivity controller.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> startMain() {
        // The selections are static; a new process starts them at 0.
        NavigationMenuAdapter.current_position = 0;
        // Static fields outlive a test in the same JVM, so without this reset a test would start
        // with the row an earlier test selected.
        SubNavigationMenuAdapter.current_position = 0;
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) launch(returningUserStart());
        // The wait's result is not asserted, so a main screen that never shows Home is only caught
        // by the later assertions.
        waitFor(() -> title(main.get()).equals("Home"));
        return main;
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static String pageUrl(MainActivity main) {
        Fragment page = page(main);
        // Returns null both when the frame holds no fragment and when the fragment has no
        // arguments, which is why callers compare as constant.equals(pageUrl(main)).
        return page == null || page.getArguments() == null ? null : page.getArguments().getString("url");
    }

    /**
     * Only rows attached as children are listed, so rows scrolled out of view are left out.
     */
    static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((MenuItemViewHolder) list.getChildViewHolder(list.getChildAt(i))).title.getText().toString());
        return titles;
    }

    static void tap(RecyclerView list, String title) {
        // The title must match exactly; the click goes to the row's mainLayout, not to the title
        // view.
        for (int i = 0; i < list.getChildCount(); i++) {
            MenuItemViewHolder row = (MenuItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.title.getText().toString().equals(title)) {
                row.mainLayout.performClick();
                return;
            }
        }
        // Failing with the visible titles shows what was on screen when the row was not found.
        throw new AssertionError(title + " not in " + rows(list));
    }

    @Test
    public void menuPagesSubMenuFullMenuAndBackToExit() {
        MainActivity main = startMain().get();
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        RecyclerView subMenu = main.findViewById(R.id.submenu_navigation);

        // sorted by order, the full-menu button last; the home page first
        assertEquals(Arrays.asList("Home", "News", "Videos", "Live", "Search", "Notifications", "Menu"), rows(menu));
        assertEquals("pages/home", pageUrl(main));

        tap(menu, "Videos");
        assertTrue(waitFor(() -> title(main).equals("Videos")));
        assertEquals("pages/videos", pageUrl(main));

        // a parent shows its first child's page and the sub-menu row
        tap(menu, "News");
        // Tapping a parent fills the sub-menu asynchronously, so the test waits until its three
        // rows appear.
        assertTrue(waitFor(() -> rows(subMenu).size() == 3));
        assertEquals(Arrays.asList("All news", "Politics", "Sports"), rows(subMenu));
        tap(subMenu, "Politics");
        // Politics' page url carries its taxonomy and term as query parameters.
        assertTrue(waitFor(() -> "posts?taxonomy=category&term=politics".equals(pageUrl(main))));

        tap(menu, "Menu");
        // The Menu row puts FullMenuFragment into the frame instead of a url page.
        assertTrue(waitFor(() -> page(main) instanceof FullMenuFragment && title(main).equals("Menu")));
        RecyclerView fullMenu = page(main).getView().findViewById(R.id.recycler);
        // This wait is not asserted; the assertEquals on the next line fails with the actual rows
        // if fewer than seven appear.
        waitFor(() -> rows(fullMenu).size() == 7);
        assertEquals(Arrays.asList("Sections", "Audio", "Files", "Gallery", "Programs", "Series", "Playlists"), rows(fullMenu));
        tap(fullMenu, "Audio");
        assertTrue(waitFor(() -> "posts/audio".equals(pageUrl(main))));

        // back goes home, then twice back leaves
        main.onBackPressed();
        // From a page other than Home, the first back returns to Home instead of finishing.
        assertTrue(waitFor(() -> title(main).equals("Home")));
        assertEquals("pages/home", pageUrl(main));
        main.onBackPressed();
        // On Home, the first back only shows the confirm-exit toast, and the activity finishes on
        // the second.
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void topMenuButtonsAndTheSearchAndSettingsItems() {
        MainActivity main = startMain().get();
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        Menu actions = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        // "Live" shows the predefined button; the others get an icon button of their own
        assertTrue(actions.findItem(R.id.action_live).isVisible());
        // 1001 is the menu id the test expects for Videos' own button, which must carry an icon.
        assertTrue(actions.findItem(1001).getIcon() != null);
        assertEquals("Videos", actions.findItem(1001).getTitle().toString());
        // performIdentifierAction runs the item as a tap on the toolbar would.
        actions.performIdentifierAction(1001, 0);
        assertTrue(waitFor(() -> "pages/videos".equals(pageUrl(main))));

        tap(menu, "Notifications");
        // Notifications opens SettingsFragment in the frame rather than a url page.
        assertTrue(waitFor(() -> page(main) instanceof SettingsFragment));
        tap(menu, "Search");
        // Search starts SearchActivity instead of replacing the frame's fragment.
        Intent started = startedBy(main);
        assertNotNull(started);
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerHeaderShowsTheUserAndSignsOut() {
        // A cached user with a token and a display name makes the header show the signed-in text.
        CacheHelper.setString("user", "{\"Token\":\"demo-token\",\"DisplayName\":\"Demo User\"}");
        ActivityController<MainActivity> main = startMain();
        View header = main.get().getSupportFragmentManager().findFragmentById(R.id.navigation_header).getView();
        TextView name = header.findViewById(R.id.name);
        assertEquals(main.get().getString(R.string.loggedin), name.getText().toString());

        header.findViewById(R.id.sign_out).performClick();
        // The label changes on the click itself, before any pending work runs.
        assertEquals(main.get().getString(R.string.login), name.getText().toString());
        settle(100);
        // The cache is checked only after settle(100), so clearing the stored user may happen
        // later than the label change.
        assertEquals("", CacheHelper.getString("user"));
        // the header reads the user again when the screen comes back
        main.pause().resume();
        // After resume the header still shows the login text and the sign-in button, so reading
        // the user again does not restore the old one.
        assertEquals(main.get().getString(R.string.login), name.getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.sign_in).getVisibility());
    }
}
