/*
 * Loads, copies, blurs, watermarks, saves and rescales Android bitmaps through static helpers that
 * share no state. getBitmap decodes a file in two passes: the first reads only the dimensions,
 * which set a sample size for the second. addWatermark builds on getBitmap to draw an image with a
 * drawable and text, then writes the result as a PNG to external storage. createBlurBitmap runs
 * the RenderScript blur intrinsic, and for radii above that intrinsic's limit it shrinks the image
 * first.
 */
package com.telriro.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Returns null when the file does not exist or cannot be decoded; a maxSize of zero or less
	 * decodes at full resolution.
	 */
	public static Bitmap getBitmap(String filePath, int maxSize) {
		Bitmap bitmap = null;

		File file = new File(filePath);
		if (file.exists()) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// 只读取尺寸，用于计算采样率
			BitmapFactory.decodeFile(filePath, opts);

			// The scale comes from the shorter side: for 4000x3000 and maxSize 1000, the height is
			// shorter, so 3000 / 1000 gives 3. Integer division rounds down, so the shorter side
			// can stay above maxSize.
			int scale = 1;
			if (maxSize > 0) {
				if (opts.outWidth < opts.outHeight) {
					if (opts.outWidth > maxSize) {
						scale = opts.outWidth / maxSize;
					}
				} else {
					if (opts.outHeight > maxSize) {
						scale = opts.outHeight / maxSize;
					}
				}
			}

			// Clamped to the range 1 to 10, so the decoder never samples down by more than ten.
			if (scale > 10) {
				scale = 10;
			}
			if (scale < 1) {
				scale = 1;
			}

			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(filePath, opts);
		}
		return bitmap;
	}

	/**
	 * Copies in 1 KB chunks; try-with-resources closes both streams, an existing destination is
	 * truncated, and any IOException reaches the caller.
	 */
	public static void copyFile(String srcFile, String desFile) throws IOException {
		try (FileInputStream fis = new FileInputStream(srcFile); FileOutputStream fos = new FileOutputStream(desFile)) {
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		}
	}

	/**
	 * Returns null for a null or recycled bitmap, and the same instance rather than a copy when
	 * radius is below 1. Otherwise the result is a new ARGB_8888 bitmap, smaller than the input
	 * when the image was shrunk.
	 */
	@SuppressLint("NewApi")
	public static Bitmap createBlurBitmap(Context context, Bitmap bmp, int radius) {
		Bitmap bitmap = null;
		if (bmp != null && !bmp.isRecycled()) {
			if (radius < 1) {
				bitmap = bmp;
			} else {
				// RenderScript 模糊半径最大为 25，超出部分通过缩小图片来补偿
				if (radius > 25) {
					// Example: radius 60 gives scale 2, so the image is halved and then blurred at
					// radius 25, which approximates the wider blur.
					int scale = radius / 25;
					radius = 25;
					if (scale > 10) {
						scale = 10;
					}
					if (scale < 1) {
						scale = 1;
					}
					bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / scale, bmp.getHeight() / scale, true);
				}

				bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
				// Destroyed in the finally block, so the RenderScript context is released even if
				// the blur throws.
				RenderScript rs = RenderScript.create(context);
				try {
					ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
					Allocation input = Allocation.createFromBitmap(rs, bmp);
					Allocation output = Allocation.createFromBitmap(rs, bitmap);
					blur.setRadius(radius);
					blur.setInput(input);
					blur.forEach(output);
					output.copyTo(bitmap);
				} finally {
					rs.destroy();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns the path of the written PNG, or null when srcImg is empty, watermark is null, the
	 * image fails to decode, compression fails or any exception is thrown.
	 */
	public static String addWatermark(String srcImg, Drawable watermark, String txt) {
		String dstImg = null;
		if (TextUtils.isEmpty(srcImg) || watermark == null) {
			return dstImg;
		}

		float scaleSize = 0.6f;
		TextPaint paint = new TextPaint();
		paint.setColor(Color.WHITE);
		int txtSize = ScreenUtil.sp2px(20);
		paint.setTextSize(txtSize);

		Bitmap srcBitmap = getBitmap(srcImg, 0);
		if (srcBitmap == null) {
			return dstImg;
		}

		try {
			int iw = srcBitmap.getWidth();
			int ih = srcBitmap.getHeight();
			Bitmap resultBitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);

			Drawable src = new BitmapDrawable(srcBitmap);
			src.setBounds(0, 0, iw, ih);
			src.draw(canvas);

			int markWidth = watermark.getMinimumWidth();
			int markHeight = watermark.getMinimumHeight();
			// The watermark sits in the bottom-right corner at its minimum width and height.
			int left = iw - markWidth;
			int top = ih - markHeight;

			watermark.setBounds(left, top, iw, ih);
			watermark.draw(canvas);

			// Text is centred in the rightmost 60% of the watermark's width. For example,
			// markWidth 200 gives width 120, and 80-pixel text gets txtLeft 20, so it starts at iw
			// - 100. Text wider than that area starts at the area's left edge.
			float width = markWidth * scaleSize;
			float txtLeft = 0;
			float txtWidth = paint.measureText(txt);
			if (txtWidth > width) {

			} else {
				txtLeft = (width - txtWidth) / 2;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			float txtHeight = fm.bottom - fm.top;
			// The markHeight divisions are integer: for 90 this is 90 - 45 + 10 plus half the text
			// height, used as the baseline offset from the watermark's top.
			float txtTop = markHeight - markHeight / 2 + markHeight / 9 + txtHeight / 2;
			canvas.drawText(txt, iw - width + txtLeft, top + txtTop, paint);

			// Every call writes to the same file, overwriting the previous result.
			dstImg = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.png";

			try (FileOutputStream fos = new FileOutputStream(dstImg)) {
				if (!resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					dstImg = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dstImg = null;
		}
		return dstImg;

	}

	/**
	 * Returns false when either argument is null or writing throws.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		boolean compress = false;

		if (bitmap != null && path != null) {
			try (FileOutputStream fos = new FileOutputStream(path)) {
				// The quality is chosen from the in-memory size in KB. For example, a 500x500
				// ARGB_8888 bitmap is 1,000,000 bytes, or 976 KB, which selects 70.
				int size = bitmap.getByteCount();
				size = size / 1024;
				if (size > 1024) {
					compress = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				} else if (size >= 512 && size < 1024) {
					compress = bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
				}else{
					compress = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return compress;
	}
	
	/**
	 * Scales both axes by the same factor, so the width becomes 1000 and the aspect ratio is kept:
	 * 2000x1500 becomes 1000x750.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 1000;
		 
		float scaleWidth = ((float) newWidth) / width; 
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
	}
}
