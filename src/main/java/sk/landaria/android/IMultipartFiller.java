package sk.landaria.android;

import sk.landaria.android.api.Multipart;

/**
 * Each insert-ad pager page adds its own fields to the shared multipart; false means a required
 * field is missing and nothing is sent.
 */
public interface IMultipartFiller {

	public boolean fill(Multipart multipart);

}
