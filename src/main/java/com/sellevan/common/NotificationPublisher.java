/*
 * Builds and posts app notifications, either from a broadcast carrying text lines and options as
 * extras or through direct calls to showNotification. onReceive joins the lines with newlines and
 * asks for the fixed ID, so each broadcast replaces the previous notification; other callers can
 * request a fresh ID from an atomic counter instead. getNotification picks a channel from the
 * silent flag and looks up layouts, view ids and icons by name at run time. It then builds either
 * a custom RemoteViews layout or a standard big-text layout, plus a tap intent that opens the
 * launch activity with the notification type.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationPublisher extends BroadcastReceiver {

    public static final int MAX_LINES = 3;
    /**
     * These two constants are resource names passed to ResourcesHelper.getString to obtain the
     * channel ids; they are not the ids themselves.
     */
    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";

    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";
    public static final String NOTIFICATION_SILENT = "notification-silent";
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";
    public static final String NOTIFICATION_LAST_TYPE = "notification-type";

    final static String TAG = "[notification]";

    /**
     * Base for PendingIntent request codes; adding the notification id gives each id its own
     * pending intent, e.g. 1001 for the fixed ID 1.
     */
    private final static int NOTIFICATION_TAG = 1000;

    public static final int ID = 1;
    /**
     * Starts at 2 and incrementAndGet returns 3 first, so generated ids never equal the fixed ID
     * 1.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(2);

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
        String[] full_content = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
        boolean silent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
        // A missing extra means the custom layout is used.
        boolean custom = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);

        String content = getMergedContent(full_content);

        Log.i(TAG, "onReceive: " + content + (silent ? " silent" : " with sound") + " intent: " + intent.toString());
        showNotification(context, content, type, silent, custom, true);
    }

    /**
     * Joins lines with '\n', e.g. {"a", "b"} becomes "a\nb". A null array throws
     * NullPointerException and an empty one throws ArrayIndexOutOfBoundsException, because str[0]
     * is read unconditionally.
     */
    private String getMergedContent(String[] str) {
        StringBuilder builder = new StringBuilder();

        int i = 0;
        builder.append(str[i]);
        for (i = 1; i < str.length; i++) {
            builder.append('\n');
            builder.append(str[i]);
        }

        return builder.toString();
    }

    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }

    public static void showNotification(Context context, String content, String type, boolean silent, boolean custom, boolean limit_notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null)
            return;

        // Reusing ID makes the new notification replace the last one; a generated id lets
        // notifications stack.
        int id = limit_notification ? ID : genID();
        Notification n = getNotification(context, content, type, silent, custom, id);

        Log.i(TAG, "show");
        manager.notify(id, n);
    }

    private static Notification getNotification(Context context,
                                                String message,
                                                String type,
                                                boolean silent,
                                                boolean custom,
                                                int id) {
        final String package_name = context.getPackageName();
        // getIdentifier returns 0 for a name that does not exist in the package, and no check is
        // made here.
        final int str_id = context.getResources().getIdentifier("app_name", "string", package_name);
        final int icon_id = context.getResources().getIdentifier("icon_status_bar", "drawable", package_name);
        final int launcher_icon_id = context.getResources().getIdentifier("ic_launcher", "mipmap", package_name);

        // Silent notifications go to the night channel; all others go to the regular channel.
        NotificationCompat.Builder b = new NotificationCompat.Builder(
                context,
                (silent) ? ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID) : ResourcesHelper.getString(context, REGULAR_NOTIFICATION_CHANNEL_ID));

        if (custom) {
            /* create custom layout */
            int custom_layout_id = context.getResources().getIdentifier("custom_notification", "layout", package_name);
            // The same RemoteViews is used for both the collapsed and the expanded view.
            RemoteViews contentView = new RemoteViews(package_name, custom_layout_id);
            int background_id = context.getResources().getIdentifier("notif_background", "drawable", package_name);

            int image_id = context.getResources().getIdentifier("notification_layout_image_id", "id", package_name);
            int title_id = context.getResources().getIdentifier("notification_layout_title_id", "id", package_name);
            int text_id = context.getResources().getIdentifier("notification_layout_text_id", "id", package_name);
            int image_background_id = context.getResources().getIdentifier("notification_layout_background_image_id", "id", package_name);
            contentView.setTextViewText(title_id, context.getResources().getString(str_id));
            contentView.setTextViewText(text_id, message);
            contentView.setImageViewResource(image_background_id, background_id);
            contentView.setImageViewResource(image_id, launcher_icon_id);
            b.setCustomContentView(contentView);
            b.setCustomBigContentView(contentView);

        } else {
            b.setContentTitle(context.getResources().getString(str_id));
            b.setContentText(message);
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // On API 26 and later, the application icon drawable is drawn into a bitmap; any
            // failure only loses the large icon. Earlier versions decode the launcher mipmap
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Drawable d = context.getPackageManager().getApplicationIcon(package_name);
                    b.setLargeIcon(getBitmapFromDrawable(d));
                }
                catch (Exception e) {
                    Log.e(TAG, "failed set icon: " + e.toString());
                }
            }
            else {
                Bitmap picture = BitmapFactory.decodeResource(context.getResources(), launcher_icon_id);
                b.setLargeIcon(picture);

            }
        }

        b.setSmallIcon(icon_id);
        b.setAutoCancel(true);
        // Silent keeps only the default lights; otherwise the default sound, vibration and lights
        // all apply.
        b.setDefaults((silent) ? Notification.DEFAULT_LIGHTS :
                Notification.DEFAULT_ALL);
        b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // добавляем переход на root активити
        Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
        // The launch activity receives the notification type under NOTIFICATION_EXTRA_TYPE.
        activityIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(activityIntent.getComponent());
        stackBuilder.addNextIntent(activityIntent);

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the same
        // request code, so the fixed-ID notification always carries the latest type.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        NOTIFICATION_TAG + id,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        b.setContentIntent(resultPendingIntent);

        return b.build();
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Uses the drawable's intrinsic size. A drawable without one reports -1, which makes
        // createBitmap throw; the caller catches that.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }
}
