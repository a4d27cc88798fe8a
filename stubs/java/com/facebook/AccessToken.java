// Stand-in for the Facebook SDK's AccessToken: the token of the current login.
package com.facebook;

public class AccessToken {
    private static AccessToken s_current;

    private final String m_token;

    public AccessToken(String token) {
        m_token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }
}
