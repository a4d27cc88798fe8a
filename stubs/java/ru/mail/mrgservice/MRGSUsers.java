// Stand-in for the MRGS SDK's MRGSUsers: logs the user id.
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSUsers {
    private static final MRGSUsers s_instance = new MRGSUsers();

    public static MRGSUsers instance() {
        return s_instance;
    }

    public void setUserId(String id) {
        Log.i("MRGSUsers", "setUserId " + id);
    }
}
