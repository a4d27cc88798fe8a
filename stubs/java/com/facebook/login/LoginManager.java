// Stand-in for the Facebook SDK's LoginManager: login is the Facebook app's screen; its OK result
// carries the token ("access_token") and the user ("user_id", "name"), whose profile arrives a
// little after the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager s_instance = new LoginManager();

    public static LoginManager getInstance() {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookSdk.getCallbackRequestCodeOffset(), callback, data -> {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"));
            AccessToken.setCurrentAccessToken(token);
            final Profile profile = new Profile(data.getStringExtra("user_id"), data.getStringExtra("name"));
            new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(profile));
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions pass unchecked, whereas the Facebook SDK rejects publish permissions in a
        // read-permission login.
        Log.i("LoginManager", "logIn " + permissions);
        Intent intent = new Intent("com.facebook.LOGIN").setPackage("com.facebook.katana")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logOut() {
        Log.i("LoginManager", "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
