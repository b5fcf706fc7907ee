/*
 * Collects what Net.postMultipart sends: text fields in a LinkedHashMap and file items in a list.
 * Both keep the order in which they were added, and this order carries into the request.
 */
package sk.landaria.android.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields and files of one multipart post, in the order they were added.
 */
public class Multipart {
	public LinkedHashMap<String, String> formData = new LinkedHashMap<String, String>();
	public ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

	public void addFormData(String key, String value) {
		// Adding the same key again replaces the value but keeps the key's first position.
		formData.put(key, value);
	}

	public void addFormData(String key, int value) {
		// The int is stored as its decimal text, e.g. 42 becomes "42".
		formData.put(key, String.valueOf(value));
	}

	public void addFileItem(FileItem item) {
		fileItems.add(item);
	}

	public boolean hasFileItems() {
		return !fileItems.isEmpty();
	}

	/**
	 * Logs every field and file under API.TAG, one line each.
	 */
	public void dumpToLog() {
		for (Map.Entry<String, String> e : formData.entrySet()) {
			Log.d(API.TAG, e.getKey() + "=" + e.getValue());
		}
		for (FileItem fi : fileItems) {
			Log.d(API.TAG, fi.name + ": " + fi.file + " (" + fi.type + ")");
		}
	}
}
