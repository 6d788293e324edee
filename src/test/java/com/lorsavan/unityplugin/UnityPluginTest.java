package com.lorsavan.unityplugin;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Starts MyActivety as Android does, with the plug-in's singletons and the stand-ins' stores emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityPluginTest {
    ActivityController<MyActivety> controller;
    MyActivety activity;

    @Before
    public void startActivity() throws Exception {
        clear(AdmobUtils.class, "instance");
        clear(ApplovinUtils.class, "instance");
        clear(AllADUtils.class, "instance");
        clear(GameCenterUtils.class, "instance");
        clear(GooglePlayBillingUtils.class, "sInstance");
        clear(LifeCycleEnventsDispatcher.class, "instance");
        clear(MaxRewardedAd.class, "instances");
        clear(BillingClient.class, "products");
        clear(BillingClient.class, "purchases");
        clear(GoogleSignIn.class, "signedInAccount");
        clear(LeaderboardsClient.class, "bestScores");
        BillingClient.setPaying(false);
        controller = Robolectric.buildActivity(MyActivety.class).setup();
        activity = controller.get();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else if (field.get(null) instanceof List) {
            ((List<?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /** What reached Unity so far, as "Method(message)", after the main looper's due work. */
    static List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            sent.add(item.msg.replace("CrossPlatform.", ""));
        }
        return sent;
    }

    static void clearMessages() {
        ShadowLog.clear();
    }
}
