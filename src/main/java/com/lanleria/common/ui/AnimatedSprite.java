package com.lanleria.common.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Plays frames laid side by side in one bitmap strip; sourceRect selects the current frame.
 */
public class AnimatedSprite
{

	private Bitmap animation;
	
	private Rect sourceRect;
	
	public AnimatedSprite()
	{
		sourceRect = new Rect(0,0,0,0);
	}
	
	private Point origin;
	
	//ms
	private long frameTimer = 0;
	/*
	 * current frame index
	 */
	private int currentFrame = 0;
	
	private int frameCount; // number of frames in animation
	private int frameDurationMs;
	private int spriteWidth; // width of source sprite
	private int spriteHeight;
	private int destSpriteWidth; // width of dest sprite
	private int destSpriteHeight;
	private boolean loop;
	
	public AnimatedSprite initialize(Bitmap animation, int spriteWidth, int spriteHeight, int fps, int frameCount, boolean loop)
	{
		return initialize(animation, spriteWidth, spriteHeight, fps, frameCount, loop, false);
	}
	
	public AnimatedSprite initialize(Bitmap animation, int spriteWidth, int spriteHeight, int fps, int frameCount, boolean loop, boolean centeredOrigin)
	{	

		this.animation = animation;

		this.spriteHeight = spriteHeight;
		this.spriteWidth = spriteWidth;

		
		sourceRect.top = 0;
		sourceRect.bottom = spriteHeight;
		sourceRect.left = 0;
		sourceRect.right = spriteWidth; 
		
		// Milliseconds per frame: 25 fps gives 40 ms. Zero lets every update advance a frame.
		this.frameDurationMs = (fps > 0) ? (1000 / fps) : 0;
		// The derived count assumes square frames: a 400x100 strip gives 4. This path needs a
		// non-null bitmap.
		if (frameCount <= 0) {
			this.frameCount = animation.getWidth() / animation.getHeight();
		} else {
			this.frameCount = frameCount;
		}
		this.loop = loop;
		if (centeredOrigin) {
			// set animations origin as its center
			origin = new Point(spriteWidth / 2, spriteHeight / 2);
		} else {
			// set animations origin as upper left corner
			origin = new Point(0, 0);
		}
		return this;
	}
	

	
	
	
	/**
	 * @return the spriteHeight
	 */
	public int getSpriteHeight()
	{
		return spriteHeight;
	}

	/**
	 * @param spriteHeight the spriteHeight to set
	 */
	public void setSpriteHeight(int spriteHeight)
	{
		this.spriteHeight = spriteHeight;
	}

	/**
	 * @return the spriteWidth
	 */
	public int getSpriteWidth()
	{
		return spriteWidth;
	}

	/**
	 * @param spriteWidth the spriteWidth to set
	 */
	public void setSpriteWidth(int spriteWidth)
	{
		this.spriteWidth = spriteWidth;
	}

	/**
	 * @return the destSpriteHeight
	 */
	public int getDestSpriteHeight()
	{
		return destSpriteHeight;
	}

	/**
	 * @param destSpriteHeight the destSpriteHeight to set
	 */
	public void setDestSpriteHeight(int destSpriteHeight)
	{
		this.destSpriteHeight = destSpriteHeight;
	}

	/**
	 * @return the destSpriteWidth
	 */
	public int getDestSpriteWidth()
	{
		return destSpriteWidth;
	}

	/**
	 * @param destSpriteWidth the destSpriteWidth to set
	 */
	public void setDestSpriteWidth(int destSpriteWidth)
	{
		this.destSpriteWidth = destSpriteWidth;
	}

	/**
	 * @return the currentFrame
	 */
	public int getCurrentFrame()
	{
		return currentFrame;
	}

	/**
	 * @return the frameCount
	 */
	public int getFrameCount()
	{
		return frameCount;
	}

	
	private boolean dispose = false;
	public boolean isDispose()
	{
		return dispose;
	}
	private float left = 0;	
	public float getLeft()
	{
		return left;
	}
	public void setLeft(float left)
	{
		this.left = left;
	}
	private float top = 0;
	public float getTop()
	{
		return top;
	}
	public void setTop(float top)
	{
		this.top = top;
	}
	
	public void setLocation(Rect loc)
	{
		setLocation(loc.left, loc.top);
	}
	public void setLocation(float left, float top)
	{
		this.left = left;
		this.top = top;
	}
	
	/**
	 * reset animation to frame 0
	 */
	public void reset()
	{
		updateCurrentFrame(0);
	}
	public void setFps(int fps)
	{
		this.frameDurationMs = (fps > 0) ? (1000 / fps) : 0; 
	}
	public void setLoop(boolean loop)
	{
		this.loop = loop;
	}
	
	/**
	 * There is no range check; frame 2 at width 64 selects pixels 128 to 192. dispose is cleared
	 * only for frames below frameCount.
	 */
	public void updateCurrentFrame(int frame)
	{
		currentFrame = frame;
		
		sourceRect.left = currentFrame * spriteWidth;
		sourceRect.right = sourceRect.left + spriteWidth;
	
		
		
		if (currentFrame < this.frameCount)
		{
			dispose = false;
			return;
		}
		
	}
	
	
	public void increaseCurrentFrame()
	{
		currentFrame+=1;
		
		// When wrapping without loop, sourceRect keeps the last frame while currentFrame is
		// already 0.
		if (currentFrame >= this.frameCount)
		{
			currentFrame = 0;
			if (!loop)
			{
				dispose = true;
				return;
			}
		}
		sourceRect.left = currentFrame * spriteWidth;
		sourceRect.right = sourceRect.left + spriteWidth;
		
		
		
	}
	
	
	
	
	public void update(long gameTime)
	{
		update(gameTime, false);
	}
	public void update(long gameTime, boolean holdLastFrame)
	{
		
		// Advances at most one frame per call, and the timer restarts at gameTime, so late calls
		// stretch the schedule. With 40 ms and the timer at 0, gameTime 41 advances and 40 does
		// not.
		if (gameTime > frameTimer + frameDurationMs)
		{
			frameTimer = gameTime;
			
			// increment the frame
			currentFrame += 1;
			

			if (currentFrame >= frameCount)
			{
				// reset our current frame
				currentFrame = 0;
				// if we are not going to loop it - set to dispose
				if (!loop)
				{
					dispose = true;
					// Keeps the final frame visible while dispose is set.
					if (holdLastFrame) {
						currentFrame = frameCount - 1;
						// update the sourceRect to show the frame
						sourceRect.left = currentFrame * spriteWidth;
						sourceRect.right = sourceRect.left + spriteWidth;
					}
					return;
				}
				
			}
			
			// update the sourceRect to show the correct frame
			sourceRect.left = currentFrame * spriteWidth;
			sourceRect.right = sourceRect.left + spriteWidth;
		}
		
	}

	/**
	 * Renders the animated sprite at its current location
	 * @param canvas
	 */
	public void draw(Canvas canvas)
	{
		draw(canvas, 0, 0);
	}
	
	/**
	 * Renders the animated sprite at its current location, clipped to the given bounds
	 * @param canvas
	 * @param maxx
	 * @param maxy
	 */
	public void draw(Canvas canvas, int maxx, int maxy)
	{
		draw(canvas, maxx, maxy, null);
	}
	public void draw(Canvas canvas, int maxx, int maxy, Paint p)
	{
		draw(canvas, maxx, maxy, p, 0f);
	}
	public void draw(Canvas canvas, int maxx, int maxy, Paint p, float rotation)
	{
		// A destination size of zero or less falls back to the source size.
		int destHeight = destSpriteHeight <= 0 ? spriteHeight : destSpriteHeight;
		int destWidth = destSpriteWidth <= 0 ? spriteWidth : destSpriteWidth;

		// Overhang past maxx: left 90, width 20 and maxx 100 give 10, so 10 pixels are trimmed.
		int xover = (int)Math.max(0, left + destWidth - maxx);
		int yover = (int)Math.max(0, top + destHeight - maxy);
		
		// Both limits at or below zero disable clipping. Rotation is applied only on this path.
		if (((maxx <= 0 && maxy <= 0)) || (xover <= 0 && yover <= 0)) {
			// draw using default dest width
			RectF destinationRect = new RectF(left - origin.x, top - origin.y, left - origin.x + destWidth, top - origin.y + destHeight);
			if (rotation != 0f) {
				canvas.save();
				// Rotation is given in radians and turns around (left, top) rather than the
				// origin-adjusted corner.
				canvas.rotate((float)Math.toDegrees(rotation), left, top);
				canvas.drawBitmap(animation, sourceRect, destinationRect, p);
				canvas.restore();
			} else {
				canvas.drawBitmap(animation, sourceRect, destinationRect, p);
			}
		} else {
			
			//draw using clipped width
			RectF destinationRect = new RectF(left - origin.x, top - origin.y, left - origin.x + destWidth - xover, top - origin.y + destHeight - yover);
			// The overhang is in destination pixels, so it is scaled to source pixels before trimming.
			Rect clippedSourceRect = new Rect(sourceRect.left, sourceRect.top, sourceRect.right - xover * sourceRect.width() / destWidth, sourceRect.bottom - yover * sourceRect.height() / destHeight);
			
			canvas.drawBitmap(animation, clippedSourceRect, destinationRect, p);
		}
	}
	
	/**
	 * The sprite must not be drawn afterwards; the bitmap reference is gone.
	 */
	public void cleanup()
	{
		try {
			animation.recycle();
		} catch (Exception e) {
		} finally {
			animation = null;
		}
	}
}
