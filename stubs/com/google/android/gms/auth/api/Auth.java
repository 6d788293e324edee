// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: the sign-in API's entry.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
