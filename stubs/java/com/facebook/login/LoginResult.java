// Stand-in for the Facebook SDK's LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken m_access_token;

    public LoginResult(AccessToken accessToken) {
        m_access_token = accessToken;
    }
}
