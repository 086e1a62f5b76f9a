/*
 * Shows one or more game cards in a dialog so the player can flip between them and confirm or
 * cancel a choice, or, in the show-only modes FoundItem, Trap and EnemySpell, briefly display a
 * single card. The status field moves from Opening to ChooseCard when the base dialog reports
 * Open, from ChooseCard to ScrollingCard and back while a card fades out and the next fades in,
 * and ends at ChooseCardComplete. handleInput sets the choice, update drives the timers and fades,
 * and draw paints the form, title and buttons. The caller reads getStatus and then
 * getSelectedCardIndex, where -1 means nothing was chosen.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lanleria.common.ui.GesturesManager;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.domain.cards.GameCard;
import com.lanleria.xquestbase.domain.controls.GameButton;
import com.lanleria.xquestbase.domain.controls.GameDialogBase;
import com.lanleria.xquestbase.domain.controls.GameItemForm;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.game.GameContext;

import java.util.ArrayList;

//* Card chooser UI control
public class CardChooser<T extends GameCard> extends GameDialogBase {
	
	/**
	 * Chooses the form type, the title text, whether buttons exist and whether taps, scrolls or a
	 * timer end the dialog.
	 */
	private CardChooserModes mode;
	
	private ArrayList<T> cards;
	
	/**
	 * Index of the card on screen; it changes only when a fade-out has finished.
	 */
	private int currentCardIndex;
	
	/**
	 * Form that draws the current card; update calls swap its card without building a new form.
	 */
	private GameItemForm itemForm;
	private GameText titleSlideText;
	
	private GameButton confirmButton, cancelButton;
	private Rect confirmButtonArea, cancelButtonArea;
	/**
	 * How long FoundItem and Trap cards stay up before they close; EnemySpell waits one second
	 * longer (5000 ms).
	 */
	private static final int SHOW_TIME_MS = 4000;
	private static final int SHOW_TIME_SPELLS_MS = SHOW_TIME_MS+1000;
	
	private CardChooserStatuses status;
	/**
	 * -1 until confirm is pressed, and reset to -1 on cancel, timeout or a tap in the show-only
	 * modes.
	 */
	private int selectedCardIndex;
	private boolean playAfterShown;
	
	private long showStartTimeMs;
	
	/**
	 * Target index chosen by scrollCards; it is copied into currentCardIndex when the fade-out
	 * ends.
	 */
	private int newCardIndex;
	/**
	 * True during the fade-out half of a scroll and false during the fade-in half.
	 */
	private boolean isHidingCard;
	/**
	 * Lowest alpha of the fade-out and the starting offset of the fade-in.
	 */
	private static final int MIN_SCROLLING_ALPHA = 40;
	private static final int SCROLLING_TIME_MS = 250;
	private long scrollStartTimeMs;
	
	public CardChooser(CardChooserModes mode, T card) {
		this(mode, card, false);
	}
	
	/**
	 * playAfterShown is stored only for callers to read; it does not change how this dialog
	 * behaves.
	 */
	public CardChooser(CardChooserModes mode, T card, boolean playAfterShown) {
		this.mode = mode;
		this.cards = new ArrayList<T>();
		cards.add(card);
		this.playAfterShown = playAfterShown;
		init();
	}
	
	/**
	 * The list must hold at least one card, because init reads index 0; playAfterShown stays false
	 * here.
	 */
	public CardChooser(CardChooserModes mode, ArrayList<T> cards) {
		this.mode = mode;
		this.cards = cards;
		init();
	}
	
	public boolean isPlayAfterShown() {
		return playAfterShown;
	}

	public CardChooserStatuses getStatus() {
		return status;
	}
	
	public CardChooserModes getMode() {
		return mode;
	}

	public ArrayList<T> getCards() {
		return cards;
	}
	
	//return the first card
	public T getFirstCard() {
		if(cards != null && cards.size() > 0) {
			return cards.get(0);
		}
		return null;
	}
	
	public int getSelectedCardIndex() {
		return selectedCardIndex;
	}
	
	/**
	 * Call only when getSelectedCardIndex is 0 or more, since cards.get(-1) throws.
	 */
	public T getSelectedCard() {
		return cards.get(selectedCardIndex);
	}

	public enum CardChooserModes {
		Items, Spells, FoundItem, Trap, GiveItems, EnemySpell;
	}
	
	public enum CardChooserStatuses {
		Opening, ChooseCard, ScrollingCard, ChooseCardComplete;
	}
	
	/**
	 * Builds every child control from the base dialog's totalArea, so it relies on that area
	 * already being set.
	 */
	private void init() {
		status = CardChooserStatuses.Opening;
		currentCardIndex = 0;
		selectedCardIndex = -1;
		
		//init item form
		itemForm = new GameItemForm(totalArea, (mode == CardChooserModes.Spells || mode == CardChooserModes.EnemySpell)? GameItemForm.ItemFormTypes.Spell : GameItemForm.ItemFormTypes.ItemOrEquipment, cards.get(currentCardIndex));
		// Gap of 2% of the form's inner width between the buttons and from the right edge; an
		// inner width of 500 px gives 10 px.
		int formInnerGap = (int)(itemForm.innerArea.width()/100f*2f);
		
		//init title slide text
		Rect slideTextArea = new Rect(totalArea.left, 0, totalArea.right, totalArea.top);
		titleSlideText = new GameText(slideTextArea, Color.WHITE, getTitle());
		
		//init confirm button
		if(mode == CardChooserModes.FoundItem || mode == CardChooserModes.Trap || mode == CardChooserModes.EnemySpell) {
			//no button
		} else {
			// Each button is 42% of the inner width and 16% of its height (500 x 400 gives 210 x
			// 64), and sits 3% of the dialog height above its bottom.
			int buttonWidth = (int)(itemForm.innerArea.width()/100f*42f);
			int buttonHeight = (int)(itemForm.innerArea.height()/100f*16f);
			int buttonToScreenGap = (int)(totalArea.height()/100f*3f);
			
			confirmButtonArea = new Rect(itemForm.innerArea.right-formInnerGap-buttonWidth, totalArea.bottom-buttonToScreenGap-buttonHeight, itemForm.innerArea.right-formInnerGap, totalArea.bottom-buttonToScreenGap);
			if(mode == CardChooserModes.GiveItems) {
				confirmButton = new GameButton(R.string.gmCardChooserGive, confirmButtonArea);
			} else {
				confirmButton = new GameButton(R.string.gmCardChooserConfirm, confirmButtonArea);
			}
			
			//init cancel button
			cancelButtonArea = new Rect(confirmButtonArea.left-formInnerGap-buttonWidth, confirmButtonArea.top, confirmButtonArea.left-formInnerGap, confirmButtonArea.bottom);
			cancelButton = new GameButton(R.string.gmCardChooserCancel, cancelButtonArea, confirmButton.getTextSize());
		}
		
		// adjustForeground is true here, so the title also gets the starting alpha.
		updateCurrentAlpha(true);
	}
	
	/**
	 * List modes show a position such as "(2/5)", built from the zero-based index plus one, so the
	 * title must be rebuilt after each scroll.
	 */
	private String getTitle() {
		switch(mode) {
		case Spells:
			return GameContext.getString(R.string.gmCardChooserSpellTitle)+" ("+(currentCardIndex+1)+"/"+cards.size()+")";
		case Items:
		case GiveItems:
			return GameContext.getString(R.string.gmCardChooserItemTitle)+" ("+(currentCardIndex+1)+"/"+cards.size()+")";
		case FoundItem:
		case Trap:
			return GameContext.getString(R.string.gmCardChooserFoundItemTitle);
		case EnemySpell:
			return GameContext.getString(R.string.gmCardChooserEnemySpellTitle);
		}
		return "";
	}
	
	/**
	 * Called in the middle of a scroll, when the old card is faded out, so the swap is not seen at
	 * full alpha.
	 */
	private void initCurrentCard() {
		itemForm.updateCurrentCard(cards.get(currentCardIndex));
		titleSlideText.updateText(getTitle(), titleSlideText.getTextSize());
	}
	
	/**
	 * Input is read only in ChooseCard, so gestures during opening, a scroll or after completion
	 * are dropped.
	 */
	public void handleInput(ArrayList<GesturesManager.GestureAction> gestureActions) {
		if(status != CardChooserStatuses.ChooseCard) {
			return;
		}
		for(GesturesManager.GestureAction action : gestureActions) {
			if(action.gestureType == GesturesManager.GestureTypes.Scroll) {
				if(action.event1 != null && action.event2 != null && mode != CardChooserModes.FoundItem && mode != CardChooserModes.Trap && mode != CardChooserModes.EnemySpell) {
					scrollCards(action.event1, action.event2);
				}
			} else if(action.gestureType == GesturesManager.GestureTypes.Tap) {
				if(action.event1 != null) {
					// In show-only modes a tap anywhere closes the card early, with no selection.
					if(mode == CardChooserModes.FoundItem || mode == CardChooserModes.Trap || mode == CardChooserModes.EnemySpell) {
						//no card is selected here, close card
						selectedCardIndex = -1;
						status = CardChooserStatuses.ChooseCardComplete;
					} else {
						// A tap on neither button is ignored and the dialog stays open.
						if(confirmButtonArea.contains((int)action.event1.getX(), (int)action.event1.getY())) {
							selectedCardIndex = currentCardIndex;
							status = CardChooserStatuses.ChooseCardComplete;
							// The choice is made, so later gestures of this batch are not read.
							return;
						} else if(cancelButtonArea.contains((int)action.event1.getX(), (int)action.event1.getY())) {
							selectedCardIndex = -1;
							status = CardChooserStatuses.ChooseCardComplete;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * A drag counts only when it is wider than a fifth of the screen width (200 px on a 1000 px
	 * screen); a rightward drag goes to the previous card, a leftward one to the next, and both
	 * wrap around the ends of the list.
	 */
	private void scrollCards(MotionEvent e1, MotionEvent e2) {
		float scrollWidth = e2.getX() - e1.getX();
		if(scrollWidth > ScreenManager.gameScreenWidthPx/5) {
			//scrolling right
			status = CardChooserStatuses.ScrollingCard;
			if(currentCardIndex > 0) {
				newCardIndex = currentCardIndex-1;
			} else {
				newCardIndex = cards.size()-1;
			}
		} else if(scrollWidth < -ScreenManager.gameScreenWidthPx/5) {
			//scrolling left
			status = CardChooserStatuses.ScrollingCard;
			if(currentCardIndex < cards.size()-1) {
				newCardIndex = currentCardIndex+1;
			} else {
				newCardIndex = 0;
			}
		}
		// The status is ChooseCard on entry, so it is ScrollingCard only if a threshold above was
		// passed; shorter drags change nothing.
		if(status == CardChooserStatuses.ScrollingCard) {
			currentAlpha = 255;
			updateCurrentAlpha(false);
			isHidingCard = true;
			scrollStartTimeMs = System.currentTimeMillis();
			GameContext.addSound(2);
		}
	}

	@Override
	public void update(long currentTimeMs) {
		super.update(currentTimeMs);
		if(status == CardChooserStatuses.Opening) {
			if(dialogStatus == GameDialogBase.DialogStatuses.Open) {
				status = CardChooserStatuses.ChooseCard;
				//start waiting timer for card showing
				showStartTimeMs = currentTimeMs;
			}
		}
		else if(status == CardChooserStatuses.ChooseCard) {
			if(mode == CardChooserModes.FoundItem || mode == CardChooserModes.Trap || mode == CardChooserModes.EnemySpell) {
				int waitTime = (mode == CardChooserModes.EnemySpell) ? SHOW_TIME_SPELLS_MS : SHOW_TIME_MS;
				if(currentTimeMs - showStartTimeMs > waitTime) {
					//close the card once the show time has passed
					selectedCardIndex = -1;
					status = CardChooserStatuses.ChooseCardComplete;
				}
			}
		}
		else if(status == CardChooserStatuses.ScrollingCard) {
			// Alpha follows wall-clock time since scrollStartTimeMs; each half takes
			// SCROLLING_TIME_MS. During fade-out, at 125 ms it is 255-107=148 and at 250 ms it
			// reaches 40. During fade-in it is 40 plus the same ramp, so it is back at 255 after
			// another 250 ms.
			currentAlpha = (int)(215*(System.currentTimeMillis()-scrollStartTimeMs)/SCROLLING_TIME_MS);
			if(isHidingCard) {
				currentAlpha = 255-currentAlpha;
				//check end of hiding card
				if(currentAlpha <= MIN_SCROLLING_ALPHA) {
					currentAlpha = MIN_SCROLLING_ALPHA;
					//hiding finished, show new card now
					currentCardIndex = newCardIndex;
					initCurrentCard();
					isHidingCard = false;
					// Restarting the clock makes the fade-in start at MIN_SCROLLING_ALPHA.
					scrollStartTimeMs = System.currentTimeMillis();
				}
			} else {
				currentAlpha += MIN_SCROLLING_ALPHA;
				//check end of showing card
				if(currentAlpha >= 255) {
					currentAlpha = 255;
					status = CardChooserStatuses.ChooseCard;
				}
			}
			// adjustForeground false keeps the title at its alpha while the form and buttons fade.
			updateCurrentAlpha(false);
		}
	}

	@Override
	protected void updateCurrentAlpha(boolean adjustForeground) {
		super.updateCurrentAlpha(adjustForeground);
		try {
			itemForm.setAlpha(currentAlpha);
		} catch (Exception e) {}
		try {
			if(confirmButton != null) {
				confirmButton.setAlpha(currentAlpha);
			}
			if(cancelButton != null) {
				cancelButton.setAlpha(currentAlpha);
			}
			if(adjustForeground && titleSlideText != null) {
				titleSlideText.setAlpha(currentAlpha);
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(itemForm !=  null) {
			itemForm.draw(canvas);
		}
		if(titleSlideText != null) {
			titleSlideText.draw(canvas);
		}
		if(confirmButton != null) {
			confirmButton.draw(canvas);
		}
		if(cancelButton != null) {
			cancelButton.draw(canvas);
		}
	}
	
	/**
	 * Frees the child controls, then drops every reference so the checks in draw skip them;
	 * getCards returns null afterwards.
	 */
	@Override
	public void dispose() {
		super.dispose();
		try {
			if(itemForm != null) {
				itemForm.dispose();
			}
		} catch (Exception e) {}
		if(confirmButton != null) {
			confirmButton.dispose();
		}
		if(cancelButton != null) {
			cancelButton.dispose();
		}
		if(titleSlideText != null) {
			titleSlideText.dispose();
		}
		
		cards = null;
		titleSlideText = null;
		itemForm = null;
		confirmButton = null;
		cancelButton = null;
	}
}
