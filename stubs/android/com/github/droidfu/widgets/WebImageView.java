// Stand-in for droid-fu's WebImageView (library not in any registry): downloads an image from its URL off the UI thread and shows it.
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Child 0 is a progress spinner shown while loading, child 1 the image. Until an image arrives the
 * image view shows the layout's android:src, if any. Only the latest request of a view is shown, so
 * a recycled list row never gets an older row's picture.
 */
public class WebImageView extends ViewSwitcher {
	private static final String TAG = "WebImageView";
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final ImageView imageView;
	private String imageUrl;
	private Drawable noImageDrawable;
	private int request;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ProgressBar(context), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		imageView = new ImageView(context);
		int placeholder = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (placeholder != 0) {
			imageView.setImageResource(placeholder);
		}
		addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setDisplayedChild(1);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Shows the cached bitmap at once, else the spinner until the download ends. A failed download
	 * shows the no-image drawable, if one was set.
	 */
	public void loadImage() {
		final int current = ++request;
		final String url = imageUrl;
		Bitmap cached = url == null ? null : CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			setDisplayedChild(1);
			return;
		}
		setDisplayedChild(0);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					URLConnection connection = new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					InputStream in = connection.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "image " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					CACHE.put(url, bitmap);
				}
				if (current != request) {
					return;
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else if (noImageDrawable != null) {
					imageView.setImageDrawable(noImageDrawable);
				}
				setDisplayedChild(1);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setNoImageDrawable(int resId) {
		setNoImageDrawable(getContext().getResources().getDrawable(resId));
	}

	/**
	 * Shows the drawable at once; a download still running for this view is then ignored.
	 */
	public void setNoImageDrawable(Drawable drawable) {
		request++;
		noImageDrawable = drawable;
		imageView.setImageDrawable(drawable);
		setDisplayedChild(1);
	}

	/**
	 * Forgets the URL, the image and the no-image drawable, and drops any download still running.
	 */
	public void reset() {
		request++;
		imageUrl = null;
		noImageDrawable = null;
		imageView.setImageDrawable(null);
		setDisplayedChild(1);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
