/*
 * Drives the consent flow through the activity and reads the results from log tags and the shadow
 * dialog. Consent can be accepted in two ways: with the built-in dialog after reportGameStarted,
 * or with gameGDPRAccepted called on the game thread. Either way, acceptance is what starts the
 * tracking services, and a later launch finds it already stored. Other tests cover the agreement's
 * error path and check that stat and Firebase calls reach their log tags.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Polls until the advertising id leaves pending. Each of at most 1000 rounds runs the main
     * looper's queue and sleeps 5 ms, so the wait gives up after about five seconds and returns
     * whatever the id is then.
     */
    private static String waitForAdId(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && "pending".equals(activity.getAdId()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return activity.getAdId();
    }

    @Test
    public void agreementShowsOnceTheGameStartedAndAcceptingStartsTheServices() throws Exception {
        Activity activity = Game.start();
        // This test installs the Play services package and expects a non-null id after acceptance.
        // The third test installs nothing and expects null.
        Game.install(activity, "com.google.android.gms", 1);
        assertFalse(activity.waitGDPR());
        assertFalse(activity.isGDPRAccepted());
        assertTrue(activity.needShowGameGDPR());
        // No dialog exists yet, because the agreement waits for reportGameStarted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.reportGameStarted();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is queued on the main looper, so the looper must be idled before the
        // accepted state and the service logs can be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isGDPRAccepted());
        assertFalse(activity.needShowGameGDPR());
        // The service is created with the app id and secret strings and then gets onStart, in that
        // order; Firebase collection and the Flurry session with its key follow the same
        // acceptance.
        assertEquals(Arrays.asList("service YOUR_MRGS_APP_ID YOUR_MRGS_APP_SECRET", "onStart"), Game.logs("MRGService"));
        assertEquals(Collections.singletonList("collection enabled"), Game.logs("Firebase"));
        assertEquals(Collections.singletonList("session started, key YOUR_FLURRY_APP_KEY"), Game.logs("Flurry"));
        assertNotNull(waitForAdId(activity));
    }

    @Test
    public void gameShowsItsOwnAgreement() {
        Activity activity = Game.start();
        // Once the game declares it shows its own agreement, reportGameStarted opens no dialog and
        // consent is still required.
        activity.setGameGDPRSupported();
        activity.reportGameStarted();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.needShowGameGDPR());
    }

    @Test
    public void gameAcceptsFromItsThreadAndTheNextStartIsAcceptedAtOnce() throws Exception {
        Activity first = Game.start();
        // Accepting on the game thread hands work to the main thread, and Game.settle runs both
        // until that work is done.
        first.runOnGameThread(first::gameGDPRAccepted);
        Game.settle(first);
        assertTrue(first.isGDPRAccepted());
        assertEquals(Arrays.asList("service YOUR_MRGS_APP_ID YOUR_MRGS_APP_SECRET", "onStart"), Game.logs("MRGService"));
        // Without the Play services package installed, the id ends up null rather than pending.
        assertNull(waitForAdId(first));

        // The new launch reads the stored acceptance, so it starts the service at once, with no
        // waiting and no dialog. Destroying it adds a single onStop after the two create-and-start
        // pairs.
        ActivityController<Activity> next = Game.launch();
        assertTrue(next.get().isGDPRAccepted());
        assertFalse(next.get().waitGDPR());
        next.pause().resume().pause().stop().destroy();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("service YOUR_MRGS_APP_ID YOUR_MRGS_APP_SECRET", "onStart",
                "service YOUR_MRGS_APP_ID YOUR_MRGS_APP_SECRET", "onStart", "onStop"), Game.logs("MRGService"));
    }

    @Test
    public void errorShowingAgreementFinishesTheActivity() {
        Activity activity = Game.start();
        activity.errorShowingAgreement();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myStatCallsReachMrgs() {
        Activity activity = Game.start();
        activity.addMetricMyStat(1, 2, 3, 4);
        // With false, loginMyStatUser logs a login event. With true, it logs a registration event
        // and then a login event. Both set the user id.
        activity.loginMyStatUser("u1", false);
        activity.loginMyStatUser("u2", true);
        activity.flushMyStat();
        assertEquals(Collections.singletonList("addMetric 1 2 3 4"), Game.logs("MRGSMetrics"));
        assertEquals(Arrays.asList("setUserId u1", "setUserId u2"), Game.logs("MRGSUsers"));
        assertEquals(Arrays.asList("trackLoginEvent", "trackRegistrationEvent", "trackLoginEvent", "flush"),
                Game.logs("MRGSMyTracker"));
    }

    @Test
    public void firebaseGetsTheUserAndTypedEvents() {
        Activity activity = Game.start();
        activity.registerFirebaseUser("uid7");
        // Values keep their JSON types (Integer, Boolean, String) and the nested object p is
        // dropped. The malformed second payload logs no event at all.
        activity.sendFirebaseEvent("ev", "{\"lvl\":3,\"ok\":true,\"name\":\"a\",\"p\":{}}");
        activity.sendFirebaseEvent("bad", "{lvl");
        assertEquals(Arrays.asList("userId uid7", "event ev lvl=3:Integer name=a:String ok=true:Boolean"),
                Game.logs("Firebase"));
    }
}
