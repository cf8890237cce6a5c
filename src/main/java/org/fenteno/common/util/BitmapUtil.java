/*
 * Static helpers that decode Bitmaps from a path, a File or an InputStream, optionally with a
 * preferred pixel config, and that recycle and rescale them. Decoding errors are printed, and the
 * method returns null.
 */
package org.fenteno.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * 加载bitmap
	 */
	public static Bitmap loadBitmap(String bitmapFilepath) {
		return loadBitmap(new File(bitmapFilepath));
	}

	/**
	 * 加载bitmap
	 */
	public static Bitmap loadBitmap(File file) {
		// A missing file raises FileNotFoundException, an IOException, so the result is null;
		// undecodable data also gives null.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 加载bitmap
	 */
	public static Bitmap loadBitmap(File file,
			android.graphics.Bitmap.Config config) {
		Bitmap bitmap = null;
		try {
			// A null or missing file returns null without opening anything.
			if (file != null && file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeStream(fis, null, newOpts);
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 加载bitmap
	 */
	public static Bitmap loadBitmap(InputStream inputStream) {
		// The stream is left open; the caller owns and closes it.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 加载bitmap
	 */
	public static Bitmap loadBitmap(InputStream inputStream,
			android.graphics.Bitmap.Config config) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 释放bitmap
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Null or already recycled bitmaps are ignored, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * 图片的缩放方法
	 * 
	 * @param bitmapOrg
	 *            ：源图片资源
	 * @param newWidth
	 *            ：缩放后的宽度
	 * @param newHeight
	 *            ：缩放后的高度
	 */
	public static Bitmap imageScale(Bitmap bitmapOrg, int newWidth, int newHeight) {
		// 获取图片的宽和高
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Example: scaling 400x200 to 100x100 gives factors 0.25 and 0.5, so the aspect ratio is
		// not kept.
		float scaleHeight = ((float) newHeight) / height;

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
				matrix, true);
	}
}
