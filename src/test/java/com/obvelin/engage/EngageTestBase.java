/*
 * Base class for engage tests. It prepares app state before each test and provides helpers to sign
 * in, open a post's details screen, find its bottom sheets, read the sheet message and call the
 * test server directly over HTTP. cacheSettings runs before every test: it stores the server's
 * configs response under configs_key and clears the UserFavorites singleton through reflection.
 * Each test therefore starts with configs cached and favourites that must be loaded again. The
 * helpers that depend on asynchronous loads pass their conditions to waitFor.
 */
package com.obvelin.engage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.stubs.signin.SignInStandIn;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Engage jobs start from cached settings, as the splash screen leaves them, with the favourites loaded afresh.
 */
public abstract class EngageTestBase extends AppTestBase {

    @Before
    public void cacheSettings() throws Exception {
        // The configs are fetched with a GET to the test server and stored as raw response text.
        CacheHelper.setString("configs_key", http("GET", server.baseUrl() + "configs", null));
        // instance is a static field; setting it to null through reflection drops any favourites
        // an earlier test in the same JVM left behind.
        Field favorites = UserFavorites.class.getDeclaredField("instance");
        favorites.setAccessible(true);
        favorites.set(null, null);
    }

    /** Keeps a user as LoginActivity does after the sign-in service answers. */
    protected static User signIn(String name, String email) {
        User user = SignInStandIn.signIn(name, email);
        // The user is stored as Gson JSON under the user key, so a second signIn replaces the
        // first user.
        CacheHelper.setString("user", new Gson().toJson(user));
        return user;
    }

    protected static PostDetailsActivity details(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", postId);
        // Robolectric's setup() takes the activity through create, start, resume and becoming
        // visible before the helper waits for the post.
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        // The result of waitFor is ignored, so the activity is returned even if its post never
        // loads.
        waitFor(() -> activity.post != null);
        return activity;
    }

    /** Waits for the screen's bottom sheet of the given type to show, and returns its view. */
    protected static View shownSheet(PostDetailsActivity details, Class<? extends DialogFragment> type) {
        DialogFragment[] sheet = new DialogFragment[1];
        // Every poll scans the fragment list, and the last matching fragment wins. The condition
        // also waits for the dialog, because a DialogFragment may be found before its dialog
        // exists.
        waitFor(() -> {
            for (Fragment f : details.getSupportFragmentManager().getFragments())
                if (type.isInstance(f))
                    sheet[0] = (DialogFragment) f;
            return sheet[0] != null && sheet[0].getDialog() != null;
        });
        // The view is looked up in the dialog's own view tree, not in the activity's layout.
        return sheet[0].getDialog().findViewById(R.id.main_layout);
    }

    /** The message of the sheet dialog shown last, or null. */
    protected static String sheetMessage() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed sheet gives null instead of
        // old text; a dialog without sheet_message also gives null.
        TextView message = sheet == null || !sheet.isShowing() ? null : sheet.findViewById(R.id.sheet_message);
        return message == null ? null : message.getText().toString();
    }

    /** The post's stats as the engage server keeps them for the user. */
    protected JsonObject stats(String guid, User user) throws IOException {
        // The stats URL replaces v3/ in the base URL, e.g. a base ending in v3/ becomes one ending
        // in engage/posts/stats?guid=g-1001, and the user's token is sent as a Bearer token.
        return JsonParser.parseString(http("POST", server.baseUrl().replace("v3/", "engage/posts/stats?guid=") + guid,
                "Bearer " + user.Token)).getAsJsonObject();
    }

    protected static String http(String method, String url, String auth) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (auth != null)
            connection.setRequestProperty("Authorization", auth);
        // HttpURLConnection throws an IOException from getInputStream for error statuses, so a
        // failing call fails the test instead of returning a body; successful bodies are decoded
        // as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
