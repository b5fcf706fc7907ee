package sk.landaria.android;

import sk.landaria.android.api.Multipart;

/**
 * Each insert-ad pager page adds its own fields to the shared multipart.
 */
public interface IMultipartFiller {

	public void fill(Multipart multipart);

}
