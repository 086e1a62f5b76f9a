/*
 * Models a spell or ability card: a category and a type pick the card's picture, its localized
 * name and description, and a set of effect values. The constructor stores category, type and card
 * id, then calls init. init reads the name and description from Android string resources, then
 * fills the effect fields through initStats. Category and type are serialized but every effect
 * field is transient, so a card read back from a stream has all effects at false or zero until
 * init runs again with a Context. isHeroAbility reads both the category and one effect flag.
 */
package com.lanleria.xquestbase.domain.cards;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;

public class GameCardSpell extends GameCard {
    /**
     * Fixed so that streams written earlier stay readable; changing it makes Java serialization
     * reject cards saved with the old value.
     */
    private static final long serialVersionUID = -2058756990959543831L;

    /**
     * Persisted with the card; within this class only isHeroAbility reads it, while every lookup
     * below switches on spellType instead.
     */
    public XQConsts.SpellCategories spellCategory;
    /**
     * Persisted key for every lookup in this class; it must be non-null before init or
     * getImageResId runs, because a switch on a null enum throws NullPointerException.
     */
    public XQConsts.SpellTypes spellType;

    /**
     * Targeting flags: each case in initStats sets exactly one of these three, and a type without
     * a case sets none of them.
     */
    public transient boolean allowCastOnEnemy;
    public transient boolean allowCastOnHero;
    public transient boolean allowCastOnSelf;
    /**
     * These effect values are transient, so they are not written with the card and are rebuilt
     * from spellType by initStats; each type leaves the effects it does not name at zero or false.
     */
    public transient int directDamageDefendable;
    public transient int directDamageNotDefendable;
    public transient boolean targetSkipTurn;
    public transient int targetDefenseDiceCountUntilHurt;
    public transient int targetAttackDiceCountUntilHurt;
    public transient int increaseDefenseDiceCountUntilHurt;
    public transient boolean allowPassWalls;
    public transient int passOverTrapsTurns;
    public transient int increaseAttackActionsNextTurn;
    public transient int revealAndDisarmTrapsDistance;
    /**
     * Set by two types with different strengths: water3 sets 1, alongside one undefendable damage,
     * and hero_ability_ranger sets 3.
     */
    public transient int directDamageDefendableWithDoubleDice;
    public transient boolean defenseSameAttackUntilEnemyVisible;
    public transient boolean doubleMovementDiceCount;
    public transient int increaseLifePoints;
    public transient int increaseDefenseDiceCountUntilEnemyVisible;
    public transient int increaseEveryoneDefenseDiceCountUntilEnemyVisible;
    public transient int takeControlOfEnemyMaxAttack;
    public transient boolean evokeEvilSpirit;
    public transient boolean evokeStoneDragon;
    public transient int increaseAttackDiceCountUntilEnemyVisible;
    public transient int increaseLifePointsOnePerTurn;
    /**
     * Only the hero_ability_assassin case sets this flag.
     */
    public transient boolean keepSpellAfterUse;
    public transient int directDamageNotDefendableToAllUndead;
    /**
     * The three charsSameRoom fields are set only by enemy ability cases, each of which targets
     * the caster itself.
     */
    public transient boolean charsSameRoomSkipTurn;
    public transient int charsSameRoomIncreaseDefenseDiceCountUntilDefend;
    public transient int charsSameRoomIncreaseAttackDiceCountUntilAttack;
    public transient boolean evokeZombie;
    public transient boolean evokeTwoChaosKnight;

    /**
     * Leaves spellType null and every effect unset; spellType (and usually spellCategory and
     * cardId) must be assigned and init called before any lookup, or the switches throw.
     */
    public GameCardSpell() { }

    /**
     * The fields are assigned before init because every lookup init makes switches on spellType;
     * cardId is inherited from GameCard.
     */
    public GameCardSpell(Context ctx, XQConsts.SpellCategories category, XQConsts.SpellTypes type, int cardId) {
        this.spellCategory = category;
        this.spellType = type;
        this.cardId = cardId;
        init(ctx);
    }

    /**
     * Rebuilds the Context-dependent text and the transient effects, so it is the step to run
     * after the no-argument constructor or after deserialization. The text comes from the given
     * Context's resources, so its configuration decides the language.
     */
    public void init(Context ctx) {
        this.name = getCardName(ctx);
        this.description = getCardDescription(ctx);
        // initStats only sets fields and never clears them, so running init again for the same
        // spellType yields the same values.
        initStats();
    }

    /**
     * Maps each spellType to a drawable id; the witch and chaos lord abilities return enemy
     * drawables rather than spell ones. Types without a case fall out of the switch and get 0,
     * which Android treats as no resource.
     */
    @Override
    public int getImageResId() {
        switch (spellType) {
            case fire1 :
                return R.drawable.spell_fire_fireball;
            case fire2:
                return R.drawable.spell_fire_incinerate;
            case fire3:
                return R.drawable.spell_fire_frenzy;
            case water1:
                return R.drawable.spell_water_defense;
            case water2:
                return R.drawable.spell_water_tornado;
            case water3:
                return R.drawable.spell_water_wave;
            case air1:
                return R.drawable.spell_air_levitation;
            case air2:
                return R.drawable.spell_air_attack;
            case air3:
                return R.drawable.spell_air_vision;
            case earth1:
                return R.drawable.spell_earth_meteor;
            case earth2:
                return R.drawable.spell_earth_defense;
            case earth3:
                return R.drawable.spell_earth_movement;
            case heal1:
                return R.drawable.spell_heal_large;
            case heal2:
                return R.drawable.spell_heal_small;
            case heal3:
                return R.drawable.spell_heal_defense;
            case poison1:
                return R.drawable.spell_poison_smoke;
            case poison2:
                return R.drawable.spell_poison_age;
            case poison3:
                return R.drawable.spell_poison_column;
            case evocation1:
                return R.drawable.spell_evo_convert;
            case evocation2:
                return R.drawable.spell_evo_evilspirit;
            case evocation3:
                return R.drawable.spell_evo_dragon;
            case hero_ability_warrior:
                return R.drawable.spell_abi_warrior;
            case hero_ability_dwarf:
                return R.drawable.spell_abi_dwarf;
            case hero_ability_wizard:
                return R.drawable.spell_abi_wizard;
            case hero_ability_ranger:
                return R.drawable.spell_abi_ranger;
            case hero_ability_cleric:
                return R.drawable.spell_abi_cleric;
            case hero_ability_assassin:
                return R.drawable.spell_abi_assassin;
            case enemy_ability_necromancer:
                return R.drawable.spell_ene_necromancer;
            case enemy_ability_daemon:
                return R.drawable.spell_ene_daemon;
            case enemy_ability_wolfshaman:
                return R.drawable.spell_ene_wolfshaman;
            case enemy_ability_witch:
                return R.drawable.enemy_zombie_orc;
            case enemy_ability_chaos_lord:
                return R.drawable.enemy_chaos_knight;
            default:
        }
        return 0;
    }

    /**
     * Resolves the name through one string resource per spellType; a type without a case falls
     * past the switch and gets an empty string rather than null.
     */
    @Override
    protected String getCardName(Context ctx) {
        switch (spellType) {
            case fire1 :
                return ctx.getString(R.string.gmSpellFire1Name);
            case fire2:
                return ctx.getString(R.string.gmSpellFire2Name);
            case fire3:
                return ctx.getString(R.string.gmSpellFire3Name);
            case water1:
                return ctx.getString(R.string.gmSpellWater1Name);
            case water2:
                return ctx.getString(R.string.gmSpellWater2Name);
            case water3:
                return ctx.getString(R.string.gmSpellWater3Name);
            case air1:
                return ctx.getString(R.string.gmSpellAir1Name);
            case air2:
                return ctx.getString(R.string.gmSpellAir2Name);
            case air3:
                return ctx.getString(R.string.gmSpellAir3Name);
            case earth1:
                return ctx.getString(R.string.gmSpellEarth1Name);
            case earth2:
                return ctx.getString(R.string.gmSpellEarth2Name);
            case earth3:
                return ctx.getString(R.string.gmSpellEarth3Name);
            case heal1:
                return ctx.getString(R.string.gmSpellHeal1Name);
            case heal2:
                return ctx.getString(R.string.gmSpellHeal2Name);
            case heal3:
                return ctx.getString(R.string.gmSpellHeal3Name);
            case poison1:
                return ctx.getString(R.string.gmSpellPoison1Name);
            case poison2:
                return ctx.getString(R.string.gmSpellPoison2Name);
            case poison3:
                return ctx.getString(R.string.gmSpellPoison3Name);
            case evocation1:
                return ctx.getString(R.string.gmSpellEvocation1Name);
            case evocation2:
                return ctx.getString(R.string.gmSpellEvocation2Name);
            case evocation3:
                return ctx.getString(R.string.gmSpellEvocation3Name);
            case hero_ability_warrior:
                return ctx.getString(R.string.gmSpellAbiWarriorName);
            case hero_ability_dwarf:
                return ctx.getString(R.string.gmSpellAbiDwarfName);
            case hero_ability_wizard:
                return ctx.getString(R.string.gmSpellAbiWizardName);
            case hero_ability_ranger:
                return ctx.getString(R.string.gmSpellAbiRangerName);
            case hero_ability_cleric:
                return ctx.getString(R.string.gmSpellAbiClericName);
            case hero_ability_assassin:
                return ctx.getString(R.string.gmSpellAbiAssassinName);
            case enemy_ability_necromancer:
                return ctx.getString(R.string.gmSpellEneNecromancerName);
            case enemy_ability_daemon:
                return ctx.getString(R.string.gmSpellEneDaemonName);
            case enemy_ability_wolfshaman:
                return ctx.getString(R.string.gmSpellEneWolfShamanName);
            case enemy_ability_witch:
                return ctx.getString(R.string.gmSpellEneWitchName);
            case enemy_ability_chaos_lord:
                return ctx.getString(R.string.gmSpellEneChaosLordName);
            default:
        }
        return "";
    }

    /**
     * Same mapping as getCardName but to the description resources, with the same empty-string
     * result for a type without a case.
     */
    @Override
    protected String getCardDescription(Context ctx) {
        switch (spellType) {
            case fire1 :
                return ctx.getString(R.string.gmSpellFire1Description);
            case fire2:
                return ctx.getString(R.string.gmSpellFire2Description);
            case fire3:
                return ctx.getString(R.string.gmSpellFire3Description);
            case water1:
                return ctx.getString(R.string.gmSpellWater1Description);
            case water2:
                return ctx.getString(R.string.gmSpellWater2Description);
            case water3:
                return ctx.getString(R.string.gmSpellWater3Description);
            case air1:
                return ctx.getString(R.string.gmSpellAir1Description);
            case air2:
                return ctx.getString(R.string.gmSpellAir2Description);
            case air3:
                return ctx.getString(R.string.gmSpellAir3Description);
            case earth1:
                return ctx.getString(R.string.gmSpellEarth1Description);
            case earth2:
                return ctx.getString(R.string.gmSpellEarth2Description);
            case earth3:
                return ctx.getString(R.string.gmSpellEarth3Description);
            case heal1:
                return ctx.getString(R.string.gmSpellHeal1Description);
            case heal2:
                return ctx.getString(R.string.gmSpellHeal2Description);
            case heal3:
                return ctx.getString(R.string.gmSpellHeal3Description);
            case poison1:
                return ctx.getString(R.string.gmSpellPoison1Description);
            case poison2:
                return ctx.getString(R.string.gmSpellPoison2Description);
            case poison3:
                return ctx.getString(R.string.gmSpellPoison3Description);
            case evocation1:
                return ctx.getString(R.string.gmSpellEvocation1Description);
            case evocation2:
                return ctx.getString(R.string.gmSpellEvocation2Description);
            case evocation3:
                return ctx.getString(R.string.gmSpellEvocation3Description);
            case hero_ability_warrior:
                return ctx.getString(R.string.gmSpellAbiWarriorDescription);
            case hero_ability_dwarf:
                return ctx.getString(R.string.gmSpellAbiDwarfDescription);
            case hero_ability_wizard:
                return ctx.getString(R.string.gmSpellAbiWizardDescription);
            case hero_ability_ranger:
                return ctx.getString(R.string.gmSpellAbiRangerDescription);
            case hero_ability_cleric:
                return ctx.getString(R.string.gmSpellAbiClericDescription);
            case hero_ability_assassin:
                return ctx.getString(R.string.gmSpellAbiAssassinDescription);
            case enemy_ability_necromancer:
                return ctx.getString(R.string.gmSpellEneNecromancerDescription);
            case enemy_ability_daemon:
                return ctx.getString(R.string.gmSpellEneDaemonDescription);
            case enemy_ability_wolfshaman:
                return ctx.getString(R.string.gmSpellEneWolfShamanDescription);
            case enemy_ability_witch:
                return ctx.getString(R.string.gmSpellEneWitchDescription);
            case enemy_ability_chaos_lord:
                return ctx.getString(R.string.gmSpellEneChaosLordDescription);
            default:
        }
        return "";
    }

    /**
     * Fills the effect fields for the current spellType, each case setting one targeting flag plus
     * its effects. For example fire1 gives allowCastOnEnemy true and directDamageDefendable 2,
     * while water3 gives directDamageNotDefendable 1 and directDamageDefendableWithDoubleDice 1.
     * Fields a case does not touch keep their prior value, which is false or zero on a new or
     * deserialized card.
     */
    protected void initStats() {
        switch (spellType) {
            case fire1 :
                allowCastOnEnemy = true;
                directDamageDefendable =2;
                break;
            case fire2:
                allowCastOnEnemy = true;
                directDamageNotDefendable = 1;
                break;
            case fire3:
                allowCastOnHero = true;
                // This hero-targeted case sets both target dice counts, 1 for defense and 5 for
                // attack.
                targetDefenseDiceCountUntilHurt = 1;
                targetAttackDiceCountUntilHurt = 5;
                break;
            case water1:
                allowCastOnHero = true;
                increaseDefenseDiceCountUntilHurt = 1;
                break;
            // water2 carries the same stats as fire1: enemy target and 2 defendable damage.
            case water2:
                allowCastOnEnemy = true;
                directDamageDefendable = 2;
                break;
            // The only case combining an undefendable hit with a double-dice defendable one.
            case water3:
                allowCastOnEnemy = true;
                directDamageNotDefendable = 1;
                directDamageDefendableWithDoubleDice = 1;
                break;
            case air1:
                allowCastOnHero = true;
                passOverTrapsTurns = 3;
                break;
            case air2:
                allowCastOnHero = true;
                increaseAttackActionsNextTurn = 2;
                break;
            case air3:
                allowCastOnHero = true;
                revealAndDisarmTrapsDistance = 10;
                break;
            // earth1 and poison1 carry identical stats, one undefendable damage plus a skipped
            // turn; only their text and image differ.
            case earth1:
                allowCastOnEnemy = true;
                directDamageNotDefendable = 1;
                targetSkipTurn = true;
                break;
            case earth2:
                allowCastOnHero = true;
                defenseSameAttackUntilEnemyVisible = true;
                break;
            case earth3:
                allowCastOnHero = true;
                doubleMovementDiceCount = true;
                break;
            // heal1 restores 4 life points and heal2 restores 3; both target a hero.
            case heal1:
                allowCastOnHero = true;
                increaseLifePoints = 4;
                break;
            case heal2:
                allowCastOnHero = true;
                increaseLifePoints = 3;
                break;
            // Uses the Everyone field rather than the per-caster
            // increaseDefenseDiceCountUntilEnemyVisible that the dwarf ability sets.
            case heal3:
                allowCastOnHero = true;
                increaseEveryoneDefenseDiceCountUntilEnemyVisible = 1;
                break;
            case poison1:
                allowCastOnEnemy = true;
                directDamageNotDefendable = 1;
                targetSkipTurn = true;
                break;
            case poison2:
                allowCastOnEnemy = true;
                targetDefenseDiceCountUntilHurt = 1;
                break;
            case poison3:
                allowCastOnEnemy = true;
                targetAttackDiceCountUntilHurt = 1;
                break;
            // The value 3 is stored as a cap named for the enemy's attack; how it is compared is
            // left to the code that reads it.
            case evocation1:
                allowCastOnEnemy = true;
                takeControlOfEnemyMaxAttack = 3;
                break;
            case evocation2:
                allowCastOnHero = true;
                evokeEvilSpirit = true;
                break;
            case evocation3:
                allowCastOnHero = true;
                evokeStoneDragon = true;
                break;
            // Warrior, dwarf, wizard, cleric and assassin abilities all cast on self, which is
            // what isHeroAbility checks.
            case hero_ability_warrior:
                allowCastOnSelf = true;
                increaseAttackDiceCountUntilEnemyVisible = 3;
                break;
            case hero_ability_dwarf:
                allowCastOnSelf = true;
                increaseDefenseDiceCountUntilEnemyVisible = 2;
                break;
            case hero_ability_wizard:
                allowCastOnSelf = true;
                // Stored as a plain 3 here; spreading it one point per turn is up to the code that
                // reads the field.
                increaseLifePointsOnePerTurn = 3;
                break;
            // The ranger ability is the only hero ability that targets an enemy, so
            // allowCastOnSelf stays false and isHeroAbility returns false for it.
            case hero_ability_ranger:
                allowCastOnEnemy = true;
                directDamageDefendableWithDoubleDice = 3;
                break;
            case hero_ability_cleric:
                allowCastOnSelf = true;
                directDamageNotDefendableToAllUndead = 1;
                break;
            // Sets two effect flags besides the targeting flag: passing walls and keeping the card
            // after use.
            case hero_ability_assassin:
                allowCastOnSelf = true;
                allowPassWalls = true;
                keepSpellAfterUse = true;
                break;
            // Each enemy ability case casts on self and sets one room-wide or evoke effect.
            case enemy_ability_necromancer:
                allowCastOnSelf = true;
                charsSameRoomIncreaseAttackDiceCountUntilAttack = 1;
                break;
            case enemy_ability_daemon:
                allowCastOnSelf = true;
                charsSameRoomSkipTurn = true;
                break;
            case enemy_ability_wolfshaman:
                allowCastOnSelf = true;
                charsSameRoomIncreaseDefenseDiceCountUntilDefend = 1;
                break;
            case enemy_ability_witch:
                allowCastOnSelf = true;
                evokeZombie = true;
                break;
            // Evoking two knights is a single boolean; the count lives only in the field name.
            case enemy_ability_chaos_lord:
                allowCastOnSelf = true;
                evokeTwoChaosKnight = true;
                break;
            // A type without a case sets nothing here, leaving the card with no targeting flag and
            // no effects.
            default:
        }
    }

    /**
     * True only when the stored category is hero_ability and initStats has set allowCastOnSelf.
     * For example a hero_ability_warrior card gives true, a hero_ability_ranger card gives false
     * because its case targets enemies, and any card read back from a stream gives false until
     * init reruns, since the flag is transient.
     */
    public boolean isHeroAbility() {
        return spellCategory == XQConsts.SpellCategories.hero_ability &&
                allowCastOnSelf;
    }
}
