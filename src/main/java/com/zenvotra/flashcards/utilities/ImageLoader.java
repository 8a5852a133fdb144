/*
 * Puts an image into an ImageView from a URL, taking it from the images table when it is there and
 * downloading it otherwise. The view is tagged with its URL before anything else. Downloads run
 * one at a time on a single background thread shared by all loaders, and a result is posted back
 * to the main thread only if the view still carries the same tag, so a reused row does not get an
 * older picture.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.R;
import com.zenvotra.flashcards.db.Image;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows deck and info icons. An image comes from the images table when cached there; otherwise a
 * placeholder shows while it is downloaded off the main thread, saved to the table and shown.
 */
public class ImageLoader
{
	/**
	 * Static, so every loader queues on the same one thread and no two downloads overlap.
	 */
	private static final ExecutorService downloader = Executors.newSingleThreadExecutor();
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context)
	{
		// Only the application context is kept, so a loader that outlives its screen holds no
		// activity.
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(final String url, final ImageView imageView)
	{
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			imageView.setImageResource(R.drawable.no_image);
			return;
		}
		Bitmap cached = Image.getImage(context, url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.no_image);
		downloader.execute(new Runnable() {
			public void run() {
				// An earlier request for the same url may have filled the cache meanwhile.
				Bitmap bitmap = Image.getImage(context, url);
				if (bitmap == null)
					bitmap = download(url);
				final Bitmap result = bitmap;
				if (result != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							// The view may have been reused for another url since.
							if (url.equals(imageView.getTag()))
								imageView.setImageBitmap(result);
						}
					});
				}
			}
		});
	}

	private Bitmap download(String url)
	{
		try {
			InputStream in = new URL(url).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Only a decoded bitmap is cached; a stream that does not decode leaves the table
				// unchanged and yields null.
				if (bitmap != null)
					Image.saveImage(context, url, bitmap);
				return bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Helpers.logDebug("image download failed: " + e);
			BugSenseHandler.sendException(e);
			return null;
		}
	}
}
