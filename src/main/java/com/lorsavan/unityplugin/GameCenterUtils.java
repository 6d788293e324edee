/*
 * Connects the game to Google Play Games to sign in, submit leaderboard scores and open the
 * leaderboard screen. The singleton builds a games sign-in client when constructed and registers
 * with LifeCycleEnventsDispatcher so that activity results reach onActivityResult. loginGameCenter
 * tries a silent sign-in first and falls back to the interactive flow, whose result arrives under
 * RC_SIGN_IN. Score posting and leaderboards use the last signed-in account; without one they do
 * nothing or show a dialog.
 */
package com.lorsavan.unityplugin;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garvora.game.jigsaw.puzzles.R;
import com.unity3d.player.UnityPlayer;

public class GameCenterUtils  implements  LifeCycleListener {
    private GoogleSignInClient mGoogleSignInClient;

    private static GameCenterUtils instance;
    /**
     * The first call must come after UnityPlayer.currentActivity is set, because the private
     * constructor builds the sign-in client from it.
     */
    public static GameCenterUtils getInstance()
    {
        if(instance == null)
        {
            instance = new GameCenterUtils();
            LifeCycleEnventsDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    private GameCenterUtils()
    {
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, signInOption);
    }



    /**
     * Treats any cached account as signed in, without checking which scopes that account granted.
     */
    private boolean isSignedIn()
    {
        return GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity) != null;
    }

    /**
     * Does nothing when an account is already cached. On silent success the games popups are
     * attached to the activity's content view so they appear over the Unity view.
     */
    public void loginGameCenter()
    {
        if(!isSignedIn())
        {
            mGoogleSignInClient
                    .silentSignIn()
                    .addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task)
                        {
                            if (task.isSuccessful())
                            { // The signed in account is stored in the task's result.
                                GoogleSignInAccount signedInAccount = task.getResult();
                                Games.getGamesClient(UnityPlayer.currentActivity, signedInAccount).setViewForPopups(UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
                            }
                            else
                            { // Player will need to sign-in explicitly via UI
                                // The failure's exception is cast to ApiException.
                                // SIGN_IN_REQUIRED starts the sign-in UI, which reports back
                                // through onActivityResult, and any other code shows the failure
                                // dialog.
                                if ( ((ApiException)task.getException()).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED )
                                {
                                    // Start the sign-in flow
                                    UnityPlayer.currentActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                                }
                                else
                                {   // Silent sign-in failed for a reason other than requiring sign in
                                    showTipsDialog(R.string.gamehelper_sign_in_failed);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Without a signed-in account the score is dropped and the player sees no message.
     */
    public void PostScore(int highscore, String leaderboardId)
    {
        if(isSignedIn())
        {
            Games.getLeaderboardsClient(UnityPlayer.currentActivity, GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)).submitScore(leaderboardId, highscore);
        }
    }

    /**
     * Separate request codes let onActivityResult tell the sign-in result apart from a return from
     * the leaderboard screen; only RC_SIGN_IN is acted on.
     */
    private final int RC_SIGN_IN = 9000;
    private final int RC_LEADERBOARD_UI = 9001;
    /**
     * The leaderboard intent is fetched asynchronously and started only on success; if the fetch
     * fails, nothing is shown.
     */
    public void ShowLeaderboard(String leaderboardId)
    {
        if(isSignedIn())
        {
            Games.getLeaderboardsClient(UnityPlayer.currentActivity, GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity))
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        }
        else
        {
            showTipsDialog(R.string.gamehelper_not_available);
        }
    }


    /**
     * tipsStrId is a string resource id, not text.
     */
    private void showTipsDialog(int tipsStrId)
    {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(tipsStrId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reached through the lifecycle dispatcher. A null or unsuccessful sign-in result shows the
     * failure dialog, and on success the popup view is attached as in the silent path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess())
            { // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                Games.getGamesClient(UnityPlayer.currentActivity, signedInAccount).setViewForPopups(UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
            }
            else
            {
                showTipsDialog(R.string.gamehelper_sign_in_failed);
            }
        }
    }
}
