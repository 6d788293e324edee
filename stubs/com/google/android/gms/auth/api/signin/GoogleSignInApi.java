// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: reads the sign-in
// screen's result: an account name under AccountManager.KEY_ACCOUNT_NAME signs that account in;
// no name is a failure, and no data at all (a cancel) gives null, as the library's result may be.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            // This failure has no status; the library's result reports one.
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.signedInAccount = new GoogleSignInAccount(name);
        return new GoogleSignInResult(GoogleSignIn.signedInAccount);
    }
}
