/*
 * Checks what starting MyActivety sets up: the activity becomes Unity's current activity, billing
 * connects, and lifecycle events reach the dispatcher's listeners. A second activity is built so
 * that a listener registered mid-test sees a full run from start to destroy.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends UnityPluginTest {
    @Test
    public void startMakesTheActivityCurrentAndConnectsBilling() {
        assertSame(activity, UnityPlayer.currentActivity);
        // Billing must be connected here: buying an unlisted item fails with messages only,
        // whereas a disconnected client would show the can't-connect alert.
        UtilsForUnity.BuyItem("coins");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", HIDE), messages());
    }

    @Test
    public void lifecycleEventsReachEachListenerOnceAndDestroyEndsBilling() throws Exception {
        final List<String> events = new ArrayList<>();
        LifeCycleListener listener = new LifeCycleListener() {
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
        };
        LifeCycleEnventsDispatcher.getInstance().addListener(listener);
        // Registering the same listener twice must still give one entry per event.
        LifeCycleEnventsDispatcher.getInstance().addListener(listener);
        ActivityController<MyActivety> second = Robolectric.buildActivity(MyActivety.class).setup();
        shadowOf(second.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        // Reads the billing singleton's private client so its readiness can be checked before and
        // after destroy.
        BillingClient client = (BillingClient) read(GooglePlayBillingUtils.class, GooglePlayBillingUtils.getInstance(), "billingClient");
        assertTrue(client.isReady());
        second.pause().stop().destroy();
        // No create event appears, because the interface has no such callback, and the listener
        // sees only the second activity, whose events arrive after registration.
        assertEquals(Arrays.asList("start", "resume", "result 7", "pause", "stop", "destroy"), events);
        assertFalse(client.isReady());
    }
}
