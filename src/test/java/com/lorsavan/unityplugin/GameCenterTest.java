/*
 * Checks Play Games sign-in and leaderboards through UtilsForUnity. login answers the sign-in
 * screen started for result with code 9000, and leaderboardScreen picks up the leaderboard screen
 * started with 9001, so each test acts like a user tapping through those screens.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.garvora.game.jigsaw.puzzles.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class GameCenterTest extends UnityPluginTest {
    /** Logs in through the sign-in screen, answered with that account or cancelled (null). */
    private void login(String account) {
        UtilsForUnity.LoginGameCenter();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9000, signIn.requestCode);
        // A null account is sent as a cancelled result with no data.
        shadowOf(activity).receiveResult(signIn.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : signedIn(account));
    }

    private Intent leaderboardScreen(String leaderboardId) {
        UtilsForUnity.ShowLeaderboard(leaderboardId);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        return screen.intent;
    }


    @Test
    public void loginGoesThroughTheSignInScreenOnce() throws Exception {
        login("player@example.com");
        assertEquals("player@example.com", String.valueOf(GoogleSignIn.getLastSignedInAccount(activity)));
        // Signing in also hands GamesClient the activity's content view for its pop-ups, which is
        // read from a static field.
        assertSame(activity.findViewById(android.R.id.content), read(GamesClient.class, null, "viewForPopups"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        UtilsForUnity.LoginGameCenter();
        // Once the player is signed in, logging in again starts no sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledLoginShowsTheFailure() {
        login(null);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // A cancelled sign-in shows the sign-in-failed alert and leaves no account.
        assertEquals(activity.getString(R.string.gamehelper_sign_in_failed), alertMessage());
    }

    @Test
    public void scoresCountOnlyWhenSignedInAndTheBestIsKept() {
        // The 500 posted before sign-in is dropped; of the 120 and 80 posted afterwards, the
        // higher value, 120, is kept.
        UtilsForUnity.PostScore(500, "best");
        login("player@example.com");
        UtilsForUnity.PostScore(120, "best");
        UtilsForUnity.PostScore(80, "best");
        // The default of -1 would show if no score had been kept.
        assertEquals(120L, leaderboardScreen("best").getLongExtra("score", -1));
    }

    @Test
    public void leaderboardShowsWhenSignedInElseTheNotAvailableDialog() {
        UtilsForUnity.ShowLeaderboard("best");
        // Without a signed-in player, the not-available alert shows instead of the screen.
        assertEquals(activity.getString(R.string.gamehelper_not_available), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        login("player@example.com");
        Intent screen = leaderboardScreen("best");
        assertEquals("best", screen.getStringExtra("leaderboardId"));
        // No score was posted, so the screen carries no score extra.
        assertFalse(screen.hasExtra("score"));
    }
}
