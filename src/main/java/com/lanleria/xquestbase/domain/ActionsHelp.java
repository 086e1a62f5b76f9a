/*
 * Shows a help panel listing six player actions (move, ability, search secrets, search treasures,
 * items, end turn), each as an icon with a label, on a background bitmap in a centered dialog. The
 * layout is computed once at construction from totalArea, which initDialog sizes, and the dialog
 * is then cut to end just below the last row. Each frame, update moves the local status from
 * Opening to Open once the base dialog reports it is open. After that, a tap sets Complete and
 * draw stops painting the content. Fades reach the paint and all labels through
 * updateCurrentAlpha, and dispose releases every bitmap and label.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.GesturesManager.GestureAction;
import com.lanleria.common.ui.GesturesManager.GestureTypes;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.controls.GameDialogBase;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.game.GameContext;

import java.util.ArrayList;

public class ActionsHelp extends GameDialogBase {
	/**
	 * Local lifecycle, separate from the base dialogStatus: Opening until the base dialog is open,
	 * Open while it accepts taps, Complete after a tap. Nothing in this class moves it back from
	 * Complete.
	 */
	public static enum ActionsHelpStatuses {
		Opening, Open, Complete
	}
	
	private Bitmap bgBmp;
	private Paint paint;	
	
	private GameText tapTitleText;
	private GameText titleText;
	private GameText moveButtonText;
	private Bitmap moveButtonIconBmp;
	private Rect moveButtonIconArea;
	private GameText itemsButtonText;
	private Bitmap itemsButtonIconBmp;
	private Rect itemsButtonIconArea;
	private GameText abilityButtonText;
	private Bitmap abilityButtonIconBmp;
	private Rect abilityButtonIconArea;
	private GameText searchSecretsButtonText;
	private Bitmap searchSecretsButtonIconBmp;
	private Rect searchSecretsButtonIconArea;
	private GameText searchTreasuresButtonText;
	private Bitmap searchTreasuresButtonIconBmp;
	private Rect searchTreasuresButtonIconArea;
	private GameText endTurnButtonText;
	private Bitmap endTurnButtonIconBmp;
	private Rect endTurnButtonIconArea;
	
	/**
	 * Starts at Opening so taps made while the dialog is still opening are ignored by handleInput.
	 */
	private ActionsHelpStatuses status = ActionsHelpStatuses.Opening;

	public ActionsHelpStatuses getStatus() {
		return status;
	}
	
	/**
	 * init reads totalArea, so totalArea must already be set when init runs; in this class only
	 * initDialog assigns it.
	 */
	public ActionsHelp(){
		super();
		
		init();
	}
	
	/**
	 * Sizes the dialog to 80% of the game screen width and 70% of its height and centers it. For
	 * example, a 1000x600 screen gives width 800, height 420, left 100, top 90, so totalArea is
	 * (100, 90, 900, 510).
	 */
	@Override
	public void initDialog() {
		super.initDialog();
		
		int width = (int)(ScreenManager.gameScreenWidthPx/100f*80);
		int height = (int)(ScreenManager.gameScreenHeightPx/100f*70);
		int left = (ScreenManager.gameScreenWidthPx - width)/2;
		int top = (ScreenManager.gameScreenHeightPx - height)/2;
		totalArea = new Rect(left, top, left+width, top+height);
	}

	/**
	 * Builds every text and icon rectangle top-down inside cArea, an inset copy of totalArea. It
	 * then changes totalArea.bottom, so anything that reads totalArea later sees the trimmed
	 * height.
	 */
	private void init() {		
		// Copied so that insetting and later moving cArea.top leave totalArea unchanged.
		final Rect cArea = new Rect(totalArea); 
			ShapesHelper.addInnerMarginPct(cArea, 10 , 10);
		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		bgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dialog_bg, totalArea);
		
		// The tap title strip is 10% of the content height and sits just above the dialog, from
		// totalArea.top minus that height up to totalArea.top, so it is drawn outside the
		// background.
		final int topAspectHeight = (int)(cArea.height()/100f*10);
		Rect area = new Rect(totalArea.left,totalArea.top - topAspectHeight,totalArea.right,totalArea.top);
		tapTitleText = new GameText(area, Color.WHITE, R.string.gmCardChooserFoundItemTitle);
		
		// The title bar takes the top 14% of the content area. A 20% vertical inset then shrinks
		// the title text box inside that bar.
		final int topBarHeight = (int)(cArea.height()/100f*14);
		int l = cArea.left; int t = cArea.top; int r = cArea.right; int b = cArea.top + topBarHeight;
		final Rect titleArea = new Rect(l,t,r,b);
			ShapesHelper.addInnerMarginPct(titleArea, 0, 20);
		titleText = new GameText(titleArea, Color.YELLOW, R.string.gmInfoBarActions);
		
		// The content area now starts below the title, so the button sizes that follow are
		// measured from the space left under it.
		cArea.top = titleArea.bottom;
		
		// Gaps are 4% of the remaining height and width. The row height subtracts six gaps and
		// divides by five. For example, a remaining height of 300 gives buttonMTop 12 and buttonH
		// (300 - 72) / 5 = 45.
		final int buttonMTop = (int)(cArea.height()/100f*4);
		final int buttonMLeft = (int)(cArea.width()/100f*4);
		final int buttonH = (cArea.height() - buttonMTop*6)/5;
		t = cArea.top + buttonMTop; 
		b = t + buttonH;
		
		// Each row has a square icon of side buttonH, indented by buttonMLeft. Its label fills the
		// rest of the row to cArea.right, with a 20% vertical inset.
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		moveButtonIconArea = area;
		area = new Rect(moveButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		// Measured once on the first label area, and the same size is passed to every label. This
		// works because all six label areas share the same width and height.
		int textSize = getMinTextSize(area);
		moveButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsMove), Align.LEFT, textSize);
		moveButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_move, moveButtonIconArea);		
		
		// Each later row starts one gap plus one row height below the previous row's top. The rows
		// go down in this order: move, ability, search secrets, search treasures, items, end turn.
		t += buttonMTop + buttonH;
		b = t + buttonH;
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		abilityButtonIconArea = area;
		area = new Rect(abilityButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		abilityButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsAbility),
				Align.LEFT, textSize);
		abilityButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_ability, abilityButtonIconArea);
		
		t += buttonMTop + buttonH;
		b = t + buttonH;		
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		searchSecretsButtonIconArea = area;
		area = new Rect(searchSecretsButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		searchSecretsButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsSearch),
				Align.LEFT, textSize);
		searchSecretsButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_search, searchSecretsButtonIconArea);
		
		t += buttonMTop + buttonH;
		b = t + buttonH;		
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		searchTreasuresButtonIconArea = area;
		area = new Rect(searchTreasuresButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		searchTreasuresButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsSearchTreasures),
				Align.LEFT, textSize);
		searchTreasuresButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_treasure, searchTreasuresButtonIconArea);
		
		t += buttonMTop + buttonH;
		b = t + buttonH;		
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		itemsButtonIconArea = area;
		area = new Rect(itemsButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		itemsButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsItems),
				Align.LEFT, textSize);
		itemsButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_items, itemsButtonIconArea);
		
		t += buttonMTop + buttonH;
		b = t + buttonH;			
		area = new Rect(cArea.left + buttonMLeft, t, cArea.left+buttonMLeft+buttonH, b);
		endTurnButtonIconArea = area;
		area = new Rect(endTurnButtonIconArea.right + buttonMLeft, t, cArea.right, b);
		ShapesHelper.addInnerMarginPct(area, 0, 20);
		endTurnButtonText = new GameText(area, Color.WHITE, GameContext.getString(R.string.gmActionsEndTurn),
				Align.LEFT, textSize);
		endTurnButtonIconBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(),
				R.drawable.button_endturn, endTurnButtonIconArea);
		
		// Ends the dialog three gaps below the last icon. bgBmp was loaded against the earlier
		// totalArea, but draw scales it into whatever totalArea is at draw time.
		totalArea.bottom = endTurnButtonIconArea.bottom + buttonMTop*3;
	}

	/**
	 * Gathers all six action labels so GameText can pick one size from the whole set instead of
	 * from a single string.
	 */
	private int getMinTextSize(Rect area) {
		final String[] values = new String[] {
			GameContext.getString(R.string.gmActionsMove),
			GameContext.getString(R.string.gmActionsSearch),
			GameContext.getString(R.string.gmActionsSearchTreasures),
			GameContext.getString(R.string.gmActionsItems),
			GameContext.getString(R.string.gmActionsEndTurn),
			GameContext.getString(R.string.gmActionsAbility)
		};
		
		return GameText.getMinTextSize(area, values);
	}
	
	@Override
	public void update(long timeMs) {
		super.update(timeMs);
		
		// Waits for the base class to report the dialog fully open before enabling input. This
		// check runs on every update while the status is Opening.
		if (status == ActionsHelpStatuses.Opening) {
			if (dialogStatus == DialogStatuses.Open) {
				status = ActionsHelpStatuses.Open;
			}
		}		
	}
	
	/**
	 * Has an effect only in the Open state. Any tap in the batch, whatever its position, moves the
	 * status to Complete, and other gesture types are ignored. The caller is expected to poll
	 * getStatus to notice Complete.
	 */
	public void handleInput(ArrayList<GestureAction> events) {		
		if (status == ActionsHelpStatuses.Open) {
			for (GestureAction event : events) {
				if (event.gestureType == GestureTypes.Tap) {					
					status = ActionsHelpStatuses.Complete;
				}
			}			
		}
	}

	/**
	 * Pushes the base class's currentAlpha to the shared paint and to each label, so bitmaps and
	 * text fade together. The null checks cover calls made before init has assigned the labels or
	 * after dispose has cleared them. Any exception here is swallowed.
	 */
	@Override
	protected void updateCurrentAlpha(boolean adjustForeground) {
		super.updateCurrentAlpha(adjustForeground);
		
		try {
			paint.setAlpha(currentAlpha);

			if (titleText != null) titleText.setAlpha(currentAlpha);
			if (tapTitleText != null) tapTitleText.setAlpha(currentAlpha);
			if (moveButtonText != null) moveButtonText.setAlpha(currentAlpha);
			if (abilityButtonText != null) abilityButtonText.setAlpha(currentAlpha);
			if (searchSecretsButtonText != null) searchSecretsButtonText.setAlpha(currentAlpha);
			if (searchTreasuresButtonText != null) searchTreasuresButtonText.setAlpha(currentAlpha);
			if (itemsButtonText != null) itemsButtonText.setAlpha(currentAlpha);
			if (endTurnButtonText != null) endTurnButtonText.setAlpha(currentAlpha);
		} catch (Exception e) {}
	}

	/**
	 * The base dialog always draws first. This class's content is painted only until the status
	 * becomes Complete.
	 */
	@Override
	public void draw(Canvas c) {		
		super.draw(c);
		// The order is background, then both titles, then icons, then labels, so text ends up on
		// top of the bitmaps.
		if (status != ActionsHelpStatuses.Complete) {
			if (bgBmp != null)
				c.drawBitmap(bgBmp, null, totalArea, paint);
			if (tapTitleText != null)				
				tapTitleText.draw(c);
			if (titleText != null)				
				titleText.draw(c);
			if (moveButtonIconBmp != null && moveButtonIconArea != null)
				c.drawBitmap(moveButtonIconBmp, null, moveButtonIconArea, paint);
			if (abilityButtonIconBmp != null && abilityButtonIconArea != null)
				c.drawBitmap(abilityButtonIconBmp, null, abilityButtonIconArea, paint);
			if (searchSecretsButtonIconBmp != null && searchSecretsButtonIconArea != null)
				c.drawBitmap(searchSecretsButtonIconBmp, null, searchSecretsButtonIconArea, paint);
			if (searchTreasuresButtonIconBmp != null && searchTreasuresButtonIconArea != null)
				c.drawBitmap(searchTreasuresButtonIconBmp, null, searchTreasuresButtonIconArea, paint);
			if (itemsButtonIconBmp != null && itemsButtonIconArea != null)
				c.drawBitmap(itemsButtonIconBmp, null, itemsButtonIconArea, paint);
			if (endTurnButtonIconBmp != null && endTurnButtonIconArea != null)
				c.drawBitmap(endTurnButtonIconBmp, null, endTurnButtonIconArea, paint);
			
			if (moveButtonText != null)
				moveButtonText.draw(c);
			if (abilityButtonText != null)
				abilityButtonText.draw(c);
			if (searchSecretsButtonText != null)
				searchSecretsButtonText.draw(c);
			if (searchTreasuresButtonText != null)
				searchTreasuresButtonText.draw(c);
			if (itemsButtonText != null)
				itemsButtonText.draw(c);
			if (endTurnButtonText != null)
				endTurnButtonText.draw(c);
		}
	}
	
	/**
	 * Recycles each bitmap and disposes each label, each bitmap recycle inside its own try. A
	 * failure on one bitmap does not stop the rest from being released.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		try{if (bgBmp != null) bgBmp.recycle();}catch (Exception e) {}
		if (titleText != null) titleText.dispose();
		if (tapTitleText != null) tapTitleText.dispose();
		try{if (moveButtonIconBmp != null) moveButtonIconBmp.recycle();}catch (Exception e) {}
		if (moveButtonText != null) moveButtonText.dispose();

		try{if (itemsButtonIconBmp != null) itemsButtonIconBmp.recycle();}catch (Exception e) {}
		if (itemsButtonText != null) itemsButtonText.dispose();
		
		try{if (abilityButtonIconBmp != null) abilityButtonIconBmp.recycle();}catch (Exception e) {}
		try{if (searchSecretsButtonIconBmp != null) searchSecretsButtonIconBmp.recycle();}catch (Exception e) {}
		try{if (searchTreasuresButtonIconBmp != null) searchTreasuresButtonIconBmp.recycle();}catch (Exception e) {}
		if (abilityButtonText != null) abilityButtonText.dispose();
		if (searchSecretsButtonText != null) searchSecretsButtonText.dispose();
		if (searchTreasuresButtonText != null) searchTreasuresButtonText.dispose();
		
		try{if (endTurnButtonIconBmp != null) endTurnButtonIconBmp.recycle();}catch (Exception e) {}
		if (endTurnButtonText != null) endTurnButtonText.dispose();
		
		// Clears the references so the null checks in draw and updateCurrentAlpha skip released
		// objects if they are called after dispose.
		bgBmp = null;
		moveButtonIconBmp = null; moveButtonText = null; titleText = null;
		tapTitleText = null; itemsButtonIconBmp = null; itemsButtonText = null;
		abilityButtonIconBmp = null; abilityButtonText = null; searchSecretsButtonIconBmp = null;
		searchSecretsButtonText = null; searchTreasuresButtonIconBmp = null; searchTreasuresButtonText = null;
		endTurnButtonIconBmp = null; endTurnButtonText = null;
	}
	
}
