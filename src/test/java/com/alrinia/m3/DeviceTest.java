/*
 * Checks the activity's device helpers against Robolectric shadows: memory, clipboard, network
 * type and operator, share and feedback intents, package-dependent links, the install referrer and
 * log extraction. Each test first sets the shadow's state. It then calls the activity method and
 * asserts on the return value or on the next intent the shadow recorded as started or broadcast.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sellevan.common.LogsExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void memoryComesFromActivityManager() {
        Activity activity = Game.start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 1234;
        info.totalMem = 5678;
        // The activity reports availMem from the shadowed MemoryInfo as free memory and totalMem
        // as total memory.
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertEquals(1234, activity.getFreeMemory());
        assertEquals(5678, activity.getTotalMemory());
    }

    @Test
    public void clipboardRoundTrips() {
        Activity activity = Game.start();
        // An empty clipboard reads as the empty string, not null.
        assertEquals("", activity.GetClipboardText());
        activity.CopyToClipboard("code 42");
        assertEquals("code 42", activity.GetClipboardText());
    }

    @Test
    public void networkFacts() {
        Activity activity = Game.start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the type is a dash and the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-", activity.getNetworkType());
        assertFalse(activity.isOnline());

        // Entries pair by index with the rows of networks, where each row is a connectivity type
        // and a telephony subtype. Wi-Fi ignores its subtype. EDGE maps to 2G, HSPAP to 3G and LTE
        // to LTE. NR gets no label, so its expected value is null.
        String[] expected = {"WiFi", "2G", "3G", "LTE", null};
        int[][] networks = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR}};
        for (int i = 0; i < networks.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], activity.getNetworkType());
        }
        // isOnline reads the last network set, the connected NR one, so the device counts as
        // online even though its type had no label.
        assertTrue(activity.isOnline());

        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", activity.getNetworkOperator());
        // A null operator name reads as unknown rather than null.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName(null);
        assertEquals("unknown", activity.getNetworkOperator());
        assertTrue(activity.getCacheFreeSpace() > 0);
        // The local address may be absent, but if one is returned it must not be a loopback
        // address.
        String ip = activity.getLocalIpAddress();
        assertTrue(ip == null || !(ip.startsWith("127.") || ip.equals("::1")));
    }

    @Test
    public void shareAndFeedbackStartTheirIntents() throws Exception {
        Activity activity = Game.start();
        // ShareDeepLink wraps a send intent in a chooser titled Send to. The send intent's text is
        // the message and the link joined by a newline.
        activity.ShareDeepLink("Join me", "https://example.org/x");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me\nhttps://example.org/x", send.getStringExtra(Intent.EXTRA_TEXT));

        // Both files sit under the files dir, so the feedback mail can attach them. Each path
        // becomes a content URI of the app's file provider under its files root, in the order the
        // paths were given.
        File shot = new File(activity.getFilesDir(), "shot.png");
        File cast = new File(activity.getFilesDir(), "cast.mp4");
        assertTrue(shot.createNewFile() && cast.createNewFile());
        activity.SendFeedback("help@example.org", "Bug", "It broke", shot.getPath(), cast.getPath());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList(Uri.parse("content://com.alrinia.m3.fileprovider/files/shot.png"),
                Uri.parse("content://com.alrinia.m3.fileprovider/files/cast.mp4")), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A null screenshot path and an empty video path each add no attachment, so the stream
        // list is empty rather than missing.
        activity.SendFeedback("help@example.org", "Bug", "It broke", null, "");
        assertTrue(shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void linksFollowWhatIsInstalled() {
        Activity activity = Game.start();
        String page = "https://www.facebook.com/game";
        // With the Facebook app absent, the plain page URL comes back and the package counts as
        // not installed.
        assertEquals(page, activity.getFacebookPageURL("fb://page/1", page));
        assertFalse(activity.isPackageInstalled("com.facebook.katana"));
        // At version 3002849 the fb URL is returned as given. From 3002850, openFacebookPage
        // instead opens a facewebmodal link whose href is the URL-encoded page URL.
        Game.install(activity, "com.facebook.katana", 3002849);
        assertEquals("fb://page/1", activity.getFacebookPageURL("fb://page/1", page));
        Game.install(activity, "com.facebook.katana", 3002850);
        assertTrue(activity.isPackageInstalled("com.facebook.katana"));
        assertTrue(activity.openFacebookPage("fb://page/1", page));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fgame", view.getDataString());

        String link = "https://example.org/invite";
        // openUniversalLink starts an activity only when one resolves the view intent. Until a
        // browser entry is registered for that exact link, it returns false and starts nothing.
        assertFalse(activity.openUniversalLink(link));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        assertTrue(activity.openUniversalLink(link));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installReferrerIsStoredReadAndCleared() {
        Activity activity = Game.start();
        // The referrer extra is stored as a JSON object. A second broadcast without the extra
        // leaves the stored value unchanged, and clearInstallData empties it to the empty string.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        shadowOf(Looper.getMainLooper()).idle();
        String stored = "{\"referrer\":\"utm_source=ad\"}";
        assertEquals(stored, activity.getInstallData());
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored, activity.getInstallData());
        activity.clearInstallData();
        assertEquals("", activity.getInstallData());
    }

    /** Sends the log request as the log tool does: an ordered broadcast whose result it reads. */
    private static String extract(Activity activity, String sign) {
        // The one-element array lets the anonymous receiver hand back the result data set by the
        // extractor.
        String[] result = new String[1];
        // a.log lies inside the files dir. ../x points to a file created beside the files dir,
        // outside it, and the test expects it never to be shared.
        ArrayList<String> files = new ArrayList<>(Arrays.asList("a.log", "../x"));
        Intent request = new Intent().setComponent(new ComponentName(activity, LogsExtractor.class))
                .putExtra("sign", sign).putExtra("package", "com.sellevan.logs").putStringArrayListExtra("files", files);
        // An ordered broadcast reaches its final receiver after LogsExtractor, so getResultData
        // there returns what the extractor set. Idling the main looper delivers the broadcast
        // before the result is read.
        activity.sendOrderedBroadcast(request, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void signedLogRequestSharesFilesInsideFilesDir() throws Exception {
        Activity activity = Game.start();
        assertTrue(new File(activity.getFilesDir(), "a.log").createNewFile());
        assertTrue(new File(activity.getFilesDir().getParentFile(), "x").createNewFile());
        // A wrong sign is answered with Invalid sign, and no LOGS broadcast is sent.
        assertEquals("Invalid sign", extract(activity, "forged"));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.sellevan.log_extract.LOGS".equals(i.getAction())));

        // With the accepted sign, the extractor answers Success and sends a LOGS broadcast
        // addressed to the requesting package, naming the app's own package in an extra.
        assertEquals("Success", extract(activity, "rbx.sign.valid"));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent logs = sent.get(sent.size() - 1);
        assertEquals("com.sellevan.log_extract.LOGS", logs.getAction());
        assertEquals("com.alrinia.m3", logs.getStringExtra("package"));
        assertEquals("com.sellevan.logs", logs.getPackage());
        // Only a.log is shared. The ../x entry is dropped even though that file exists.
        assertEquals(Collections.singletonList(Uri.parse("content://com.alrinia.m3.fileprovider/files/a.log")),
                logs.getParcelableArrayListExtra("files"));
        // The read-URI grant flag lets the receiving package open the shared content URIs.
        assertNotEquals(0, logs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
