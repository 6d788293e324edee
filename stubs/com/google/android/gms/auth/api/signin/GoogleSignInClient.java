// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: silent sign-in
// succeeds only for an account already signed in, else asks for the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /**
     * Finishes at once; the library's task may complete later.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedInAccount != null) {
            return new Task<>(GoogleSignIn.signedInAccount, null);
        }
        return new Task<>(null, new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
