/*
 * Wraps the Facebook SDK for one activity: login, the player's profile, the friends list,
 * game-request invites, link sharing and deferred app links. The constructor initializes the SDK
 * and registers a login callback on a shared CallbackManager, which the share and request dialogs
 * also register on, so the activity must pass its results through onActivityResult for any of them
 * to fire. Calls that can answer at once return "success" or "failed". Those that need the network
 * return "pending" and later deliver a string to a native method, on the UI thread for login and
 * friends. dispose stops any profile tracker that is still waiting.
 */
package com.sellevan.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.GHL.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sandbox.Activity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApi {

    /**
     * Passed to sdkInitialize as the offset from which the SDK numbers its own request codes;
     * onActivityResult depends on CallbackManager recognizing those codes.
     */
    private static final int SDK_REQUEST_CODE_OFFSETS = 64206;
    private static final String TAG = "FBApi";

    /**
     * Hosts the login UI and both dialogs, and is used to post native callbacks to the UI thread.
     */
    private Activity m_activity;
    /**
     * One manager shared by the login callback and both dialogs; it hands each activity result to
     * the registered callback that owns its request code.
     */
    private CallbackManager callbackManager;

    /**
     * Set only while a successful login waits for its profile to load; cleared on the first
     * profile change, on a new login success and on dispose.
     */
    private ProfileTracker m_profileTracker;

    ShareDialog shareDialog;
    private GameRequestDialog requestDialog;

    /**
     * Lets dispose do its cleanup only once.
     */
    private boolean m_disposed = false;

    public FacebookApi(final Activity activity) {
        m_activity = activity;
        try {
            // Initializes only when not already done, so a second instance leaves the existing SDK
            // setup untouched.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext(), SDK_REQUEST_CODE_OFFSETS);
            }
            callbackManager = CallbackManager.Factory.create();
            // Each login outcome maps to one string for the native side: "success", "pending",
            // "cancel" or "failed".
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(TAG, "CB::onSuccess");
                            // A tracker left from an earlier login is stopped first, so only the
                            // latest login can report "success".
                            if (m_profileTracker != null) {
                                m_profileTracker.stopTracking();
                                m_profileTracker = null;
                            }
                            // The token can arrive before the profile. In that case "pending" is
                            // sent now and "success" follows once the tracker sees the profile
                            // change, so the native side gets two calls for one login.
                            if (Profile.getCurrentProfile() == null) {
                                onLoginResultSafe("pending");
                                m_profileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(Profile profile, Profile current_profile) {
                                        // Stops after the first change, so later profile updates
                                        // send no further results.
                                        m_profileTracker.stopTracking();
                                        m_profileTracker = null;
                                        onLoginResultSafe("success");
                                    }
                                };
                            }
                            else {
                                onLoginResultSafe("success");
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "CB::onCancel");
                            onLoginResultSafe("cancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e(TAG, "CB::onError");
                            onLoginResultSafe("failed");
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "construct error: " + e.toString());
        }
    }

    public void dispose() {
        // A second call returns at once.
        if (m_disposed) return;
        m_disposed = true;
        if (m_profileTracker != null) {
            m_profileTracker.stopTracking();
            m_profileTracker = null;
        }
    }

    /**
     * Returns true when the request code belonged to the SDK and was handled; GPActivity uses this
     * to skip its default handling.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An existing token counts as logged in and shows no UI. Only auth_type "force_ui" starts the
     * login dialog, whose outcome comes later through the login callback. Any other auth_type
     * gives "failed". A null auth_type with no token throws inside the try, so it also gives
     * "failed".
     */
    public String logIn(String auth_type) {
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                Log.i(TAG, "logIn success");
                return "success";
            } else if (auth_type.equals("force_ui")) {
                Log.i(TAG, "logIn start");
                // Requests only the public profile and friends list read permissions.
                LoginManager.getInstance().logInWithReadPermissions(m_activity,
                        Arrays.asList("public_profile", "user_friends"));
                return "pending";
            }
        } catch (Exception e) {
            Log.e(TAG, "logIn error: " + e.toString());
        }
        Log.i(TAG, "logIn failed " + auth_type);
        return "failed";
    }

    public void logOut() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.e(TAG, "logOut error: " + e.toString());
        }
    }

    /**
     * Returns a JSON object with id, name and a 128x128 avatar URI. It returns "failed" when there
     * is no token or the profile has not loaded yet, for example right after a login that reported
     * "pending".
     */
    public String getPlayer() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return "failed";
        }
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("id", profile.getId());
                object.put("name", profile.getName());
                object.put("avatar", profile.getProfilePictureUri(128, 128).toString());
                return object.toString();
            } catch (JSONException e) {
                return "failed";
            }
        }
        return "failed";
    }

    /**
     * Copies picture.data.url from a Graph friend entry; if any level is missing, the entry simply
     * has no avatar.
     */
    private void setAvatar(JSONObject object, JSONObject friend) {
        try {
            object.put("avatar", friend.getJSONObject("picture").getJSONObject("data").getString("url"));
        } catch (JSONException e) {
        }
    }

    /**
     * Returns "pending" once the Graph request is queued. The callback later sends either a JSON
     * array of {id, name, avatar} objects, or "failed" when the request errors or the body has no
     * data array.
     */
    public String getFriends() {
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("FB", "getFriends failed");
            return "failed";
        }
        Log.d("FB", "getFriends start");
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Bundle parameters = new Bundle();
            // Asks the Graph API for a 128x128 picture so each entry carries the picture.data.url
            // that setAvatar reads.
            parameters.putString("fields", "id, name, picture.width(128).height(128)");
            GraphRequest request = new GraphRequest(accessToken, "/me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    if (response.getError() == null) {
                        JSONObject json = null;
                        try {
                            json = response.getJSONObject();
                            JSONArray array = new JSONArray();
                            JSONArray response_array = json.getJSONArray("data");
                            // Each friend is built on its own. An entry missing id or name throws
                            // before it is added and is skipped, so three entries with one
                            // nameless give an array of two.
                            for (int i = 0; i < response_array.length(); ++i) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("id", response_array.getJSONObject(i).getString("id"));
                                    object.put("name", response_array.getJSONObject(i).getString("name"));
                                    setAvatar(object, response_array.getJSONObject(i));
                                    array.put(object);
                                } catch (JSONException e) {
                                }
                            }
                            Log.d("FB", "getFriends result: " + array.toString());
                            onGetFriendsResultSafe(array.toString());
                        } catch (JSONException e) {
                            onGetFriendsResultSafe("failed");
                        }
                    } else {
                        onGetFriendsResultSafe("failed");
                    }
                }
            });
            request.executeAsync();
            return "pending";
        } catch (Exception e) {
            Log.e(TAG, "getFriends error: " + e.toString());
        }
        return "failed";
    }

    /**
     * message_st must be a JSON object with string fields "message" and "title". If parsing or
     * either field fails, the error is logged and no dialog is shown.
     */
    public void inviteFriends(String message_st) {
        try {
            Log.i(TAG, "inviteFriends");
            JSONObject message_object = new JSONObject(message_st);
            // Created and registered on first use only, so repeated invites reuse one dialog and
            // one callback.
            if (requestDialog == null) {
                Log.i(TAG, "create requestDialog");
                requestDialog = new GameRequestDialog(m_activity);
                // Invite outcomes are only logged; nothing reaches the native side.
                requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        Log.i(TAG, "invite success: " + result.getRequestId());
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "invite cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "invite error: " + error.toString());
                    }
                });
            }
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message_object.getString("message"))
                    .setTitle(message_object.getString("title"))
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();

            requestDialog.show(content);
        } catch (Exception e) {
            Log.e(TAG, "inviteFriends failed: " + e.toString());
        }
    }

    /**
     * Shows the share dialog for url; as with invites, the result is only logged.
     */
    public void shareLink(String url) {
        try {
            // Created and registered once, the same way as requestDialog.
            if (shareDialog == null) {
                Log.i(TAG, "create shareDialog");
                shareDialog = new ShareDialog(m_activity);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.i(TAG, "share success: " + result);
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "share cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "share error: " + error.toString());
                    }
                });
            }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        } catch (Exception e) {
            Log.e(TAG, "shareLink failed: " + e.toString());
        }
    }

    /**
     * Asks the SDK for a deferred app link. The native side gets the target URI only when both the
     * link data and its target are present, and nothing otherwise.
     */
    public void fetchAppLink() {
        Log.i(TAG, "fetchAppLink");
        try {
            AppLinkData.fetchDeferredAppLinkData(m_activity, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        Uri target_uri = appLinkData.getTargetUri();
                        if (target_uri != null) {
                            Log.i(TAG, "onDeferredAppLinkDataFetched: " + appLinkData.toString());
                            onFetchAppLinkResult(target_uri.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "fetchAppLink failed: " + e.toString());
        }
    }

    /**
     * Posts the result to the activity's UI thread so the native login handler always runs there.
     */
    private void onLoginResultSafe(final String resp_st) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                onLoginResult(resp_st);
            }
        });
    }

    private void onGetFriendsResultSafe(final String resp_st) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                onGetFriendsResult(resp_st);
            }
        });
    }

    /**
     * Implemented in native code; receives the login result string.
     */
    private static native void onLoginResult(String resp_st);

    /**
     * Implemented in native code; receives the friends JSON array or "failed".
     */
    private static native void onGetFriendsResult(String resp_st);

    private static native void onFetchAppLinkResult(String url);
}
