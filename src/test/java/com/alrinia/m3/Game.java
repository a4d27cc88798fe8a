package com.alrinia.m3;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the activity as Android does and reads what reached the stand-ins. */
final class Game {
    private Game() {}

    /**
     * Every test has a new files dir, but FileProvider keeps the roots it first read for the
     * process: let it read them again.
     */
    static ActivityController<Activity> launch() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return Robolectric.buildActivity(Activity.class).setup();
    }

    static Activity start() {
        return launch().get();
    }

    /** The messages the tag logged, in order. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** Installs a package of that name and version on the device. */
    static void install(Activity activity, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** What reached the native game after initializeExtensions at its start. */
    static List<String> calls() {
        List<String> all = logs("native");
        return all.subList(1, all.size());
    }

    /** Runs the main looper and the game thread until the work each hands the other is done. */
    static void settle(Activity activity) throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch marker = new CountDownLatch(1);
            activity.runOnGameThread(marker::countDown);
            long deadline = System.currentTimeMillis() + 10_000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
            } while (!marker.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
