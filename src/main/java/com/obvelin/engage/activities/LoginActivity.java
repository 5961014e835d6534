package com.obvelin.engage.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.google.gson.Gson;
import com.obvelin.engage.adapters.FavoritesAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.stubs.signin.SignInStandIn;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.PostListener;

import okhttp3.RequestBody;

/**
 * Signs the user in, lists the user's favourites (a tap opens the post) and signs out. The user is
 * kept as JSON under the cache key "user", where User.getCurrentUser and the drawer header read it.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Broadcast action that signs the user out.
     */
    public static final String SIGN_OUT_RECEIVER = "com.obvelin.engage.SIGN_OUT_RECEIVER";

    protected View signInForm;
    protected View userLayout;
    protected View noFavorites;
    protected EditText name;
    protected EditText email;
    protected TextView userName;
    protected RecyclerView favoritesRecycler;
    protected FavoritesAdapter favoritesAdapter;

    /**
     * Clears the signed-in user. This screen registers one while it lives, and one is registered for
     * the whole application; the drawer's sign-out also clears the user itself.
     */
    public static class SignOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CacheHelper.setString("user", "");
        }
    }

    private BroadcastReceiver signOutReceiver = new SignOutReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            updateUserUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        signInForm = findViewById(R.id.sign_in_form);
        userLayout = findViewById(R.id.user_layout);
        noFavorites = findViewById(R.id.no_favorites);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        userName = findViewById(R.id.user_name);

        // The adapter holds the shared favourites list itself, so onResume only refreshes it.
        favoritesRecycler = findViewById(R.id.favorites_recycler);
        favoritesAdapter = new FavoritesAdapter(UserFavorites.getInstance().getList(), this);
        favoritesRecycler.setLayoutManager(new LinearLayoutManager(this));
        favoritesRecycler.setAdapter(favoritesAdapter);

        findViewById(R.id.sign_in).setOnClickListener(v -> {
            User user = SignInStandIn.signIn(name.getText().toString(), email.getText().toString());
            CacheHelper.setString("user", new Gson().toJson(user));
            updateUserUI();
            loadFavorites(user);
        });
        // Signs out through the same broadcast as the drawer's sign-out button.
        findViewById(R.id.sign_out).setOnClickListener(v -> sendBroadcast(new Intent(SIGN_OUT_RECEIVER)));

        ContextCompat.registerReceiver(this, signOutReceiver, new IntentFilter(SIGN_OUT_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.ACTIVITY = this;
        // Favourites may have changed on a details screen opened from here.
        updateUserUI();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(signOutReceiver);
        super.onDestroy();
    }

    /**
     * Replaces the favourites the device holds with the user's, as the engage server keeps them.
     */
    protected void loadFavorites(User user) {
        EngageAPI.PostData(EngageAPI.getFavorites(), RequestBody.create(null, new byte[0]), user.getHead(), new PostListener() {
            @Override
            public void onDataReady(String response) {
                new UserFavorites(response);
                UserFavorites.getInstance().saveFavorites();
                // The constructor replaces the shared list, which the adapter held.
                favoritesAdapter = new FavoritesAdapter(UserFavorites.getInstance().getList(), LoginActivity.this);
                favoritesRecycler.setAdapter(favoritesAdapter);
                updateUserUI();
            }

            @Override
            public void setProgressVisibility(boolean visible) {
            }

            @Override
            public void onResultEmpty() {
            }
        });
    }

    /**
     * Shows the sign-in form without a user, else the user's name and favourites.
     */
    protected void updateUserUI() {
        User user = User.getCurrentUser();
        signInForm.setVisibility(user == null ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(user != null ? View.VISIBLE : View.GONE);
        if (user != null) {
            userName.setText(user.DisplayName);
            favoritesAdapter.notifyDataSetChanged();
            noFavorites.setVisibility(favoritesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
