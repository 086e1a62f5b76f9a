/*
 * Builds and runs one enemy on the quest map. The constructor copies placement data from a map
 * item, then fills any base stat that is still zero from a per-type table, sets current life to
 * the base value and loads the enemy's ability cards. setup must run before beginTurn, and before
 * update while a turn is being played, because it creates the AI engine those calls drive; dispose
 * releases the engine. draw paints the enemy only while it is visible to heroes.
 */
package com.lanleria.xquestbase.domain;

import android.content.Context;
import android.graphics.Canvas;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.quest.MapItem;
import com.lanleria.xquestbase.engine.AIEngine;
import com.lanleria.xquestbase.engine.CardsHelper;
import com.lanleria.xquestbase.engine.LevelHelper;

import java.util.ArrayList;

public class Enemy extends LevelCharacter
{
	private static final long serialVersionUID = -4772980213559448458L;

	/**
	 * draw paints this enemy only while this is true.
	 */
	public boolean visibleToHeroes;
	public XQConsts.EnemiesTypes enemyType;
	/**
	 * Holds the map item's name, which serves as the drawable resource name for the image and,
	 * with "_icon" appended, for the icon.
	 */
	public String imagePath;
	
	/**
	 * Transient, so it is not serialized and stays null after deserialization until setup runs
	 * again.
	 */
	public transient AIEngine aiEngine;
	
	public transient GameCamera camera;

	public boolean isPlaying;
	
	/**
	 * Leaves every field at its default; neither init nor addFixedSpells runs.
	 */
	public Enemy()
	{				
	}
	
	public Enemy(MapItem mapItem, int charId, int row, int col)
	{
		super();
		// enemyType is derived from the map item name; initStats and getCharacterName both switch
		// on it.
		this.enemyType = LevelHelper.getEnemyTypeByImagePath(mapItem.Item.Name);		
		this.imagePath = mapItem.Item.Name;
		this.charId = charId;
		this.row = row;
		this.col = col;
		this.isBoss = mapItem.IsSpecial;
		this.prizeCardId = mapItem.PrizeCardId;		
	
		// Custom dice are stored before init so that initStats, which only fills zero fields,
		// keeps them; 0 or less keeps the type default.
		if (mapItem.CustomAttackDice > 0)
			this.baseAttackDiceCount = mapItem.CustomAttackDice;
		
		if (mapItem.CustomDefenseDice > 0)
			this.baseDefenseDiceCount = mapItem.CustomDefenseDice;
		
		// A blank or whitespace-only special name is ignored.
		if (mapItem.SpecialCharName != null && mapItem.SpecialCharName.trim().length() > 0)
			this.name = mapItem.SpecialCharName;
		
		if (mapItem.PrizeGold > 0)
			this.goldPerKill = mapItem.PrizeGold;
		
		// init must follow the custom values above and precede copying life, because initStats is
		// what sets baseLifePoints.
		init();
		this.currentLifePoints = this.baseLifePoints;
		// Abilities are looked up after type and stats are set, with this enemy passed to
		// CardsHelper.
		addFixedSpells(GameContext.ctx);
	}
	
	/**
	 * Uses the static GameContext.ctx, so that context must be set first; stats are filled between
	 * the base init and initAsset.
	 */
	public void init()
	{
		super.init(GameContext.ctx);
		initStats();
		super.initAsset();
	}
	
	/**
	 * A new AIEngine is created on each call.
	 */
	public void setup(GameCamera camera)
	{
		this.aiEngine = new AIEngine(this);
		this.camera = camera;
	}
	
	@Override
	public int getIconResId()
	{
		// Looks up "<imagePath>_icon" among drawables; Resources.getIdentifier returns 0 when no
		// such resource exists.
		return GameContext.ctx.getResources().getIdentifier(this.imagePath + "_icon", "drawable", XQContext.packageName);
	}
	
	@Override
	public int getImageResId()
	{
		return GameContext.ctx.getResources().getIdentifier(this.imagePath, "drawable", XQContext.packageName);
	}

	@Override
	protected String getCharacterName(Context context)
	{
		switch (this.enemyType)
		{
			case enemy_goblin:
				return context.getString(R.string.gmEnemyGoblin);
			case enemy_orc:
				return context.getString(R.string.gmEnemyOrc);
			case enemy_necromancer:
				return context.getString(R.string.gmEnemyNecromancer);
			case enemy_wolfwarrior:
				return context.getString(R.string.gmEnemyWolfWarrior);
			case enemy_skeletonking:
				return context.getString(R.string.gmEnemySkeletonKing);
			case enemy_zombie_orc:
				return context.getString(R.string.gmEnemyZombie);
			case enemy_savage:
				return context.getString(R.string.gmEnemySavage);
			case enemy_daemon:
				return context.getString(R.string.gmEnemyDaemon);
			case enemy_evil_spirit:
				return context.getString(R.string.gmEnemyEvilSprit);
			case enemy_dragon:
				return context.getString(R.string.gmEnemyDragon);
			case enemy_minion:
				return context.getString(R.string.gmEnemyMinion);
			case enemy_abomination:
				return context.getString(R.string.gmEnemyAbomination);
			case enemy_chaos_knight:
				return context.getString(R.string.gmEnemyChaosKnight);
			case enemy_chaos_lord:
				return context.getString(R.string.gmEnemyChaosLord);
			case enemy_harpy:
				return context.getString(R.string.gmEnemyHarpy);
			case enemy_witch:
				return context.getString(R.string.gmEnemyWitch);
			case enemy_wolfshaman:
				return context.getString(R.string.gmEnemyWolfShaman);
			default:
				// Types without a string resource show the enum name between double asterisks.
				return "**" + this.enemyType + "**";
		} 				
	}
	
	@Override
	protected String getCharacterDescription(Context context)
	{
		return "";
	}
	
	@Override
	protected String getCharacterAbilitiesDescription(Context context)
	{
		return "";
	}
	
	@Override
	protected void addFixedSpellsCategories()
	{
		//don't add anything
	}

	@Override
	public void draw(Canvas canvas, GameCamera gameCamera)
	{
		if (this.visibleToHeroes)
			super.draw(canvas, gameCamera);
	}
	
	@Override
	public void beginTurn(boolean enemiesInPlay)
	{
		super.beginTurn(enemiesInPlay);
		// Movement points are reset each turn to the base movement value before the AI starts.
		this.currentMovementPoints = this.baseMovementDiceCount;
		startAiEngine();
	}
	
	public void startAiEngine()
	{		
		this.aiEngine.beginTurn();		
	}
	
	@Override
	public void update(long currentTimeMs)
	{
		super.update(currentTimeMs);
		// The AI is advanced only while the inherited isPlayingTurn flag is set.
		if (this.isPlayingTurn)
			this.aiEngine.update(currentTimeMs);	
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Any exception from the engine's dispose is swallowed; the finally block clears both
		// references either way.
		try
		{
			if (this.aiEngine != null)
				this.aiEngine.dispose();
		}
		catch (Exception e)
		{
		}
		finally
		{
			this.aiEngine = null;
			this.camera = null;
		}

	}
	
	/**
	 * Arguments are attack dice, defense dice, life, movement, gold; e.g. an orc gets 3, 2, 1, 8,
	 * 15 unless already set. A type not listed leaves all stats untouched.
	 */
	private void initStats()
	{		
		switch(this.enemyType)
		{
			case enemy_goblin:				
				initStats(2, 1, 1, 10, 8);
				break;
			case enemy_orc:				
				initStats(3, 2, 1, 8, 15);
				break;
			case enemy_necromancer:				
				initStats(4, 4, 3, 7, 40);
				break;
			case enemy_wolfwarrior:				
				initStats(3, 3, 2, 6, 25);
				break;
			case enemy_skeletonking:				
				initStats(2, 2, 1, 6, 10);
				break;
			case enemy_zombie_orc:				
				initStats(2, 3, 1, 5, 15);
				break;
			case enemy_savage:				
				initStats(3, 4, 2, 4, 20);
				break;
			case enemy_daemon:				
				initStats(4, 5, 3, 6, 50);
				break;
			case enemy_evil_spirit:				
				initStats(3, 2, 2, 8, 0);
				break;
			case enemy_dragon:				
				initStats(2, 3, 2, 6, 0);
				break;
			case enemy_minion:				
				initStats(2, 1, 1, 10, 0);
				break;
			case enemy_abomination:				
				initStats(5, 4, 4, 4, 50);
				break;
			case enemy_chaos_knight:				
				initStats(3, 2, 3, 6, 25);
				break;
			case enemy_chaos_lord:				
				initStats(4, 4, 3, 7, 60);
				break;
			case enemy_harpy:				
				initStats(3, 2, 1, 15, 20);
				break;
			case enemy_witch:				
				initStats(2, 3, 2, 7, 40);
				break;
			case enemy_wolfshaman:				
				initStats(1, 2, 2, 8, 20);
				break;
		}
	}
	
	private void initStats(int baseAttackDiceCount, int baseDefenseDiceCount, int baseLifePoints, int baseMovementDiceCount, int goldPerKill)
	{
		// Each stat is set only if still zero, so map item values win: a goblin with
		// CustomAttackDice 5 keeps 5, not 2. A table gold of 0 leaves goldPerKill at 0.
		if (this.baseAttackDiceCount == 0)
			this.baseAttackDiceCount = baseAttackDiceCount;
		
		if (this.baseDefenseDiceCount == 0)
			this.baseDefenseDiceCount = baseDefenseDiceCount;	
		
		if (this.baseLifePoints == 0)
			this.baseLifePoints = baseLifePoints;
		
		if (this.baseMovementDiceCount == 0)
			this.baseMovementDiceCount = baseMovementDiceCount;
		
		if (this.goldPerKill == 0)
			this.goldPerKill = goldPerKill;
	}
	
	@Override
	protected void addFixedSpells(Context context)
	{
		// Replaces any existing spell list, then appends the looked-up abilities.
		this.spells = new ArrayList<GameCardSpell>();
		
		ArrayList<GameCardSpell> enemyAbilities = CardsHelper.getAbilitiesCardsForEnemy(context, this);
		if (enemyAbilities.size() > 0)
			this.spells.addAll(enemyAbilities);
	}

	public boolean isUndead()
	{
		// Only these two types count as undead.
		return this.enemyType == XQConsts.EnemiesTypes.enemy_skeletonking || this.enemyType == XQConsts.EnemiesTypes.enemy_zombie_orc;
	}
}
