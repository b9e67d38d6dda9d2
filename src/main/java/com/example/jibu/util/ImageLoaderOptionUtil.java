/*
 * Builds image options whose loading, empty-URI and failure placeholder depends on the key: the
 * four season keys map to their own drawables, and any other key, null included, maps to the
 * launcher icon. Memory and disk caching are both on.
 */
package com.example.jibu.util;

import com.example.jibu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/*
 * 各类图片的显示选项
 */
public class ImageLoaderOptionUtil {

	public static DisplayImageOptions getImageDisplayOption(String key) {
		int placeholder;
		// The constant is on the left of equals, so a null key falls through to the default
		// instead of throwing.
		if ("spring".equals(key)) {
			placeholder = R.drawable.chun;
		} else if ("summer".equals(key)) {
			placeholder = R.drawable.xia;
		} else if ("autumn".equals(key)) {
			placeholder = R.drawable.qiu;
		} else if ("winter".equals(key)) {
			placeholder = R.drawable.dong;
		} else {
			placeholder = R.drawable.ic_launcher;
		}
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
