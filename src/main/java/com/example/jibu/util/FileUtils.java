/*
 * Writes a bitmap as a JPEG at quality 90 into the jibu folder on external storage, creating the
 * folder first; I/O errors are printed, not thrown.
 */
package com.example.jibu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/jibu/";

	/**
	 * 把图片保存为 SDPATH/name.jpg
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			new File(SDPATH).mkdirs();
			// A file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
