package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Bitmaps are keyed by resource id and requested size; entries live until cleanup.
 */
public class BitmapCache {

	private Hashtable<String, Bitmap> cachedBitmaps = new Hashtable<String, Bitmap>();
	
	public BitmapCache()
	{
		
		
	}
	
	/**
	 * Loads a sprite bitmap from the specified resource, caching the result
	 */
	public Bitmap getSpriteBitmap(Resources res, int resId, int width, int height)
	{
		
		Bitmap retObj;
		
		// Each overload scales by its own rule, so each marks its key: id 7 at 64x32 is "7_64_32_s"
		// here, "7_64_32_r" for the Rect overload and "7_64_32" for getBitmap(res, resId, width, height).
		String key = resId + "_" + width + "_" + height + "_s";
		
		// containsKey then get is not atomic; concurrent misses may load the same bitmap twice.
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getSpriteBitmap(res, resId, width, height);
			// Hashtable rejects null values, so a failed load (helper returns null) is not cached
			// and null goes back to the caller.
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	

	
	/**
	 * Loads a bitmap from the specified resource, caching the result
	 */
	public Bitmap getBitmap(Resources res, int resId)
	{
		String key = String.valueOf(resId);
		Bitmap retObj;
		
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getUnscaledBitmap(res, resId);
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	
	/**
	 * Loads a bitmap from the specified resource fitted to the given rect, caching the result
	 */
	public Bitmap getBitmap(Resources res, int resId, Rect fitTo)
	{
		Bitmap retObj;
		
		String key = resId + "_" + fitTo.width() + "_" + fitTo.height() + "_r";
		
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getUnscaledBitmap(res, resId, fitTo);
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	
	/**
	 * Loads a bitmap from the specified resource scaled to the given size, caching the result
	 */
	public Bitmap getBitmap(Resources res, int resId, int width, int height)
	{
		Bitmap retObj;
		
		String key = resId + "_" + width + "_" + height;
		
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getUnscaledBitmap(res, resId, width, height);
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	
	/**
	 * Loads a bitmap from the specified resource scaled to the given width, caching the result
	 */
	public Bitmap getBitmapByWidth(Resources res, int resId, int width, int maxHeight)
	{
		Bitmap retObj;
		
		String key = resId + "_" + width + "_*_" + maxHeight;
		
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getUnscaledBitmapByWidth(res, resId, width, maxHeight);
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	
	/**
	 * Loads a bitmap from the specified resource scaled to the given height, caching the result
	 */
	public Bitmap getBitmapByHeight(Resources res, int resId, int height, int maxWidth)
	{
		Bitmap retObj;
		
		String key = resId + "_*_" + height + "_" + maxWidth;
		
		if (cachedBitmaps.containsKey(key))
		{
			retObj = cachedBitmaps.get(key);
		} else {
			
			retObj = BitmapHelper.getUnscaledBitmapByHeight(res, resId, height, maxWidth);
			if (retObj != null) cachedBitmaps.put(key, retObj);
		}
		
		
		return retObj;
	}
	
	
	/**
	 * Every bitmap handed out earlier is recycled and must no longer be drawn.
	 */
	public void cleanup()
	{
		Bitmap bmp = null;
		try {
			for (Enumeration<Bitmap> e = cachedBitmaps.elements() ; e.hasMoreElements() ;) {
				bmp = e.nextElement();
				if (bmp != null) bmp.recycle();
			}
		} catch (Exception ignored) {
			
		}
		cachedBitmaps.clear();
	}

}
