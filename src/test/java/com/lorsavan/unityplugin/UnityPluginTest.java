/*
 * Base class for Robolectric tests of the plug-in. Before each test it resets, by reflection, the
 * plug-in's static singletons and the stub libraries' static stores, then launches MyActivety.
 * Subclasses drive the activity and check what reached Unity, which messages() reads back from the
 * UnitySendMessage log tag, or the last alert dialog. Call clearMessages before an action to see
 * only what that action sends.
 */
package com.lorsavan.unityplugin;

import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Starts MyActivety as Android does, with the plug-in's singletons and the stand-ins' stores emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityPluginTest {
    static final String HIDE = "HideLoaddingDialog(HideLoaddingDialog)";
    ActivityController<MyActivety> controller;
    MyActivety activity;

    /**
     * Static fields keep their values from one test to the next, so they are emptied before
     * setup() creates the activity, which would otherwise meet the last test's objects. Paying is
     * switched off so that billing flows cancel unless the test turns paying on.
     */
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

    /** A private field's value, of that object or, for null, of the class. */
    static Object read(Class<?> owner, Object object, String name) throws Exception {
        // getDeclaredField sees only fields that owner itself declares, not inherited ones. A null
        // object works only for a static field.
        return field(owner, name).get(object);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Object value = read(owner, null, name);
        // Collections are emptied in place because the store fields, such as
        // BillingClient.products, are final and cannot be reassigned. Anything else, such as a
        // singleton instance, is set to null.
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof List) {
            ((List<?>) value).clear();
        } else {
            // This works only on a static field. A value that is already null also lands here.
            field(owner, name).set(null, null);
        }
    }

    /** The first view of that type in the tree, depth first, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, and children are searched in index
        // order.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What reached Unity so far, as "Method(message)", after the main looper's due work. */
    static List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // replace drops every occurrence of the prefix, so a logged
            // "CrossPlatform.HideLoaddingDialog(HideLoaddingDialog)" would become HIDE.
            sent.add(item.msg.replace("CrossPlatform.", ""));
        }
        return sent;
    }

    static String alertMessage() {
        // Expects that some alert dialog has been shown. String.valueOf gives "null" for a dialog
        // without a message.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void clearMessages() {
        ShadowLog.clear();
    }

    /** The picker's answer: a MediaStore image row whose DATA column is that path. */
    static Intent pickedImage(final String path) {
        // The provider serves the whole MediaStore authority, and its query ignores URI,
        // projection and selection. For example, pickedImage("/sdcard/a.png") answers every lookup
        // with one row whose DATA is /sdcard/a.png.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {path});
                return cursor;
            }
            public String getType(Uri uri) { return "image/*"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Id 1 is arbitrary, since the provider answers every URI alike.
        return new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
    }

    /** The sign-in screen's answer for that account. */
    static Intent signedIn(String account) {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
    }
}
