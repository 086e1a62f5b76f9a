package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * Methods for optimally loading bitmap assets
 */
public class BitmapHelper
{
	
	/**
	 * inScaled false decodes at the file's own pixel size, without density scaling. Any failure,
	 * including OutOfMemoryError, returns null.
	 */
	public static Bitmap getUnscaledBitmap(Resources res, int resId)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (Throwable e) { return null; }
	}
	
	public static Bitmap getUnscaledBitmap(byte[] data)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPurgeable = true;
			// Fixed 16 KB scratch buffer for decoding.
			options.inTempStorage = new byte[16 * 1024];
			
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Throwable e) { return null; }
	}
	
	/**
	 * Loads a bitmap from the specified resource, shrunk to fit the given rect keeping its ratio
	 * @param res
	 * @param resId
	 * @param fitTo
	 * @return
	 */
	public static Bitmap getUnscaledBitmap(Resources res, int resId, Rect fitTo)
	{

		try { 
			Bitmap b =  null;
			Bitmap bmp = getUnscaledBitmap(res, resId);
			// Only shrinks, and only when both sides exceed the rect; a 400x200 image fit to
			// 100x100 becomes 100x50.
			if (bmp != null && fitTo.width() < bmp.getWidth() && fitTo.height() < bmp.getHeight()) {
				b = getUnscaledBitmap(bmp, fitTo.width(), fitTo.height(), true);
			} else {
				b = bmp;
			}

			return b;
		} catch (Throwable e) { return null; }
		
	}
	
	
	/**
	 * Loads a bitmap from the specified resource scaled to the given size
	 * @param res
	 * @param resId
	 * @return
	 */
	public static Bitmap getUnscaledBitmap(Resources res, int resId, int width, int height)
	{
		return getUnscaledBitmap(res, resId, width, height, false);
	}
	public static Bitmap getUnscaledBitmap(Resources res, int resId, int width, int height, boolean keepRatio)
	{

		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=false;
			options.inPurgeable=true;
			options.inTempStorage=new byte[16*1024];

			return getUnscaledBitmap(BitmapFactory.decodeResource(res, resId, options), width, height, keepRatio);
		} catch (Throwable e) { return null; }
		
	}

	/**
	 * Decodes a bitmap from the given data scaled to the given size
	 * @param data
	 * @return
	 */
	public static Bitmap getUnscaledBitmap(byte[] data, int width, int height)
	{
		return getUnscaledBitmap(data, width, height, false);
	}
	public static Bitmap getUnscaledBitmap(byte[] data, int width, int height, boolean keepRatio)
	{
		return getUnscaledBitmap(getUnscaledBitmap(data), width, height, keepRatio);
	}
	
	
	/**
	 * Scales the given bitmap to the given size, recycling the source when a new bitmap is created
	 * @param bmp
	 * @return
	 */
	public static Bitmap getUnscaledBitmap(Bitmap bmp, int width, int height, boolean keepRatio)
	{

		// The input is recycled when a new bitmap is made, so callers must use only the returned
		// one.
		Bitmap b = null;
		try { 
			
			if (bmp != null && (bmp.getWidth() != width || bmp.getHeight() != height)) {
				int bw = width;
				int bh = height;
				
				// Keeps the target for the longer side: 300x600 scaled to 100x100 gives rw 0.5 and
				// 50x100.
				if (keepRatio) {
					double rw = (double)bmp.getWidth() / bmp.getHeight();
					if (rw > 1) {
						bh = (int)(bw / rw);
					} else {
						bw = (int)(bh * rw);
					}
				}
				b = Bitmap.createScaledBitmap(bmp, bw, bh, true);
				if (b != bmp) {
					bmp.recycle();
				}
			} else {
				b = bmp;
			}
			return b;
		} catch (Throwable e) {
			return null;
		}
		
	}

	/**
	 * Loads a sprite strip scaled to the given frame size and number of frames
	 * @param res
	 * @param resId
	 * @param width
	 * @param height
	 * @param frames
	 * @return
	 */
	
	public static Bitmap getSpriteBitmap(Resources res, int resId, int width, int height, int frames)
	{
		Bitmap b = null;
		try { 
			b = getUnscaledBitmap(res, resId);
			
			
			// width is per frame: 32 wide with 4 frames gives a 128 pixel strip.
			int spriteWidth = width * frames;

			if (b.getWidth() != spriteWidth || b.getHeight() != height)
			{
				b = Bitmap.createScaledBitmap(b, spriteWidth, height, true);
				
			}
			return b;
		} catch (Throwable e) {
			return null;
		}
		
	}

	
	public static Bitmap getSpriteBitmap(Resources res, int resId, int width, int height)
	{
		Bitmap b = null;
		try { 
			b = getUnscaledBitmap(res, resId);
			
			
			// get number of frames that will need to fit in the new width
			double framecount = b.getWidth() / b.getHeight();
			
			
			// framecount comes from int division, so a 250x100 image gives 2, not 2.5. Square
			// frames are assumed.
			int spriteWidth = (int) (width * framecount);

			if (b.getWidth() != spriteWidth || b.getHeight() != height)
			{
				b = Bitmap.createScaledBitmap(b, spriteWidth, height, true);	
			}
			return b;
		} catch (Throwable e) {return null; }
		
	}

	/**
	 * Like getUnscaledBitmapByHeight, without a maxWidth constraint
	 * 
	 * @param res
	 * @param resId
	 * @param height
	 * @return
	 */
	
	public static final int UNCONSTRAINED = -1;
	public static Bitmap getUnscaledBitmapByHeight(Resources res, int resId, int height)
	{
		return getUnscaledBitmapByHeight(res, resId, height, UNCONSTRAINED);
	}

	/**
	 * Load bitmap constrained to height specified
	 * @param res
	 * @param resId
	 * @param height
	 * @return
	 */

	public static Bitmap getUnscaledBitmapByHeight(Resources res, int resId, int height, int maxWidth)
	{
		Bitmap b = null;
		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			b = BitmapFactory.decodeResource(res, resId, options);

			if (b != null) {

				// aspect ratio of the source image
				double ratio = (double)b.getWidth() / b.getHeight();

				// Width is truncated, and maxWidth caps it without changing height, so the ratio
				// can change: 400x200 at height 50 gives 100x50, and maxWidth 80 gives 80x50. Any
				// maxWidth at or below zero, such as UNCONSTRAINED, means no cap.
				int width = (int) (height * ratio);
				// without exceeding width constraint
				if (maxWidth > 0 && width > maxWidth) {
					width = maxWidth;
				}
				b = Bitmap.createScaledBitmap(b, width, height, true);	
			}


			return b;
		} catch (Throwable e) { return null; }

	}

	
	/**
	 * Like getUnscaledBitmapByWidth, without a maxHeight constraint
	 * @param res
	 * @param resId
	 * @param width
	 * @return
	 */
	
	public static Bitmap getUnscaledBitmapByWidth(Resources res, int resId, int width)
	{
		return getUnscaledBitmapByWidth(res, resId, width, UNCONSTRAINED);
	}
	/**
	 * Load bitmap constrained to width specified
	 * @param res
	 * @param resId
	 * @param width
	 * @return
	 */

	public static Bitmap getUnscaledBitmapByWidth(Resources res, int resId, int width, int maxHeight)
	{
		Bitmap b = null;
		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			b = BitmapFactory.decodeResource(res, resId, options);

			if (b != null) {

				// aspect ratio of the source image
				double ratio = (double)b.getWidth() / b.getHeight();

				// Same rule by width: 400x200 at width 100 gives height 50.
				int height = (int) (width / ratio);
				// without exceeding height constraint
				if (maxHeight > 0 && height > maxHeight) {
					height = maxHeight;
				}
				b = Bitmap.createScaledBitmap(b, width, height, true);	
			}


			return b;
		} catch (Throwable e) {return null; }

	}
	
	

	
	
	
	

	   /**
	    * @param options
	    * @param minSideLength
	    * @param maxNumOfPixels
	    * @return
	    */
		private static int computeInitialSampleSize(BitmapFactory.Options options,
	            int minSideLength, int maxNumOfPixels) {
	        // outWidth and outHeight must already be filled by a decode. A value of -1 disables
	        // either limit.
	        double w = options.outWidth;
	        double h = options.outHeight;

	        // Pixel limit: 4000x3000 with 1,000,000 pixels gives ceil(sqrt 12) = 4.
	        int lowerBound = (maxNumOfPixels == -1) ? 1 :
	                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	        // Side limit: minSideLength 500 on 4000x3000 gives min(8, 6) = 6.
	        int upperBound = (minSideLength == -1) ? 128 :
	                (int) Math.min(Math.floor(w / minSideLength),
	                Math.floor(h / minSideLength));

	        if (upperBound < lowerBound) {
	            // return the larger one when there is no overlapping zone.
	            return lowerBound;
	        }

	        // When minSideLength is set, the side limit wins unless it is below the pixel limit.
	        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	            return 1;
	        } else if (minSideLength == -1) {
	            return lowerBound;
	        } else {
	            return upperBound;
	        }
	    }
		

	    public static int computeSampleSize(BitmapFactory.Options options,

	            int minSideLength, int maxNumOfPixels) {
	        int initialSize = computeInitialSampleSize(options, minSideLength,

	                maxNumOfPixels);

	        int roundedSize;
	        // Sizes up to 8 round up to a power of two (3 to 4, 6 to 8); larger ones round up to a
	        // multiple of 8 (12 to 16).
	        if (initialSize <= 8) {
	            roundedSize = 1;
	            while (roundedSize < initialSize) {
	                roundedSize <<= 1;
	            }
	        } else {
	            roundedSize = (initialSize + 7) / 8 * 8;
	        }

	        return roundedSize;
	    }
	
}
