/*
 * Launches the activity the normal way and checks what startup leaves behind. Both notification
 * channels, whose ids come from string resources, must exist. The first message under the native
 * tag must be the initializeExtensions call. Consent is neither awaited nor granted, so the game's
 * own agreement still has to be shown. The advertising id reads pending.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.sellevan.common.ResourcesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void startBuildsChannelsExtensionsAndConsentStatus() {
        Activity activity = Game.start();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(ResourcesHelper.getString(activity, "default_notification_channel_id")));
        assertNotNull(manager.getNotificationChannel(ResourcesHelper.getString(activity, "night_notification_channel_id")));
        assertTrue(Game.logs("native").get(0).startsWith("initializeExtensions()"));
        assertFalse(activity.waitGDPR());
        assertTrue(activity.needShowGameGDPR());
        assertEquals("pending", activity.getAdId());
    }
}
