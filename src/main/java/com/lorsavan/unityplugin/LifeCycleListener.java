/*
 * Declares the six callbacks, one per dispatcher method, that LifeCycleEnventsDispatcher forwards
 * to each registered implementation.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;

/**
 * Receives MyActivety's lifecycle events through LifeCycleEnventsDispatcher.
 */
public interface LifeCycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
