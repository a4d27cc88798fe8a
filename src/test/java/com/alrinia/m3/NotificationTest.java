/*
 * Checks notification scheduling through the activity's alarm calls, and posting through
 * NotificationPublisher. BeginSchedule must precede ScheduleNotification. Each scheduled call sets
 * an exact wake-up alarm whose broadcast carries the type, the recent texts and two flags. Firing
 * that broadcast posts the notification under NotificationPublisher.ID, where the tests read its
 * channel, layout and content intent. The last test checks that cancel removes alarms and clear
 * removes posted notifications.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellevan.common.NotificationPublisher;
import com.sellevan.common.ResourcesHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Returns the alarms still pending in the shadow AlarmManager, in the order they were set.
     */
    private static List<ScheduledAlarm> alarms(Activity activity) {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarm goes off: its broadcast reaches NotificationPublisher; the notification posted. */
    private static Notification fire(Activity activity, ScheduledAlarm alarm) throws Exception {
        // Sending the pending intent delivers the alarm's broadcast. Idling the main looper runs
        // the receiver before the posted notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(NotificationPublisher.ID);
    }

    @Test
    public void scheduleSetsOneExactAlarmPerTagWithTheLastThreeTexts() {
        Activity activity = Game.start();
        activity.BeginSchedule();
        // now is read before scheduling, so the 90-second alarm is expected at now plus 90000 ms
        // of elapsed realtime.
        long now = SystemClock.elapsedRealtime();
        activity.ScheduleNotification(60, "a", 1, "t1", false, true);
        activity.ScheduleNotification(30, "b", 2, "t2", false, true);
        activity.ScheduleNotification(30, "c", 3, "t3", false, true);
        activity.ScheduleNotification(90, "d", 4, "t4", true, false);

        // Four tags give four alarms. Each alarm's intent carries at most the last three texts
        // scheduled so far, so the fourth holds b, c and d, with a pushed out.
        List<ScheduledAlarm> alarms = alarms(activity);
        assertEquals(4, alarms.size());
        ScheduledAlarm last = alarms.get(3);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, last.type);
        assertEquals(now + 90_000, last.triggerAtTime);
        Intent broadcast = shadowOf(last.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("t4", broadcast.getStringExtra("notification-type"));
        assertArrayEquals(new String[] {"b", "c", "d"}, broadcast.getStringArrayExtra("notification-full"));
        // The fourth call passed true then false, and these arrive as the silent and custom-bg
        // extras.
        assertTrue(broadcast.getBooleanExtra("notification-silent", false));
        assertFalse(broadcast.getBooleanExtra("notification-custom-bg", true));

        // A new BeginSchedule leaves only the alarm scheduled after it.
        activity.BeginSchedule();
        activity.ScheduleNotification(10, "e", 1, "t5", false, true);
        assertEquals(1, alarms(activity).size());
        assertEquals("t5", shadowOf(alarms(activity).get(0).operation).getSavedIntent().getStringExtra("notification-type"));
    }

    @Test
    public void scheduleWithoutBeginGoesToTheErrorReport() {
        Activity activity = Game.start();
        // Scheduling without BeginSchedule sets no alarm. The failure reaches the game as a
        // reportError call whose JSON error is Exception.
        activity.ScheduleNotification(60, "a", 1, "t1", false, true);
        assertTrue(alarms(activity).isEmpty());
        assertTrue(Game.calls().get(0).startsWith("reportError({\"error\":\"Exception\""));
    }

    @Test
    public void customAlarmPostsTheLayoutThatOpensTheGameWithItsTypeOnce() throws Exception {
        Activity activity = Game.start();
        activity.BeginSchedule();
        activity.ScheduleNotification(60, "a", 1, "t1", false, true);
        activity.ScheduleNotification(60, "b", 2, "t2", false, true);
        // The second alarm carries texts a and b, so the custom layout shows them joined by a
        // newline under the title M3, on the default channel.
        Notification notification = fire(activity, alarms(activity).get(1));

        assertEquals(ResourcesHelper.getString(activity, "default_notification_channel_id"), notification.getChannelId());
        assertEquals(R.drawable.icon_status_bar, notification.getSmallIcon().getResId());
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        FrameLayout shown = (FrameLayout) notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("M3", ((TextView) shown.findViewById(R.id.notification_layout_title_id)).getText().toString());
        assertEquals("a\nb", ((TextView) shown.findViewById(R.id.notification_layout_text_id)).getText().toString());

        // The content intent opens the activity. The type it carries is returned once by
        // GetStartedFromNotificationType, and null on the next call.
        Intent open = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(Activity.class.getName(), open.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(Activity.class, open).setup().get();
        assertEquals("t2", opened.GetStartedFromNotificationType());
        assertNull(opened.GetStartedFromNotificationType());
    }

    @Test
    public void unlimitedNotificationsOpenWithTheirOwnTypes() {
        Activity activity = Game.start();
        // Posted directly, the two notifications keep separate content intents, each with its own
        // notificationType extra.
        NotificationPublisher.showNotification(activity, "a", "t1", false, false, false);
        NotificationPublisher.showNotification(activity, "b", "t2", false, false, false);
        Set<String> types = new HashSet<>();
        for (Notification shown : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
            types.add(shadowOf(shown.contentIntent).getSavedIntents()[0].getStringExtra("notificationType"));
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2")), types);
    }

    @Test
    public void plainSilentAlarmGoesToTheNightChannel() throws Exception {
        Activity activity = Game.start();
        activity.BeginSchedule();
        // A silent notification without the custom background posts a plain notification on the
        // night channel, with the title M3, the text as its content and no custom view.
        activity.ScheduleNotification(60, "quiet", 1, "t1", true, false);
        Notification notification = fire(activity, alarms(activity).get(0));

        assertEquals(ResourcesHelper.getString(activity, "night_notification_channel_id"), notification.getChannelId());
        assertEquals("M3", shadowOf(notification).getContentTitle().toString());
        assertEquals("quiet", shadowOf(notification).getContentText().toString());
        assertNull(notification.contentView);
    }

    @Test
    public void cancelReachesTheHighestTagScheduledAndClearRemovesPosted() throws Exception {
        Activity activity = Game.start();
        activity.BeginSchedule();
        // Tags 1 to 3 set three alarms, and CancelAllNotifications(1) still removes all three,
        // reaching the highest tag scheduled rather than only the tag given.
        for (int tag = 1; tag <= 3; tag++) activity.ScheduleNotification(60, "x", tag, "t", false, false);
        activity.CancelAllNotifications(1);
        assertTrue(alarms(activity).isEmpty());

        activity.BeginSchedule();
        for (int tag = 1; tag <= 3; tag++) activity.ScheduleNotification(60, "x", tag, "t", false, false);
        // A fresh activity that scheduled nothing calls CancelAllNotifications(2), which removes
        // two of the three alarms and leaves one.
        Activity next = Game.start();
        next.CancelAllNotifications(2);
        assertEquals(1, alarms(activity).size());

        // Firing the remaining alarm posts one notification, and ClearAllNotifications then
        // removes it.
        fire(activity, alarms(activity).get(0));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        activity.ClearAllNotifications();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
