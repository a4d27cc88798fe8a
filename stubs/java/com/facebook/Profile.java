// Stand-in for the Facebook SDK's Profile: the current user's profile; a change reaches every ProfileTracker.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static Profile s_current;

    private final String m_id;
    private final String m_name;

    public Profile(String id, String name) {
        m_id = id;
        m_name = name;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + m_id + "/picture?width=" + width + "&height=" + height);
    }

    public static synchronized Profile getCurrentProfile() {
        return s_current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> trackers;
        synchronized (Profile.class) {
            old = s_current;
            s_current = profile;
            trackers = new ArrayList<>(ProfileTracker.s_tracking);
        }
        // Trackers are called at once on this thread even when nothing changed, whereas the
        // Facebook SDK reports only a real change, by local broadcast.
        for (ProfileTracker tracker : trackers) tracker.onCurrentProfileChanged(old, profile);
    }
}
