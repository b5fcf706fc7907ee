/*
 * Full-screen, zoomable image viewer. onCreate reads the URL from the IMAGE_URL extra and starts
 * LoadImageTask, which downloads the bitmap with Net.getBitmapSimple behind a progress dialog. On
 * success the content view is replaced by a TouchImageView. On failure a toast is shown and the
 * first layout stays.
 */
package sk.landaria.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import eu.taltarix.gallery.TouchImageView;

import sk.landaria.android.api.Net;

public class ImageViewActivity extends Activity {

	public static String IMAGE_URL = "image_url";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_PROGRESS); // progressbar
		setContentView(R.layout.imageview);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		String url = getIntent().getExtras().getString(IMAGE_URL);
		LoadImageTask task = new LoadImageTask(this);
		task.execute(url);
	}

	/**
	 * The new view replaces the whole layout and allows zoom up to three times.
	 */
	private void showImage(Bitmap bmp) {
		TouchImageView img = new TouchImageView(this);
		img.setImageBitmap(bmp);
		img.setMaxZoom(3f);
		setContentView(img);
	}

	class LoadImageTask extends AsyncTask<String, Integer, Integer> {

		protected ProgressDialog dialog;
		private Context context;
		/**
		 * Carries the downloaded bitmap from the background thread to onPostExecute.
		 */
		private Bitmap bmp;

		public LoadImageTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context,
					context.getString(R.string.app_name),
					context.getString(R.string.loading_image));
		}

		@Override
		protected Integer doInBackground(String... params) {

			String url = params[0];

			bmp = Net.getBitmapSimple(url);
			// -1 means a bitmap arrived and 0 means the download returned null; onPostExecute
			// branches on these two codes.
			return bmp == null ? 0 : -1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (dialog != null)
				dialog.dismiss();
			if (result == 0) {
				Toast.makeText(context,
						context.getString(R.string.error_load_generic),
						Toast.LENGTH_SHORT).show();
			} else if (result == -1) {
				showImage(bmp);
			}
		}
	}

}
