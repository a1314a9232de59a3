// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is not served): the token
// for an account is "google:<account name>", which the API stand-in accepts for that account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    /**
     * Context and scope are ignored and nothing is thrown, where the library asks Google Play
     * services for a real OAuth token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "google:" + accountName;
    }
}
