/*
 * Robolectric tests of the activity's popups, error reports and app-review requests as seen from
 * the game. Each test starts the activity through Game and calls it on the game thread via
 * runOnGameThread. It then waits with Game.settle and compares Game.calls(), where each call that
 * reached the game is written as name(delegate) followed by the thread it arrived on. The show and
 * click helpers end with a settle, so asserts made after them see the result of the action.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /** ShowPopup as the game calls it, from its own thread. */
    private static Object show(Activity activity, String message, String btn2, long delegate) throws Exception {
        // The handle is set inside the game-thread task, so it is read only after Game.settle.
        AtomicReference<Object> popup = new AtomicReference<>();
        activity.runOnGameThread(() -> popup.set(activity.ShowPopup("Title", message, "OK", btn2, delegate)));
        Game.settle(activity);
        return popup.get();
    }

    private static void click(Activity activity, int button) throws Exception {
        // Acts on the most recently created dialog, so it clicks the popup that was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Game.settle(activity);
    }

    @Test
    public void popupShowsItsButtonsAndClicksReachTheGame() throws Exception {
        Activity activity = Game.start();
        // The first button is expected as the negative button and the second as the neutral one.
        show(activity, "Message", "More", 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("More", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(activity, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());

        // A null second button must leave the neutral button GONE.
        show(activity, "", null, 8);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Accepts a null or an empty message, whichever the dialog keeps for an empty string.
        assertTrue(shadowOf(dialog).getMessage() == null || shadowOf(dialog).getMessage().length() == 0);
        click(activity, DialogInterface.BUTTON_NEGATIVE);

        // Each click is expected to give its cancel call before its close call: the neutral button
        // gives onAlertDialogCancel2 and the negative button gives onAlertDialogCancel.
        assertEquals(Arrays.asList("onAlertDialogCancel2(7) on game", "onAlertDialogClose(7) on game",
                "onAlertDialogCancel(8) on game", "onAlertDialogClose(8) on game"), Game.calls());
    }

    @Test
    public void everyWayOfClosingReachesTheGameOnce() throws Exception {
        ActivityController<Activity> controller = Game.launch();
        Activity activity = controller.get();
        Object first = show(activity, "m", null, 1);
        activity.runOnGameThread(() -> activity.dismissPopup(first));
        Game.settle(activity);
        show(activity, "m", null, 2);
        show(activity, "m", null, 3);
        // Stopping the activity must close both open popups, each with one close call and no
        // cancel.
        controller.pause().stop();
        Game.settle(activity);

        assertEquals(Arrays.asList("onAlertDialogClose(1) on game", "onAlertDialogClose(2) on game",
                "onAlertDialogClose(3) on game"), Game.calls());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dismissBeforeTheDialogIsShownLeavesNone() throws Exception {
        Activity activity = Game.start();
        // The popup is dismissed in the same game-thread task that showed it, before the dialog
        // can appear; the game must still get exactly one close.
        activity.runOnGameThread(() -> activity.dismissPopup(activity.ShowPopup("t", "m", "OK", null, 4)));
        Game.settle(activity);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Collections.singletonList("onAlertDialogClose(4) on game"), Game.calls());
    }

    private static JSONObject reported(int index) throws Exception {
        String line = Game.calls().get(index);
        // For "reportError({...}) on game" this gives "{...}"; lastIndexOf keeps a ") on " inside
        // the JSON from cutting it short.
        return new JSONObject(line.substring("reportError(".length(), line.lastIndexOf(") on ")));
    }

    @Test
    public void errorsAreReportedAsJson() throws Exception {
        Activity activity = Game.start();
        // Made here so its top stack frame is this test method, which the backtrace checks below
        // rely on.
        Exception boom = new Exception("boom");
        long now = System.currentTimeMillis() / 1000L;
        activity.onError(boom);
        activity.onError(new IllegalStateException());

        JSONObject report = reported(0);
        assertEquals("Exception", report.getString("error"));
        assertEquals("boom", report.getString("reason"));
        assertEquals("critical", report.getString("severity"));
        // A one-second tolerance covers the clock passing a second boundary between taking now and
        // the report.
        assertTrue(Math.abs(report.getLong("at") - now) <= 1);
        JSONArray backtrace = report.getJSONArray("backtrace");
        assertEquals(boom.getStackTrace().length, backtrace.length());
        StackTraceElement top = boom.getStackTrace()[0];
        assertEquals(PopupTest.class.getName(), backtrace.getJSONObject(0).getString("a"));
        assertEquals("PopupTest.java:" + top.getLineNumber(), backtrace.getJSONObject(0).getString("f"));
        assertEquals("errorsAreReportedAsJson", backtrace.getJSONObject(0).getString("m"));
        // An exception without a message is expected to report "unknown" as its reason.
        assertEquals("unknown", reported(1).getString("reason"));
    }

    @Test
    public void failedReviewReachesTheGameOnItsThread() throws Exception {
        Activity activity = Game.start();
        // Without the Play Store the call still returns true, and the failure reaches the game.
        assertTrue(activity.showAppReview(5));
        Game.settle(activity);
        assertEquals(Collections.singletonList("onShowAppReviewFailed(5) on game"), Game.calls());

        Game.install(activity, "com.android.vending", 1);
        assertTrue(activity.showAppReview(6));
        Game.settle(activity);
        assertEquals(Arrays.asList("requestReviewFlow: no Play Store", "requestReviewFlow", "launchReviewFlow"),
                Game.logs("PlayReview"));
        // The successful flow gives the game no call, so only the first attempt's failure is
        // listed.
        assertEquals(1, Game.calls().size());
    }
}
