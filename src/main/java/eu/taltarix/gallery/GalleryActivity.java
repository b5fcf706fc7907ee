/*
 * Full-screen image viewer. It reads arrays of large-image and thumbnail URLs and a 1-based start
 * index from the launching intent, shows the thumbnails in a Gallery through ImageAdapter and its
 * ImageManager, and loads the chosen large image with LoadImageTask. Start-up, swipes on the large
 * view and thumbnail taps all set currentPic and then call showLargeImage, which starts a
 * background load and moves the thumbnail selection to match. Large images come from
 * getBitmapCached, which keeps JPEG copies in a "gallery" subfolder of the app cache that
 * clearCacheDir empties in every onCreate.
 */
package eu.taltarix.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import sk.landaria.android.R;

public class GalleryActivity extends Activity {

	public static final String BIG_URLS = "BIG_URLS";
	public static final String THUMB_URLS = "THUMB_URLS";
	public static final String PICTURE_COUNT = "PICTURE_COUNT";
	public static final String CURRENT_PIC = "CURRENT_PIC";

	/**
	 * 1-based index: 1 means bigImageUrls[0] and thumbnail position 0. The fling handlers keep it
	 * within 1..pictureCount.
	 */
	private int currentPic = 1;

	Gallery gallery;
	TouchImageView iv;
	ImageView wait;

	private String[] bigImageUrls;
	private String[] thumbnailUrls;

	/**
	 * Upper bound used by the left-fling handler; read from the intent rather than taken from the
	 * array lengths.
	 */
	private int pictureCount;

	public final String TAG = "TEST";

	File cacheDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Full screen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
			);

		// Must run before any LoadImageTask, because it sets the cacheDir field that
		// doInBackground reads.
		clearCacheDir(this);

		// Get data from intent
		this.currentPic = getIntent().getExtras().getInt(CURRENT_PIC);
		this.pictureCount = getIntent().getExtras().getInt(PICTURE_COUNT);
		this.bigImageUrls = getIntent().getStringArrayExtra(BIG_URLS);
		this.thumbnailUrls = getIntent().getStringArrayExtra(THUMB_URLS);

		// The layout must be set before the findViewById calls below can return these views.
		setContentView(R.layout.gallery_layout);

		iv = ((TouchImageView) findViewById(R.id.iv));
		wait = (ImageView) findViewById(R.id.wait);

		// A right-to-left swipe advances one picture. At the last one (currentPic == pictureCount,
		// e.g. 5 of 5) it does nothing.
		iv.onLeftFling = new FlingAction() {
			@Override
			public void execute() {
				if (currentPic < pictureCount) {
					currentPic++;
					showLargeImage();
				}
			}
		};

		// A left-to-right swipe goes back one picture and stops at 1.
		iv.onRightFling = new FlingAction() {
			@Override
			public void execute() {
				if (currentPic > 1) {
					currentPic--;
					showLargeImage();
				}
			}
		};
		
		// setupGallery must come first, because showLargeImage calls gallery.setSelection and
		// gallery is null until then.
		setupGallery();
		showLargeImage();

	}

	@Override
	protected void onDestroy() {
		// Interrupting ImageManager's worker lets it leave its wait on the request queue once this
		// screen is gone.
		super.onDestroy();
		((ImageAdapter) gallery.getAdapter()).manager.stopThread();
	}

	/**
	 * Points cacheDir at <app cache>/gallery, creates it if missing, and deletes the files inside
	 * it. listFiles returns null when the path is not a readable directory, hence the check.
	 */
	public void clearCacheDir(Context c) {

		File cacheDirTemp = c.getCacheDir();
		String cachePath = cacheDirTemp.getAbsolutePath() + "/gallery";
		cacheDir = new File(cachePath);

		// Create the directory if needed, then delete whatever it contains
		cacheDir.mkdir();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				try {
					f.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Each call starts a new task for currentPic. Gallery positions are 0-based, so currentPic 3
	 * selects position 2, and true animates the move.
	 */
	private void showLargeImage() {

		String url = getLargeImageUrl(currentPic);
		LoadImageTask task = new LoadImageTask(this);
		task.execute(url);

		gallery.setSelection(currentPic - 1, true);
		
	}

	/**
	 * Converts the 1-based picture number to an array index: 1 gives bigImageUrls[0].
	 */
	private String getLargeImageUrl(int positionBaseOne) {
		return bigImageUrls[positionBaseOne - 1];
	}

	/**
	 * Downloads and decodes without using the file cache; any exception, including a malformed
	 * URL, yields null.
	 */
	public static Bitmap getBitmapSimple(String address) {

		try {

			URL url = new URL(address);
			InputStream in = url.openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;

		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * The cache file is named by the decimal url.hashCode(). decodeFile returns null when that
	 * file is missing or unreadable, which triggers a download whose result is saved as JPEG at
	 * quality 75. Any exception returns null, which LoadImageTask reports as a failure.
	 */
	public static Bitmap getBitmapCached(String url, File cacheDir) {

		try {

			Bitmap bitmap = null;

			// See if it is in the cache
			String filename = String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);

			// Is the bitmap in our cache?
			bitmap = BitmapFactory.decodeFile(f.getPath());

			if (bitmap == null) {
				
				// Not in the cache
				Log.d("TEST", "DOWNLOADING " + url);
				InputStream in = new URL(url).openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				writeFile(bitmap, f);

			}
			
			return bitmap;

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Errors are printed and swallowed, so a failed write only means the next request downloads
	 * the image again.
	 */
	private static void writeFile(Bitmap bmp, File f) {

		FileOutputStream out = null;

		try {

			out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}

	}

	private void setupGallery() {

		gallery = ((Gallery) findViewById(R.id.gallery));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Gallery positions start at 0, so tapping position 0 shows picture 1.
				currentPic = position + 1;
				showLargeImage();
			}
		});
		
		// setUrls must precede setAdapter because getCount reads urls.length.
		ImageAdapter adapter = new ImageAdapter(this);
		adapter.setUrls(thumbnailUrls);
		gallery.setAdapter(adapter);
		
	}

	/**
	 * One item per thumbnail URL, with recycled views reused. Each view is tagged with its URL so
	 * the ImageManager worker can skip views reused for another URL by the time a download
	 * finishes.
	 */
	public class ImageAdapter extends BaseAdapter {

		private String[] urls;

		public ImageManager manager;

		public void setUrls(String[] u) {
			this.urls = u;
		}

		public ImageAdapter(Context c) {
			manager = new ImageManager(c, R.drawable.spinner_small_white, R.drawable.noimg);
		}

		public int getCount() {
			return urls.length;
		}

		public Object getItem(int position) {
			return urls[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView iv;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				iv = (ImageView) inflater.inflate(R.layout.gallery_image, parent, false);

			} else {
				iv = (ImageView) convertView;
			}

			String url = urls[position];
			iv.setTag(url);
			manager.displayImage(url, iv);

			return iv;

		}

	}

	class LoadImageTask extends AsyncTask<String, Integer, Integer> {

		private Bitmap bmp;
		private Context context;

		public LoadImageTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			iv.setVisibility(View.INVISIBLE);

			// Spins the wait icon about its centre, 0 to 350 degrees at a linear rate, repeating
			// forever with 1.5 s per turn.
			RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1500);

			// Start animating the image
			wait.setVisibility(View.VISIBLE);
			wait.setAnimation(anim);

		}

		@Override
		protected Integer doInBackground(String... params) {

			// Runs off the UI thread. bmp is handed to onPostExecute through the field, and the
			// return code says whether it is usable.
			String url = params[0];

			bmp = getBitmapCached(url, cacheDir);
			// 0 means no bitmap and -1 means loaded; onPostExecute branches on exactly these two
			// values.
			return bmp == null ? 0 : -1;

		}

		@Override
		protected void onPostExecute(Integer result) {

			// On failure only the toast appears; the spinner and the hidden image stay as
			// onPreExecute left them.
			if (result == 0) {
				Toast.makeText(context, "Chyba pri nacitani obrazku.", Toast.LENGTH_SHORT).show();

			} else if (result == -1) {
				iv.setImageBitmap(bmp);
				wait.setAnimation(null);
				wait.setVisibility(View.INVISIBLE);
				iv.setVisibility(View.VISIBLE);
			}

		}

	}

}
