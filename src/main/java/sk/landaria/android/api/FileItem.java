/*
 * Plain holder for a picked file, located either by path or by content Uri as isContentUri says,
 * with an optional thumbnail.
 */
package sk.landaria.android.api;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class FileItem {
	public String path;
	public boolean isContentUri;
	public Uri uri;
	public String name;
	public Bitmap thumb;

	public String type;
	public String displayType;
	public File file;

	public boolean isPhoto;
}
