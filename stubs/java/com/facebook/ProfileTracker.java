// Stand-in for the Facebook SDK's ProfileTracker: tracks from its creation until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    static final List<ProfileTracker> s_tracking = new ArrayList<>();

    protected ProfileTracker() {
        synchronized (Profile.class) {
            s_tracking.add(this);
        }
    }

    public void stopTracking() {
        synchronized (Profile.class) {
            s_tracking.remove(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
