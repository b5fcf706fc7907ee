/*
 * Feeds a photo gallery widget with one ImageView for each URL. setUrls must be called before the
 * widget asks for items. getView inflates or reuses a view and passes it to a shared ImageManager.
 * The manager shows a small spinner and a not-available image, and its thread is stopped through
 * stopThread.
 */
package sk.landaria.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import eu.taltarix.gallery.ImageManager;

import java.util.List;

/**
 * The ad's photo strip: one image a URL, loaded through ImageManager.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;
	private ImageManager manager;

	public ImageAdapter(Context c) {
		context = c;
		manager = new ImageManager(c, R.drawable.spinner_small, R.drawable.not_available);
	}

	/**
	 * Passes the flag straight to the shared manager, so it applies to every image loaded after
	 * this call.
	 */
	public void setUseDumbResample(boolean useDumbResample) {
		manager.useDumbResample = useDumbResample;
	}

	public void stopThread() {
		manager.stopThread();
	}

	public void setUrls(List<String> u) {
		urls = u;
	}

	public int getCount() {
		// Fails with a NullPointerException if setUrls has not been called yet.
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			// Inflates a new view only when the widget offers none to reuse.
			iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.gallery_image, parent, false);
		} else {
			iv = (ImageView) convertView;
		}

		String url = urls.get(position);
		// A reused view gets its new URL as tag before the load is started for it.
		iv.setTag(url);
		manager.displayImage(url, iv);
		return iv;
	}
}
