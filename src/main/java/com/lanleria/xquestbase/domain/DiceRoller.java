/*
 * Shows an in-game dialog that rolls dice for movement, attack, defense or trap disarming, and
 * exposes the outcome through getResult and getStatus. The constructor fixes the die count,
 * computes the final result and each die's final face up front, then lays out background, icons,
 * texts and one animated sprite per die. update advances a status machine from Opening to
 * WaitingForStart, Rolling, ShowResult and ShowComplete. Non-hero characters, or heroes with auto
 * dice enabled, roll and stop on a timer; otherwise taps from handleInput start and stop the roll.
 * Stopping only snaps each sprite to its precomputed frame, so the animation never changes the
 * result.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.GesturesManager.GestureAction;
import com.lanleria.common.ui.GesturesManager.GestureTypes;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.controls.GameDialogBase;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

import java.util.ArrayList;

public class DiceRoller extends GameDialogBase {

	public enum DiceRollerTypes {
		Movement,
		Attack,
		Defense,
		DisarmTrap	
	}
	
	public enum DiceRollerStatuses { 
		Opening,
		WaitingForStart,
		Rolling,
		ShowResult,
		ShowComplete
	}	
		
	/**
	 * Face values after a non-movement roll is mapped onto three symbols: raw 1 to 3 become
	 * DICE_VALUE_ATK, 4 and 5 become DICE_VALUE_HERO_DEF, and 6 becomes DICE_VALUE_ENEMY_DEF.
	 */
	private static final int DICE_VALUE_ATK = 1;
	private static final int DICE_VALUE_HERO_DEF = 2;
	private static final int DICE_VALUE_ENEMY_DEF = 3;	
	/**
	 * How long an automatic roll spins before stopping, and how long the result text shows before
	 * the status becomes ShowComplete.
	 */
	private static final int ROLL_TIME_MS = 300;
	private static final int SHOW_TIME_MS = 1300;
	
	/**
	 * getFps draws each die's animation speed from this range, so the dice spin out of step with
	 * each other.
	 */
	private static final int DICE_MIN_FPS = 18;
	private static final int DICE_MAX_FPS = 22;
	
	/**
	 * True for non-hero characters or when the auto dice option is set; it disables tap input and
	 * drops the subtitle row from the layout.
	 */
	private boolean isAutoDice;
	
	private DiceRollerTypes rollerType;
	private LevelCharacter currentChar;
	private LevelCharacter targetChar;
	private Paint dicePaint;	
	private Bitmap bgBmp;

	//sprite frame index showing the result of each die
	private int[] rollingResultSprites;//equal number of diceCount
	private Rect charIconArea;
	private Rect targetIconArea;
	private GameText titleText;
	private Rect bottomArea;
	private GameText subTitleText;
	private GameText resultText;
	private Rect diceArea;
	private Rect[] rollingAreas;	
	private AnimatedSprite[] rollingSprites;
	
	private int diceCount;
	
	/**
	 * Computed once in calculateResult; it excludes any movement bonus or double damage, which
	 * only appear as text beside it.
	 */
	private int result;
	
	private DiceRollerStatuses status;
	
	/**
	 * startRollTimeMs drives the automatic stop, and startShowTimeMs drives the change from
	 * ShowResult to ShowComplete.
	 */
	private long startRollTimeMs;
	private long startShowTimeMs;
	
	public DiceRollerTypes getRollerType() { return rollerType; }
	public DiceRollerStatuses getStatus() { return status; }
	
	public int getResult() { return result; }

	public DiceRoller(DiceRollerTypes rollerType, LevelCharacter currentChar, LevelCharacter targetChar) {
		// A die count of 0 makes initDiceCount take the count from the character for the roller
		// type.
		this(rollerType, currentChar, targetChar, 0);
	}
	
	public DiceRoller(DiceRollerTypes rollerType, LevelCharacter currentChar, LevelCharacter targetChar, int diceCount) {		
		super();		
		this.rollerType = rollerType;
		this.currentChar = currentChar;
		this.targetChar = targetChar;
		// The order matters: calculateResult sizes its arrays from diceCount, and init builds the
		// result text from result.
		initDiceCount(diceCount);
		calculateResult();
		init();
	}
	
	/**
	 * A positive argument wins. Otherwise the count comes from currentChar for the roller type,
	 * except that a defender with hasSameDefenseAsAttacker uses the attacker's attack dice count
	 * when a target exists.
	 */
	private void initDiceCount(int diceCount) {
		if (diceCount > 0) {
			this.diceCount = diceCount;
		} else if (rollerType == DiceRollerTypes.Attack) {
			this.diceCount = currentChar.getCurrentAttackDiceCount(targetChar);		
		} else if (rollerType == DiceRollerTypes.Defense) {
			if (currentChar.hasSameDefenseAsAttacker() && targetChar != null) {
				this.diceCount = targetChar.getCurrentAttackDiceCount();
			} else {
				this.diceCount = currentChar.getCurrentDefenseDiceCount();
			}
		} else if (rollerType == DiceRollerTypes.Movement) {
			this.diceCount = currentChar.getCurrentMovementDiceCount();
		} else if (rollerType == DiceRollerTypes.DisarmTrap) {
			this.diceCount = currentChar.getDisarmTrapDiceCount();
		}		
	}
	
	/**
	 * Rolls every die now, before any animation, and records the sprite frame that must show when
	 * rolling stops.
	 */
	private void calculateResult() {
		rollingResultSprites = new int[diceCount];		
		result = 0;		
		for (int i = 0; i < rollingResultSprites.length; i++) {
			int value = GameContext.rnd.nextInt(6) + 1;//random number from 1 to 6, same with number on normal dice
			// Movement dice keep their raw 1 to 6 value; every other type maps to one of three
			// symbols, so the ATK face has a 3 in 6 chance, HERO_DEF 2 in 6 and ENEMY_DEF 1 in 6.
			if (rollerType != DiceRollerTypes.Movement) {
				if (value == 1 || value == 2 || value == 3) {
					value = DICE_VALUE_ATK;
				} else if (value == 4 || value == 5) {
					value = DICE_VALUE_HERO_DEF;
				} else {
					value = DICE_VALUE_ENEMY_DEF;
				}
			}				
			
			// Movement adds the pips. Attack and DisarmTrap count ATK faces, and Defense counts
			// HERO_DEF for heroes or ENEMY_DEF for others. Example: an attack on three dice with
			// raw rolls 2, 5 and 6 maps to 1, 2 and 3, giving a result of 1.
			if (rollerType == DiceRollerTypes.Movement) {
				result += value;
			} else if (rollerType == DiceRollerTypes.Attack && value == DICE_VALUE_ATK) {				
				result++;
			} else	if (rollerType == DiceRollerTypes.Defense && currentChar.isHero && value == DICE_VALUE_HERO_DEF) {
				result++;
			} else if (rollerType == DiceRollerTypes.Defense && !currentChar.isHero && value == DICE_VALUE_ENEMY_DEF) {
				result++;
			} else if (rollerType == DiceRollerTypes.DisarmTrap && value == DICE_VALUE_ATK) {
				result++;
			}			
			
			// Values 1, 2 and 3 land on frames 0, 3 and 6; a movement 6 lands on frame 15.
			rollingResultSprites[i] = (value - 1) * 3;			//frame index of the value in the dice bitmap
		}						
	}
	
	//===============================================================================================
	private void init() {
				
		status = DiceRollerStatuses.Opening;
		// Decides both the layout and whether update starts and stops the roll by itself.
		isAutoDice = !currentChar.isHero || XQContext.settings.gameOptions.enableAutoDice;
		
		dicePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		// Every later area is measured inside this inset copy of totalArea, so the dialog frame
		// keeps a margin.
		Rect innerArea = new Rect(totalArea);
		ShapesHelper.addInnerMarginPct(innerArea, 15, 10);
		
		//add background						
		if (rollerType == DiceRollerTypes.Attack) {
			bgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dialog_attack_bg, totalArea);
		} else if (rollerType == DiceRollerTypes.Defense) {
			bgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dialog_defense_bg, totalArea);
		} else if (rollerType == DiceRollerTypes.DisarmTrap) {
			bgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dialog_trap_bg, totalArea);
		} else {
			bgBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dialog_bg, totalArea);
		}
		
		//add character icon
		int iconSize = (int)(innerArea.height() / 100f * 15f);		
		int iconPadding = (int)(innerArea.width() / 100f * 2f);
		
		charIconArea = new Rect(innerArea.left, innerArea.top, innerArea.left + iconSize, innerArea.top + iconSize);
		targetIconArea = new Rect(innerArea.right - iconSize, innerArea.top, innerArea.right, innerArea.top + iconSize);
		ShapesHelper.addInnerMarginPct(targetIconArea, 20, 20);
		
		//add title		
		int titleRight = targetChar == null ? innerArea.right : targetIconArea.left - iconPadding;
		Rect titleArea = new Rect(charIconArea.right + iconPadding, innerArea.top, titleRight, innerArea.top + iconSize);
		ShapesHelper.addInnerMarginPct(titleArea, 0, 40);
		titleText = new GameText(titleArea, Color.YELLOW, getTitle(), Align.LEFT);

		//add subtitle
		Rect subTitleArea = null;
		// subTitleArea is only created here, which is why prevArea below picks titleArea whenever
		// isAutoDice is true.
		if (!isAutoDice) {
			int subTitleHeight = (int)(innerArea.height() / 100f * 8);
			subTitleArea = new Rect(innerArea.left, charIconArea.bottom, innerArea.right, charIconArea.bottom + subTitleHeight);
			subTitleText = new GameText(subTitleArea, Color.YELLOW, R.string.gmDiceRollerTitleStartRoll);
		}	
		
		//add bottom text
		int paddingY = (int)(innerArea.height() / 100f * 5f);
		int bottomHeight = (int)(innerArea.height() / 100f * 15);	
		bottomArea = new Rect(innerArea.left, innerArea.bottom - bottomHeight, innerArea.right, innerArea.bottom);
		ShapesHelper.addInnerMarginPct(bottomArea, 10, 20);
		// The bonus and the doubling are shown beside the raw result rather than added into it.
		// Example: a result of 4 with movement bonus 2 reads as the result label, then "4 (+2)".
		if (rollerType == DiceRollerTypes.Movement && currentChar.getMovementBonus() > 0) {
			resultText = new GameText(bottomArea, Color.WHITE, GameContext.getString(R.string.gmDiceRollerResult) + " " + result + " (+" + currentChar.getMovementBonus() + ")");
		} else if (rollerType == DiceRollerTypes.Attack && currentChar.hasDoubleDamage(targetChar)) {
			resultText = new GameText(bottomArea, Color.WHITE, GameContext.getString(R.string.gmDiceRollerResult) + " " + result + " (x2)");
		} else {
			resultText = new GameText(bottomArea, Color.WHITE, GameContext.getString(R.string.gmDiceRollerResult) + " " + result);
		}
		
		Rect prevArea = isAutoDice ? titleArea : subTitleArea;
		// The dice fill the space between the row above, plus a 5 percent gap, and the top of the
		// bottom text.
		diceArea = new Rect(innerArea.left, prevArea.bottom + paddingY, innerArea.right, bottomArea.top);
		
		initDice();
		
		// Applies the current alpha to the newly created paint and texts so they fade in step with
		// the dialog.
		updateCurrentAlpha();
		
		// Counted once per dialog, at construction, for hero rolls only.
		if (currentChar.isHero) {
			AchievementContext.DiceRolled(GameContext.ctx);
		}
	}
	
	private String getTitle() {
		if (rollerType == DiceRollerTypes.Attack) {
			return GameContext.getString(R.string.gmDiceRollerTitleAttack);
		} else if (rollerType == DiceRollerTypes.Movement) {
			return GameContext.getString(R.string.gmDiceRollerTitleMovement);
		} else if (rollerType == DiceRollerTypes.Defense) {
			return GameContext.getString(R.string.gmDiceRollerTitleDefense);
		} else if (rollerType == DiceRollerTypes.DisarmTrap) {
			return GameContext.getString(R.string.gmDiceRollerTitleTrap);
		}
		// Reached only if rollerType matches none of the branches above, for example when it is
		// null.
		return "";		
	}
	
	/**
	 * Splits diceArea into one rectangle per die with hand-made layouts for 1 to 6 dice, then
	 * builds the sprites that draw into them.
	 */
	private void initDice() {	
		
		//position of dice
		rollingAreas = new Rect[diceCount];
		if (diceCount == 1) {
			// A single die is centered by taking 30 percent margins on both axes.
			rollingAreas[0] = new Rect(diceArea);
			ShapesHelper.addInnerMarginPct(rollingAreas[0], 30, 30);
		} else if (diceCount == 2) {
			// Two dice sit side by side with three gaps of 5 percent width. Example: a width of
			// 400 gives padding 20 and die width (400 - 60) / 2 = 170, so the dice span 20 to 190
			// and 210 to 380 from the left edge.
			int dicePadding = (int)(diceArea.width() / 100f * 5f);
			int dicePaddingY = (int)(diceArea.height() / 100f * 10f);
			int diceWidth = (diceArea.width() - dicePadding * 3) / 2;
			int diceHeight = diceArea.height() - dicePaddingY;

			rollingAreas[0] = new Rect(diceArea.left + dicePadding, diceArea.top + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[1] = new Rect(rollingAreas[0].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[0].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
		} else if (diceCount == 3) {
			int dicePadding = (int)(diceArea.width() / 100f * 1f);
			int dicePaddingY = (int)(diceArea.height() / 100f * 1f);
			int diceWidth = (diceArea.width() - dicePadding * 3) / 2;
			int diceHeight = (diceArea.height() - dicePadding * 3) / 2;

			rollingAreas[0] = new Rect(diceArea.left + dicePadding, diceArea.top + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[1] = new Rect(rollingAreas[0].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[0].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			// The third die is centered horizontally on the row below the first two.
			rollingAreas[2] = new Rect(diceArea.left + diceArea.width() / 2 - diceWidth / 2, rollingAreas[0].bottom + dicePaddingY,
					diceArea.left + diceArea.width() / 2 - diceWidth / 2 + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
		} else if (diceCount == 4) {
			int dicePadding = (int)(diceArea.width() / 100f * 1f);
			int dicePaddingY = (int)(diceArea.height() / 100f * 1f);
			int diceWidth = (diceArea.width() - dicePadding * 3) / 2;
			int diceHeight = (diceArea.height() - dicePadding * 3) / 2;

			rollingAreas[0] = new Rect(diceArea.left + dicePadding, diceArea.top + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[1] = new Rect(rollingAreas[0].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[0].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[2] = new Rect(diceArea.left + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
			rollingAreas[3] = new Rect(rollingAreas[2].right + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					rollingAreas[2].right + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
		} else if (diceCount == 5) {
			int dicePadding = (int)(diceArea.width() / 100f * 1f);
			int dicePaddingY = (int)(diceArea.height() / 100f * 1f);
			int diceWidth = (diceArea.width() - dicePadding * 5) / 3;
			int diceHeight = (diceArea.height() - dicePadding * 3) / 2;

			rollingAreas[0] = new Rect(diceArea.left + dicePadding, diceArea.top + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[1] = new Rect(rollingAreas[0].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[0].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[2] = new Rect(rollingAreas[1].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[1].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			// The lower row of two is shifted right by half a die width so it sits between the
			// three dice above.
			rollingAreas[3] = new Rect(diceArea.left + dicePadding + diceWidth / 2, rollingAreas[0].bottom + dicePaddingY,
					diceArea.left + dicePadding + diceWidth / 2 + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
			rollingAreas[4] = new Rect(rollingAreas[3].right + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					rollingAreas[3].right + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
		} else if (diceCount == 6) {
			int dicePadding = (int)(diceArea.width() / 100f * 1f);
			int dicePaddingY = (int)(diceArea.height() / 100f * 1f);
			int diceWidth = (diceArea.width() - dicePadding * 5) / 3;
			int diceHeight = (diceArea.height() - dicePadding * 3) / 2;

			rollingAreas[0] = new Rect(diceArea.left + dicePadding, diceArea.top + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[1] = new Rect(rollingAreas[0].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[0].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[2] = new Rect(rollingAreas[1].right + dicePadding, diceArea.top + dicePaddingY,
					rollingAreas[1].right + dicePadding + diceWidth, diceArea.top + dicePaddingY + diceHeight);
			rollingAreas[3] = new Rect(diceArea.left + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					diceArea.left + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
			rollingAreas[4] = new Rect(rollingAreas[3].right + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					rollingAreas[3].right + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
			rollingAreas[5] = new Rect(rollingAreas[4].right + dicePadding, rollingAreas[0].bottom + dicePaddingY,
					rollingAreas[4].right + dicePadding + diceWidth, rollingAreas[0].bottom + dicePaddingY + diceHeight);
		}
		
		//adjust to be square
		for (int i = 0; i < rollingAreas.length; i++) {
			// The layouts above give non-square cells, and the dice frames are square, so each
			// cell is reshaped to a square.
			ShapesHelper.makeSquare(rollingAreas[i]);
		}
		
		Bitmap spriteSheetBmp;
		if (rollerType == DiceRollerTypes.Movement) {
			spriteSheetBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dice_movement);
		} else {
			spriteSheetBmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), R.drawable.dice_attack);
		}
		
		// The sheet is one row of square frames, so its width over its height gives the frame
		// count; for example an 1800 by 100 sheet yields 18 frames of 100 by 100.
		int nbFrames = spriteSheetBmp.getWidth() / spriteSheetBmp.getHeight();//frames are squares		
		int frameWidth = spriteSheetBmp.getWidth() / nbFrames;//frames are squares		
		int frameHeight = spriteSheetBmp.getHeight();//frames are squares
		
		rollingSprites = new AnimatedSprite[diceCount];							
		for (int i = 0; i < rollingSprites.length; i++) {			
			rollingSprites[i] = new AnimatedSprite();	
			rollingSprites[i].initialize(spriteSheetBmp, frameWidth, frameHeight, getFps(), nbFrames, true);
			// A random starting frame keeps the dice from all showing the same face while waiting
			// for the first tap.
			rollingSprites[i].updateCurrentFrame(getStartingFrame(nbFrames));
			rollingSprites[i].setDestSpriteWidth(rollingAreas[i].width());
			rollingSprites[i].setDestSpriteHeight(rollingAreas[i].height());
		}
	}
	
	private void startRolling() {
		status = DiceRollerStatuses.Rolling;
		// Recorded so update can stop an automatic roll after ROLL_TIME_MS.
		startRollTimeMs = System.currentTimeMillis();
		if (subTitleText != null) {
			subTitleText.updateText(GameContext.getString(R.string.gmDiceRollerTitleStopRoll), subTitleText.getTextSize());
		}
		
		// Starts a looping sound that stopRolling later ends through soundsStopLoopsRequest.
		GameContext.addSoundLoop(3);
	}
	
	/**
	 * Reveals the outcome computed in the constructor by freezing each sprite on its result frame;
	 * update no longer advances sprites outside Rolling, so the frames stay put.
	 */
	private void stopRolling() {		
		for (int i = 0; i < rollingSprites.length; i++) {
			rollingSprites[i].updateCurrentFrame(rollingResultSprites[i]);
		}			
		status = DiceRollerStatuses.ShowResult;
		startShowTimeMs = System.currentTimeMillis();
		if (subTitleText != null) {
			subTitleText.updateText("", subTitleText.getTextSize());
		}
		
		GameContext.soundsStopLoopsRequest = true;
		GameContext.addSound(8);
	}
	
	private int getFps() {
		// nextInt(4) returns 0 to 3, so the speed is 18 to 21 frames per second.
		return DICE_MIN_FPS + GameContext.rnd.nextInt((DICE_MAX_FPS - DICE_MIN_FPS));
	}
	
	private int getStartingFrame(int nbFrames) {
		return GameContext.rnd.nextInt(nbFrames);
	}
	
	//===============================================================================================
	//methods for input	
	public void handleInput(ArrayList<GestureAction> gestureActions) {
		// Automatic rolls ignore taps entirely; update drives them.
		if (isAutoDice) {
			return;
		}
		for (GestureAction action : gestureActions) {
			if (action.gestureType == GestureTypes.Tap) {
				// Taps are handled in order, so two taps in one batch can start and then stop a
				// roll within a single call.
				if (status == DiceRollerStatuses.WaitingForStart) {
					startRolling();
				} else if (status == DiceRollerStatuses.Rolling) {
					stopRolling();
				}				
			}
		}
	}

	//===============================================================================================
	//methods for GameDialogBase	
	@Override
	public void update(long time) {
		super.update(time);						
		// The roll cannot begin until the base dialog reports it is fully open.
		if (status == DiceRollerStatuses.Opening) {
			if (dialogStatus == DialogStatuses.Open) {
				status = DiceRollerStatuses.WaitingForStart;
				if (isAutoDice) {
					startRolling();
				}
			}				
		} else if (status == DiceRollerStatuses.Rolling) {
			long timeMs = System.currentTimeMillis();
			// Only automatic rolls time out; a manual roll spins until the player taps again.
			if (isAutoDice && timeMs - startRollTimeMs > ROLL_TIME_MS) {
				stopRolling();
				// Returning here skips one last sprite advance, which would otherwise move the
				// dice off the frames just set by stopRolling.
				return;
			}
			if (rollingSprites != null) {
				for (int i = 0; i < rollingSprites.length; i++) {
					rollingSprites[i].update(time);									
				}
			}			
		} else if (status == DiceRollerStatuses.ShowResult && time - startShowTimeMs > SHOW_TIME_MS) {
			status = DiceRollerStatuses.ShowComplete;
		}
	}
	
	@Override
	protected void updateCurrentAlpha() {		
		super.updateCurrentAlpha();
		try {
			// resultText is not faded here; it is only drawn during ShowResult.
			dicePaint.setAlpha(currentAlpha);
			titleText.setAlpha(currentAlpha);
			if (subTitleText != null) { subTitleText.setAlpha(currentAlpha); }
		} catch (Exception e) { }
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (bgBmp != null) {
			canvas.drawBitmap(bgBmp, null, totalArea, dicePaint);
		}
		
		if (charIconArea != null && currentChar != null && currentChar.bmp != null) {
			canvas.drawBitmap(currentChar.bmp, null, charIconArea, dicePaint);
		}
		
		// Only Attack and Defense show the target icon, even when a target exists for other roller
		// types.
		if ((rollerType == DiceRollerTypes.Attack || rollerType == DiceRollerTypes.Defense) && charIconArea != null && targetChar != null && targetChar.bmp != null) {
			canvas.drawBitmap(targetChar.bmp, null, targetIconArea, dicePaint);
		}
		
		if (titleText != null) {
			titleText.draw(canvas);
		}
		
		if (subTitleText != null) {
			subTitleText.draw(canvas);
		}
		
		if (rollingSprites != null && rollingAreas != null) {
			for (int i = 0; i < rollingSprites.length; i++) {
				// Sprites are placed at their area's top-left corner on every frame; their size
				// was fixed in initDice.
				rollingSprites[i].setLocation(rollingAreas[i].left, rollingAreas[i].top);
				rollingSprites[i].draw(canvas, 0, 0, dicePaint);		
			}
		}
		
		// The result text disappears once the status moves on to ShowComplete.
		if (status == DiceRollerStatuses.ShowResult && resultText != null) {			
			resultText.draw(canvas);
		}
	}	

	@Override
	public void dispose() {
		super.dispose();
		
		try {
			if (rollingSprites != null) {
				for (int i = 0; i < rollingSprites.length; i++) {
					rollingSprites[i].cleanup();
				}
			}
		} catch (Exception e) { }
		
		try {
			if (bgBmp != null) { bgBmp.recycle(); }
		} catch (Exception e) { }
		if (titleText != null) { titleText.dispose(); }
		if (subTitleText != null) { subTitleText.dispose(); }
		if (resultText != null) { resultText.dispose(); }

		// Dropping the character references leaves the characters' bitmaps to their owners instead
		// of keeping them alive through this dialog.
		currentChar = null;
		targetChar = null;		
		dicePaint = null;	
		bgBmp = null;		
		rollingSprites = null;		
		titleText = null;
		subTitleText = null;
		resultText = null;
	}
}
