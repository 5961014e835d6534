/*
 * Tests sign-in and favourites across `LoginActivity`, the home page's `FavoriteButton`s and the
 * `UserFavorites` instance the checks read from. `homeFavorite` opens a new main screen on
 * "pages/home" and searches its views for the first favourite button bound to a post, and `tap`
 * presses that button's icon and waits until it is enabled again. The tests sign in, mark a
 * favourite, and check it in the favourites list, on a later home screen and in the stats. They
 * also switch users on one device, and check that a favourite tap without a user is refused.
 */
package com.obvelin.engage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.engage.widgets.FavoriteButton;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: sign-in and favourites (LoginActivity, FavoriteButton, UserFavorites). */
public class SignInFavoritesTest extends EngageTestBase {

    /** The home page's first list item with a favourite button, as the main screen shows it. */
    private static FavoriteButton homeFavorite() {
        // The "baseFragment" extra selects the home page that the main screen opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("baseFragment", "pages/home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A one-slot array carries the result out of the lambda, which cannot assign a local. If
        // no button appears within waitFor's 10 s, the method returns null.
        FavoriteButton[] found = new FavoriteButton[1];
        waitFor(() -> (found[0] = find(main.getWindow().getDecorView())) != null);
        return found[0];
    }

    private static FavoriteButton find(View view) {
        // Buttons with no post are skipped, so only a button bound to an item is returned.
        if (view instanceof FavoriteButton && ((FavoriteButton) view).post != null)
            return (FavoriteButton) view;
        // The search is depth-first in child order, so the first match in layout order wins; for a
        // view that is not a `ViewGroup`, the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FavoriteButton button = find(((ViewGroup) view).getChildAt(i));
            if (button != null)
                return button;
        }
        return null;
    }

    private static ShineButton tap(FavoriteButton button) {
        // The widget has the item layout's id; its icon, inside, has the same.
        ShineButton icon = button.getChildAt(0).findViewById(R.id.favorite_button);
        icon.performClick();
        // The icon is awaited until enabled, taken as the tap's work being done; the returned
        // icon's checked state is then read by the caller.
        waitFor(icon::isEnabled);
        return icon;
    }

    private static void signIn(LoginActivity login, String name, String email) {
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        // The form's names and ids are read by the button's handler; this helper only fills them
        // and clicks.
        login.findViewById(R.id.sign_in).performClick();
    }

    /**
     * Reads the same inner icon that `tap` presses, since the outer widget shares its id.
     */
    private static boolean checked(FavoriteButton button) {
        return ((ShineButton) button.getChildAt(0).findViewById(R.id.favorite_button)).isChecked();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void signInFavouriteOpenAndSignOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen with no user shows the sign-in form.
        assertEquals(View.VISIBLE, visibility(login, R.id.sign_in_form));
        signIn(login, "Ana Lima", "ana@example.com");
        assertEquals("Ana Lima", ((TextView) login.findViewById(R.id.user_name)).getText().toString());
        // Right after signing in, the new user has no favourites, so the empty-list view shows.
        assertEquals(View.VISIBLE, visibility(login, R.id.no_favorites));

        FavoriteButton button = homeFavorite();
        assertTrue(tap(button).isChecked());

        // The favourites list, opened again, shows the post; a tap opens its details.
        LoginActivity favorites = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, visibility(favorites, R.id.no_favorites));
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler);
        // The result of this wait is not asserted; the next line checks the list's texts.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains(button.post.Title));
        // a row holds no post for a heart
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.favorite_button).getVisibility());
        // The click goes to the row's main layout, which opens the post's details with its public
        // id in the "postid" extra.
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(button.post.PublicId, opened.getStringExtra("postid"));

        favorites.findViewById(R.id.sign_out).performClick();
        // Sign-out is awaited until the sign-in form shows again, after which no current user
        // remains.
        assertTrue(waitFor(() -> visibility(favorites, R.id.sign_in_form) == View.VISIBLE));
        assertNull(User.getCurrentUser());

        // Another user on this device gets her own favourites from the server, none; the first gets his back.
        signIn(favorites, "Ada Reis", "ada@example.com");
        // Signing in as another user replaces the favourites, named for her, with her own from the
        // server, where she has none.
        assertTrue(waitFor(() -> UserFavorites.getInstance().getName().equals("Ada Reis")));
        assertEquals(View.VISIBLE, visibility(favorites, R.id.no_favorites));
        // A new home screen shows the same post unmarked for her.
        assertFalse(checked(homeFavorite()));
        signIn(favorites, "Ana Lima", "ana@example.com");
        // Signing the first user back in restores his one favourite in the list and on the home
        // page.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(checked(homeFavorite()));
    }

    @Test
    public void favouriteRemovedOnAnotherScreenIsRemovedOnTheServer() throws Exception {
        User user = signIn("Ana Lima", "ana@example.com");
        // The first tap marks the post, and the stats for this user report it as a favourite.
        FavoriteButton first = homeFavorite();
        tap(first);
        assertTrue(stats(first.post.guid, user).get("IsFavorite").getAsBoolean());

        FavoriteButton again = homeFavorite();
        // The second main screen shows the same first post, so both buttons share one favourite
        // state.
        assertEquals(first.post.guid, again.post.guid);
        // The tap on the other screen unmarks it, and the removal reaches both `UserFavorites` and
        // the stats.
        assertFalse(tap(again).isChecked());
        assertFalse(UserFavorites.getInstance().isFavorite(again.post));
        assertFalse(stats(first.post.guid, user).get("IsFavorite").getAsBoolean());
    }

    @Test
    public void favouriteWithoutUserOffersSignIn() {
        FavoriteButton button = homeFavorite();
        // Without a user the tap leaves the icon unchecked, shows the not-logged-in message and
        // adds nothing to `UserFavorites`.
        assertFalse(tap(button).isChecked());
        assertEquals(button.getContext().getString(R.string.user_not_logged_in), sheetMessage());
        assertTrue(UserFavorites.getInstance().getList().isEmpty());
    }
}
