/*
 * Plays a timed, pulsing bitmap overlay for one character effect. The constructor picks an image
 * by effect type. Each frame, update takes a millisecond clock, moves the paint's alpha up and
 * down between 80 and 240, and marks the effect complete after 2000 ms. draw paints the image into
 * a caller-given rectangle with that alpha. Callers poll isComplete to know when to stop and call
 * dispose to recycle the image.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.domain.game.GameContext;

public class CharEffect {
	
	public enum CharEffectTypes {
		Bleed,
		Death,
		Defense,
		Heal,
		Spell,
		Search
	}
	
	private CharEffectTypes effectType;
	
	private boolean complete;

	private long startTimeMs;
	private long lastUpdateTimeMs;
	
	private Bitmap effectBmp;
	private Paint paint;

	private int currentAlpha;
	private boolean increasing;
	
	private static final int LOOP_LENGTH_MS = 300;
	private static final int MAX_ALPHA = 240;
	private static final int MIN_ALPHA = 80;
	
	private static final int TOTAL_LENGTH_MS = 2000;
	
	public CharEffect(CharEffectTypes type) {
		
		effectType  = type;
		init();
		
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * Any type not matched below, null included, leaves effectBmp null, so draw paints nothing for
	 * it.
	 */
	private void init() {
		currentAlpha = MIN_ALPHA;
		increasing = true;
		complete = false;
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(currentAlpha);
		if (effectType == CharEffectTypes.Bleed) {
			effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
					R.drawable.effect_bleed);		
		} else 
			if (effectType == CharEffectTypes.Death) {
				effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
						R.drawable.effect_death);	
			} else 
				if (effectType == CharEffectTypes.Defense) {
					effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
							R.drawable.effect_defense);		
				} else 
					if (effectType == CharEffectTypes.Heal) {
						effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
								R.drawable.effect_health);				
					} else
						if (effectType == CharEffectTypes.Spell) {
							effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
									R.drawable.effect_spell);				
						} else 
							if (effectType == CharEffectTypes.Search) {
								effectBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), 
										R.drawable.effect_search);				
							}

	}
	
	public void update(long currentMs) {
		try {
			// Zero marks an effect that has not started, so the first update call records the
			// start time; completion counts from then and needs strictly more than 2000 ms.
			if (startTimeMs == 0) {
				startTimeMs = currentMs;
			} else {
				if (currentMs - startTimeMs > TOTAL_LENGTH_MS) {
					complete = true;
				}						
			}
			
			if (lastUpdateTimeMs != 0) {
				// The alpha step is the elapsed time times the 160-unit alpha range, divided by
				// 300, so one full sweep takes about 300 ms; for example 16 ms gives 2560 / 300 =
				// 8 steps, while 1 ms gives 160, which is below 300 and leaves alpha unchanged.
				long interval = (currentMs - lastUpdateTimeMs) * 160L;	// scaled by the alpha range (MAX_ALPHA - MIN_ALPHA)
				if (interval >= LOOP_LENGTH_MS) {
					int intervalCnt = (int)(interval / LOOP_LENGTH_MS);
					if (increasing) {
						currentAlpha += intervalCnt;
					} else {
						currentAlpha -= intervalCnt;
					}
					// An overshoot is clamped to the bound it crossed and reverses direction, so
					// alpha bounces between 80 and 240 instead of wrapping.
					if (currentAlpha > MAX_ALPHA) {
						currentAlpha = MAX_ALPHA;
						increasing = false;
					} else if (currentAlpha < MIN_ALPHA) {
						currentAlpha = MIN_ALPHA;
						increasing = true;
					}
					paint.setAlpha(currentAlpha);
				}
			}
			// Recorded on every call, even when no step was applied, so each step measures only
			// the time since the previous frame.
			lastUpdateTimeMs = currentMs;
		} catch (Exception err) {
			// when exception has happened, no animation...
			complete = true;
		}
	}
	
	public void draw(Canvas cv, Rect drawArea) {
		try {
			if (effectBmp != null && drawArea != null && paint != null) {
				cv.drawBitmap(effectBmp, null, drawArea, paint);
			}
		} catch (Exception err) {			
		}
	}
	
	public void dispose() {
		try {
			if (effectBmp != null) {
				effectBmp.recycle();
			}
		} catch (Exception err) { 			
		} finally {
			// With paint null, a later update that changes alpha throws, and its catch turns that
			// into complete.
			effectBmp = null;
			paint = null;
		}
	}
	
}
