/*
 * Deletes path/fileName only when it is a regular file; directories and missing paths are left
 * alone, and the delete result is ignored.
 */
package com.example.jibu.util;

import java.io.File;

public class ImageTools {
	/**
	 * 删除临时照片
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}
