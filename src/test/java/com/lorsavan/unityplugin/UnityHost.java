/*
 * Replays a file of commands against the running activity. Each line either changes the
 * surroundings (locale, a store product, an answer to a screen started for result) or calls a
 * UtilsForUnity method found by reflection. After startup and after every line, report runs the
 * main looper and prints only what is new. It uses the counters, the request-code map and the last
 * banner and player text as shared state.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part, and the device's and the store's where a job needs them:
 * mvn -q test -Dtest=UnityHost -Dcalls=FILE. Each line of FILE is "Method|arg|...", a call of
 * UtilsForUnity's public static method by name, or locale|TAG, product|id|title|description|price,
 * result|CODE|OK|VALUE or result|CODE|CANCELED. After each line it prints what Unity and the user see.
 */
public class UnityHost extends UnityPluginTest {
    /**
     * Latest intent started for result under each request code, so a later result line can answer
     * it; a code never requested gives a null intent.
     */
    private final Map<Integer, Intent> forResult = new HashMap<>();
    /**
     * Counts of Unity messages and dialogs already printed, so each item in those growing logs
     * prints once.
     */
    private int messagesSeen, dialogsSeen;
    /**
     * These start values match what report computes with no banner and no account
     * (String.valueOf(null) is "null"), so nothing prints for either until it changes.
     */
    private String banner = "", player = "null";

    @Test
    public void run() throws Exception {
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // The -1 limit keeps empty fields, so "ShowWebView|" passes one empty argument
                // instead of none.
                call(line.split("\\|", -1));
            } catch (Exception e) {
                // A failing line is printed and the run goes on; an exception thrown by an invoked
                // method arrives wrapped in InvocationTargetException.
                System.out.println("  error: " + e);
            }
            report();
        }
        System.out.println("> (pause, stop, destroy)");
        controller.pause().stop().destroy();
        report();
    }

    private void call(String[] parts) throws Exception {
        String name = parts[0];
        if (name.equals("locale")) {
            Locale.setDefault(Locale.forLanguageTag(parts[1]));
        } else if (name.equals("product")) {
            BillingClient.addProduct(parts[1], parts[2], parts[3], parts[4]);
        } else if (name.equals("result")) {
            int code = Integer.parseInt(parts[1]);
            boolean ok = parts[2].equals("OK");
            // Code 2 is the album picker and gets a picked image; any other code, such as 9000 for
            // sign-in, gets a signed-in account. A cancel gets no data.
            Intent data = !ok ? null : code == 2 ? pickedImage(parts[3]) : signedIn(parts[3]);
            shadowOf(activity).receiveResult(forResult.get(code), ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else {
            for (Method method : UtilsForUnity.class.getMethods()) {
                // The first public method with that name and argument count is called. Arguments
                // become int or boolean by parameter type and stay strings otherwise, so
                // PostScore|120|best gives 120 and "best". A boolean is false unless its text is
                // "true" in any case.
                if (method.getName().equals(name) && method.getParameterCount() == parts.length - 1) {
                    Object[] args = new Object[parts.length - 1];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> type = method.getParameterTypes()[i];
                        args[i] = type == int.class ? Integer.valueOf(parts[i + 1])
                                : type == boolean.class ? Boolean.valueOf(parts[i + 1]) : parts[i + 1];
                    }
                    Object value = method.invoke(null, args);
                    if (method.getReturnType() != void.class) System.out.println("  returned: " + value);
                    return;
                }
            }
            System.out.println("  unknown method: " + name + " with " + (parts.length - 1) + " arguments");
        }
    }

    private void report() {
        // Idling first lets posted work finish, so its messages, dialogs and intents are all seen.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnitySendMessage");
        // Messages to Unity are read back from the log under the UnitySendMessage tag.
        for (; messagesSeen < sent.size(); messagesSeen++) System.out.println("  to Unity: " + sent.get(messagesSeen).msg);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) System.out.println("  dialog: " + describe(dialogs.get(dialogsSeen)));
        ShadowActivity shadow = shadowOf(activity);
        Map<Intent, Integer> codes = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode < 0) continue;
            forResult.put(r.requestCode, r.intent);
            // Keyed by identity, so the same Intent object found in the started-activity queue
            // below is labelled with its request code.
            codes.put(r.intent, r.requestCode);
        }
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            System.out.println("  started" + (codes.containsKey(intent) ? " for result " + codes.get(intent) : "") + ": " + describe(intent));
        }
        AdView adView = find(activity.getWindow().getDecorView(), AdView.class);
        String now = adView == null ? "" : adView + (adView.getVisibility() != View.VISIBLE ? ", hidden"
                : ((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0 ? ", shown at the top" : ", shown at the bottom");
        // The banner is printed only when its description changes between hidden, shown at the top
        // and shown at the bottom.
        if (!now.equals(banner)) System.out.println("  banner: " + (banner = now));
        now = String.valueOf(GoogleSignIn.getLastSignedInAccount(activity));
        if (!now.equals(player)) System.out.println("  Play Games: signed in as " + (player = now));
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            StringBuilder text = new StringBuilder("title=" + shadowOf(alert).getTitle() + ", message=" + shadowOf(alert).getMessage() + ", buttons:");
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) text.append(" [").append(alert.getButton(which).getText()).append("]");
            }
            return text.toString();
        }
        // A dialog that is not an alert is described by the URL of the web view inside it, if
        // there is one.
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        return webView == null ? dialog.toString() : "web view, url=" + shadowOf(webView).getLastLoadedUrl();
    }

    private static String describe(Intent intent) {
        String text = "action=" + intent.getAction() + ", data=" + intent.getData() + ", type=" + intent.getType();
        if (intent.getExtras() != null) {
            intent.getExtras().keySet(); // unparcels the extras, so that they print
            text += ", extras=" + intent.getExtras();
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser is followed by the intent it offers, described the same way.
        return inner == null ? text : text + "\n    chooser of: " + describe(inner);
    }
}
