/*
 * Defines the shared state and behaviour of a board character: its stats, cards, per-turn action
 * counters and grid position, plus the bitmaps used to draw and animate it. After deserialization,
 * init rebuilds the transient text and re-initialises the cards, and initAsset then derives every
 * drawing rectangle and bitmap from row and col. During play, beginTurn grants one movement action
 * and one attack/search action and ages spell effects, while the setHas* methods spend those
 * actions and strip one-shot bonuses. moveToLocation starts a slide that update advances each
 * frame, and removeLife leads to a hurt, defend or death effect that update later finishes. The
 * dice-count getters combine base values, equipment, item effects and spell effects, then clamp
 * the result.
 */
package com.lanleria.xquestbase.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.cards.GameCardItem;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.controls.CharEffect;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.controls.GoldEffect;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.CardsHelper;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Subclasses supply the art resource ids, localized text and fixed spells. Transient fields are
 * lost on serialization and are rebuilt by init and initAsset, and equality depends only on
 * charId.
 */
public abstract class LevelCharacter implements Serializable {

	private static final long serialVersionUID = -4276812571589401237L;
	
	/**
	 * Normal becomes Dying in kill, and Dying becomes Dead in update once the death effect
	 * completes. Normal becomes Exiting in exitDungeon, and Exiting becomes Exited once the fade
	 * alpha reaches 0. update and draw do nothing for Dead or Exited.
	 */
	public enum CharStatuses
	{
		Normal,
		Dying,
		Dead,
		Exiting,
		Exited
	}
	
	/**
	 * Restores what serialization drops. The three transient texts are fetched from the subclass
	 * only when null. Each card list either has its cards re-initialised with the context or, when
	 * null (as cleanupOnLevelComplete leaves them), is replaced by an empty list, so none of the
	 * five lists is null afterwards.
	 */
	protected void init(final Context context)
	{
		if (name == null)
			name = getCharacterName(context);
		if (description == null)
			description = getCharacterDescription(context);
		if (abilitiesDescription == null)
			abilitiesDescription = getCharacterAbilitiesDescription(context);
		if (items != null)
		{
			for (GameCardItem item : items)
			{
				item.init(context, 0);
			}
		}
		else
			items = new ArrayList<GameCardItem>();
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				spell.init(context);
			}
		}
		else
			spells = new ArrayList<GameCardSpell>();
		if (equipments != null)
		{
			for (GameCardEquipment equipment : equipments)
			{
				equipment.init(context);
			}
		}
		else
			equipments = new ArrayList<GameCardEquipment>();
		if (itemEffects != null)
		{
			for (GameCardItem item : itemEffects)
			{
				item.init(context, 0);
			}
		}
		else
			itemEffects = new ArrayList<GameCardItem>();
		if (spellEffects != null)
		{
			for (GameCardSpell spell : spellEffects)
			{
				spell.init(context);
			}
		}
		else
			spellEffects = new ArrayList<GameCardSpell>();
	}
	
	public abstract int getIconResId();
	public abstract int getImageResId();
	protected abstract String getCharacterName(final Context context);
	protected abstract String getCharacterDescription(final Context context);
	protected abstract String getCharacterAbilitiesDescription(final Context context);
	/**
	 * Runs in initForNewGame after the random spell draw, so these spells are appended to the
	 * drawn ones.
	 */
	protected abstract void addFixedSpells(final Context context);
	/**
	 * Runs in initForNewGame before spells are drawn, so the categories it adds decide whether
	 * CardsHelper draws any spells and which ones.
	 */
	protected abstract void addFixedSpellsCategories();
	
	/**
	 * Duration of a one-tile slide; update moves tileSizePx pixels for every this many
	 * milliseconds elapsed.
	 */
	private final static int MOVEMENT_TIME_MS = 250;
	/**
	 * Fade duration for an exiting character, with alpha going from 255 to 0 over this time.
	 */
	private final static int EXIT_TIME_MS = 1000;
	/**
	 * Passed as both margins to addInnerMarginPct when sizing the highlight rectangle; it is
	 * negative, while the stats text uses a positive 20.
	 */
	private final static int HIGHLIGHT_MARGIN = -20;
	
	/**
	 * Serialized, unlike description, so init fetches it only for characters that never had one.
	 */
	public String name;
	public transient String description;
	public transient String abilitiesDescription;
	/**
	 * Sole identity used by equals, and compared against the target hero's charId to allow
	 * self-cast spells.
	 */
	public int charId;
	public boolean isPlayerMonster;
	public boolean isHero;
	public boolean isBoss;
	public boolean removedFromLevel;
	/**
	 * Single-use skip consumed by skipTurnsAndRemove before any skip spell effect is looked at.
	 */
	public boolean skipsNextTurn;
	
	/**
	 * When non-empty at initForNewGame, spells are drawn from CardsHelper for this character.
	 */
	public ArrayList<XQConsts.SpellCategories> spellsCategories = new ArrayList<XQConsts.SpellCategories>();
	public transient int spellsCategoriesAllowed;
	
	public int baseMovementDiceCount;
	public int baseAttackDiceCount;
	public int baseDefenseDiceCount;
	public int baseLifePoints;
	/**
	 * Transient, so it is 0 after deserialization unless set again; getMovementBonus adds
	 * equipment bonuses to it.
	 */
	public transient int baseMovementBonus;
	
	public int goldPerKill;
	public int prizeCardId;
	
	/**
	 * A non-empty list gives one extra attack die against an Enemy whose enemyType is listed.
	 */
	public transient ArrayList<XQConsts.EnemiesTypes> attackBonusEnemies;
	/**
	 * A non-empty list makes hasDoubleDamage true against any Enemy whose type is not listed.
	 */
	public transient ArrayList<XQConsts.EnemiesTypes> attackBonusExceptEnemies;
	/**
	 * Added to the attack dice while currentLifePoints is 2 or less.
	 */
	public transient int increaseAttackWhenTwoHP;
	
	public transient float baseLuckFactor;
	public transient int bonusDisarmTrapsDice;
	
	/**
	 * Owned cards; equipments persist across initForNewGame, while items and spells are rebuilt
	 * there.
	 */
	public ArrayList<GameCardItem> items = new ArrayList<GameCardItem>();
	public ArrayList<GameCardSpell> spells = new ArrayList<GameCardSpell>();
	public ArrayList<GameCardEquipment> equipments = new ArrayList<GameCardEquipment>();

	/**
	 * Active temporary effects, removed by the triggers that end them: beginTurn, setHasAttacked,
	 * setHasDefended, setHasMoved, hurt and skipTurnsAndRemove.
	 */
	public ArrayList<GameCardItem> itemEffects = new ArrayList<GameCardItem>();
	public ArrayList<GameCardSpell> spellEffects = new ArrayList<GameCardSpell>();
	
	public int currentMovementPoints;
	/**
	 * beginTurn sets this to 1 and setHasMoved decrements it.
	 */
	public int currentMovementActions;
	/**
	 * Shared by attack, search and spell casting, so each of these spends the same pool; beginTurn
	 * sets it to 1.
	 */
	public int currentAttackOrSearchActions;
	public int currentLifePoints;
	
	/**
	 * Limits spell recovery to one per game; it is reset only in initForNewGame.
	 */
	public boolean hasRecoveredSpell;
	
	public CharStatuses status = CharStatuses.Normal;
	
	/**
	 * Grid position; drawLocation is derived from it in initAsset and moveToLocation.
	 */
	public int row;
	public int col;
	
	public transient Bitmap bmp;
	/**
	 * Current on-screen rectangle, which update moves in pixel steps toward movingDrawLocation.
	 */
	public transient Rect drawLocation;
	/**
	 * Target rectangle of an in-progress slide; null means the character is at rest (see
	 * isMoving).
	 */
	protected transient Rect movingDrawLocation;
	
	public transient Bitmap highlightBmp;
	public transient Rect highlightLocation;
	
	public transient Bitmap statsBmp;
	public transient Rect statsArea;
	public transient GameText statsText;
	
	public transient Bitmap playerMonsterBmp;
	public transient Rect playerMonsterArea;
	
	public int evokerCharId;
	
	public boolean isPlayingTurn;
	
	private transient long lastMovingTimeMs;
	/**
	 * Zero means the exit fade has not started; update records the start on its first Exiting
	 * frame.
	 */
	private transient long exitStartTimeMs;
	
	/**
	 * Only one visual effect exists at a time; each action assigns a new one.
	 */
	private transient CharEffect effect;
	private transient GoldEffect goldText;

	private transient Paint exitingPaint;

	public transient boolean canPassAndDisarmTraps;
	
	/**
	 * Derives the drawing state from row and col using GameContext resources. Each rectangle is
	 * computed before its bitmap is fetched, because the cache call takes that rectangle. A badge
	 * is prepared for every non-hero but drawn only when isPlayerMonster. Any exception is logged
	 * and swallowed, which can leave fields null; draw checks each one before using it.
	 */
	public void initAsset()
	{
		try
		{
			drawLocation = LevelHelper.getCharacterLocation(row, col);
			
			int imgId = getIconResId();
			bmp = BitmapHelper.getUnscaledBitmap(GameContext.ctx.getResources(), imgId, drawLocation);
			initHighlightArea();
			highlightBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.char_highlight, highlightLocation);
			
			if (!isHero)
			{
				initPlayerMonsterArea();
				playerMonsterBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.player_monster_icon, playerMonsterArea);
			}
			
			if (!XQContext.settings.gameOptions.hideCharStats)
			{
				initStatsArea();
				statsBmp = GameContext.cache.getBitmap(GameContext.ctx.getResources(), R.drawable.char_stats_bg, statsArea);
				// Copied so the 20% inner margin shrinks only the text area, not statsArea itself;
				// the placeholder "0" is replaced with currentLifePoints on every draw.
				Rect rtStats = new Rect(statsArea);
				ShapesHelper.addInnerMarginPct(rtStats, 20, 20);
				statsText = new GameText(rtStats, Color.YELLOW, "0");
			}
		}
		catch (Exception ex)
		{
			Log.e("==="+getClass().getName()+"===", "Error initialising.", ex);
		}
	}
	
	private void initHighlightArea()
	{
		highlightLocation = new Rect(drawLocation);
		ShapesHelper.addInnerMarginPct(highlightLocation, HIGHLIGHT_MARGIN, HIGHLIGHT_MARGIN);
	}
	
	/**
	 * Top-left badge at 35% of each side. For example, a 100x100 drawLocation gives a 35x35
	 * rectangle at its left and top.
	 */
	private void initPlayerMonsterArea()
	{
		int w = (int)(drawLocation.width() / 100f * 35);
		int h = (int)(drawLocation.height() / 100f * 35);
		playerMonsterArea = new Rect(drawLocation.left, drawLocation.top, drawLocation.left+w, drawLocation.top+h);
	}
	
	/**
	 * Top-right badge 44% wide and 26% tall; a 100x100 drawLocation gives a rectangle from
	 * right-44 to right and from top to top+26. The setting is re-checked because moveToLocation
	 * and update call this even when stats are hidden.
	 */
	private void initStatsArea()
	{
		if (!XQContext.settings.gameOptions.hideCharStats)
		{
			int w = (int)(drawLocation.width() / 100f * 44);
			int h = (int)(drawLocation.height() / 100f * 26);
			statsArea = new Rect(drawLocation.right-w, drawLocation.top, drawLocation.right, drawLocation.top+h);
		}
	}
	
	/**
	 * In gameMode 1 a Dead character stays dead, and every other character returns to Normal. Life
	 * is set from getBaseLifePoints, so equipment bonuses count. Items and effects are cleared,
	 * while equipment is kept. Spells are rebuilt in order: categories, then a random draw if any
	 * categories exist, then the fixed spells.
	 */
	public void initForNewGame(final Context context)
	{
		if (SinglePlayerContext.currentQuestStatus.gameMode == 1)
		{
			if (status != CharStatuses.Dead)
				status = CharStatuses.Normal;
		}
		else
			status = CharStatuses.Normal;
		currentLifePoints = getBaseLifePoints();
		removedFromLevel = false;
		isPlayingTurn = false;
		currentAttackOrSearchActions = 0;
		currentMovementActions = 0;
		currentMovementPoints = 0;
		hasRecoveredSpell = false;
		items = new ArrayList<GameCardItem>();
		addFixedSpellsCategories();
		spells = new ArrayList<GameCardSpell>();
		if (spellsCategories != null && spellsCategories.size()>0)
			spells = CardsHelper.getSpellsCardsForCharacter(context, this);
		addFixedSpells(context);
		spellEffects = new ArrayList<GameCardSpell>();
		itemEffects = new ArrayList<GameCardItem>();
	}
	
	/**
	 * Life resets to the raw baseLifePoints without equipment bonuses. The card lists become null;
	 * the getters below treat null as empty, and init replaces null with empty lists. Equipment
	 * and spellsCategories are kept.
	 */
	public void cleanupOnLevelComplete()
	{
		removedFromLevel = false;
		isPlayingTurn = false;
		currentAttackOrSearchActions = 0;
		currentMovementActions = 0;
		currentMovementPoints = 0;
		currentLifePoints = baseLifePoints;
		items = null;
		spells = null;
		spellEffects = null;
		itemEffects = null;
	}
	
	/**
	 * Looks only at targetSkipTurn effects and removes nothing, unlike skipTurnsAndRemove, which
	 * also handles skipsNextTurn and room-wide skips.
	 */
	public boolean isTurnSkipped()
	{
		if (spellEffects != null)
		{
			for (GameCardSpell spell : spellEffects)
			{
				if (spell.targetSkipTurn)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The loop runs backwards so that remove(i) never shifts entries not yet visited, and each
	 * effect is handled by its first matching branch only. For example,
	 * increaseLifePointsOnePerTurn=2 heals 1 and keeps the effect at 1, then the next turn heals
	 * again and removes it. An increaseAttackActionsNextTurn of 1 gives 2 actions this turn and is
	 * then removed. allowPassWalls lasts only until the next beginTurn.
	 */
	public void beginTurn(boolean enemiesInPlay)
	{
		isPlayingTurn = true;
		currentMovementActions = 1;
		currentAttackOrSearchActions = 1;
		currentMovementPoints = 0;
		if (spellEffects != null)
		{
			for (int i = spellEffects.size()-1; i>=0; i--)
			{
				if (spellEffects.get(i).increaseLifePointsOnePerTurn > 0)
				{
					// increaseCurrentLifePoints caps life at the maximum and also plays the heal
					// effect.
					increaseCurrentLifePoints(1);
					spellEffects.get(i).increaseLifePointsOnePerTurn--;
					if (spellEffects.get(i).increaseLifePointsOnePerTurn<= 0)
						spellEffects.remove(i);
				}
				else if (spellEffects.get(i).increaseAttackDiceCountUntilEnemyVisible > 0 || spellEffects.get(i).defenseSameAttackUntilEnemyVisible ||
						 spellEffects.get(i).increaseDefenseDiceCountUntilEnemyVisible > 0 || spellEffects.get(i).increaseEveryoneDefenseDiceCountUntilEnemyVisible > 0)
				{
					// Until-enemy-visible effects are dropped at the start of a turn with no hostile
					// enemy in play.
					if (!enemiesInPlay)
						spellEffects.remove(i);
				}
				else if (spellEffects.get(i).allowPassWalls)
				{
					spellEffects.remove(i);
				}
				else if (spellEffects.get(i).passOverTrapsTurns > 0)
				{
					spellEffects.get(i).passOverTrapsTurns--;
					if (spellEffects.get(i).passOverTrapsTurns <= 0)
						spellEffects.remove(i);
				}
				else if (spellEffects.get(i).increaseAttackActionsNextTurn>0)
				{
					currentAttackOrSearchActions+=spellEffects.get(i).increaseAttackActionsNextTurn;
					spellEffects.remove(i);
				}
			}
		}
	}

	/**
	 * If a previous slide has not finished, drawLocation snaps to its target first, so the new
	 * slide starts from a tile boundary and the areas are recomputed there. drawLocation is not
	 * moved to the new target here; update animates it there.
	 */
	public void moveToLocation(int newRow, int newCol)
	{
		row = newRow;
		col = newCol;
		if (movingDrawLocation != null)
		{
			drawLocation = movingDrawLocation;
			initHighlightArea();
			initStatsArea();
			if (!isHero && isPlayerMonster)
				initPlayerMonsterArea();
		}
		movingDrawLocation = LevelHelper.getCharacterLocation(newRow, newCol);
		lastMovingTimeMs = System.currentTimeMillis();
	}
	
	/**
	 * Movement uses the system clock, while the exit fade and the effects use currentTimeMs.
	 */
	public void update(long currentTimeMs)
	{
		if (status != CharStatuses.Dead && status != CharStatuses.Exited)
		{
			if (movingDrawLocation != null)
			{
				long now = System.currentTimeMillis();
				long delta = now - lastMovingTimeMs;
				// Steps only after at least one pixel's worth of time has passed; the threshold
				// uses integer division. With tileSizePx 100 the threshold is 250/100 = 2 ms, and
				// a 16 ms delta moves 16*100/250 = 6 pixels.
				if (delta > (MOVEMENT_TIME_MS / ScreenManager.tileSizePx))
				{
					long scaledDelta = (delta*ScreenManager.tileSizePx);
					int pixels = (int)(scaledDelta/MOVEMENT_TIME_MS);
					
					// Each axis is clamped to the target so a large delta never overshoots it.
					if (movingDrawLocation.left > drawLocation.left)
					{
						drawLocation.left += pixels; drawLocation.right += pixels;
						if (drawLocation.left > movingDrawLocation.left)
						{
							drawLocation.left = movingDrawLocation.left; drawLocation.right = movingDrawLocation.right;
						}
					}
					else if (movingDrawLocation.left < drawLocation.left)
					{
						drawLocation.left -= pixels; drawLocation.right -= pixels;
						if (drawLocation.left < movingDrawLocation.left)
						{
							drawLocation.left = movingDrawLocation.left; drawLocation.right = movingDrawLocation.right;
						}
					}
					if (movingDrawLocation.top > drawLocation.top)
					{
						drawLocation.top += pixels; drawLocation.bottom += pixels;
						if (drawLocation.top > movingDrawLocation.top)
						{
							drawLocation.top = movingDrawLocation.top; drawLocation.bottom = movingDrawLocation.bottom;
						}
					}
					else if (movingDrawLocation.top < drawLocation.top)
					{
						drawLocation.top -= pixels; drawLocation.bottom -= pixels;
						if (drawLocation.top < movingDrawLocation.top)
						{
							drawLocation.top = movingDrawLocation.top; drawLocation.bottom = movingDrawLocation.bottom;
						}
					}
					
					// Once both corners match, drawLocation takes over the target object and the
					// slide ends.
					if (drawLocation.left == movingDrawLocation.left && drawLocation.top == movingDrawLocation.top)
					{
						drawLocation = movingDrawLocation;
						movingDrawLocation = null;
						lastMovingTimeMs = 0;
					}
					else
					{
						// The clock advances only after a step, so time below the threshold keeps
						// accumulating toward the next step.
						lastMovingTimeMs = now;
					}
					
					initHighlightArea();
					initStatsArea();
					if (!isHero && isPlayerMonster)
						initPlayerMonsterArea();
				}
			}
			
			if (status == CharStatuses.Exiting)
			{
				if (exitStartTimeMs == 0)
				{
					exitStartTimeMs = currentTimeMs;
					exitingPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
					exitingPaint.setAlpha(255);
				}
				else
				{
					long delta = currentTimeMs - exitStartTimeMs;
					// For example, a delta of 500 gives 255-(int)127.5 = 128; at a delta of 1000
					// or more alpha reaches 0 and the character becomes Exited.
					int alpha = 255 - (int)((delta*255) / ((float)EXIT_TIME_MS));
					if (alpha <= 0)
					{
						status = CharStatuses.Exited;
						alpha = 0;
					}
					exitingPaint.setAlpha(alpha);
					if (statsText != null)
						statsText.setAlpha(alpha);
				}
			}
			
			// Dying turns into Dead only when the death effect completes, so the animation plays
			// before draw stops showing the character.
			if (effect != null)
			{
				effect.update(currentTimeMs);
				if (effect.isComplete())
				{
					disposeEffect();
					if (status == CharStatuses.Dying)
						status = CharStatuses.Dead;
				}
			}
			if (goldText != null)
			{
				goldText.update(currentTimeMs);
				if (goldText.isComplete())
				{
					disposeGoldText();
				}
			}
		}
	}
	
	/**
	 * Visibility is tested on the untranslated drawLocation, and every rectangle is translated
	 * through the camera. The layers are drawn bottom to top: highlight (only while
	 * isPlayingTurn), icon, stats badge, player-monster badge, action effect, then gold text.
	 * While Exiting, the fading paint applies to the icon and badges.
	 */
	public void draw(Canvas canvas, GameCamera cam)
	{
		if (status != CharStatuses.Dead && status != CharStatuses.Exited)
		{
			if (cam.isVisible(drawLocation))
			{
				if (isPlayingTurn && highlightBmp != null && highlightLocation != null)
				{
					canvas.drawBitmap(highlightBmp, null, cam.translateLocation(highlightLocation), GameContext.aaPaint);
				}
				Paint p = GameContext.aaPaint;
				if (status == CharStatuses.Exiting && exitingPaint != null)
					p = exitingPaint;
				if (bmp != null && drawLocation != null)
					canvas.drawBitmap(this.bmp, null, cam.translateLocation(this.drawLocation), p);
				if (statsBmp != null && statsText != null && statsArea != null)
				{
					canvas.drawBitmap(statsBmp, null, cam.translateLocation(statsArea), p);
					statsText.updateLocationDirect(cam.translateLocation(statsArea));
					// Refreshed every frame, so life changes show without any separate update
					// call.
					statsText.updateDirectText(""+currentLifePoints);
					statsText.draw(canvas);
				}
				if (isPlayerMonster && playerMonsterArea != null && playerMonsterBmp != null)
				{
					canvas.drawBitmap(playerMonsterBmp, null, cam.translateLocation(playerMonsterArea), p);
				}
				if (effect != null && drawLocation != null)
					effect.draw(canvas, cam.translateLocation(drawLocation));
				if (goldText != null && drawLocation != null)
					goldText.draw(canvas, cam.translateLocation(drawLocation));
			}
		}
	}

	public boolean hasItems()
	{
		return (items != null && items.size()>0);
	}
	
	/**
	 * Abilities are spells whose isHeroAbility is true; the castable queries below exclude them.
	 */
	public ArrayList<GameCardSpell> getSpellsAbilities()
	{
		ArrayList<GameCardSpell> list = new ArrayList<GameCardSpell>();
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (spell.isHeroAbility())
					list.add(spell);
			}
		}
		return list;
	}
	
	/**
	 * A spell qualifies if it can target any hero, or if it is self-cast and the target's charId
	 * equals this one. hasSpellsCastableOnHero applies the same test, so the two must change
	 * together.
	 */
	public ArrayList<GameCardSpell> getSpellsCastableOnHero(final LevelCharacter hero)
	{
		ArrayList<GameCardSpell> list = new ArrayList<GameCardSpell>();
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (!spell.isHeroAbility())
				{
					if (spell.allowCastOnHero || (spell.allowCastOnSelf && hero.charId==charId))
						list.add(spell);
				}
			}
		}
		return list;
	}

	/**
	 * A positive takeControlOfEnemyMaxAttack is compared with the enemy's base attack, not its
	 * current attack. For example, with a limit of 2, an enemy with base 3 is excluded.
	 * hasSpellsCastableOnEnemy mirrors this test.
	 */
	public ArrayList<GameCardSpell> getSpellsCastableOnEnemy(final LevelCharacter enemy)
	{
		ArrayList<GameCardSpell> list = new ArrayList<GameCardSpell>();
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (!spell.isHeroAbility())
				{
					if (spell.allowCastOnEnemy)
					{
						if (spell.takeControlOfEnemyMaxAttack > 0)
						{
							if (enemy.baseAttackDiceCount <= spell.takeControlOfEnemyMaxAttack)
								list.add(spell);
						}
						else
							list.add(spell);
					}
				}
			}
		}
		return list;
	}
	
	public boolean hasSpellsCastableOnSelf()
	{
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (!spell.isHeroAbility())
				{
					if (spell.allowCastOnSelf)
						return true;
				}
			}
		}
		return false;
	}

	public boolean hasSpellsCastableOnHero(final LevelCharacter hero)
	{
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (!spell.isHeroAbility())
				{
					if (spell.allowCastOnHero || (spell.allowCastOnSelf && hero.charId==charId))
						return true;
				}
			}
		}
		return false;
	}

	public boolean hasSpellsCastableOnEnemy(final LevelCharacter enemy)
	{
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (!spell.isHeroAbility())
				{
					if (spell.allowCastOnEnemy)
					{
						if (spell.takeControlOfEnemyMaxAttack > 0)
						{
							if (enemy.baseAttackDiceCount <= spell.takeControlOfEnemyMaxAttack)
								return true;
						}
						else
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike the other queries, this one does not exclude hero abilities.
	 */
	public boolean hasSpellsCastableInsideRoom()
	{
		if (spells != null)
		{
			for (GameCardSpell spell : spells)
			{
				if (spell.charsSameRoomIncreaseAttackDiceCountUntilAttack > 0 ||
					spell.charsSameRoomIncreaseDefenseDiceCountUntilDefend > 0 ||
					spell.charsSameRoomSkipTurn)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Always 2 dice plus any bonus.
	 */
	public int getDisarmTrapDiceCount()
	{
		return 2 + bonusDisarmTrapsDice;
	}
	
	public int getCurrentAttackDiceCount()
	{
		return getCurrentAttackDiceCount(null);
	}
	
	/**
	 * Fixed values override running totals. The first equipment with attackDiceCount replaces the
	 * total, including earlier increases, and stops the scan; a targetAttackDiceCountUntilHurt
	 * effect does the same among spells. Type, evoker and low-life bonuses come after, then the
	 * result is clamped to 1..6. Example: base 2, +1 equipment, +2 item, +1 spell, +1 type bonus
	 * gives 7, which is clamped to 6. A null enemy gets no type bonus.
	 */
	public int getCurrentAttackDiceCount(final LevelCharacter enemy)
	{
		int diceCount = baseAttackDiceCount;
		if (equipments != null)
		{
			for (GameCardEquipment item : equipments)
			{
				if (item.attackDiceCount > 0)
				{
					diceCount = item.attackDiceCount;
					break;
				}
				else if (item.increaseAttackDiceCount > 0)
					diceCount += item.increaseAttackDiceCount;
			}
		}
		if (itemEffects != null)
		{
			for (GameCardItem itemEffect : itemEffects)
			{
				if (itemEffect.increaseAttackDiceCount > 0)
					diceCount += itemEffect.increaseAttackDiceCount;
			}
		}
		if (spellEffects != null)
		{
			for (GameCardSpell spell : spellEffects)
			{
				if (spell.increaseAttackDiceCountUntilEnemyVisible > 0)
				{
					diceCount += spell.increaseAttackDiceCountUntilEnemyVisible;
				}
				else if (spell.charsSameRoomIncreaseAttackDiceCountUntilAttack > 0)
				{
					diceCount += spell.charsSameRoomIncreaseAttackDiceCountUntilAttack;
				}
				else if (spell.targetAttackDiceCountUntilHurt > 0)
				{
					diceCount = spell.targetAttackDiceCountUntilHurt;
					break;
				}
			}
		}
		if (attackBonusEnemies != null && attackBonusEnemies.size()>0 &&
			enemy != null && enemy instanceof Enemy && attackBonusEnemies.contains(((Enemy)enemy).enemyType))
		{
			diceCount++;
		}
		if (this instanceof Hero && ((Hero)this).heroType == XQConsts.HeroesTypes.evoker && isNearEvokedCreature())
		{
			diceCount++;
		}
		if (increaseAttackWhenTwoHP > 0 && currentLifePoints <= 2)
			diceCount += increaseAttackWhenTwoHP;
		//limit attack to 6
		if (diceCount > 6)
			diceCount = 6;
		else if (diceCount <= 0)
			diceCount = 1;
		return diceCount;
	}
	
	/**
	 * Follows the same override order as attack, but without the type or low-life bonuses. Each
	 * spell effect contributes only through its first matching field.
	 */
	public int getCurrentDefenseDiceCount()
	{
		int diceCount = baseDefenseDiceCount;
		if (equipments != null)
		{
			for (GameCardEquipment item : equipments)
			{
				if (item.defenseDiceCount > 0)
				{
					diceCount = item.defenseDiceCount;
					break;
				}
				else if (item.increaseDefenseDiceCount > 0)
					diceCount += item.increaseDefenseDiceCount;
			}
		}
		if (itemEffects != null)
		{
			for (GameCardItem itemEffect : itemEffects)
			{
				if (itemEffect.increaseDefenseDiceCount > 0)
					diceCount += itemEffect.increaseDefenseDiceCount;
			}
		}
		if (spellEffects != null)
		{
			for (GameCardSpell spell : spellEffects)
			{
				if (spell.increaseDefenseDiceCountUntilHurt > 0)
				{
					diceCount += spell.increaseDefenseDiceCountUntilHurt;
				}
				else if (spell.increaseEveryoneDefenseDiceCountUntilEnemyVisible > 0)
				{
					diceCount += spell.increaseEveryoneDefenseDiceCountUntilEnemyVisible;
				}
				else if (spell.increaseDefenseDiceCountUntilEnemyVisible > 0)
				{
					diceCount += spell.increaseDefenseDiceCountUntilEnemyVisible;
				}
				else if (spell.charsSameRoomIncreaseDefenseDiceCountUntilDefend > 0)
				{
					diceCount += spell.charsSameRoomIncreaseDefenseDiceCountUntilDefend;
				}
				else if (spell.targetDefenseDiceCountUntilHurt > 0)
				{
					diceCount = spell.targetDefenseDiceCountUntilHurt;
					break;
				}
			}
		}
		if (this instanceof Hero && ((Hero)this).heroType == XQConsts.HeroesTypes.evoker && isNearEvokedCreature())
		{
			diceCount++;
		}
		//defense can get up to 6
		if (diceCount > 6)
			diceCount = 6;
		else if (diceCount <= 0)
			diceCount = 1;
		return diceCount;
	}
	
	/**
	 * Each decrease is subtracted, then each doubling effect doubles the total. Example: base 2,
	 * minus 1, with two doublings gives 4. Only heroes are capped at 6, while every character gets
	 * at least 1.
	 */
	public int getCurrentMovementDiceCount()
	{
		int diceCount = baseMovementDiceCount;
		if (equipments != null)
		{
			for (GameCardEquipment item : equipments)
			{
				if (item.decreaseMovementDiceCount > 0)
					diceCount -= item.decreaseMovementDiceCount;
			}
		}
		if (itemEffects != null)
		{
			for (GameCardItem itemEffect : itemEffects)
			{
				if (itemEffect.doubleMovementDiceCount)
					diceCount *= 2;
			}
		}
		if (spellEffects != null)
		{
			for (GameCardSpell spell : spellEffects)
			{
				if (spell.doubleMovementDiceCount)
					diceCount *= 2;
			}
		}
		if (isHero)
		{
			if (diceCount > 6)
				diceCount = 6;
		}
		if (diceCount <= 0)
			diceCount = 1;
		return diceCount;
	}
	
	public boolean isDiagonalAttackAllowed()
	{
		if (equipments != null)
		{
			for (GameCardEquipment item : equipments)
			{
				if (item.allowDiagonalAttack)
					return true;
			}
		}
		return false;
	}
	
	public boolean isAttackAllowed()
	{
		return (currentAttackOrSearchActions > 0);
	}
	
	/**
	 * Needs both a remaining action and throwable equipment; getAttackRangedEquipment returns the
	 * first throwable piece without checking actions.
	 */
	public boolean isAttackRangedAllowed()
	{
		//must have an attack action left
		if (currentAttackOrSearchActions > 0)
		{
			if (equipments != null)
			{
				for (GameCardEquipment item : equipments)
				{
					if (item.canBeThrown)
						return true;
				}
			}
		}
		return false;
	}
	
	public GameCardEquipment getAttackRangedEquipment()
	{
		GameCardEquipment card = null;
		if (equipments != null)
		{
			for (GameCardEquipment item : equipments)
			{
				if (item.canBeThrown)
					return item;
			}
		}
		return card;
	}
	
	public boolean isCastSpellAllowed()
	{
		return (currentAttackOrSearchActions > 0);
	}
	
	public boolean isAbilitiesAllowed()
	{
		//can use an unused action
		if (currentAttackOrSearchActions > 0)
		{
			if (spells != null && spells.size()>0)
			{
				for (GameCardSpell spell : spells)
				{
					if (spell.isHeroAbility())
						return true;
				}
			}
		}
		return false;
	}
	
	public boolean isSearchAllowed()
	{
		return (currentAttackOrSearchActions > 0);
	}
	
	public boolean isMovementAllowed()
	{
		return (currentMovementActions > 0);
	}
	
	/**
	 * Spends no action. Only defending against an enemy removes item effects with a defense
	 * increase and room-wide defense spells; effects that last until hurt or until an enemy is
	 * visible remain.
	 */
	public void setHasDefended(boolean isEnemy)
	{
		//remove any items or spells that have a bonus not yet played
		if (isEnemy)
		{
			if (itemEffects != null)
			{
				for (int i = itemEffects.size()-1; i>=0; i--)
				{
					if (itemEffects.get(i).increaseDefenseDiceCount > 0)
						itemEffects.remove(i);
				}
			}
			if (spellEffects != null)
			{
				for (int i = spellEffects.size()-1; i >= 0; i--)
				{
					if (spellEffects.get(i).charsSameRoomIncreaseDefenseDiceCountUntilDefend > 0)
						spellEffects.remove(i);
				}
			}
		}
	}
	
	/**
	 * Always spends one attack/search action, while the one-shot attack bonuses are removed only
	 * for attacks against an enemy.
	 */
	public void setHasAttacked(boolean isEnemy)
	{
		currentAttackOrSearchActions--;
		if (isEnemy)
		{
			if (itemEffects != null)
			{
				for (int i = itemEffects.size()-1; i>=0; i--)
				{
					if (itemEffects.get(i).increaseAttackDiceCount > 0)
						itemEffects.remove(i);
				}
			}
			if (spellEffects != null)
			{
				for (int i = spellEffects.size()-1; i >= 0; i--)
				{
					if (spellEffects.get(i).charsSameRoomIncreaseAttackDiceCountUntilAttack > 0)
						spellEffects.remove(i);
				}
			}
		}
	}
	
	public void setHasCastSpell()
	{
		currentAttackOrSearchActions--;
	}
	
	/**
	 * Doubling effects are spent by the move they applied to.
	 */
	public void setHasMoved()
	{
		currentMovementActions--;
		//remove any bonus not yet played
		if (itemEffects != null)
		{
			for (int i = itemEffects.size()-1; i>=0; i--)
			{
				if (itemEffects.get(i).doubleMovementDiceCount)
					itemEffects.remove(i);
			}
		}
		if (spellEffects != null)
		{
			for (int i = spellEffects.size()-1; i >= 0; i--)
			{
				if (spellEffects.get(i).doubleMovementDiceCount)
					spellEffects.remove(i);
			}
		}
	}
	
	public void setHasSearched()
	{
		currentAttackOrSearchActions--;
		effect = new CharEffect(CharEffect.CharEffectTypes.Search);
	}
	
	public boolean isMoving()
	{
		return (movingDrawLocation != null);
	}
	
	/**
	 * Removes effects that last until hurt, so later dice counts no longer include them, then
	 * queues a sound.
	 */
	public void hurt()
	{
		effect = new CharEffect(CharEffect.CharEffectTypes.Bleed);
		if (spellEffects != null)
		{
			for (int i = spellEffects.size()-1; i >= 0; i--)
			{
				if (spellEffects.get(i).increaseDefenseDiceCountUntilHurt > 0 || 
					spellEffects.get(i).targetDefenseDiceCountUntilHurt > 0 || 
					spellEffects.get(i).targetAttackDiceCountUntilHurt > 0)
					spellEffects.remove(i);
			}
		}
		GameContext.addSound(5);
	}
	
	public void defend()
	{
		effect = new CharEffect(CharEffect.CharEffectTypes.Defense);
		GameContext.addSound(11);
	}

	/**
	 * Only Dying is set here; update moves the character to Dead once the death effect completes.
	 * Gold, scaled by the killer's equipment, and the achievement are granted only for characters
	 * that are neither heroes nor player monsters.
	 */
	public void kill(final LevelCharacter killer)
	{
		status = CharStatuses.Dying;
		effect = new CharEffect(CharEffect.CharEffectTypes.Death);
		if (!isHero && !isPlayerMonster)
		{
			increasePlayerGold(killer, goldPerKill);
			if (this instanceof Enemy)
				AchievementContext.EnemyKilled(GameContext.ctx, (Enemy)this);
		}
		if (isBoss)
			GameContextSP.level.setBossKilled();
		GameContext.addSound(4);
	}
	
	public void heal()
	{
		effect = new CharEffect(CharEffect.CharEffectTypes.Heal);
		GameContext.addSound(12);
	}
	
	public void spell()
	{
		effect = new CharEffect(CharEffect.CharEffectTypes.Spell);
		GameContext.addSound(13);
	}
	
	/**
	 * Errors during dispose are ignored, and the field is cleared either way.
	 */
	public void disposeEffect()
	{
		try { if (effect!=null) effect.dispose(); } catch (Exception e) {} 
		effect = null;
	}

	public void disposeGoldText()
	{
		try { if (goldText!=null) goldText.dispose(); } catch (Exception e) {}
		goldText = null;
	}
	
	/**
	 * Only the icon bitmap is recycled; the bitmaps obtained from GameContext.cache are only
	 * dereferenced.
	 */
	public void dispose()
	{
		disposeEffect();
		disposeGoldText();
		try { bmp.recycle(); } catch (Exception e) {} finally { bmp=null; drawLocation=null; 
			highlightBmp=null; exitingPaint = null; playerMonsterBmp = null;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LevelCharacter))
		{
			return false;
		}
		if (((LevelCharacter)o).charId == charId)
			return true;
		return false;
	}

	/**
	 * A positive loss subtracts life, clamps it at 0 and calls kill, otherwise it shows the hurt
	 * effect; zero or less shows the defend effect. Example: life 3 with 5 removed gives 0 and a
	 * kill.
	 */
	public void removeLife(final LevelCharacter enemy, int pointsRemoved) {
		if (pointsRemoved > 0)
		{
			currentLifePoints-=pointsRemoved;
			if (currentLifePoints <= 0)
			{
				currentLifePoints = 0;
				kill(enemy);
			}
			else
				hurt();
		}
		else
			defend();
	}

	public void increaseCurrentAttackActions(int count)
	{
		currentAttackOrSearchActions+=count;
	}
	
	/**
	 * Capped at the equipment-adjusted maximum, and the heal effect plays even when life was
	 * already full. Example: base 4 plus 1 from equipment, current 5, +2 gives 5.
	 */
	public void increaseCurrentLifePoints(int points)
	{
		currentLifePoints+=points;
		if (currentLifePoints > getBaseLifePoints())
			currentLifePoints = getBaseLifePoints();
		heal();
	}
	
	/**
	 * Maximum life is baseLifePoints plus every positive equipment increaseLifeAmount.
	 */
	private int getBaseLifePoints()
	{
		int points = baseLifePoints;
		if (equipments != null)
		{
			for (GameCardEquipment c : equipments)
			{
				if (c.increaseLifeAmount > 0)
					points+=c.increaseLifeAmount;
			}
		}
		return points;
	}
	
	/**
	 * Consumes at most one skip per call: the flag first, otherwise the most recently added skip
	 * effect, since the scan runs from the end. Returns true when this turn is skipped.
	 */
	public boolean skipTurnsAndRemove()
	{
		//first, skip any singliar flags
		if (skipsNextTurn)
		{
			skipsNextTurn = false;
			return true;
		}
		if (spellEffects != null)
		{
			for (int i = spellEffects.size()-1; i>=0; i--)
			{
				if (spellEffects.get(i).targetSkipTurn || spellEffects.get(i).charsSameRoomSkipTurn)
				{
					spellEffects.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The factor starts at 1 and adds each positive increaseGoldFactor on the given character's
	 * equipment; a null character leaves it at 1. The product is truncated, so 5*1.5 gives 7. The
	 * floating gold text appears over this character, not over the one passed in.
	 */
	public void increasePlayerGold(final LevelCharacter character, int amount)
	{
		float goldFactor = 1;
		if (character != null && character.equipments != null)
		{
			for (GameCardEquipment item : character.equipments)
			{
				if (item.increaseGoldFactor > 0)
				{
					goldFactor += item.increaseGoldFactor;
				}
			}
		}
		int value = (int)(amount*goldFactor);
		GameContext.playerGold += value;
		if (drawLocation != null)
		{
			goldText = new GoldEffect(value, drawLocation.height());
		}
		GameContext.addSound(14);
	}
	
	/**
	 * The reward is 40 plus 10 per item, so 3 items give 70. Resetting exitStartTimeMs makes
	 * update start the fade on its next frame.
	 */
	public void exitDungeon()
	{
		status = CharStatuses.Exiting;
		exitStartTimeMs = 0;
		int amount = 40;
		if (items != null && items.size()>0)
			amount+=(10*items.size());
		increasePlayerGold(null, amount);
	}
	
	public boolean hasEffects()
	{
		return (effect != null || goldText != null);
	}

	public boolean canPassWalls()
	{
		if (spellEffects != null)
		{
			for (GameCardSpell se : spellEffects)
			{
				if (se.allowPassWalls)
					return true;
			}
		}
		return false;
	}

	/**
	 * Characters with canPassAndDisarmTraps always pass; otherwise this needs an effect with turns
	 * left, which beginTurn counts down.
	 */
	public boolean canPassOverTraps()
	{
		//some characters can naturally walk over traps
		if (canPassAndDisarmTraps)
			return true;
		if (spellEffects != null)
		{
			for (GameCardSpell se : spellEffects)
			{
				if (se.passOverTrapsTurns > 0)
					return true;
			}
		}
		return false;
	}
	
	public boolean hasSameDefenseAsAttacker()
	{
		if (spellEffects != null)
		{
			for (GameCardSpell se : spellEffects)
			{
				if (se.defenseSameAttackUntilEnemyVisible)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The list names exceptions: with a list holding only type X, an enemy of type Y gets double
	 * damage and one of type X does not. An empty or null list never gives it.
	 */
	public boolean hasDoubleDamage(final LevelCharacter enemy)
	{
		if (attackBonusExceptEnemies != null && attackBonusExceptEnemies.size()>0 &&
				enemy != null && enemy instanceof Enemy && !attackBonusExceptEnemies.contains(((Enemy)enemy).enemyType))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * False when no level is loaded.
	 */
	private boolean isNearEvokedCreature()
	{
		if (GameContextSP.level != null)
			return GameContextSP.level.isNearEvokedCreature(this);
		return false;
	}
	
	public int getMovementBonus()
	{
		int bonus = baseMovementBonus;
		if (equipments != null)
		{
			for (GameCardEquipment equipment : equipments)
			{
				if (equipment.increaseMovementDirectCount > 0)
					bonus+=equipment.increaseMovementDirectCount;
			}
		}
		return bonus;
	}
	
	public float getLuckFactor()
	{
		float luck = baseLuckFactor;
		if (equipments != null)
		{
			for (GameCardEquipment equipment : equipments)
			{
				if (equipment.increaseLuckFactor > 0)
					luck+=equipment.increaseLuckFactor;
			}
		}
		return luck;
	}
	
	/**
	 * True only before the one recovery per game and only with equipment that allows recovery.
	 */
	public boolean canRecoverSpell()
	{
		if (!hasRecoveredSpell)
		{
			if (equipments != null)
			{
				for (GameCardEquipment equipment : equipments)
				{
					if (equipment.allowRecoverSpell)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Applies only to heroes whose spell list is empty, and casts this to Hero. Candidates are the
	 * spell draw plus the hero's abilities, and one is picked at random. hasRecoveredSpell is set
	 * even when no candidate exists, so there is no retry in that case.
	 */
	public void checkRecoverSpell(final Context ctx)
	{
		//check if we have no spells left and we have a spell recovery amulet equipped
		if (spells.size()==0 && isHero)
		{
			if (canRecoverSpell())
			{
				//build an array with all possible spells, both normal spells and abilities
				ArrayList<GameCardSpell> candidateSpells = CardsHelper.getSpellsCardsForCharacter(ctx, this);
				ArrayList<GameCardSpell> abilities = CardsHelper.getAbilitiesCardsForHero(ctx, (Hero)this);
				if (abilities.size()>0)
					candidateSpells.addAll(abilities);
				//pick a random one from these merged spells
				if (candidateSpells.size()>0)
				{
					Random r = new Random();
					int spellIdx = r.nextInt(candidateSpells.size());
					GameCardSpell spell = candidateSpells.get(spellIdx);
					spells.add(spell);
				}
				hasRecoveredSpell = true;
			}
		}
	}
}
