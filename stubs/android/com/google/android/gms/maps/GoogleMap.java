/*
 * Stand-in for Google Maps Android API v2's GoogleMap, written for this project (no registry
 * serves Google Play services here; no map is drawn). It keeps the markers and the camera (target
 * and zoom). Its view, made by SupportMapFragment, is a line with the camera above a list with one
 * row per marker (title, snippet); tapping a row is tapping that marker's info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;
	private float zoom;
	private OnInfoWindowClickListener infoWindowClickListener;
	private TextView cameraView;

	private final BaseAdapter rows = new BaseAdapter() {
		public int getCount() {
			return markers.size();
		}

		public Marker getItem(int position) {
			return markers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			Marker marker = markers.get(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(marker.getTitle());
			((TextView) row.findViewById(android.R.id.text2)).setText(marker.getSnippet());
			return row;
		}
	};

	GoogleMap() {
	}

	/** The map's view: the camera line and the list of marker rows. */
	View createView(Context context) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		cameraView = new TextView(context);
		view.addView(cameraView);
		ListView list = new ListView(context);
		list.setAdapter(rows);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(markers.get(position));
			}
		});
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		showCamera();
		return view;
	}

	private void showCamera() {
		if (cameraView != null && target != null)
			cameraView.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.1f", target.latitude,
					target.longitude, zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		rows.notifyDataSetChanged();
		return marker;
	}

	public void clear() {
		markers.clear();
		rows.notifyDataSetChanged();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		showCamera();
	}

	/** Nothing is drawn, so the move ends at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}
