/*
 * Fans each lifecycle event out to listeners held by one shared dispatcher, which getInstance
 * creates on first use and returns afterwards. A listener is added at most once. Every forwarding
 * method walks the list in registration order and calls each listener on the caller's thread
 * before returning.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands MyActivety's lifecycle events to every registered listener, in the order they were added.
 */
public class LifeCycleEnventsDispatcher {
    private static LifeCycleEnventsDispatcher instance;
    public static LifeCycleEnventsDispatcher getInstance()
    {
        if(instance == null)
        {
            instance = new LifeCycleEnventsDispatcher();
        }
        return instance;
    }

    /**
     * Listeners are only ever added; nothing in this class removes one once it is registered.
     */
    private final List<LifeCycleListener> listeners = new ArrayList<>();

    /**
     * A listener already registered is not added again, so it gets each event once.
     */
    public void addListener(LifeCycleListener listener)
    {
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void onStart() {
        // If a listener registers another listener from inside one of these callbacks, the list
        // changes mid-loop and ArrayList's iterator throws ConcurrentModificationException.
        for (LifeCycleListener listener : listeners) listener.onStart();
    }

    public void onResume() {
        for (LifeCycleListener listener : listeners) listener.onResume();
    }

    public void onPause() {
        for (LifeCycleListener listener : listeners) listener.onPause();
    }

    public void onStop() {
        for (LifeCycleListener listener : listeners) listener.onStop();
    }

    public void onDestroy() {
        for (LifeCycleListener listener : listeners) listener.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycleListener listener : listeners) listener.onActivityResult(requestCode, resultCode, data);
    }
}
