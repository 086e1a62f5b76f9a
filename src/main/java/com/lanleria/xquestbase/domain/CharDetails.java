/*
 * Shows the details of one level character in a dialog, with up to three round action buttons
 * (attack or ranged attack, spell, give items) along the bottom right of the screen. Which buttons
 * exist is decided once, at construction, from what the active character may do to the shown one.
 * The status goes from Opening to ShowingChar when the base dialog is Open, and to Complete on the
 * first tap. While ShowingChar, the buttons' backgrounds pulse in alpha. The caller reads
 * getStatus and getAction, and may clear the action with resetAction.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.GesturesManager;
import com.lanleria.common.ui.OpacityPaint;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.controls.GameDialogBase;
import com.lanleria.xquestbase.domain.controls.GameItemForm;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.CharHelper;

import java.util.ArrayList;

public class CharDetails extends GameDialogBase {
	
	private LevelCharacter detailsChar;
	
	private GameItemForm itemForm;
	
	private Rect attackButtonBgArea, attackButtonArea;
	private Bitmap attackButtonBmp, attackButtonBgBmp;
	private Rect spellButtonBgArea, spellButtonArea;
	private Bitmap spellButtonBmp, spellButtonBgBmp;
	private Rect giveItemsButtonArea, giveItemsButtonBgArea;
	private Bitmap giveItemsButtonBmp, giveItemsButtonBgBmp;
	/**
	 * True only when a melee attack is not possible but a ranged one is; it picks both the button
	 * images and the action a tap reports.
	 */
	private boolean isAttackRangedAllowed;
	
	private CharDetailsStatuses status;
	private CharDetailsActions action;
	
	/**
	 * Zero means no update has yet run in ShowingChar; the first such update only records the
	 * time.
	 */
	private long lastBgUpdateTimeMs;
	private Paint bgPaint;
	private static final int BG_MIN_ALPHA = 40;
	private static final int BG_MAX_ALPHA = 240;
	private static final int BG_LOOP_DURATION_MS = 450;
	/**
	 * Direction of the background pulse: true makes the alpha rise, false makes it fall.
	 */
	private boolean bgAppearing;
	
	public enum CharDetailsStatuses {
		Opening, ShowingChar, Complete;
	};
	
	public enum CharDetailsActions {
		None, Attack, Spell, RangedAttack, GiveItems;
	};
	
	public CharDetails(Level level, LevelCharacter activeChar, LevelCharacter detailsChar) {
		this.detailsChar = detailsChar;
		init(level, activeChar, detailsChar);
	}
	
	public LevelCharacter getDetailsChar() {
		return detailsChar;
	}
	
	public CharDetailsStatuses getStatus() {
		return status;
	}

	public CharDetailsActions getAction() {
		return action;
	}
	
	public void resetAction() {
		action = CharDetailsActions.None;
	}
	
	/**
	 * Every button is a square 20% of the screen height, laid out from the right edge leftward and
	 * touching the bottom. For a 1000 px tall screen the size is 200 px, the right margin 20 px
	 * and the icon inset 18 px inside its background. Only enabled buttons take a slot, so the
	 * remaining ones move right.
	 */
	private void init(Level level, LevelCharacter activeChar, LevelCharacter detailsChar) {
		status = CharDetailsStatuses.Opening;
		action = CharDetailsActions.None;
		
		itemForm = new GameItemForm(totalArea, GameItemForm.ItemFormTypes.Character, detailsChar);
		
		Rect screenRect = new Rect(0,0,ScreenManager.gameScreenWidthPx,ScreenManager.gameScreenHeightPx);
		int buttonSize = (int)(screenRect.height()/100f*20f);
		int buttonGap = (int)(screenRect.height()/100f*2f);
		int buttonBgGap = (int)(buttonSize/100f*9f);
		
		isAttackRangedAllowed = false;
		// A melee attack needs attack permission, a target that is neither a hero nor a player
		// monster, and CharHelper's check with the ranged flag false.
		boolean attackButtonEnabled = (activeChar.isAttackAllowed() && !detailsChar.isHero && !detailsChar.isPlayerMonster) && CharHelper.checkAttackEnabled(level, activeChar, detailsChar, false);
		// The ranged check runs only when melee failed, so one attack button never offers both
		// kinds.
		if(!attackButtonEnabled && activeChar.isAttackAllowed() && !detailsChar.isHero && !detailsChar.isPlayerMonster && activeChar.isAttackRangedAllowed()) {
			isAttackRangedAllowed = CharHelper.checkAttackEnabled(level, activeChar, detailsChar, true);
		}
		// A spell needs spell permission, a target that is not a player monster, a castable spell
		// suited to a hero or an enemy target, and CharHelper's check with the ranged flag true.
		boolean spellButtonEnabled = activeChar.isCastSpellAllowed() && !detailsChar.isPlayerMonster && (detailsChar.isHero && activeChar.hasSpellsCastableOnHero(detailsChar) || !detailsChar.isHero && activeChar.hasSpellsCastableOnEnemy(detailsChar)) && CharHelper.checkAttackEnabled(level, activeChar, detailsChar, true);
		// Giving items needs items on the active character and a different hero as the target, in
		// melee range as judged by CharHelper.
		boolean giveItemsButtonEnabled = activeChar.hasItems() && detailsChar.isHero && activeChar.charId != detailsChar.charId && CharHelper.checkAttackEnabled(level, activeChar, detailsChar, false);
		
		int currentButtonX = screenRect.right-buttonGap;
		
		if(attackButtonEnabled || isAttackRangedAllowed) {
			//attack first
			attackButtonArea = new Rect(currentButtonX-buttonSize+buttonBgGap, screenRect.bottom-buttonSize+buttonBgGap, currentButtonX-buttonBgGap, screenRect.bottom-buttonBgGap);
			attackButtonBgArea = new Rect(currentButtonX-buttonSize, screenRect.bottom-buttonSize, currentButtonX, screenRect.bottom);
			attackButtonBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), (attackButtonEnabled) ? R.drawable.button_attack : R.drawable.button_range_attack, attackButtonArea);
			attackButtonBgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), (attackButtonEnabled) ? R.drawable.button_attack_bg : R.drawable.button_range_attack_bg, attackButtonBgArea);
			currentButtonX -= buttonSize;
		}
		
		if(spellButtonEnabled) {
			//spell second
			spellButtonArea = new Rect(currentButtonX-buttonSize+buttonBgGap, screenRect.bottom-buttonSize+buttonBgGap, currentButtonX-buttonBgGap, screenRect.bottom-buttonBgGap);
			spellButtonBgArea = new Rect(currentButtonX-buttonSize, screenRect.bottom-buttonSize, currentButtonX, screenRect.bottom);
			spellButtonBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.button_spell, spellButtonArea);
			spellButtonBgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.button_spell_bg, spellButtonBgArea);
			currentButtonX -= buttonSize;
		}
		
		if(giveItemsButtonEnabled) {
			//give items third
			giveItemsButtonArea = new Rect(currentButtonX-buttonSize+buttonBgGap, screenRect.bottom-buttonSize+buttonBgGap, currentButtonX-buttonBgGap, screenRect.bottom-buttonBgGap);
			giveItemsButtonBgArea = new Rect(currentButtonX-buttonSize, screenRect.bottom-buttonSize, currentButtonX, screenRect.bottom);
			giveItemsButtonBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.button_give_items, giveItemsButtonArea);
			giveItemsButtonBgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.button_give_items_bg, giveItemsButtonBgArea);
		}
		
		lastBgUpdateTimeMs = 0;
		bgAppearing = true;
		bgPaint = new OpacityPaint();
		bgPaint.setAlpha(BG_MIN_ALPHA);
	}
	
	/**
	 * Any tap while ShowingChar completes the dialog. A tap outside every button leaves action
	 * unchanged, which is None unless an earlier tap in the same batch hit a button. The button
	 * areas are null when the button is disabled, so those checks are skipped.
	 */
	public void handleInput(ArrayList<GesturesManager.GestureAction> gestureActions) {
		if(status != CharDetailsStatuses.ShowingChar) {
			return;
		}
		for(GesturesManager.GestureAction gesture : gestureActions) {
			if(gesture.gestureType == GesturesManager.GestureTypes.Tap) {
				if(gesture.event1 != null) {
					//check actions
					if(attackButtonArea != null && attackButtonArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())) {
						this.action = (isAttackRangedAllowed) ? CharDetailsActions.RangedAttack : CharDetailsActions.Attack;
					}
					else if(spellButtonArea != null && spellButtonArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())) {
						this.action = CharDetailsActions.Spell;
					}
					else if(giveItemsButtonArea != null && giveItemsButtonArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())) {
						this.action = CharDetailsActions.GiveItems;
					}
					status = CharDetailsStatuses.Complete;
				}
			}
		}
	}
	
	@Override
	protected void updateCurrentAlpha() {
		super.updateCurrentAlpha();
		try {
			itemForm.setAlpha(currentAlpha);
		} catch (Exception e) {}
	}
	
	@Override
	public void update(long currentTimeMs) {
		super.update(currentTimeMs);
		if(status == CharDetailsStatuses.Opening) {
			if(dialogStatus == GameDialogBase.DialogStatuses.Open) {
				status = CharDetailsStatuses.ShowingChar;
			}
		}
		else if(status == CharDetailsStatuses.ShowingChar) {
			if(lastBgUpdateTimeMs > 0) {
				//alpha changes with the time elapsed since the last update
				int alphaDelta = (int)(200*(currentTimeMs-lastBgUpdateTimeMs)/BG_LOOP_DURATION_MS);
				if(!bgAppearing) {
					alphaDelta = -alphaDelta;
				}
				int newAlpha = bgPaint.getAlpha()+alphaDelta;
				if(newAlpha < BG_MIN_ALPHA) {
					newAlpha = BG_MIN_ALPHA;
					bgAppearing = true;
				} else if(newAlpha > BG_MAX_ALPHA) {
					newAlpha = BG_MAX_ALPHA;
					bgAppearing = false;
				}
				bgPaint.setAlpha(newAlpha);
			}
			lastBgUpdateTimeMs = currentTimeMs;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(itemForm !=  null) {
			itemForm.draw(canvas);
		}
		// The pulsing backgrounds are drawn only while ShowingChar, and the icons are drawn over
		// them with the form's paint.
		if(status == CharDetailsStatuses.ShowingChar) {
			if(attackButtonBgArea != null && attackButtonBgBmp != null) {
				canvas.drawBitmap(attackButtonBgBmp, null, attackButtonBgArea, bgPaint);
			}
			if(spellButtonArea != null && spellButtonBmp != null) {
				canvas.drawBitmap(spellButtonBgBmp, null, spellButtonBgArea, bgPaint);
			}
			if(giveItemsButtonArea != null && giveItemsButtonBmp != null) {
				canvas.drawBitmap(giveItemsButtonBgBmp, null, giveItemsButtonBgArea, bgPaint);
			}
		}
		if(attackButtonArea != null && attackButtonBmp != null) {
			canvas.drawBitmap(attackButtonBmp, null, attackButtonArea, itemForm.formPaint);
		}
		if(spellButtonArea != null && spellButtonBmp != null) {
			canvas.drawBitmap(spellButtonBmp, null, spellButtonArea, itemForm.formPaint);
		}
		if(giveItemsButtonArea != null && giveItemsButtonBmp != null) {
			canvas.drawBitmap(giveItemsButtonBmp, null, giveItemsButtonArea, itemForm.formPaint);
		}
	}
	
	/**
	 * Each recycle runs in its own try, so a failure on one bitmap does not stop the rest from
	 * being freed; the references are then cleared.
	 */
	@Override
	public void dispose() {
		super.dispose();
		try {
			if(itemForm != null) {
				itemForm.dispose();
			}
		} catch (Exception e) {}
		try {
			if(attackButtonBmp != null) {
				attackButtonBmp.recycle();
			}
		} catch (Exception e) {}
		try {
			if(spellButtonBmp != null) {
				spellButtonBmp.recycle();
			}
		} catch (Exception e) {}
		try {
			if(giveItemsButtonBmp != null) {
				giveItemsButtonBmp.recycle();
			}
		} catch (Exception e) {}
		try {
			if(attackButtonBgBmp != null) {
				attackButtonBgBmp.recycle();
			}
		} catch (Exception e) {}
		try {
			if(spellButtonBgBmp != null) {
				spellButtonBgBmp.recycle();
			}
		} catch (Exception e) {}
		try {
			if(giveItemsButtonBgBmp != null) {
				giveItemsButtonBgBmp.recycle();
			}
		} catch (Exception e) {}
		
		detailsChar = null;
		itemForm = null;
		attackButtonBmp = null;
		spellButtonBmp = null;
		attackButtonBgBmp = null;
		spellButtonBgBmp = null;
		giveItemsButtonBmp = null;
		giveItemsButtonBgBmp = null;
	}
}
