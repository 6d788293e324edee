/*
 * Checks the plugin's device-facing calls: alert dialogs, the store page, sharing an asset as an
 * image, the web view dialog, installed-app and country checks, saving to the album, and picking a
 * picture. Each test calls UtilsForUnity and reads the outcome back from dialogs, started intents,
 * files under the app's external folder or messages to Unity.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends UnityPluginTest {
    /**
     * Folder named after the package under external storage; both sharing and saving to the album
     * write beneath it.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), "com.garvora.game.jigsaw.puzzles");

    @Test
    public void alertDialogShowsTheMessageAndItsButtonDismissesIt() {
        UtilsForUnity.ShowAlertDialog("Saved!", "Great");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved!", shadowOf(dialog).getMessage());
        assertEquals("Great", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateGameOpensThisAppInTheStore() {
        // The link argument plays no part; the intent names this app's own package instead.
        UtilsForUnity.RateGame("https://example.com/ignored");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.garvora.game.jigsaw.puzzles"), intent.getData());
    }

    @Test
    public void shareCopiesTheAssetOnceAndOffersAnImageWithTheText() throws Exception {
        UtilsForUnity.ShareGame("Play with me", "https://example.com/game", "webviewclose.png");
        File copy = new File(appDir, "webviewclose.png");
        try (InputStream asset = activity.getAssets().open("webviewclose.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The started intent is a chooser, and the send intent it offers is in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, one space, then the link.
        assertEquals("Play with me https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));

        Files.write(copy.toPath(), new byte[] {1, 2, 3});
        UtilsForUnity.ShareGame("Again", "", "webviewclose.png");
        // A file already at that name is kept as it is, so later shares reuse the first copy even
        // if its bytes have changed.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    private WapView webViewDialog(String url) {
        UtilsForUnity.ShowWebView(url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view holds the WapView as its first child; the WapView holds the
        // WebView first and the close button second.
        return (WapView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webViewShowsThePageAndItsCloseButtonDismissesIt() {
        WapView wap = webViewDialog("https://example.com/news");
        WebView web = (WebView) wap.getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        // The web view is 80% of the screen width, truncated, so a 1080-pixel-wide screen gives
        // 864.
        assertEquals((int) (WapView.getMetric(activity).widthPixels * 0.8), web.getLayoutParams().width);
        ((ImageButton) wap.getChildAt(1)).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webViewSendsMarketLinksToTheStoreIfAnyAndLoadsOthersInPlace() {
        WapView wap = webViewDialog("https://example.com/news");
        WebView web = (WebView) wap.getChildAt(0);
        // An ordinary link loads in the same web view and the dialog stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/more");
        assertEquals("https://example.com/more", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The override claims a market link by returning true, opens the store with that link and
        // closes the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.other"));
        assertEquals(Uri.parse("market://details?id=com.example.other"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity.getApplication()).checkActivities(true); // a device with no store
        web = (WebView) webViewDialog("https://example.com/news").getChildAt(0);
        // With checkActivities on, Robolectric throws when nothing resolves a started intent. The
        // link is still claimed and the dialog still closes, so that failure is handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.other"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void installedCheckAndCountryCode() {
        assertTrue(UtilsForUnity.CheckAppIsInstalledByPackgeName(activity.getPackageName()));
        assertFalse(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.example.not.installed"));
        // Locale stores the country upper-cased, so "br" is already BR when the plugin reads it.
        Locale.setDefault(new Locale("pt", "br"));
        assertEquals("BR", UtilsForUnity.GetTwoLetterCountryCode());
    }

    @Test
    public void saveToAlbumCopiesOverAndScansOrFailsWithoutSourceKeepingTheOldCopy() throws Exception {
        File source = File.createTempFile("picture", ".png");
        Files.write(source.toPath(), new byte[] {9, 8});
        // Album copies go to the JigsawPuzzle folder under the app folder, named by the second
        // argument.
        File target = new File(appDir, "JigsawPuzzle/mine.png");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), new byte[] {1, 2, 3, 4});
        // A successful save overwrites the older four-byte file with the two-byte source and hands
        // the absolute path to the media scanner.
        assertTrue(UtilsForUnity.SaveImageToPhoneAlbum(source.getPath(), "mine.png"));
        assertArrayEquals(new byte[] {9, 8}, Files.readAllBytes(target.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(target.getAbsolutePath()));
        // A missing source returns false and leaves the last good copy untouched.
        assertFalse(UtilsForUnity.SaveImageToPhoneAlbum(source.getPath() + ".missing", "mine.png"));
        assertArrayEquals(new byte[] {9, 8}, Files.readAllBytes(target.toPath()));
    }

    /**
     * Answers the album picker, which must use request code 2 and ACTION_PICK; null data is sent
     * as a cancel.
     */
    private void answerPicker(Intent data) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    @Test
    public void pickedPictureOrCancelReachesUnityOncePerResult() {
        UtilsForUnity.OpenAlbum();
        answerPicker(pickedImage("/sdcard/Pictures/cat.png"));
        // A pick sends 1 and the file's path after the colon, and a cancel sends 0 with nothing
        // after it.
        assertEquals(Collections.singletonList("OnPicChooseFinished(1:/sdcard/Pictures/cat.png)"), messages());
        UtilsForUnity.OpenAlbum();
        answerPicker(null);
        assertEquals(Arrays.asList("OnPicChooseFinished(1:/sdcard/Pictures/cat.png)", "OnPicChooseFinished(0:)"), messages());
        UtilsForUnity.OpenAlbum();
        answerPicker(pickedImage(null)); // a picture with no local file, such as one in the cloud
        assertEquals("OnPicChooseFinished(0:)", messages().get(2));
    }
}
