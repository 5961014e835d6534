/*
 * Welcome-screen panel offering to skip or join, shown only when the engage configuration enables
 * login; otherwise the inflated layout is returned hidden. Skip opens the home screen of the
 * current WelcomeActivity, and join opens its login screen.
 */
package com.obvelin.engage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.Attessia.R;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.WelcomeActivity;
import com.obvelin.tv.models.settings.AppSettings;

public class LoginFragment extends Fragment {

    /**
     * Stays false when settings or EngageConfigs are missing, which hides the whole panel.
     */
    boolean hasLogin = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    View mainLayout;

    View skipButton;

    View joinButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppSettings.getInstance() != null && AppSettings.getInstance().EngageConfigs != null) {
            hasLogin = AppSettings.getInstance().EngageConfigs.HasLogin;
        }

        mainLayout = inflater.inflate(R.layout.fragment_login, container, false);

        if (!hasLogin)
            mainLayout.setVisibility(View.GONE);
        else {

            skipButton = mainLayout.findViewById(R.id.skip);
            joinButton = mainLayout.findViewById(R.id.join);

            // Skip does nothing unless the current activity is a WelcomeActivity.
            skipButton.setOnClickListener((v) -> {
                if (MyApp.ACTIVITY instanceof WelcomeActivity)
                    ((WelcomeActivity) MyApp.ACTIVITY).launchHomeScreen();
            });
            joinButton.setOnClickListener((v) -> {
                ((WelcomeActivity) MyApp.ACTIVITY).launchLoginScreen();
            });
        }

        return mainLayout;
    }
}
