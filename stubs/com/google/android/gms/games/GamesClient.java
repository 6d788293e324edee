// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: keeps the view
// that Play Games popups attach to.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    static View viewForPopups;

    public Task<Void> setViewForPopups(View view) {
        // Stored only; the library shows popups there.
        viewForPopups = view;
        return new Task<>(null, null);
    }
}
