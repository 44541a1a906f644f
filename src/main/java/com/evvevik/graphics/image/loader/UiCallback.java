package com.evvevik.graphics.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told by {@link com.evvevik.graphics.image.ImageLoader} when an image has been put into its view.
 */
public interface UiCallback {

	/**
	 * Called on the main thread after the bitmap was set on the view.
	 *
	 * @param view the view the image was loaded into
	 * @param bitmap the decoded image
	 * @param url the address the image came from
	 * @param fromCache true if the image came from the in-memory cache
	 */
	void onImageLoaded(ImageView view, Bitmap bitmap, String url, boolean fromCache);
}
