/*
 * Lays out and draws a card-style panel inside a given rectangle, either for a level character
 * (name, portrait, life icons and attack, defense and movement rows) or for an item, equipment or
 * spell card (image, title, padded description and, for spells, a category symbol). The
 * constructors store the area, type and subject and call init, which picks a layout by type; each
 * layout derives Rects from percentages of an inner area and loads bitmaps sized to them. draw
 * paints every field that is non-null, so one method serves all three layouts. updateCurrentCard
 * reruns init for a new card, and dispose recycles the bitmaps and releases the text objects.
 */
package com.lanleria.xquestbase.domain.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.cards.GameCard;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.CardsHelper;

public class GameItemForm {
	
	public enum ItemFormTypes {
		Character, ItemOrEquipment,Spell
	}
	
	/**
	 * Chooses which init branch builds the layout; it is read again on every updateCurrentCard.
	 */
	public ItemFormTypes itemFormType;
	
	/**
	 * Each bitmap is loaded by BitmapHelper.getUnscaledBitmap with the Rect it will be drawn into.
	 */
	private Bitmap bgBmp;
	private Bitmap itemImageBmp;
	private Bitmap itemFrameBmp;
	private Bitmap hpIconBmp;
	private Bitmap attackIconBmp;
	private Bitmap defenseIconBmp;
	private Bitmap movementIconBmp;
	private Bitmap spellSymbolBmp;
	
	/**
	 * Each constructor sets only one of these two; initCharacter reads currentChar, while the item
	 * and spell layouts read currentCard.
	 */
	private GameCard currentCard;
	private LevelCharacter currentChar;
	
	private GameText titleText;
	private GameText descText;
	
	private GameText attackText;
	private GameText defenseText;
	private GameText movementText;
	private GameText movementValueText;
	
	/**
	 * One Rect per die or life point, all the same size within an array; an array stays null when
	 * its count is not positive, and draw then skips it.
	 */
	private Rect[] attackIconAreas;
	private Rect[] defenseIconAreas;
	private Rect[] movementIconAreas;
	private Rect[] hpIconAreas;
	
	/**
	 * Stored as the caller's Rect, while innerArea is always a fresh copy shrunk by margins.
	 */
	public Rect totalArea;
	public Rect innerArea;
	private Rect itemImageArea;
	private Rect spellSymbolArea;
	 
	public Paint formPaint;
	
	public GameItemForm(Rect totalAreaIn, ItemFormTypes itemFormTypeIn, LevelCharacter characterIn) {
		totalArea = totalAreaIn;
		itemFormType = itemFormTypeIn;
		currentChar = characterIn;
		init();
	}
	
	public GameItemForm(Rect totalAreaIn, ItemFormTypes itemFormTypeIn, GameCard currentCardIn) {
		totalArea = totalAreaIn;
		itemFormType = itemFormTypeIn;
		currentCard = currentCardIn;	
		init();
	}
	
	/**
	 * Reruns the whole layout; for item and spell forms the background, frame and text objects are
	 * kept, and only the texts, item image and spell symbol change.
	 */
	public void updateCurrentCard(GameCard currentCardIn) {
		currentCard = currentCardIn;
		init();
	}
	
	private void init() {
		if (itemFormType == ItemFormTypes.Spell)
			initSpell();
		else if (itemFormType == ItemFormTypes.ItemOrEquipment)
			initItemOrEquipment();
		else if (itemFormType == ItemFormTypes.Character)
			initCharacter();
	}
	
	/**
	 * Stacks a title row, a square portrait and four equal rows (life points, attack, defense,
	 * movement) down the inner area. Example: if the inner area is 400 wide and 700 tall after the
	 * bottom trim, the title is 56 tall, the portrait min(320, 245) = 245, and rowHeight works out
	 * to 75.
	 */
	private void initCharacter() {
		formPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		bgBmp =BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.game_form, totalArea);
		
		Rect tempArea;
		int tempHeight, tempWidth, tempIconSize, tempTop;
		innerArea = new Rect(totalArea);
		
		ShapesHelper.addInnerMarginPct(innerArea, 20, 10);
		
		// Trims 8% off the bottom; an inner height of 760 loses 60 and leaves 700, which all later
		// percentages use.
		tempHeight = (int) ((innerArea.height() / 100.0f) * 8.0f);
		
		innerArea.bottom = innerArea.bottom - tempHeight;
	
		tempHeight = (int) ((innerArea.height() / 100.0f) * 8.0f);
		tempArea = new Rect(innerArea.left, innerArea.top, innerArea.right, innerArea.top + tempHeight);
		
		titleText = new GameText(tempArea, Color.BLACK, currentChar.name);
		
		tempTop = (int) ((innerArea.height() / 100.0f) * 2.0f);
		
		tempHeight = (int) ((innerArea.width() / 100.0f) * 80.0f);
		tempIconSize = Math.min(tempHeight, (int) ((innerArea.height() / 100.0f) * 35.0f));
		itemImageArea = new Rect(innerArea.left, tempArea.bottom + tempTop, 
					innerArea.left + tempIconSize, tempArea.bottom + tempTop + tempIconSize);
		
		// Both bitmaps are loaded from the area while it is still left-aligned; centring below
		// moves left and right only, so the size is unchanged.
		itemImageBmp =BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), currentChar.getImageResId(), itemImageArea);
		itemFrameBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_frame, itemImageArea);
		
		itemImageArea.left = (innerArea.centerX() - (tempIconSize / 2));
		itemImageArea.right = itemImageArea.left + tempIconSize;
		
		int rowGap = 	(int) ((innerArea.height() / 100.0f) * 2.0f);
		// The space below the portrait is split into four rows after reserving six gaps; with the
		// portrait bottom at 315, (700 - 315 - 6 * 14) / 4 = 75.
		int rowHeight = (innerArea.bottom - itemImageArea.bottom - rowGap * 6) / 4;
		
		// The life row starts one gap below the portrait, at 315 + 14 = 329 in the example.
		int tempHpIconTop = (itemImageArea.bottom + (int) ((innerArea.height() / 100.0f) * 2.0f));
		
		if (currentChar.currentLifePoints > 0) {
			int lifePointsSpacing = (int) ((innerArea.width() / 100.0f) * 1.0f);
			
			int maxHpIconWidth =  (int) ((innerArea.width() / 100.0f) * 95.0f);
			
			// hpIconSize takes the smallest of the row height, an equal share of the width left
			// after spacing, and a sixth of that width. Example: width 400, spacing 4, 3 points
			// gives remWidth 380 - 8 = 372, min(75, 124, 62) = 62, centred 6 px down in the row.
			int remWidth = maxHpIconWidth - ((currentChar.currentLifePoints - 1) * lifePointsSpacing);
			int minHpWidth = remWidth / 6;
			
			hpIconAreas = new Rect[currentChar.currentLifePoints];
			int hpIconSize  = 
					Math.min(rowHeight, Math.min((remWidth / currentChar.currentLifePoints), minHpWidth));
						
			int topIconAdditional = (rowHeight - hpIconSize)/2;
			
			int lifePointsImagesWidth = hpIconSize * currentChar.currentLifePoints + (currentChar.currentLifePoints - 1) * lifePointsSpacing;		
			
			// The whole icon strip is centred; 3 icons of 62 plus 8 of spacing span 194, so it
			// starts 97 left of centre.
			int currentHpImageLeft = innerArea.centerX() - (lifePointsImagesWidth / 2);
				
			for (int i = 0; i < hpIconAreas.length; i++) {			
				hpIconAreas[i] = new Rect(currentHpImageLeft, 
						tempHpIconTop + topIconAdditional, 
						currentHpImageLeft + hpIconSize,  
						tempHpIconTop + hpIconSize  + topIconAdditional);
				
				currentHpImageLeft = hpIconAreas[i].right + lifePointsSpacing;
			}
		
			// A single bitmap sized to the first Rect is drawn into every life Rect, which works
			// because all have the same size.
			hpIconBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_hp, hpIconAreas[0]);
		}
		
		int diceIconSize = rowHeight;
		
		int currentDiceIconLeft;
		// tempTop is reused as the horizontal gap between a label and its first die, 3% of width
		// (12 in the example).
		tempTop = (int) ((innerArea.width() / 100.0f) * 3.0f);
		
		// vertical distance between the stat rows
		int rowSpacing = rowGap + rowHeight;
		
		// The first stat row sits one row spacing below the life row even when there are no life
		// points, so the rows keep their positions; 329 + 89 = 418.
		int rowTop = tempHpIconTop + rowSpacing;
		
		// The label column takes 30% of the width (120 of 400), and dice sizes are derived from
		// the other 70%.
		tempWidth = (int) ((innerArea.width() / 100.0f) * 30.0f);
		
		tempArea = new Rect(innerArea.left, rowTop, innerArea.left + tempWidth, rowTop + rowHeight);
		attackText = new GameText(tempArea, Color.BLACK, GameContext.getString(R.string.gmCharAttack), Paint.Align.LEFT);
		// Dice start after the measured width of the label text plus the gap, not at the column
		// edge.
		currentDiceIconLeft = tempArea.left + attackText.getTextActualWidth() + tempTop; 
		
		// attack		
		if (currentChar.getCurrentAttackDiceCount() > 0) {
			attackIconAreas = new Rect[currentChar.getCurrentAttackDiceCount()];
			
			// Dice shrink to fit the remaining width: 4 dice give min(75, 280 / 4) = 70, centred 2
			// px down; the loop places them edge to edge with no spacing.
			diceIconSize = Math.min(rowHeight, (innerArea.width() - tempWidth) / attackIconAreas.length);
			
			int iconTopOffset = (rowHeight - diceIconSize) / 2;		
			
			for (int i = 0; i < attackIconAreas.length; i++) {
				
				attackIconAreas[i] = new Rect(currentDiceIconLeft, 
						rowTop + iconTopOffset, 
						currentDiceIconLeft + diceIconSize,
						rowTop + diceIconSize + iconTopOffset);
				
				currentDiceIconLeft = attackIconAreas[i].right;
				
			}
			
			attackIconBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_dice_attack, attackIconAreas[0]);
		}
		
		// defense
		rowTop = rowTop + rowSpacing;
		
		tempArea = new Rect(innerArea.left, rowTop, innerArea.left + tempWidth, rowTop + rowHeight);
		// Passing the attack label's text size keeps all three stat labels at the same size.
		defenseText = new GameText(tempArea, Color.BLACK, GameContext.getString(R.string.gmCharDefense), Paint.Align.LEFT, attackText.getTextSize());
		currentDiceIconLeft =  tempArea.left + defenseText.getTextActualWidth() + tempTop;		
		
		if (currentChar.getCurrentDefenseDiceCount() > 0) {
			defenseIconAreas = new Rect[currentChar.getCurrentDefenseDiceCount()];
			
			diceIconSize = Math.min(rowHeight, (innerArea.width() - tempWidth) / defenseIconAreas.length);
			int iconTopOffset = (rowHeight - diceIconSize) / 2;		
			for (int i = 0; i < defenseIconAreas.length; i++) {
				
				defenseIconAreas[i] = new Rect(currentDiceIconLeft, 
						rowTop + iconTopOffset, 
						currentDiceIconLeft + diceIconSize,
						rowTop + diceIconSize + iconTopOffset);
				
				currentDiceIconLeft = defenseIconAreas[i].right;
			}
			defenseIconBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_dice_defense, defenseIconAreas[0]);	
		}

		//movement
		rowTop = rowTop + rowSpacing;
		
		tempArea = new Rect(innerArea.left, rowTop, innerArea.left + tempWidth, rowTop + rowHeight);
		movementText = new GameText(tempArea, Color.BLACK, GameContext.getString(R.string.gmCharMovement), Paint.Align.LEFT, attackText.getTextSize());
		currentDiceIconLeft =  tempArea.left + movementText.getTextActualWidth() + tempTop;		
		
		// Heroes get movement dice icons; other characters get their movement count as a number in
		// a text area to the right of the label.
		if (currentChar.isHero) {
		
			if (currentChar.getCurrentMovementDiceCount() > 0) {
				movementIconAreas = new Rect[currentChar.getCurrentMovementDiceCount()];
				
				diceIconSize = Math.min(rowHeight, (innerArea.width() - tempWidth) / movementIconAreas.length);
				int iconTopOffset = (rowHeight - diceIconSize) / 2;									
				for (int i = 0; i < movementIconAreas.length; i++) {
					
					movementIconAreas[i] = new Rect(currentDiceIconLeft, 
							rowTop + iconTopOffset, 
							currentDiceIconLeft + diceIconSize,
							rowTop + diceIconSize + iconTopOffset);
					
					currentDiceIconLeft = movementIconAreas[i].right;
				}
				
				movementIconBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_dice_move, movementIconAreas[0]);
			}
		} else {
			tempArea = new Rect(currentDiceIconLeft + tempTop, rowTop, innerArea.right, rowTop + rowHeight);
			movementValueText = new GameText(tempArea, Color.BLACK, currentChar.getCurrentMovementDiceCount() + "", Paint.Align.LEFT);
		}
	}
	
	/**
	 * Alpha applies to every bitmap through the shared paint and to the title and description
	 * texts; the stat labels keep their alpha. Exceptions, such as a null paint when no layout
	 * ran, are swallowed.
	 */
	public void setAlpha(int alpha) {
		try {
			formPaint.setAlpha(alpha);
		
			if (titleText != null) titleText.setAlpha(alpha);
			
			if (descText != null) descText.setAlpha(alpha);
		} catch (Exception ex) {			
		}
	}
	
	/**
	 * Centres a square image of at most 40% of the inner height and 80% of the width, then stacks
	 * a title row of 8% and a description block of 36% below it. Example: a 300x600 inner area
	 * gives a 240 image, 30 px in from each side and 12 px below the top.
	 */
	private void initItemOrEquipment() {
		Rect tempArea;
		int tempHeight;
		
		formPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (bgBmp == null ) bgBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form, totalArea);
		
		innerArea = new Rect(totalArea);
		
		ShapesHelper.addInnerMarginPct(innerArea, 15, 15);
		
		tempHeight = (int) ((innerArea.height() / 100.0f) * 40.0f);
		int tempWidth = (int) ((innerArea.width() / 100.0f) * 80.0f);
		
		int imageSize = Math.min(tempWidth, tempHeight);
		
		int spacing = (int) ((innerArea.height() / 100.0f) * 2.0f);
		tempWidth = (innerArea.width() - imageSize) / 2;
		
		////////// Item image calculations
		itemImageArea = new Rect(innerArea.left + tempWidth, innerArea.top + spacing, innerArea.left + tempWidth + imageSize,
				innerArea.top + spacing + imageSize);		
		
		// The previous card's image is recycled before the new one loads; a resource id of 0
		// leaves no image, and draw then skips both the image and its frame.
		disposeItemImage();
		
		int imageResId = currentCard.getImageResId();
		if (imageResId != 0)
			itemImageBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), imageResId, itemImageArea);
		
		if (itemFrameBmp == null)
			itemFrameBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), R.drawable.game_form_frame, itemImageArea);
			
		tempHeight = (int) ((innerArea.height() / 100.0f) * 8.0f);
		
		tempArea = new Rect(innerArea.left, itemImageArea.bottom + spacing, innerArea.right, 
				itemImageArea.bottom + spacing + tempHeight);
		
		// The title and description areas are only computed when the texts are first created;
		// later updates keep the earlier areas.
		if (titleText == null)
			titleText = new GameText(tempArea, Color.BLACK, currentCard.name);
		else 
			titleText.updateText(currentCard.name);
		
		tempHeight = (int) ((innerArea.height() / 100.0f) * 36.0f);
		
		String description = currentCard.description;
		
		// Pads the description to at least five lines with newline-space pairs, so a two-line text
		// gains three. split drops trailing empty strings, so a trailing newline is not counted.
		String[] rows = description.split("\\n");
		int rowsCount = rows.length;
		
		while (rowsCount < 5) {
			description = description + "\n ";
			rowsCount++;
		}
		
		if (descText == null) {
			tempArea = new Rect(innerArea.left, tempArea.bottom + spacing, 
					innerArea.right, tempArea.bottom + spacing + tempHeight);	
			descText = new GameText(tempArea, Color.BLACK, description);
		} else {
			descText.updateText(description);
		}
	}
	
	/**
	 * Builds the item layout, then adds a symbol 40% of the image height overlapping the image's
	 * top-left corner. Example: a 240 image gives a 96 square shifted 32 left and 24 up. The cast
	 * requires currentCard to be a GameCardSpell.
	 */
	private void initSpell() {
		initItemOrEquipment();
		
		int tempSpellSymHeight = (int)((itemImageArea.height() / 100.0f) * 40.0f);
		int topDelta = tempSpellSymHeight / 4;
		int leftDelta = tempSpellSymHeight / 3;
		
		spellSymbolArea = new Rect(itemImageArea.left - leftDelta,
								   itemImageArea.top - topDelta,
								   itemImageArea.left - leftDelta + tempSpellSymHeight,
								   itemImageArea.top - topDelta + tempSpellSymHeight);
		
		// The old symbol is recycled but not nulled here, because the next statement replaces the
		// reference.
		disposeSpellSymbolImage();
		
		spellSymbolBmp = BitmapHelper.getUnscaledBitmap( GameContext.ctx.getResources(), 
						CardsHelper.getSpellCategorySmallSymbol((GameCardSpell)currentCard), 
						spellSymbolArea);
	}
	
	/**
	 * Drawing order sets the layering: background first, frame over the item image, spell symbol
	 * over both, then the stat rows.
	 */
	public void draw(Canvas canvas) {
		if (bgBmp != null) canvas.drawBitmap(bgBmp, null,  totalArea, formPaint);
		if (titleText != null) titleText.draw(canvas);
		if (descText != null) descText.draw(canvas);
		if (itemImageBmp != null && itemImageArea != null) { 
			canvas.drawBitmap(itemImageBmp, null,  itemImageArea, formPaint);
			if (itemFrameBmp != null)
				canvas.drawBitmap(itemFrameBmp, null, itemImageArea, formPaint);
		}
		if (spellSymbolBmp != null && spellSymbolArea != null)
			canvas.drawBitmap(spellSymbolBmp, null, spellSymbolArea, formPaint);
		
		if (hpIconBmp != null && hpIconAreas != null)
			for (Rect rect : hpIconAreas) {
				canvas.drawBitmap(hpIconBmp, null, rect, formPaint);
			}
		
		if (attackText != null) attackText.draw(canvas);
		
		if (attackIconAreas != null)
			for (Rect rect : attackIconAreas) {
				if (attackIconBmp != null && rect != null)
				canvas.drawBitmap(attackIconBmp, null, rect, formPaint);
			}
		
		if (defenseText != null) defenseText.draw(canvas);
		
		if (defenseIconAreas != null)
		for (Rect rect : defenseIconAreas) {
			if (defenseIconBmp != null && rect != null)
				canvas.drawBitmap(defenseIconBmp, null, rect, formPaint);
		}
		
		if (movementText != null) movementText.draw(canvas);
		
		if (movementIconAreas != null)
			for (Rect rect : movementIconAreas) {
			if (movementIconBmp != null && rect != null)
				canvas.drawBitmap(movementIconBmp, null, rect, formPaint);
		}
		
		if (movementValueText != null) movementValueText.draw(canvas);
	}
	
	/**
	 * Nulling after recycling means a card with no image leaves nothing for draw to paint, rather
	 * than a recycled bitmap.
	 */
	private void disposeItemImage() {
		try {
			if (itemImageBmp != null)
				itemImageBmp.recycle();			
			
		} catch (Exception ex) {			
		}
		itemImageBmp = null;
	}
	
	private void disposeSpellSymbolImage() {
		try {
			if (spellSymbolBmp != null)
				spellSymbolBmp.recycle();			
			
		} catch (Exception ex) {			
		}
	}
	
	
	/**
	 * Each recycle has its own try so a failure on one bitmap does not stop the rest from being
	 * released.
	 */
	public void dispose() {
		try {
			if (hpIconBmp != null) hpIconBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (attackIconBmp != null) attackIconBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (defenseIconBmp != null) defenseIconBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (movementIconBmp != null) movementIconBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (spellSymbolBmp != null) spellSymbolBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (bgBmp != null) bgBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (itemImageBmp != null) itemImageBmp.recycle();
		} catch (Exception ex) {			
		}
		
		try {
			if (itemFrameBmp != null) itemFrameBmp.recycle();
		} catch (Exception ex) {			
		}
		
		if (titleText != null)
			titleText.dispose();
		
		if (descText != null)
			descText.dispose();
		
		if (attackText != null)
			attackText.dispose();
		
		if (defenseText != null)
			defenseText.dispose();			
		
		if (movementText != null)
			movementText.dispose();
		
		if (movementValueText != null)
			movementValueText.dispose();
		
		hpIconBmp = null;
		attackIconBmp = null;
		defenseIconBmp = null;
		movementIconBmp = null;
		spellSymbolBmp = null;
		bgBmp = null;
		itemImageBmp = null;
		itemFrameBmp = null;
		attackText = null;
		defenseText = null;
		movementText = null;
		movementValueText = null;
		
		hpIconAreas = null;
	}
}
