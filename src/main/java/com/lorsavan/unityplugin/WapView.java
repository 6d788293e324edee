package com.lorsavan.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class WapView extends FrameLayout {

	/**
	 * Computed once in the constructor from the display size; the view does not update them
	 * afterwards.
	 */
	private int width;
	private int height;
	private WebView webView;

	@SuppressLint("NewApi")
	public WapView(final Activity context, final Dialog dialog, String url) {
		super(context);
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);

		// For example, a 1080x1920 display gives a web view of 864x1536.
		width = (int) (getMetric(context).widthPixels * 0.8);
		height = (int) (getMetric(context).heightPixels * 0.8);
		LayoutParams l = new LayoutParams(width, height);
		l.gravity = Gravity.CENTER;
		addView(webView, l);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // API11以上,关闭硬件加速
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.loadUrl(url);

		final ImageButton close = new ImageButton(context);
		// The stream is only needed to decode the bitmap, so it is closed right after decoding.
		InputStream is = null;
		try {
			is = context.getAssets().open("webviewclose.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		close.setImageBitmap(bitmap);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				close.setVisibility(View.GONE);
			}
		});
		// The button is sized to the bitmap's pixel size. RIGHT gravity with the frame's default
		// top placement puts it in the top-right corner, drawn over the web view.
		LayoutParams closeParam = new LayoutParams(bitmap.getWidth(),
				bitmap.getHeight());
		closeParam.gravity = Gravity.RIGHT;
		addView(close, closeParam);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Re-applies the centred 80% layout before each navigation.
				WapView.this.updateViewLayout(webView, l);
				// Store links are opened in the market app instead of the web view.
				if (url.startsWith("market://details?id")) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(it);
					} catch (ActivityNotFoundException e) {
						// With no store on the device, the link is dropped and the view still closes.
						e.printStackTrace();
					}
					dialog.dismiss();
					close.setVisibility(View.GONE);
					return true;
				} else {
					// Every other URL is loaded in this same web view rather than an external
					// browser.
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

	}

	// 获取当前屏幕大小信息
	public static DisplayMetrics getMetric(Activity activity) {
		// Fills the metrics from the activity's default display; the constructor uses only the
		// width and height.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

}
