/*
 * Exercises the Facebook bridge returned by create_FacebookApi: login, the player and friends
 * JSON, the invite and share dialogs, deferred app links, and passing unrelated activity results
 * on. Results the bridge reports to the game appear as native-tag calls, read through Game.calls,
 * each tagged with the thread that made it. Screens the bridge opens are answered through the
 * shadow activity's record of started-for-result intents.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.sellevan.common.FacebookApi;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * This suffix is added to each expected call made on the main thread.
     */
    private static final String MAIN = " on SDK 35 Main Thread";
    private Activity activity;

    private FacebookApi start() {
        activity = Game.start();
        // Logging out first leaves no token from an earlier test, so each test starts logged out.
        activity.create_FacebookApi().logOut();
        return activity.create_FacebookApi();
    }

    /** The Facebook app screen answers the request the bridge started last. */
    private IntentForResult answer(int resultCode) {
        // The reply carries a token, a user id and a name, which the tests expect to become the
        // logged-in player.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("access_token", "tok").putExtra("user_id", "42").putExtra("name", "Ann");
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void loginReportsPendingThenSuccessAndGivesThePlayer() {
        FacebookApi api = start();
        assertEquals("failed", api.getPlayer());
        // logIn returns pending while the login screen is open. The answered result then reaches
        // the game as a second call, success.
        assertEquals("pending", api.logIn("force_ui"));
        // The login screen is expected to be started with request code 64206.
        assertEquals(64206, answer(android.app.Activity.RESULT_OK).requestCode);
        assertEquals(Arrays.asList("onLoginResult(pending)" + MAIN, "onLoginResult(success)" + MAIN), Game.calls());
        // The avatar is built from the user id with a 128 by 128 size; the slashes appear escaped
        // in the JSON.
        assertEquals("{\"id\":\"42\",\"name\":\"Ann\",\"avatar\":\"https:\\/\\/graph.facebook.com\\/42\\/picture?width=128&height=128\"}",
                api.getPlayer());
        // Once logged in, force_ui returns success at once and opens no other screen.
        assertEquals("success", api.logIn("force_ui"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        api.logOut();
        assertEquals("failed", api.getPlayer());
        // After logout, a silent login or a null mode fails at once.
        assertEquals("failed", api.logIn("silent"));
        assertEquals("failed", api.logIn(null));
    }

    @Test
    public void loginWithTheProfileThereCancelOrErrorReportAtOnce() {
        FacebookApi api = start();
        // RESULT_OK, RESULT_CANCELED and the unknown code 5 map to success, cancel and failed.
        // With a current profile set, each result is reported with no pending call before it.
        for (int code : new int[] {android.app.Activity.RESULT_OK, android.app.Activity.RESULT_CANCELED, 5}) {
            api.logOut();
            Profile.setCurrentProfile(new Profile("7", "Bo"));
            api.logIn("force_ui");
            answer(code);
        }
        assertEquals(Arrays.asList("onLoginResult(success)" + MAIN, "onLoginResult(cancel)" + MAIN,
                "onLoginResult(failed)" + MAIN), Game.calls());
    }

    @Test
    public void friendsComeFromTheGraph() throws Exception {
        FacebookApi api = start();
        assertEquals("failed", api.getFriends());
        api.logIn("force_ui");
        answer(android.app.Activity.RESULT_OK);
        // Entry 2 has no name and is dropped. Entry 1 takes its avatar from picture.data.url, and
        // entry 3 has no picture, so it gets no avatar field.
        GraphRequest.putGraphData("/me/friends", new JSONObject("{\"data\":[{\"id\":\"1\",\"name\":\"A\",\"picture\":{\"data\":{\"url\":\"u1\"}}},"
                + "{\"id\":\"2\"},{\"id\":\"3\",\"name\":\"C\"}]}"));
        // getFriends returns pending, and the list arrives as a later call when the looper runs.
        // Null graph data then yields failed.
        assertEquals("pending", api.getFriends());
        shadowOf(Looper.getMainLooper()).idle();
        GraphRequest.putGraphData("/me/friends", null);
        api.getFriends();
        shadowOf(Looper.getMainLooper()).idle();
        // subList(2, 4) skips the pending and success calls left by the login.
        assertEquals(Arrays.asList("onGetFriendsResult([{\"id\":\"1\",\"name\":\"A\",\"avatar\":\"u1\"},{\"id\":\"3\",\"name\":\"C\"}])" + MAIN,
                "onGetFriendsResult(failed)" + MAIN), Game.calls().subList(2, 4));
    }

    @Test
    public void inviteAndShareShowTheirDialogs() {
        FacebookApi api = start();
        api.inviteFriends("{\"message\":\"Play\",\"title\":\"Join\"}");
        Intent invite = answer(android.app.Activity.RESULT_OK).intent;
        // The invite's message and title come from the JSON, with the non-users filter added.
        assertEquals(Arrays.asList("Play", "Join", "APP_NON_USERS"), Arrays.asList(invite.getStringExtra("message"),
                invite.getStringExtra("title"), invite.getStringExtra("filters")));
        // Malformed invite JSON opens nothing, so the next screen answered is the share dialog,
        // which carries the link.
        api.inviteFriends("{message");
        api.shareLink("https://example.org/s");
        assertEquals("https://example.org/s", answer(android.app.Activity.RESULT_CANCELED).intent.getStringExtra("link"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Neither dialog reports anything to the game, whatever its result.
        assertEquals(Collections.emptyList(), Game.calls());
    }

    @Test
    public void deferredAppLinkReachesTheGame() throws Exception {
        FacebookApi api = start();
        // A null deferred link reports nothing. Only the second fetch reaches the game, on the
        // AppLinkData thread rather than the main thread.
        AppLinkData.setDeferredAppLink(null);
        api.fetchAppLink();
        AppLinkData.setDeferredAppLink(Uri.parse("m3://level/5"));
        api.fetchAppLink();
        // Fetching runs off the test thread, so this waits up to about five seconds for both
        // fetches to log under AppLinkData.
        for (int i = 0; i < 1000 && Game.logs("AppLinkData").size() < 2; i++) Thread.sleep(5);
        assertEquals(Collections.singletonList("onFetchAppLinkResult(m3://level/5) on AppLinkData"), Game.calls());
    }

    @Test
    public void otherResultsGoToTheBaseActivity() {
        start();
        // Request code 3 is not the bridge's, so the result goes to the base activity. It is
        // logged as request code and result code, where -1 is RESULT_OK, and nothing reaches the
        // game.
        activity.startActivityForResult(new Intent("pick"), 3);
        answer(android.app.Activity.RESULT_OK);
        assertEquals(Collections.emptyList(), Game.calls());
        assertEquals(Collections.singletonList("onActivityResult : 3/-1"), Game.logs("FBApi"));
    }
}
