/*
 * Static helpers that read the device locale to spot European or Chinese users, show a
 * privacy-policy dialog once per install to European locales, and read string and boolean
 * resources through the current Unity activity. Every helper that uses UnityPlayer.currentActivity
 * needs that activity to be set.
 */
package com.lorsavan.unityplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Locale;

public class MyUtils {
    /**
     * Upper-case two-letter country codes that are matched exactly against the country of the
     * default locale.
     */
    static String[] euCountries = {"BE", "GR", "LT", "PT", "BG", "ES", "LU", "RO", "CZ", "FR", "HU", "SI", "DK", "HR", "MT", "SK", "DE", "IT", "NL", "FI", "EE", "CY", "AT", "SE", "IE", "LV", "PL", "GB", "CH", "NO", "IS", "LI"};

    public static boolean isEurope() {
        // A locale without a country matches no entry, so the method returns false.
        String userCountry = Locale.getDefault().getCountry();
        if (userCountry != null) {
            return Arrays.asList(euCountries).contains(userCountry.toUpperCase());
        }
        return false;
    }

    public static boolean isChinese() {
        String userCountry = Locale.getDefault().getCountry();
        if (userCountry != null) {
            // Only the mainland code CN counts; other Chinese-language regions return false.
            return ("CN".equals(userCountry.toUpperCase()));
        }
        return false;
    }

    /**
     * Shows the privacy dialog at most once per install, using a flag in a package-specific
     * preferences file. The flag is written before the region check, so a non-European user is
     * also marked and never sees the dialog, even if the locale changes later.
     */
    public static void ShowGDPRDialog() {
        SharedPreferences sopPrefs = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName() + "_GDPR", Context.MODE_PRIVATE);
        boolean showed = sopPrefs.getBoolean("GDPR_SHOWED", false);
        if (showed) {
            return;
        }
        SharedPreferences.Editor tEditor = sopPrefs.edit();
        tEditor.putBoolean("GDPR_SHOWED", true);
        // apply writes the flag in the background, and the in-memory value is already updated for
        // the next call in this process.
        tEditor.apply();
        if (MyUtils.isEurope()) {
            // The dialog must be built and shown on the UI thread, while this method can be called
            // from the Unity thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                    builder.setTitle("Hello!");
                    builder.setMessage("To play the game you must first accept our Privacy Policy.");
                    // The negative button opens the policy page in a browser, and the dialog
                    // closes as with any plain AlertDialog button.
                    builder.setNegativeButton("PRIVACY POLICY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("https://privacy.studio.example/Privacy-Policy.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            UnityPlayer.currentActivity.startActivity(intent);
                        }
                    });
                    // A null listener simply dismisses the dialog.
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            });
        }
    }

    public static String getString(int id) {
        // Both resource helpers throw if UnityPlayer.currentActivity is not yet set.
        return UnityPlayer.currentActivity.getResources().getString(id);
    }

    public static boolean getBoolean(int id) {
        return UnityPlayer.currentActivity.getResources().getBoolean(id);
    }

}
