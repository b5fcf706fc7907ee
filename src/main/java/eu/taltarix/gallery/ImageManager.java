/*
 * Loads thumbnails for ImageViews on one background thread. displayImage shows a bitmap from the
 * in-memory map, or else queues a request, sets a spinning placeholder and starts the worker on
 * first use. The QueueManager worker takes requests from a LinkedList guarded by that list's
 * monitor, reads each bitmap from a file in the app cache directory or downloads it, and stores
 * the result in the map even when it is null. It then posts the bitmap to the UI thread through
 * BitmapDisplayer, but only if the view's tag still equals the URL.
 */
package eu.taltarix.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageManager {

	/**
	 * Synchronized because the worker writes and the UI thread reads. A failed load is stored as
	 * null and containsKey still returns true, so later displays of that URL pass null to
	 * setImageBitmap without retrying.
	 */
	private Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private ImageQueue imageQueue = new ImageQueue();
	private Thread queueManagerThread = new Thread(new QueueManager());
	private File cacheDir;

	/**
	 * When true, downloads are decoded with inSampleSize 4: a quarter of the width and height, one
	 * sixteenth of the pixels. Files already cached are read as stored.
	 */
	public boolean useDumbResample = false;

	public int imageResourceId;
	public int noImageResourceId;

	public ImageManager(Context context, int imageResId, int noImageResId) {
		// One below normal priority, so downloads yield to the UI thread.
		queueManagerThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.cacheDir = context.getCacheDir();
		this.imageResourceId = imageResId;
		this.noImageResourceId = noImageResId;
	}

	/**
	 * Deletes the plain files at the top of the cache directory, which is where getBitmap stores
	 * downloads; subfolders are left alone.
	 */
	public static void clearCacheDir(Context c) {

		File cache_dir = c.getCacheDir();

		for (File f : cache_dir.listFiles()) {
			try {
				if (f.isFile())
					f.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void enqueueImage(String url, ImageView imageView) {
		ImageReference imgRef = new ImageReference(url, imageView);

		// Holding the lock across removal, add and notifyAll keeps the worker from polling in
		// between. Earlier requests for the same recycled ImageView are dropped, so a view reused
		// for URL A and then B fetches only B if A has not been taken yet.
		synchronized (imageQueue.references) {
			imageQueue.cleanDuplicates(imageView);
			imageQueue.references.add(imgRef);
			imageQueue.references.notifyAll();
		}

		// Starts the worker on the first request only. After stopThread ends it, the state is
		// TERMINATED and it is never started again.
		if (queueManagerThread.getState() == Thread.State.NEW)
			queueManagerThread.start();
	}

	/** Ends the queue thread; the screen that shows the images calls it when it is destroyed. */
	public void stopThread() {
		queueManagerThread.interrupt();
	}

	private Bitmap getBitmap(String url) {

		Bitmap b = null;

		// Same hash naming as GalleryActivity, but in the cache root rather than its "gallery"
		// subfolder.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		// Try to get the bitmap from cache
		b = BitmapFactory.decodeFile(f.getPath());

		// Not in the cache, needs to be downloaded
		if (b == null) {
			try {
				InputStream in = new URL(url).openConnection().getInputStream();
				if (useDumbResample) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					b = BitmapFactory.decodeStream(in, null, options);
				} else {
					b = BitmapFactory.decodeStream(in);
				}
				in.close();
				// The cached JPEG holds the possibly downsampled bitmap, so later reads return the
				// reduced version.
				writeFile(b, f);
			} catch (Exception ex) {
				ex.printStackTrace();
				b = null;
			}
		}

		return b;

	}

	private void writeFile(Bitmap bmp, File f) {

		if (bmp != null) {

			FileOutputStream out = null;

			try {

				out = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}

		}

	}

	private class QueueManager implements Runnable {

		@Override
		public void run() {

			try {

				while (true) {

					ImageReference imgRef;

					// Wait until something is queued
					synchronized (imageQueue.references) {
						// wait throws InterruptedException when stopThread interrupts it, which
						// ends the loop through the outer catch. poll may still return null after
						// waking, which the null check covers.
						if (imageQueue.references.isEmpty())
							imageQueue.references.wait();
						imgRef = imageQueue.references.poll();
					}

					if (imgRef != null) {
						Bitmap b = getBitmap(imgRef.url);
						bitmapCache.put(imgRef.url, b);

						Object tag = imgRef.imageView.getTag();

						// The view may have been rebound to another URL while this one downloaded.
						// The result is then cached but not shown.
						if (tag != null && ((String) tag).equals(imgRef.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(b, imgRef.imageView);
							// Views must be changed on the UI thread, which is reached through the
							// activity that owns the view.
							Activity a = (Activity) imgRef.imageView.getContext();
							a.runOnUiThread(bd);
						}

						// Catches an interrupt that arrived during a download, so the worker ends
						// after finishing the current item.
						if (Thread.interrupted())
							break;

					}

				}

			} catch (InterruptedException e) {
			}

		}

	}

	private class ImageReference {

		public ImageReference(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public String url;
		public ImageView imageView;

	}

	private class ImageQueue {

		private LinkedList<ImageReference> references = new LinkedList<ImageReference>();

		public void cleanDuplicates(ImageView imageView) {

			// i advances only when nothing was removed, because remove shifts later elements down.
			for (int i = 0; i < references.size();) {
				if (references.get(i).imageView == imageView) {
					references.remove(i);
				} else {
					i++;
				}
			}

		}

	}

	/**
	 * Touches the view directly, so it must be called on the UI thread. The spinner is the
	 * imageResourceId drawable, turning once per second.
	 */
	public void displayImage(String url, ImageView imageView) {

		if (bitmapCache.containsKey(url)) {
			imageView.clearAnimation();
			imageView.setImageBitmap(bitmapCache.get(url));
		} else {
			enqueueImage(url, imageView);
			imageView.setImageResource(imageResourceId);

			RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1000);

			// Start animating the image
			imageView.startAnimation(anim);
		}

	}

	private class BitmapDisplayer implements Runnable {

		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Stops the spinner started in displayImage. A null bitmap shows the noImageResourceId
			// drawable instead.
			imageView.clearAnimation();

			if (this.bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(noImageResourceId);
			}

		}

	}

}
