/*
 * Shrinks bitmaps to a maximum width while keeping the aspect ratio, then encodes them as JPEG at
 * quality 80 into single-line Base64 for upload.
 */
package com.garvetix.zhanggui.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传前压缩图片并转成Base64
 */
public class BitmapUtil {

	/** 证件照、签名：宽不超过800像素 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		return scale(bitmap, 800);
	}

	/** 头像：宽不超过400像素 */
	public static Bitmap compressBp(Bitmap bitmap) {
		return scale(bitmap, 400);
	}

	private static Bitmap scale(Bitmap bitmap, int maxWidth) {
		if (bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		// The height scales by the same factor, and integer division truncates it: a 1600x1200
		// image capped at 800 becomes 800x600. An image already narrow enough is returned as the
		// same object.
		int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
	}

	/** JPEG编码后的Base64 */
	public static String getBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP keeps the Base64 on one line with no line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
