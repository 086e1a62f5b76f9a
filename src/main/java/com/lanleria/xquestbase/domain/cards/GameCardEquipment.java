/*
 * Equipment card whose whole behaviour derives from equipType. initStats fills the transient stat
 * fields from a fixed per-type table, then the name comes from string resources and the
 * description from CardsHelper. The same switch pattern maps the type to a drawable and a name,
 * and an unmatched type falls back to 0, an empty string or Java defaults. Identity is cardId
 * alone, which lets a cardId-only probe find copies in collections. The price drives getSellCost,
 * and allowedHeroes drives IsHeroAllowed.
 */
package com.lanleria.xquestbase.domain.cards;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQConsts.EquipCategories;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.engine.CardsHelper;

import java.util.EnumSet;

public class GameCardEquipment extends GameCard {
    private static final long serialVersionUID = 6418503192417655213L;

    /**
     * Must be set before init or any switch method: switching on a null enum throws
     * NullPointerException, which is what happens with the no-arg constructor.
     */
    public XQConsts.EquipTypes equipType;

    /**
     * As in GameCardSpell, only equipType (and cardId) is stored; init rebuilds everything below.
     */
    public transient EquipCategories equipCategory;
    public transient int goldCost;
    public transient boolean isQuestItem;
    public transient boolean forbidShield;
    public transient int attackDiceCount;
    public transient int increaseAttackDiceCount;
    public transient int defenseDiceCount;
    public transient int increaseDefenseDiceCount;
    public transient int decreaseMovementDiceCount;
    public transient int increaseMovementDirectCount;
    public transient boolean allowDiagonalAttack;
    public transient boolean canBeThrown;
    public transient int increaseLifeAmount;
    public transient float increaseGoldFactor;
    public transient float increaseLuckFactor;
    public transient boolean allowRecoverSpell;
    /**
     * Heroes that may equip the card; null means everybody.
     */
    public transient EnumSet<HeroesTypes> allowedHeroes;

    /**
     * Leaves equipType null: also used as a probe that only carries cardId (see equals).
     */
    public GameCardEquipment() { }

    /**
     * Sets both stored fields and then runs init, so the card is complete on return; ctx serves
     * only to resolve strings.
     */
    public GameCardEquipment(Context ctx, XQConsts.EquipTypes type, int cardId) {
        this.equipType = type;
        this.cardId = cardId;
        init(ctx);
    }

    /**
     * Rebuilds the stats, then the texts (the description lists the stats).
     */
    public void init(Context ctx) {
        // Each type's case assigns the same fields every time, so running init again after
        // loading, or on a live card, gives identical values.
        initStats();
        this.name = getCardName(ctx);
        this.description = getCardDescription(ctx);
    }

    /**
     * Cards are copied between the quest pool and the heroes, so a copy is the same card when it
     * has the same cardId.
     */
    @Override
    public boolean equals(Object o) {
        // Any two equipment cards with the same cardId are equal whatever their type, so cardIds
        // must be unique among equipment cards; e.g. list.remove of a probe holding cardId 7
        // removes a stored copy of card 7.
        return o instanceof GameCardEquipment && ((GameCardEquipment) o).cardId == cardId;
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash sets and maps holding cards also go by cardId.
        return cardId;
    }

    public boolean IsHeroAllowed(HeroesTypes heroType) {
        // e.g. plate_armor with elf gives false, and ring_of_luck, whose set is null, gives true
        // for any hero.
        return allowedHeroes == null || allowedHeroes.contains(heroType);
    }

    public int getSellCost() {
        // Half the price, truncated: long_sword 600 sells for 300, staff 150 for 75.
        return goldCost / 2;
    }

    @Override
    public int getImageResId() {
        // A type without a case here returns 0, meaning no drawable.
        switch (equipType) {
            case short_sword: return R.drawable.equip_short_sword;
            case broad_sword: return R.drawable.equip_broad_sword;
            case long_sword: return R.drawable.equip_long_sword;
            case battle_axe: return R.drawable.equip_battle_axe;
            case great_axe: return R.drawable.equip_great_axe;
            case war_hammer: return R.drawable.equip_war_hammer;
            case spear: return R.drawable.equip_spear;
            case staff: return R.drawable.equip_staff;
            case halberd: return R.drawable.equip_halberd;
            case throwing_dagger: return R.drawable.equip_throwing_dagger;
            case throwing_axe: return R.drawable.equip_throwing_axe;
            case javelin: return R.drawable.equip_javelin;
            case buckler: return R.drawable.equip_buckler;
            case round_shield: return R.drawable.equip_round_shield;
            case tower_shield: return R.drawable.equip_tower_shield;
            case leather_armor: return R.drawable.equip_leather_armor;
            case chain_mail: return R.drawable.equip_chain_mail;
            case plate_armor: return R.drawable.equip_plate_armor;
            case wizard_cloak: return R.drawable.equip_wizard_cloak;
            case leather_cap: return R.drawable.equip_leather_cap;
            case iron_helmet: return R.drawable.equip_iron_helmet;
            case amulet_of_life: return R.drawable.equip_amulet_of_life;
            case amulet_of_spells: return R.drawable.equip_amulet_of_spells;
            case ring_of_fortune: return R.drawable.equip_ring_of_fortune;
            case ring_of_luck: return R.drawable.equip_ring_of_luck;
            case leather_boots: return R.drawable.equip_leather_boots;
            case boots_of_speed: return R.drawable.equip_boots_of_speed;
            case quest_sword: return R.drawable.equip_quest_sword;
            case quest_shield: return R.drawable.equip_quest_shield;
            case quest_amulet: return R.drawable.equip_quest_amulet;
            default:
        }
        return 0;
    }

    @Override
    protected String getCardName(Context ctx) {
        // Strings resolve through ctx's resources when init runs, so name keeps that language
        // until init runs again; an unmatched type gives an empty name, not null.
        switch (equipType) {
            case short_sword: return ctx.getString(R.string.gmEquipShortSword);
            case broad_sword: return ctx.getString(R.string.gmEquipBroadSword);
            case long_sword: return ctx.getString(R.string.gmEquipLongSword);
            case battle_axe: return ctx.getString(R.string.gmEquipBattleAxe);
            case great_axe: return ctx.getString(R.string.gmEquipGreatAxe);
            case war_hammer: return ctx.getString(R.string.gmEquipWarHammer);
            case spear: return ctx.getString(R.string.gmEquipSpear);
            case staff: return ctx.getString(R.string.gmEquipStaff);
            case halberd: return ctx.getString(R.string.gmEquipHalberd);
            case throwing_dagger: return ctx.getString(R.string.gmEquipThrowingDagger);
            case throwing_axe: return ctx.getString(R.string.gmEquipThrowingAxe);
            case javelin: return ctx.getString(R.string.gmEquipJavelin);
            case buckler: return ctx.getString(R.string.gmEquipBuckler);
            case round_shield: return ctx.getString(R.string.gmEquipRoundShield);
            case tower_shield: return ctx.getString(R.string.gmEquipTowerShield);
            case leather_armor: return ctx.getString(R.string.gmEquipLeatherArmor);
            case chain_mail: return ctx.getString(R.string.gmEquipChainMail);
            case plate_armor: return ctx.getString(R.string.gmEquipPlateArmor);
            case wizard_cloak: return ctx.getString(R.string.gmEquipWizardCloak);
            case leather_cap: return ctx.getString(R.string.gmEquipLeatherCap);
            case iron_helmet: return ctx.getString(R.string.gmEquipIronHelmet);
            case amulet_of_life: return ctx.getString(R.string.gmEquipAmuletOfLife);
            case amulet_of_spells: return ctx.getString(R.string.gmEquipAmuletOfSpells);
            case ring_of_fortune: return ctx.getString(R.string.gmEquipRingOfFortune);
            case ring_of_luck: return ctx.getString(R.string.gmEquipRingOfLuck);
            case leather_boots: return ctx.getString(R.string.gmEquipLeatherBoots);
            case boots_of_speed: return ctx.getString(R.string.gmEquipBootsOfSpeed);
            case quest_sword: return ctx.getString(R.string.gmEquipQuestSword);
            case quest_shield: return ctx.getString(R.string.gmEquipQuestShield);
            case quest_amulet: return ctx.getString(R.string.gmEquipQuestAmulet);
            default:
        }
        return "";
    }

    /**
     * The card text is the list of its bonuses.
     */
    @Override
    protected String getCardDescription(Context ctx) {
        // Built from this object after initStats, so it reflects the stats of equipType.
        return CardsHelper.getEquipmentDescription(ctx, this);
    }

    /**
     * The catalogue: category, price, bonuses and the heroes allowed for each type. Casters
     * (wizard, evoker) are kept off heavy armour and big weapons.
     */
    private void initStats() {
        // The sets are created fresh on every call, so no two cards share a set object. fighters
        // is warrior, dwarf, ranger and cleric; notCasters is every hero except wizard and evoker,
        // so elf and assassin may take a short_sword but not a broad_sword.
        EnumSet<HeroesTypes> fighters = EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf, HeroesTypes.ranger, HeroesTypes.cleric);
        // complementOf works over all HeroesTypes constants, so a hero added to the enum is
        // allowed wherever notCasters is used, but not in fighters or the explicit lists.
        EnumSet<HeroesTypes> notCasters = EnumSet.complementOf(EnumSet.of(HeroesTypes.wizard, HeroesTypes.evoker));
        // Each case sets only the fields it needs, always through set first; every other stat
        // keeps its Java default of 0, false or null.
        switch (equipType) {
            case short_sword:
                set(EquipCategories.Weapon, 200, notCasters);
                increaseAttackDiceCount = 1;
                break;
            case broad_sword:
                set(EquipCategories.Weapon, 450, fighters);
                increaseAttackDiceCount = 2;
                break;
            // broad_sword and long_sword give the same +2; the extra 150 gold of long_sword buys
            // allowDiagonalAttack.
            case long_sword:
                set(EquipCategories.Weapon, 600, fighters);
                increaseAttackDiceCount = 2;
                allowDiagonalAttack = true;
                break;
            // The heavy weapons set attackDiceCount instead of increaseAttackDiceCount, together
            // with forbidShield; no entry sets both attack fields.
            case battle_axe:
                set(EquipCategories.Weapon, 700, EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf));
                attackDiceCount = 4;
                forbidShield = true;
                break;
            // great_axe adds one die over battle_axe and carries decreaseMovementDiceCount 1; at
            // 1100 (sells 550) it is the dearest Weapon card.
            case great_axe:
                set(EquipCategories.Weapon, 1100, EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf));
                attackDiceCount = 5;
                forbidShield = true;
                decreaseMovementDiceCount = 1;
                break;
            case war_hammer:
                set(EquipCategories.Weapon, 500, EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf, HeroesTypes.cleric));
                increaseAttackDiceCount = 2;
                break;
            case spear:
                set(EquipCategories.Weapon, 250, notCasters);
                increaseAttackDiceCount = 1;
                allowDiagonalAttack = true;
                break;
            // With null heroes, the staff is the only Weapon-category card that wizard and evoker
            // may use.
            case staff:
                set(EquipCategories.Weapon, 150, null);
                increaseAttackDiceCount = 1;
                allowDiagonalAttack = true;
                break;
            // halberd is the only entry combining a fixed attackDiceCount, allowDiagonalAttack and
            // forbidShield.
            case halberd:
                set(EquipCategories.Weapon, 900, fighters);
                attackDiceCount = 4;
                allowDiagonalAttack = true;
                forbidShield = true;
                break;
            // Ranged cards set only canBeThrown and differ in price and allowed heroes; the dagger
            // is open to all.
            case throwing_dagger:
                set(EquipCategories.Ranged, 100, null);
                canBeThrown = true;
                break;
            case throwing_axe:
                set(EquipCategories.Ranged, 150, notCasters);
                canBeThrown = true;
                break;
            case javelin:
                set(EquipCategories.Ranged, 120, notCasters);
                canBeThrown = true;
                break;
            case buckler:
                set(EquipCategories.Shield, 150, notCasters);
                increaseDefenseDiceCount = 1;
                break;
            // round_shield adds 1 life on top of buckler's defence die, for 150 more gold and only
            // fighters.
            case round_shield:
                set(EquipCategories.Shield, 300, fighters);
                increaseDefenseDiceCount = 1;
                increaseLifeAmount = 1;
                break;
            // tower_shield, great_axe, chain_mail and plate_armor are the entries that set
            // decreaseMovementDiceCount 1.
            case tower_shield:
                set(EquipCategories.Shield, 500, EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf));
                increaseDefenseDiceCount = 2;
                decreaseMovementDiceCount = 1;
                break;
            case leather_armor:
                set(EquipCategories.Armor, 250, notCasters);
                increaseDefenseDiceCount = 1;
                break;
            // As the heavy weapons do for attack, heavy armour sets defenseDiceCount instead of
            // increaseDefenseDiceCount.
            case chain_mail:
                set(EquipCategories.Armor, 700, fighters);
                defenseDiceCount = 4;
                decreaseMovementDiceCount = 1;
                break;
            case plate_armor:
                set(EquipCategories.Armor, 1200, EnumSet.of(HeroesTypes.warrior, HeroesTypes.dwarf));
                defenseDiceCount = 5;
                decreaseMovementDiceCount = 1;
                break;
            // The only armour open to wizard and evoker; elf shares it, and it gives the same
            // bonuses as iron_helmet.
            case wizard_cloak:
                set(EquipCategories.Armor, 400, EnumSet.of(HeroesTypes.wizard, HeroesTypes.evoker, HeroesTypes.elf));
                increaseDefenseDiceCount = 1;
                increaseLifeAmount = 1;
                break;
            // leather_cap is the only helmet with no hero restriction.
            case leather_cap:
                set(EquipCategories.Helmet, 120, null);
                increaseDefenseDiceCount = 1;
                break;
            case iron_helmet:
                set(EquipCategories.Helmet, 350, fighters);
                increaseDefenseDiceCount = 1;
                increaseLifeAmount = 1;
                break;
            case amulet_of_life:
                set(EquipCategories.Amulet, 600, null);
                increaseLifeAmount = 2;
                break;
            // Open to all but warrior, dwarf and ranger; no other entry sets allowRecoverSpell.
            case amulet_of_spells:
                set(EquipCategories.Amulet, 800, EnumSet.of(HeroesTypes.wizard, HeroesTypes.elf, HeroesTypes.evoker,
                        HeroesTypes.cleric, HeroesTypes.assassin));
                allowRecoverSpell = true;
                break;
            // Rings give float factors instead of dice; ring_of_luck's 0.2f reappears on
            // quest_amulet.
            case ring_of_fortune:
                set(EquipCategories.Ring, 700, null);
                increaseGoldFactor = 0.5f;
                break;
            case ring_of_luck:
                set(EquipCategories.Ring, 500, null);
                increaseLuckFactor = 0.2f;
                break;
            // Movement gains go to increaseMovementDirectCount, a separate field from the
            // decreaseMovementDiceCount penalties above.
            case leather_boots:
                set(EquipCategories.Boots, 200, null);
                increaseMovementDirectCount = 1;
                break;
            case boots_of_speed:
                set(EquipCategories.Boots, 400, null);
                increaseMovementDirectCount = 2;
                break;
            // isQuestItem is set only for these three cards, each priced 1000 and so selling for
            // 500.
            case quest_sword:
                set(EquipCategories.Weapon, 1000, notCasters);
                isQuestItem = true;
                increaseAttackDiceCount = 3;
                allowDiagonalAttack = true;
                break;
            case quest_shield:
                set(EquipCategories.Shield, 1000, notCasters);
                isQuestItem = true;
                increaseDefenseDiceCount = 2;
                increaseLifeAmount = 1;
                break;
            // quest_amulet combines amulet_of_life's +2 life with ring_of_luck's 0.2f luck.
            case quest_amulet:
                set(EquipCategories.Amulet, 1000, null);
                isQuestItem = true;
                increaseLifeAmount = 2;
                increaseLuckFactor = 0.2f;
                break;
            // Reached only by a constant that lacks a case: the card keeps a null category, cost 0
            // and, with allowedHeroes null, no hero limit.
            default:
        }
    }

    /**
     * Called first in every case, so category, price and hero limit are always assigned together.
     */
    private void set(EquipCategories category, int cost, EnumSet<HeroesTypes> heroes) {
        equipCategory = category;
        goldCost = cost;
        allowedHeroes = heroes;
    }
}
