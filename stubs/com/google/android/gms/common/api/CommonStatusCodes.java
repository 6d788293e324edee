// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: status codes.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
}
