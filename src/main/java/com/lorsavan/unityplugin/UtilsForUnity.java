/*
 * Connects a Unity game to Android services. Static entry points called from the game usually move
 * onto the activity's UI thread with runOnUiThread. From there they call the ad, leaderboard and
 * billing singletons, or show dialogs, a share sheet, a web view and an image picker themselves.
 * Results go back through the On... methods, which call UnityPlayer.UnitySendMessage on a
 * "CrossPlatform" object with a string payload, often a "1"/"0" flag joined to data by a colon.
 * Many methods read UnityPlayer.currentActivity when they run, so an activity must be current
 * then. Picking a picture takes two steps: OpenAlbum registers a shared listener, and that
 * listener's onActivityResult later answers request code 2.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;

import com.garvora.game.jigsaw.puzzles.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class UtilsForUnity
{
	/**
	 * Returns at once, before the dialog exists. The dialog is built and shown later on the UI
	 * thread, and its single button only dismisses it, so the caller never learns when it closed.
	 */
	public static void ShowAlertDialog(final String msg,final String btText)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				builder.setMessage(msg);
				builder.setPositiveButton(btText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	public static void InitAllADs()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both steps run in one UI-thread task, so the ad singleton is initialised before
				// the GDPR dialog is shown.
				AllADUtils.getInstance().initAds();

				// Handle GDPR dialog.
				MyUtils.ShowGDPRDialog();
			}
		});
	}

	// Show banner ad.
	public static void ShowBannerAD(final boolean show_at_bottom)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AllADUtils.getInstance().ShowBannerAD(show_at_bottom);
			}
		});
	}

	// Hide banner ad.
	public static void HideBannerAD()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AllADUtils.getInstance().HideBannerAD();
			}
		});
	}

	// Show full-screen ad.
	public static void ShowScreenAD()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AllADUtils.getInstance().ShowScreenAD();
			}
		});
	}

	// Show reward video ad.
	public static void ShowRewardAD()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AllADUtils.getInstance().ShowRewardAD();
			}
		});
	}

	// Check if reward video is ready.
	public static boolean HasRewardAD()
	{
		// Unlike the show and hide calls, this is not posted to the UI thread, so the game gets
		// the answer synchronously on its own thread.
		return AllADUtils.getInstance().HasRewardAD();
	}

	public static void RateGame(String rate_url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					UnityPlayer.currentActivity.startActivity(it);
				}catch (Exception e){

				}
			}
		});
	}

	public static void LoginGameCenter()
	{
		// The resource flag is checked on the calling thread before anything is posted, so with
		// disable_game_center set to true the call does nothing. PostScore and ShowLeaderboard use
		// the same guard.
		if(MyUtils.getBoolean(R.bool.disable_game_center)) return;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCenterUtils.getInstance().loginGameCenter();
			}
		});
	}

	public static void PostScore(final int score,final String leaderboardId)
	{
		if(MyUtils.getBoolean(R.bool.disable_game_center)) return;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCenterUtils.getInstance().PostScore(score,leaderboardId);
			}
		});
	}

	public static void ShowLeaderboard(final String leaderboardId)
	{
		if(MyUtils.getBoolean(R.bool.disable_game_center)) return;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCenterUtils.getInstance().ShowLeaderboard(leaderboardId);
			}
		});
	}

	public static void BuyItem(String productId)
	{
		// The billing calls run on whatever thread Unity calls from, with no UI-thread hop.
		GooglePlayBillingUtils.getInstance().buyItem(productId);
	}

	public static void RestoreItems()
	{
		GooglePlayBillingUtils.getInstance().restoreItems();
	}
	public static void GetAllPurchasableItems(String itemIds)
	{
		GooglePlayBillingUtils.getInstance().GetAllPurchasableItems(itemIds);
	}

	@SuppressWarnings("unused")
	public static void ShareGame(final String strText, final String strUrl,final String strImgName) {
		// Copies the asset named strImgName to <external storage>/<package name>/<strImgName> and
		// shares that file with the text. The activity is captured once, so the posted task uses
		// the activity that was current at call time.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Copy the asset image to external storage so it can be shared.
				String dirpath = Environment.getExternalStorageDirectory()
						.getPath() + "/" + activity.getPackageName();
				File dir = new File(dirpath);
				File file = new File(dir.getPath() + "/" + strImgName);
				// An existing copy is reused as it is, so a later call with the same name never
				// copies again.
				if (!file.exists()) {
					try {
						if (!dir.exists()) {
							dir.mkdirs();
						}
						file.createNewFile();
						// Both streams are closed even when the asset is missing or a copy step fails.
						try (FileOutputStream fOut = new FileOutputStream(file);
							 InputStream inputStream = activity.getAssets().open(
									 strImgName)) {
							byte[] buffer = new byte[1024];
							// read returns -1 at end of stream and ends the loop. A zero-byte read
							// falls back to a single-byte read so the loop still advances.
							// Otherwise exactly count bytes from the buffer are written.
							for (;;) {
								int count = inputStream.read(buffer);
								if (count == -1)
									break;
								if (count == 0) {
									count = inputStream.read();
									if (count < 0)
										break;
									fOut.write(count);
								} else
									fOut.write(buffer, 0, count);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The share text joins the two strings with a space, e.g. "Try it" and "x" give
				// "Try it x". The chooser has an empty title, and any failure to start it is
				// swallowed.
				try {
					Uri imageUri = Uri.fromFile(file);
					final Intent shareIntent = new Intent();
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, strText);
					shareIntent.putExtra(Intent.EXTRA_TEXT, strText + " "
							+ strUrl);
					shareIntent.setType("image/*");
					activity.startActivity(Intent.createChooser(shareIntent,
							""));
				} catch (Throwable tr) {
				}
			}
		});
	}

	public static void ShowWebView(final String strUrl) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				WapView wap = new WapView(activity, dialog, strUrl);
				// Android requires window features to be requested before content is set, so this
				// line must stay ahead of setContentView.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(wap);
				// The transparent background leaves only the WapView's own children visible.
				// WapView receives the dialog so it can dismiss it itself.
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));

				dialog.show();
			}
		});
	}

	public static boolean CheckAppIsInstalledByPackgeName(String strPackageName) {
		boolean bInstalled = true;
		try {
			// getPackageInfo throws when the package is unknown. Any exception counts as not
			// installed, so true comes back only when the lookup succeeds.
			UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
					strPackageName, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			bInstalled = false;
		}
		return bInstalled;
	}

	public static String GetTwoLetterCountryCode() {
		// Reads the default locale's country and upper-cases it. "US" is returned only when
		// getCountry gives null.
		final String countryCode = Locale.getDefault().getCountry();
		if (countryCode == null) {
			return "US";
		} else {
			return countryCode.toUpperCase();
		}
	}

	public static boolean SaveImageToPhoneAlbum(String srcImgPath,String targetFileName)
	{
		// The target is <external storage>/<package name>/JigsawPuzzle/<targetFileName>, and an
		// existing file there is overwritten.
		String dirpath = Environment.getExternalStorageDirectory()
				.getPath() + "/" + UnityPlayer.currentActivity.getPackageName() + "/" + "JigsawPuzzle";
		File dir = new File(dirpath);
		File targetFile = new File(dir.getPath() + "/" + targetFileName);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}

			// The source is opened first, so a missing one leaves an existing file as it was. Both
			// streams are closed even when a read or write fails.
			try (InputStream inputStream = new FileInputStream(srcImgPath);
				 FileOutputStream fOut = new FileOutputStream(targetFile)) {
				byte[] buffer = new byte[1024];
				for (;;) {
					int count = inputStream.read(buffer);
					if (count == -1)
						break;
					if (count == 0) {
						count = inputStream.read();
						if (count < 0)
							break;
						fOut.write(count);
					} else
						fOut.write(buffer, 0, count);
				}
			}

			// On KitKat and later the file is scanned, and once the scan completes the resulting
			// URI is broadcast with ACTION_MEDIA_SCANNER_SCAN_FILE. On older releases
			// ACTION_MEDIA_MOUNTED is broadcast for the parent directory. Either way true is
			// returned as soon as the request is issued, before the scan finishes; any exception
			// gives false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(
						UnityPlayer.currentActivity,
						new String[] { targetFile.getAbsolutePath() },
						null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path,
														Uri uri) {
								Intent mediaScanIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								mediaScanIntent.setData(uri);
								UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);
							}
						});
			} else {
				String relationDir = targetFile.getParent();
				File file_relation = new File(relationDir);
				Intent mediaIntent = new Intent(
						Intent.ACTION_MEDIA_MOUNTED);
				mediaIntent.setData(Uri.fromFile(file_relation
						.getAbsoluteFile()));
				UnityPlayer.currentActivity.sendBroadcast(mediaIntent);
			}

			return true;
		}catch (Exception e)
		{
			return false;
		}
	}

	public static void OpenAlbum()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener is registered before the picker starts so it is in place when the
				// result arrives. The request code 2 passed below must match the check in
				// onActivityResult.
				LifeCycleEnventsDispatcher.getInstance().addListener(openAlbumlifeCycleListener);
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				UnityPlayer.currentActivity.startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * One static listener shared by every OpenAlbum call. Only onActivityResult does anything; the
	 * other lifecycle callbacks are empty.
	 */
	public static LifeCycleListener openAlbumlifeCycleListener=new LifeCycleListener() {


		@Override
		public void onStart() {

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

		@Override
		public void onResume() {

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results with any other request code are ignored, so results meant for other flows
			// pass through untouched.
			if (requestCode == 2) {
				if (data!=null){
					Uri selectedImage =data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// Looks up the MediaStore DATA column for the picked content URI; managedQuery
					// leaves the cursor's lifecycle to the activity. The first row's path is
					// reported, e.g. "/sdcard/DCIM/a.jpg" is sent as "1:/sdcard/DCIM/a.jpg".
					Cursor cursor = UnityPlayer.currentActivity.managedQuery(selectedImage, filePathColumn, null, null, null);
					int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String picturePath = cursor.getString(column_index);
					if (picturePath == null) {
						// A picture with no local file, such as one kept in the cloud, fails like a cancel.
						UtilsForUnity.OnChoosePicFinished(false,"");
						return;
					}

					File file = new File(picturePath);
					UtilsForUnity.OnChoosePicFinished(true,file.getAbsolutePath());
				}
			 else{
					//Cancel
					UtilsForUnity.OnChoosePicFinished(false,"");
				}
			}
		}
	};

	public static void PostAnalytics(String eventName, String params)
	{

	}

	public static void GameSartupFinished() {

	}

	public static void OnBuyItemFinished(String productId,boolean bOK)
	{
		// The payload joins the product and a flag, e.g. "coins" bought successfully gives
		// "coins:1".
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnBuyItemFinished",productId+":"+(bOK?"1":"0"));
	}

	public static void OnRestoreItemFinished(String productId)
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnRestoreItemFinished",productId);
	}
	
	public static void HideLoaddingDialog()
	{
		// The payload is the fixed string "HideLoaddingDialog", so the receiver gets no real data.
		UnityPlayer.UnitySendMessage("CrossPlatform", "HideLoaddingDialog","HideLoaddingDialog");
	}

	public static void OnWaittingTaskFinished(boolean bOK)
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnWaittingTaskFinished",bOK?"1":"0");
	}
	
	public static void RewardVideoComplete()
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "RewardVideoComplete","RewardVideoComplete");
	}

	public static void OnGetAllPurchasableItemsFinished(String strAllItemIds)
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnGetAllPurchasableItemsFinished",strAllItemIds);
	}

	public static void OnChoosePicFinished(boolean successful, String pickedPath)
	{
		// The Unity-side method is "OnPicChooseFinished", not this method's name. On failure the
		// payload is "0:" with an empty path.
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnPicChooseFinished",(successful?"1":"0")+":"+pickedPath);
	}
}
