/*
 * Item card whose stored state is itemType plus two per-card values, the gold amount and the
 * monster to spawn; init restores everything else. It keeps a drawn gold amount, resolves a
 * spawned monster once, and sets the transient flags and amounts in initStats. It then builds name
 * and description, whose formats read those amounts. Each switch maps a type to its image, name or
 * text, falling back to 0 or an empty string.
 */
package com.lanleria.xquestbase.domain.cards;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.engine.LevelHelper;

public class GameCardItem extends GameCard {
    private static final long serialVersionUID = -5264983360315948721L;

    /**
     * Every method below switches on it, so it must be non-null before init; only the no-arg
     * constructor leaves it null.
     */
    public XQConsts.CardItemTypes itemType;
    /**
     * The gold a gold card pays; stored, since each card gets its own amount.
     */
    public int increaseGold;
    /**
     * The monster a SpawnMonster card brings; stored, since it is drawn at random.
     */
    public XQConsts.EnemiesTypes spawnEnemyType;

    /**
     * As in GameCardSpell, the stats below are transient and rebuilt by init from itemType.
     */
    public transient boolean doubleAttacksActions;
    public transient boolean doubleMovementDiceCount;
    public transient boolean spawnEnemy;
    public transient int increaseLifePointsNotOverMax;
    public transient int increaseAttackDiceCount;
    public transient int increaseDefenseDiceCount;

    public GameCardItem() { }

    /**
     * A null type (nothing found) is an empty chest.
     */
    public GameCardItem(Context ctx, XQConsts.CardItemTypes type, int goldAmount, int cardId) {
        // e.g. new GameCardItem(ctx, null, 0, 5) becomes empty chest card 5 with no gold.
        this.itemType = type == null ? XQConsts.CardItemTypes.EmptyChest : type;
        this.cardId = cardId;
        init(ctx, goldAmount);
    }

    /**
     * Rebuilds the stats and texts. A goldAmount of 0 keeps the stored amount (cards loaded
     * from a save are re-initialised with 0).
     */
    public void init(Context ctx, int goldAmount) {
        // e.g. a GoldChest built with 50 stores 50; after loading, init(ctx, 0) keeps 50 and the
        // text shows it again. A negative amount is ignored just like 0.
        if (goldAmount > 0)
            this.increaseGold = goldAmount;
        // Drawn only while unset, so a loaded card keeps its stored monster and a second init
        // never draws again; other types leave it null.
        if (itemType == XQConsts.CardItemTypes.SpawnMonster && spawnEnemyType == null)
            spawnEnemyType = LevelHelper.getRandomSpawnEnemyType();
        initStats();
        this.name = getCardName(ctx);
        this.description = getCardDescription(ctx);
    }

    @Override
    public int getImageResId() {
        // An unlisted type gives resource id 0.
        switch (itemType) {
            case EmptyChest: return R.drawable.item_empty_chest;
            case GoldChest: return R.drawable.item_gold_chest;
            case GoldPurse: return R.drawable.item_gold_purse;
            case SpawnMonster: return R.drawable.item_spawn_monster;
            case TrapDamage: return R.drawable.item_trap_damage;
            case TrapBlock: return R.drawable.item_trap_block;
            case DoubleAttackActions: return R.drawable.item_double_attack;
            case DoubleMovementDice: return R.drawable.item_double_move;
            case AddLargeDefenseDice: return R.drawable.item_large_defense;
            case AddMinorDefenseDice: return R.drawable.item_minor_defense;
            case AddLargeAttackDice: return R.drawable.item_large_attack;
            case AddMinorAttackDice: return R.drawable.item_minor_attack;
            case AddLargeLifePoints: return R.drawable.item_large_life;
            case AddMinorLifePoints: return R.drawable.item_minor_life;
            default:
        }
        return 0;
    }

    @Override
    protected String getCardName(Context ctx) {
        // Names resolve through ctx when init runs; an unmatched type gives an empty name, not
        // null.
        switch (itemType) {
            case EmptyChest: return ctx.getString(R.string.gmItemEmptyChestName);
            case GoldChest: return ctx.getString(R.string.gmItemGoldChestName);
            case GoldPurse: return ctx.getString(R.string.gmItemGoldPurseName);
            case SpawnMonster: return ctx.getString(R.string.gmItemSpawnMonsterName);
            case TrapDamage: return ctx.getString(R.string.gmItemTrapDamageName);
            case TrapBlock: return ctx.getString(R.string.gmItemTrapBlockName);
            case DoubleAttackActions: return ctx.getString(R.string.gmItemDoubleAttackName);
            case DoubleMovementDice: return ctx.getString(R.string.gmItemDoubleMoveName);
            case AddLargeDefenseDice: return ctx.getString(R.string.gmItemLargeDefenseName);
            case AddMinorDefenseDice: return ctx.getString(R.string.gmItemMinorDefenseName);
            case AddLargeAttackDice: return ctx.getString(R.string.gmItemLargeAttackName);
            case AddMinorAttackDice: return ctx.getString(R.string.gmItemMinorAttackName);
            case AddLargeLifePoints: return ctx.getString(R.string.gmItemLargeLifeName);
            case AddMinorLifePoints: return ctx.getString(R.string.gmItemMinorLifeName);
            default:
        }
        return "";
    }

    @Override
    protected String getCardDescription(Context ctx) {
        switch (itemType) {
            case EmptyChest: return ctx.getString(R.string.gmItemEmptyChestDescription);
            // Both gold types share one text, formatted with the stored gold amount.
            case GoldChest:
            case GoldPurse: return ctx.getString(R.string.gmItemGoldDescription, increaseGold);
            case SpawnMonster: return ctx.getString(R.string.gmItemSpawnMonsterDescription);
            case TrapDamage: return ctx.getString(R.string.gmItemTrapDamageDescription);
            case TrapBlock: return ctx.getString(R.string.gmItemTrapBlockDescription);
            case DoubleAttackActions: return ctx.getString(R.string.gmItemDoubleAttackDescription);
            case DoubleMovementDice: return ctx.getString(R.string.gmItemDoubleMoveDescription);
            // Large and Minor share a text formatted with the amount initStats set, e.g. 2 for
            // AddLargeDefenseDice, so initStats has to run before the texts are built.
            case AddLargeDefenseDice:
            case AddMinorDefenseDice: return ctx.getString(R.string.gmItemDefenseDescription, increaseDefenseDiceCount);
            case AddLargeAttackDice:
            case AddMinorAttackDice: return ctx.getString(R.string.gmItemAttackDescription, increaseAttackDiceCount);
            // Life texts show 4 for Large and 2 for Minor.
            case AddLargeLifePoints:
            case AddMinorLifePoints: return ctx.getString(R.string.gmItemLifeDescription, increaseLifePointsNotOverMax);
            default:
        }
        return "";
    }

    private void initStats() {
        // Sets at most one field per type; EmptyChest, GoldChest, GoldPurse, TrapDamage and
        // TrapBlock set none, so their stats stay false and 0.
        switch (itemType) {
            // spawnEnemy only flags the type; which monster appears is the stored spawnEnemyType.
            case SpawnMonster:
                spawnEnemy = true;
                break;
            case DoubleAttackActions:
                doubleAttacksActions = true;
                break;
            case DoubleMovementDice:
                doubleMovementDiceCount = true;
                break;
            case AddLargeDefenseDice:
                increaseDefenseDiceCount = 2;
                break;
            case AddMinorDefenseDice:
                increaseDefenseDiceCount = 1;
                break;
            case AddLargeAttackDice:
                increaseAttackDiceCount = 2;
                break;
            case AddMinorAttackDice:
                increaseAttackDiceCount = 1;
                break;
            case AddLargeLifePoints:
                increaseLifePointsNotOverMax = 4;
                break;
            case AddMinorLifePoints:
                increaseLifePointsNotOverMax = 2;
                break;
            // Only an unlisted type lands here, and it gets no stats.
            default:
        }
    }
}
