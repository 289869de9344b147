// Stand-in for xUtils 2 image loading (com.lidroid.xutils.BitmapUtils): hands the load on to Universal Image Loader;
// the ImageView gets a drawable only once the image has loaded (no placeholder).
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(T container, String uri) {
		// Other views are ignored here, whereas xUtils would set the image as their background.
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
		}
	}
}
