/*
 * Stand-in for the sign-in service, which is not rebuilt here. It checks nothing: whoever gives a
 * name and an email is signed in. The token it issues is the user's Id and DisplayName as Base64
 * JSON, so the stub server can tell who sends a request; there is no password and no real
 * authentication.
 */
package com.obvelin.stubs.signin;

import android.util.Base64;

import com.google.gson.Gson;
import com.obvelin.engage.models.User;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SignInStandIn {

    /**
     * The same email always gives the same Id.
     */
    public static User signIn(String name, String email) {
        User user = new User();
        user.Id = UUID.nameUUIDFromBytes(email.trim().toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8)).toString();
        user.DisplayName = name;
        user.Token = Base64.encodeToString(new Gson().toJson(user).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return user;
    }
}
