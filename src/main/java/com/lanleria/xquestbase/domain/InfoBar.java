/*
 * Draws the game's top information bar onto a Canvas and turns taps on its action buttons into a
 * pending ActionsResult. The constructor works out every fixed area from ScreenManager sizes and
 * loads the bitmaps. setCurrentChar sets the portrait. updateAllowedActions then sets which
 * buttons exist and lays out their rectangles. Each frame, handleInput records at most one pending
 * action, which callers read with getAction and clear with resetAction, and draw paints the layers
 * in order. The action row is shown, and takes input, only while the current character is a hero.
 * dispose releases the text objects and bitmaps.
 */
package com.lanleria.xquestbase.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.GesturesManager;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.game.GameContext;

import java.util.ArrayList;

public class InfoBar {
	/**
	 * Values returned through getAction after a tap; None means no button has been chosen since
	 * the last resetAction.
	 */
	public enum ActionsResult{
		None, Move, SearchSecrets, SearchTreasure, Items, EndTurn, Help, HeroAbility
	}
	
	/**
	 * Holds a chosen button until resetAction. While it is not None, handleInput skips hit-testing
	 * and keeps returning true.
	 */
	private ActionsResult action = ActionsResult.None;
	
	private Rect infoBarArea;
	private Bitmap infoBackgroundBmp;
	private Bitmap infoFrameBmp;
	private Bitmap charIconBmp;
	private GameText infoText;
	
	private Rect charIconArea;
	/**
	 * Supplies the portrait, the name and life points drawn each frame, and the flags computed in
	 * updateAllowedActions.
	 */
	private LevelCharacter currentChar;
	
	private GameText charNameText;
	/**
	 * Format string from resources; draw fills it with currentLifePoints.
	 */
	private String charStatsBaseString;
	
	/**
	 * Gates both handleInput and the drawing of the action row, help icon and help text.
	 */
	private boolean isActionsVisible;
	private Rect actionsArea;
	/**
	 * Tap target for help; it is larger than helpButtonIconArea, the rectangle the icon is drawn
	 * in.
	 */
	private Rect helpSelectionArea;
	private Rect helpButtonIconArea;
	private Bitmap helpButtonIconBmp;
	private GameText helpText;
	
	private boolean isAbilityEnabled;
	private Rect abilityButtonIconArea;
	private Bitmap abilityButtonIconBmp;
	
	private boolean isItemsEnabled;
	private Rect itemsButtonIconArea;
	private Bitmap itemsButtonIconBmp;
	
	private boolean isMoveEnabled;
	private Rect moveButtonIconArea;
	private Bitmap moveButtonIconBmp;
	
	private boolean isSearchSecretsEnabled;
	private Rect searchSecretsButtonIconArea;
	private Bitmap searchSecretsButtonIconBmp;
	
	private boolean isSearchTreasuresEnabled;
	private Rect searchTreasuresButtonIconArea;
	private Bitmap searchTreasuresButtonIconBmp;
	
	private Rect endTurnButtonIconArea;
	private Bitmap endTurnButtonIconBmp;
	
	public ActionsResult getAction(){
		return action;
	}
	
	public void resetAction(){
		action = ActionsResult.None;
	}
	
	/**
	 * Only swaps the portrait: flags and button rectangles keep their old values until
	 * updateAllowedActions runs. chr must be non-null because initCharacter reads its bmp.
	 */
	public void setCurrentChar(LevelCharacter chr){
		currentChar = chr;
		initCharacter();
	}
	
	/**
	 * A null or non-hero character hides every button. For a hero each flag comes from the
	 * character, and both search buttons also need the level's permission, so l must be non-null
	 * then.
	 */
	public void updateAllowedActions(Level l){
		if (currentChar == null || !currentChar.isHero){
			isActionsVisible = false;
			isMoveEnabled = false;
			isAbilityEnabled = false;
			isSearchSecretsEnabled = false;
			isSearchTreasuresEnabled = false;
			isItemsEnabled = false;
		} else {
			isActionsVisible = currentChar.isHero;
			isMoveEnabled = currentChar.isMovementAllowed();
			isAbilityEnabled = currentChar.isAbilitiesAllowed();
			isSearchSecretsEnabled = l.isSearchSecretsAllowed(currentChar) && currentChar.isSearchAllowed();
			isSearchTreasuresEnabled = l.isSearchTreasuresAllowed(currentChar) && currentChar.isSearchAllowed();
			// Items shows only for a non-null, non-empty item list.
			isItemsEnabled = currentChar.items != null && currentChar.items.size() > 0;
		}
		
		// Rectangles must be rebuilt here because the button count and packing depend on the flags
		// just set.
		updateActionsAreas();
	}
	
	public InfoBar(){
		init();
	}
	
	/**
	 * Must run before any layout call: getButtonWidthHeight and updateActionsAreas both read
	 * actionsArea, which is set here.
	 */
	private void init(){
		action = ActionsResult.None;
		charStatsBaseString = GameContext.getString(R.string.gmInfoCharStats);
		
		
		int gameScreenWidthPx = ScreenManager.gameScreenWidthPx;
		int infoBarHeight = ScreenManager.infoBarHeight;
		
		infoBarArea = new Rect(0, 0, gameScreenWidthPx, infoBarHeight);
		infoBackgroundBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.info_bg, infoBarArea);
		infoFrameBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.info_frame, infoBarArea);
		
		Rect infoBounds = new Rect(infoBarArea);
		ShapesHelper.addInnerMarginPct(infoBounds, 2, 4);
		
		// Trims a further 4% off the bottom. For example, a height of 180 gives a pad of
		// (int)(1.8*4)=7, leaving 173.
		int tempPad = (int) ((infoBounds.height() / 100f) * 4f);  
		infoBounds.bottom = infoBounds.bottom - tempPad;
		
		// The top half holds the character info and the rest is the action row. With 173:
		// charInfoHeight=(int)86.5=86, and the actions area is 87 high.
		int charInfoHeight = (int) ((infoBounds.height() / 100f) * 50f);
		Rect charInfoArea = new Rect(infoBounds.left, infoBounds.top, infoBounds.right, infoBounds.top + charInfoHeight);
		actionsArea = new Rect(infoBounds.left, charInfoArea.bottom, infoBounds.right, infoBounds.bottom);
		
		int padY = (int) ((charInfoArea.height() / 100f) * 4f);
		int padX = (int) ((charInfoArea.width() / 100f) * 2f);
		// The portrait is a square as tall as the info half minus its vertical padding. For
		// example, 86 tall gives padY=(int)3.44=3 and a side of 80.
		int imgHspace = charInfoArea.height() - 2*padY;
		
		charIconArea = new Rect(
				charInfoArea.left + padX, charInfoArea.top + padY, 
				charInfoArea.left + padX + imgHspace, charInfoArea.top + padY + imgHspace);
		
		
		// The name line fills the upper half of the portrait height to its right, and the info
		// line below it fills the lower half.
		int chNameHeight = charIconArea.height() / 2;
		Rect nameRect = new Rect(charIconArea.right + padX, charIconArea.top, infoBounds.right, charIconArea.top + chNameHeight);
		ShapesHelper.addInnerMarginPct(nameRect, 0, 20);
		charNameText = new GameText(nameRect, Color.WHITE, "WDEFRSTARP13480", Paint.Align.LEFT);
		// Starts blank; draw sets the name and stats text each frame.
		charNameText.updateDirectText("");
		
		Rect infoRect = new Rect(nameRect.left, nameRect.bottom, infoBounds.right, nameRect.bottom + chNameHeight);
		ShapesHelper.addInnerMarginPct(infoRect, 0, 20);
		infoText = new GameText(infoRect, Color.YELLOW, "", Paint.Align.LEFT);
		
	
		//init help button
		padY = (int) ((actionsArea.height() / 100f) * 8f);
		padX = (int) ((actionsArea.width() / 100f) * 2f);
		int areaLeft = (actionsArea.left + padX);
		// With an actions height of 87, padY=(int)6.96=6, so the help column and its tap square
		// are 75 wide.
		int helpIconSize = actionsArea.height() - 2*padY;
		int areaRight = areaLeft + helpIconSize;
		// The tap target for help is a square of side helpIconSize, starting at the top of the actions
		// area.
		helpSelectionArea = new Rect(areaLeft, actionsArea.top, areaRight, actionsArea.top + helpIconSize); 
		
		// The drawn icon is 70% of that square, for example (int)52.5=52.
		helpIconSize = (int) ((helpIconSize / 100f) * 70f);
		// Centres the icon horizontally in the column. For example, (87-12-52)/2=11 px on each
		// side.
		int helpIconPad =  (actionsArea.height() - 2*padY - helpIconSize)/2;
		helpButtonIconArea = new Rect(areaLeft + helpIconPad, actionsArea.top + padY, areaLeft + helpIconPad + helpIconSize, actionsArea.top + padY + helpIconSize);
		
		Rect helpTextArea = new Rect(areaLeft, helpButtonIconArea.bottom, areaRight, actionsArea.bottom);
		helpText = new GameText(helpTextArea, Color.rgb(247, 203, 82), GameContext.getString(R.string.gmInfoBarActions), Paint.Align.CENTER);

		// Shifts the help text box up by its unused height, keeping its size. For example, a 30 px
		// box with 20 px of text moves up 10. If the text is taller than the box, the delta is
		// negative and the box moves down.
		int tmpDelta = helpTextArea.height() - helpText.getTextActualHeight();
		helpTextArea.top = helpTextArea.top - tmpDelta;
		helpTextArea.bottom = helpTextArea.bottom - tmpDelta;
		helpText.updateLocationDirect(helpTextArea);
	
		// In init every flag is still false, so this uses the six-slot minimum; draw later scales
		// each bitmap into its own rectangle.
		Rect btnRect = getButtonWidthHeight(); 
		
		Resources res = GameContext.ctx.getResources();
		moveButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_move, btnRect);
		abilityButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_ability, btnRect);
		searchSecretsButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_search, btnRect);
		searchTreasuresButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_treasure, btnRect);
		itemsButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_items, btnRect);
		endTurnButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_endturn, btnRect);
		helpButtonIconBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.button_help, btnRect);
	}
	
	/**
	 * Uses the same square-size rule as updateActionsAreas, so the bitmaps match the usual button
	 * size.
	 */
	private Rect getButtonWidthHeight(){
		int padY = (int) ((actionsArea.height() / 100f) * 3f);  
		int padX = (int) ((actionsArea.width() / 100f) * 2f);
		int imgHspace = actionsArea.height() - 2*padY;
		
		int buttonsCount = getButtonsCount();
		
		// The side is the width each slot gets after count+1 gaps, capped by the row height. For
		// example, width 960 and height 87 give padX=19 and padY=2; with 6 slots,
		// min((960-133)/6=137, 83)=83.
		int imgWidth = Math.min((actionsArea.width() - padX*(1 + buttonsCount))/buttonsCount, imgHspace);
		return new Rect(0, 0, imgWidth, imgWidth);
	}
	
	/**
	 * Packs the buttons right to left, starting from end turn: items, treasures, secrets, ability,
	 * move. Each disabled button gets a null rectangle and takes no slot, so the enabled ones sit
	 * side by side with no holes.
	 */
	private void updateActionsAreas(){
		int padY = (int) ((actionsArea.height() / 100f) * 3f);  
		int padX = (int) ((actionsArea.width() / 100f) * 2f);
		int imgHspace = actionsArea.height() - 2*padY;
		
		int buttonsCount = getButtonsCount();
		
		// Uses the uncapped slot width, so end turn sits one full slot in from the right edge. For
		// example, 980-19-137=824 for a row ending at 980.
		int maxImgWidth = (actionsArea.width() - padX*(1 + buttonsCount))/buttonsCount;
		int imgWidth = Math.min(maxImgWidth, imgHspace);
		// start position is based on the unclamped button width
		int startRight = actionsArea.right - padX - maxImgWidth; 
		int startTop = actionsArea.top + padY;
		
		// The gap spreads the leftover width over count+1 spaces. For example, (960-6*83)/7=66.
		int space = (actionsArea.width() - buttonsCount*imgWidth) / (1 + buttonsCount);
		int tempRight;
		int tempLeft;
		
		//end turn icon area
		tempLeft = startRight;
		tempRight = startRight + imgWidth;
		endTurnButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		
		//items icon area
		if (isItemsEnabled){
			// Each enabled button steps left by one gap plus one width from the previous left
			// edge. For example, items spans 675..758 when end turn starts at 824.
			tempRight = tempLeft - space;
			tempLeft = tempRight - imgWidth;
			itemsButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		} else {
			itemsButtonIconArea = null;
		}
		
		//search treasures icon area
		if (isSearchTreasuresEnabled){
			tempRight = tempLeft - space;
			tempLeft = tempRight - imgWidth;
			searchTreasuresButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		} else {
			searchTreasuresButtonIconArea = null;
		}
		
		//search secrets icon area
		if (isSearchSecretsEnabled){
			tempRight = tempLeft - space;
			tempLeft = tempRight - imgWidth;
			searchSecretsButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		} else {
			searchSecretsButtonIconArea = null;
		}
		
		 //ability icon area
		if (isAbilityEnabled){
			tempRight = tempLeft - space;
			tempLeft = tempRight - imgWidth;
			abilityButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		} else {
			abilityButtonIconArea = null;
		}
		
		//move button area
		if (isMoveEnabled){
			tempRight = tempLeft - space;
			tempLeft = tempRight - imgWidth;
			moveButtonIconArea = new Rect(tempLeft, startTop, tempRight, startTop + imgWidth);
		} else {
			moveButtonIconArea = null;
		}
	}
	
	/**
	 * Counts the enabled buttons, with a maximum of 7, and raises any lower count to the six-slot
	 * minimum. For example, a hero with only move and search secrets gives 4, which is used as 6.
	 */
	private int getButtonsCount(){
		int count = 2; // base count for the always-present buttons
		
		if (isItemsEnabled){
			count++;
		}
		
		if (isSearchTreasuresEnabled){
			count = count + 1;
		}
		
		if (isAbilityEnabled){
			count = count + 1;
		}
		
		if (isSearchSecretsEnabled){
			count = count + 1;
		}
		
		if (isMoveEnabled){
			count = count + 1;
		}
		
		//reserve room for at least six buttons
		if (count < 6){
			count = 6;
		}
		
		return count;
	}
	
	/**
	 * infoText is nulled by dispose, so this must not be called after dispose.
	 */
	public void setInfoMessage(final String content){
		infoText.updateText(content);
	}
	
	/**
	 * Only borrows the character's bitmap; dispose drops this reference but does not recycle it.
	 */
	private void initCharacter(){
		charIconBmp = currentChar.bmp;
	}
	
	/**
	 * Returns false without any hit-testing when the row is hidden.
	 */
	public boolean handleInput(final ArrayList<GesturesManager.GestureAction> gestures){
		if (!isActionsVisible){
			return false;
		} else {
			if (action == ActionsResult.None){
				for(GesturesManager.GestureAction gesture : gestures){
					// Only taps with a first motion event are tested, with coordinates truncated
					// to int for Rect.contains. A tap that hits nothing leaves action unchanged.
					if (gesture.gestureType == GesturesManager.GestureTypes.Tap && gesture.event1 != null){
						//handle Help button
						if (helpSelectionArea != null && helpSelectionArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.Help;
							// continue moves on to the next gesture, so if several taps in one
							// batch hit buttons, the last one wins.
							continue;
						}
						
						if (moveButtonIconArea != null && moveButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.Move;
							continue;
						}
						
						if (abilityButtonIconArea != null && abilityButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.HeroAbility;
							continue;
						}
						
						if (searchSecretsButtonIconArea != null && searchSecretsButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.SearchSecrets;
							continue;
						}
						
						if (searchTreasuresButtonIconArea != null && searchTreasuresButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.SearchTreasure;
							continue;
						}
						
						if (itemsButtonIconArea != null && itemsButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.Items;
							continue;
						}
						
						if (endTurnButtonIconArea != null && endTurnButtonIconArea.contains((int)gesture.event1.getX(), (int)gesture.event1.getY())){
							action = ActionsResult.EndTurn;
						}
					}
				}
			}
		}
		
		// Queues sound 1 whenever an action is pending, including one chosen on an earlier call
		// and not yet reset.
		if (action != ActionsResult.None){
			GameContext.addSound(1);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Layers paint in order: background, portrait, name line, info text, then the frame over them,
	 * and the buttons on top.
	 */
	public void draw(Canvas canvas){
		
		//draw background
		if (infoBackgroundBmp != null){
			canvas.drawBitmap(infoBackgroundBmp, null, this.infoBarArea, GameContext.aaPaint);
		}
		
		//draw character image
		if (charIconBmp != null && charIconArea != null){
			canvas.drawBitmap(charIconBmp, null, charIconArea, GameContext.aaPaint);
		}

		//draw character name and stats
		if (currentChar != null && charStatsBaseString != null && charNameText != null){
			// Rebuilt every frame, so changes to life points show without any extra call: the
			// name, " - ", then the stats string with currentLifePoints filled in.
			charNameText.updateDirectText(currentChar.name + " - " + String.format(charStatsBaseString, currentChar.currentLifePoints));
			charNameText.draw(canvas);
		}
		
		//draw info text
		if (infoText != null){
			infoText.draw(canvas);
		}
		
		//draw frame
		if (infoFrameBmp != null){
			canvas.drawBitmap(infoFrameBmp, null, this.infoBarArea, GameContext.aaPaint);
		}
		
		//draw action buttons and icons
		if (isActionsVisible){
			//draw move button icon
			if (isMoveEnabled && moveButtonIconArea != null && moveButtonIconBmp != null){
				// Disabled buttons also have null rectangles, so the flag and null checks agree.
				// End turn and help are drawn whenever the row is visible.
				canvas.drawBitmap(moveButtonIconBmp, null, moveButtonIconArea, GameContext.aaPaint);
			}
			
			//draw ability button icon
			if (isAbilityEnabled && abilityButtonIconArea != null && abilityButtonIconBmp != null){
				canvas.drawBitmap(abilityButtonIconBmp, null, abilityButtonIconArea, GameContext.aaPaint);
			}
			
			//draw search secrets icon
			if (isSearchSecretsEnabled && searchSecretsButtonIconArea != null && searchSecretsButtonIconBmp != null){
				canvas.drawBitmap(searchSecretsButtonIconBmp, null, searchSecretsButtonIconArea, GameContext.aaPaint);
			}
			
			//draw search treasures icon
			if (isSearchTreasuresEnabled && searchTreasuresButtonIconArea != null && searchTreasuresButtonIconBmp != null){
				canvas.drawBitmap(searchTreasuresButtonIconBmp, null, searchTreasuresButtonIconArea, GameContext.aaPaint);
			}
			
			//draw items icon
			if (isItemsEnabled && itemsButtonIconArea != null && itemsButtonIconBmp != null){
				canvas.drawBitmap(itemsButtonIconBmp, null, itemsButtonIconArea, GameContext.aaPaint);
			}
			
			//draw end turn icon
			if (endTurnButtonIconArea != null && endTurnButtonIconBmp != null){
				canvas.drawBitmap(endTurnButtonIconBmp, null, endTurnButtonIconArea, GameContext.aaPaint);
			}
		
			//draw help icon and text
			if (helpButtonIconArea != null && helpButtonIconBmp != null){
				canvas.drawBitmap(helpButtonIconBmp, null, helpButtonIconArea, GameContext.aaPaint);
				
				if (helpText != null){
					helpText.draw(canvas);
				}	
			}
		}
	}
	
	/**
	 * After dispose, draw still runs because every layer is null-checked, but the bar shows
	 * nothing except an action row for a character that was already set.
	 */
	public void dispose(){
		if (infoText != null){
			infoText.dispose();
		}
		if (charNameText != null){
			charNameText.dispose();
		}
		if (helpText != null){
			helpText.dispose();
		}
		
		// Each recycle has its own try, so a failure on one bitmap does not stop the others from
		// being released.
		try {
			if (moveButtonIconBmp != null){
				moveButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (itemsButtonIconBmp != null){
				itemsButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (abilityButtonIconBmp != null){
				abilityButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (searchSecretsButtonIconBmp != null){
				searchSecretsButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (searchTreasuresButtonIconBmp != null){
				searchTreasuresButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (endTurnButtonIconBmp != null){
				endTurnButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (helpButtonIconBmp != null){
				helpButtonIconBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (infoBackgroundBmp != null){
				infoBackgroundBmp.recycle();
			}
		}catch(Exception ex){}
		
		try {
			if (infoFrameBmp != null){
				infoFrameBmp.recycle();
			}
		}catch(Exception ex){}
		
		// Nulling the fields makes draw skip these layers instead of touching recycled bitmaps.
		infoBackgroundBmp = null;
		infoFrameBmp = null;
		moveButtonIconBmp = null;
		abilityButtonIconBmp = null;
		searchSecretsButtonIconBmp = null;
		searchTreasuresButtonIconBmp = null;
		itemsButtonIconBmp = null;
		endTurnButtonIconBmp = null;
		helpButtonIconBmp = null;
		
		// Only the reference to the character's own bitmap is dropped here.
		charIconBmp = null;

		infoText = null;
		helpText = null;
		charNameText = null;
		currentChar = null;
	}	
}
