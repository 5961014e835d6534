/*
 * Navigation drawer header that reflects sign-in state. With engage login enabled it inflates the
 * sign-in layout and wires its buttons; otherwise it inflates a layout without sign-in. The user
 * is read from the cached "user" JSON on each resume and on sign-out, switching between the user's
 * photo and controls and the sign-in button. hasLogin, set in onCreateView, decides whether any of
 * this runs.
 */
package com.obvelin.engage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Attessia.R;
import com.google.gson.Gson;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.models.User;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class LoginNavigationHeaderFragment extends Fragment {


    boolean hasLogin = false;
    View mainLayout;
    protected ImageView userImage;
    protected TextView userName;
    protected View userImageGroup;
    protected View signInButton;
    protected View loginButtons;
    protected View signOutButton;
    protected View favoriteListButton;
    protected View userControlsGroup;
    User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays false when settings or EngageConfigs are missing, which selects the no-sign-in
        // layout.
        if (AppSettings.getInstance() != null && AppSettings.getInstance().EngageConfigs != null) {
            hasLogin = AppSettings.getInstance().EngageConfigs.HasLogin;
        }

        if (hasLogin) {
            mainLayout = inflater.inflate(R.layout.navigation_sign_in, container, false);
            initializeUserUI();
        } else
            mainLayout = inflater.inflate(R.layout.navigation_no_sign_in, container, false);

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up a sign-in finished in LoginActivity, since the user is
        // read from the cache each time.
        if (hasLogin)
            updateUserUI();
    }


    /**
     * Looks up the header views, then wires them only when EngageConfigs has a non-empty API URL
     * and a ChannelID of zero or more; otherwise the image group becomes invisible and the login
     * buttons gone.
     */
    void initializeUserUI() {
        userImage = mainLayout.findViewById(R.id.image);
        userName = mainLayout.findViewById(R.id.name);
        signInButton = mainLayout.findViewById(R.id.sign_in);
        loginButtons = mainLayout.findViewById(R.id.login_buttons);
        userImageGroup = mainLayout.findViewById(R.id.user_image_group);
        favoriteListButton = mainLayout.findViewById(R.id.favorite_list);
        signOutButton = mainLayout.findViewById(R.id.sign_out);
        userControlsGroup = mainLayout.findViewById(R.id.user_controls_group);


        if (AppSettings.getInstance() != null &&
                AppSettings.getInstance().EngageConfigs != null &&
                Utils.exists(AppSettings.getInstance().EngageConfigs.APIURL) &&
                AppSettings.getInstance().EngageConfigs.ChannelID >= 0) {
            // One listener that opens LoginActivity serves the favorites button, the sign-in
            // button, the image group and the image.
            View.OnClickListener onClickListener = (v) -> {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            };

            favoriteListButton.setOnClickListener(onClickListener);
            signInButton.setOnClickListener(onClickListener);
            mainLayout.findViewById(R.id.user_image_group).setOnClickListener(onClickListener);
            userImage.setOnClickListener(onClickListener);
            // The user is cleared here as well, since the broadcast is delivered later, so the UI
            // read from the cache right after shows the signed-out state.
            signOutButton.setOnClickListener((v) -> {
                CacheHelper.setString("user", "");
                MyApp.getSharedContext().sendBroadcast(new Intent(LoginActivity.SIGN_OUT_RECEIVER));
                updateUserUI();
            });

        } else {
            // These checks allow layouts without these views, but updateUserUI still needs
            // userImage, userName, signInButton and userControlsGroup to be present.
            if (userImageGroup != null)
                userImageGroup.setVisibility(View.INVISIBLE);
            if (loginButtons != null)
                loginButtons.setVisibility(View.GONE);
        }
    }

    void updateUserUI() {
        // A missing or empty cache entry means no user; otherwise the JSON is parsed into a User.
        String jsonstring = CacheHelper.getString("user");
        mUser = Utils.exists(jsonstring) ? (new Gson()).fromJson(jsonstring, User.class) : null;

        if (mUser != null) {
            // Picasso loads the photo asynchronously, showing no_image while loading and when
            // loading fails.
            Picasso.get().load(mUser.PhotoURL).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(userImage);
            userName.setText(getResources().getString(R.string.loggedin));
            // Signed in hides the sign-in button and shows the user controls; the else branch does
            // the reverse.
            signInButton.setVisibility(View.GONE);
            userControlsGroup.setVisibility(View.VISIBLE);
        } else {
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.user_image));
            userName.setText(getResources().getString(R.string.login));
            signInButton.setVisibility(View.VISIBLE);
            userControlsGroup.setVisibility(View.GONE);
        }
    }

}
