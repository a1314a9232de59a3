// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not served): the sign-in
// intent opens the platform's sign-in screen, whose activity result carries the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only two of the library interface's methods; silentSignIn, signOut and revokeAccess are
 * absent.
 */
public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
