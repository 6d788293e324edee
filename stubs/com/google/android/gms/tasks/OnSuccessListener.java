// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: a listener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
