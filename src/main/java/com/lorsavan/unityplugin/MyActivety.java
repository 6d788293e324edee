/*
 * Extends the Unity player activity. It opens the billing connection on create and closes it on
 * destroy, unless the disable_inapp_purchase resource flag is set. Each lifecycle event is
 * forwarded to LifeCycleEnventsDispatcher, after super on the way up and before super on the way
 * down.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.garvora.game.jigsaw.puzzles.R;
import com.unity3d.player.UnityPlayerActivity;

public class MyActivety extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same flag is read again in onDestroy, so the connection is only ended when it was
        // started.
        if (!getResources().getBoolean(R.bool.disable_inapp_purchase)) {
            GooglePlayBillingUtils.getInstance().startBillingClientConnection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so listeners see the result once Unity has handled it.
        LifeCycleEnventsDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifeCycleEnventsDispatcher.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycleEnventsDispatcher.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Teardown events reach the dispatcher before super runs, while the activity is still
        // fully active.
        LifeCycleEnventsDispatcher.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        LifeCycleEnventsDispatcher.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifeCycleEnventsDispatcher.getInstance().onDestroy();
        if (!getResources().getBoolean(R.bool.disable_inapp_purchase)) {
            // Ending the connection before super.onDestroy leaves no client bound to the activity
            // that is going away.
            GooglePlayBillingUtils.getInstance().endBillingClientConnection();
        }
        super.onDestroy();
    }

}
