/*
 * Defines a playable hero whose icon, portrait, localized texts, starting dice and bonuses, fixed
 * spell categories and ability cards are all chosen by switching on heroType. The typed
 * constructor must set heroType before calling init, because initStats reads it; it then fills
 * current life from the base value that initStats just assigned. The no-argument constructor
 * leaves heroType null, and any switch on a null enum throws NullPointerException. So a hero built
 * that way needs heroType set before any lookup method runs.
 */
package com.lanleria.xquestbase.domain;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.quest.MapItem;
import com.lanleria.xquestbase.engine.CardsHelper;

import java.util.ArrayList;

public class Hero extends LevelCharacter {
	private static final long serialVersionUID = -4221853249006302806L;
	
	public Hero() {
		super();
	}
	
	/**
	 * heroType and charId are assigned first so that init, and the initStats call inside it, see
	 * the chosen type.
	 */
	public Hero(Context mContext, XQConsts.HeroesTypes pHeroType, int pCharId) {
		super();
		
		heroType = pHeroType;
		charId = pCharId;
		init(mContext);
		// This runs after init because baseLifePoints is only set by initStats; a warrior, for
		// example, starts at 8 of 8 life points.
		currentLifePoints = baseLifePoints;
	}
	
	public XQConsts.HeroesTypes heroType;

	@Override
	public void init(Context mContext) {
		// The flag is set before super.init runs, so it is already true while the superclass
		// initializes.
		isHero = true;
		super.init(mContext);
		
		// Stats are applied after super.init, so the per-type values written here are the ones
		// left in the base fields when init returns.
		initStats();
	}

	/**
	 * Stores the grid cell, then delegates to the parameterless initAsset; mapItem is not read
	 * here.
	 */
	public void initAsset(MapItem mapItem, int pRow, int pCol) {
		row = pRow;
		col = pCol;
		super.initAsset();
	}

	@Override
	public int getIconResId() {
		// Returns a drawable resource id. Any type not listed yields 0, which Android never uses
		// as a valid resource id.
		switch (heroType) {
		case warrior:
			return R.drawable.char_warrior_icon;

		case dwarf:
			return R.drawable.char_dwarf_icon;

		case elf:
			return R.drawable.char_elf_icon;
			
		case wizard:
			return R.drawable.char_wizard_icon;
			
		case assassin:
			return R.drawable.char_assassin_icon;			
		
		case evoker:
			return R.drawable.char_evoker_icon;		
			
		case ranger:
			return R.drawable.char_ranger_icon;

		case cleric:
			return R.drawable.char_cleric_icon;
			
		default:
			return 0;
		}
	}

	@Override
	public int getImageResId() {
		switch (heroType) {
		case warrior:
			return R.drawable.char_warrior;

		case dwarf:
			return R.drawable.char_dwarf;

		case elf:
			return R.drawable.char_elf;
			
		case wizard:
			return R.drawable.char_wizard;
			
		case assassin:
			return R.drawable.char_assassin;			
		
		case evoker:
			return R.drawable.char_evoker;		
			
		case ranger:
			return R.drawable.char_ranger;

		case cleric:
			return R.drawable.char_cleric;
			
		default:
			return 0;
		}
	}

	@Override
	protected String getCharacterName(Context mContext) {
		// Unlisted types get an empty name rather than a failed resource lookup; the two
		// description methods below follow the same pattern.
		switch (heroType) {
		case warrior:
			return mContext.getString(R.string.gmHeroWarrior);

		case dwarf:
			return mContext.getString(R.string.gmHeroDwarf);

		case elf:
			return mContext.getString(R.string.gmHeroElf);
			
		case wizard:
			return mContext.getString(R.string.gmHeroWizard);
			
		case assassin:
			return mContext.getString(R.string.gmHeroAssassin);			
		
		case evoker:
			return mContext.getString(R.string.gmHeroEvoker);		
			
		case ranger:
			return mContext.getString(R.string.gmHeroRanger);

		case cleric:
			return mContext.getString(R.string.gmHeroCleric);
			
		default:
			return "";
		}
	}
	
	@Override
	protected String getCharacterDescription(Context mContext) {
		switch (heroType) {
		case warrior:
			return mContext.getString(R.string.gmHeroWarriorDescription);

		case dwarf:
			return mContext.getString(R.string.gmHeroDwarfDescription);

		case elf:
			return mContext.getString(R.string.gmHeroElfDescription);
			
		case wizard:
			return mContext.getString(R.string.gmHeroWizardDescription);
			
		case assassin:
			return mContext.getString(R.string.gmHeroAssassinDescription);			
		
		case evoker:
			return mContext.getString(R.string.gmHeroEvokerDescription);		
			
		case ranger:
			return mContext.getString(R.string.gmHeroRangerDescription);

		case cleric:
			return mContext.getString(R.string.gmHeroClericDescription);
			
		default:
			return "";
		}
	}
	
	@Override
	protected String getCharacterAbilitiesDescription(Context mContext) {
		switch (heroType) {
        case warrior:
            return mContext.getString(R.string.gmHeroWarriorAbilities);

        case dwarf:
            return mContext.getString(R.string.gmHeroDwarfAbilities);

        case elf:
            return mContext.getString(R.string.gmHeroElfAbilities);

        case wizard:
            return mContext.getString(R.string.gmHeroWizardAbilities);

        case assassin:
            return mContext.getString(R.string.gmHeroAssassinAbilities);

        case evoker:
            return mContext.getString(R.string.gmHeroEvokerAbilities);

        case ranger:
            return mContext.getString(R.string.gmHeroRangerAbilities);

        case cleric:
            return mContext.getString(R.string.gmHeroClericAbilities);

        default:
            return "";
		}
	}	

	/**
	 * Only the fields named in a branch are changed. For example, assassin, evoker, ranger and
	 * cleric never set spellsCategoriesAllowed, so they keep whatever value it already had. An
	 * unlisted type changes nothing.
	 */
	private void initStats() {
		switch (heroType) {
		case warrior:
			baseAttackDiceCount = 3;
			baseDefenseDiceCount = 2;
			baseLifePoints = 8;
			baseMovementDiceCount = 2;
			spellsCategoriesAllowed = 0;
			
			increaseAttackWhenTwoHP = 1;
			break;

		case dwarf:
			baseAttackDiceCount = 2;
			baseDefenseDiceCount = 2;
			baseLifePoints = 7;
			baseMovementDiceCount = 2;
			spellsCategoriesAllowed = 0;
			
			bonusDisarmTrapsDice = 1;
			
			// A new list replaces any previous one, so only goblins get the dwarf's attack bonus.
			attackBonusEnemies = new ArrayList<XQConsts.EnemiesTypes>();
			attackBonusEnemies.add(XQConsts.EnemiesTypes.enemy_goblin);	
			break;

		case elf:
			baseAttackDiceCount = 2;
			baseDefenseDiceCount = 2;
			baseLifePoints = 6;
			baseMovementDiceCount = 2;
			spellsCategoriesAllowed = 1;
			
			// The elf adds a flat 4 to movement and a luck factor of 0.10, twice the ranger's
			// 0.05.
			baseMovementBonus = 4;
			baseLuckFactor = 0.10f;			
			break;
			
		case wizard:
			baseAttackDiceCount = 1;
			baseDefenseDiceCount = 2;
			baseLifePoints = 4;
			baseMovementDiceCount = 2;
			spellsCategoriesAllowed = 2;
			break;

		case assassin:
			baseAttackDiceCount = 2;
			baseDefenseDiceCount = 2;
			baseLifePoints = 6;
			baseMovementDiceCount = 3;

			// This is an exclusion list: the assassin's bonus applies to every enemy except these
			// two types. The cleric uses the same two types as an inclusion list.
			attackBonusExceptEnemies = new ArrayList<XQConsts.EnemiesTypes>();
			attackBonusExceptEnemies.add(XQConsts.EnemiesTypes.enemy_skeletonking);
			attackBonusExceptEnemies.add(XQConsts.EnemiesTypes.enemy_zombie_orc);			
			break;
			
		case evoker:
			baseAttackDiceCount = 1;
			baseDefenseDiceCount = 2;
			baseLifePoints = 4;
			baseMovementDiceCount = 2;
			break;
			
        case ranger:
            baseAttackDiceCount = 2;
            baseDefenseDiceCount = 2;
            baseLifePoints = 6;
            baseMovementDiceCount = 3;

            baseLuckFactor = 0.05f;

            canPassAndDisarmTraps = true;
            break;
            
		case cleric:
			baseAttackDiceCount = 2;
			baseDefenseDiceCount = 2;
			baseLifePoints = 5;
			baseMovementDiceCount = 2;
	
			attackBonusEnemies = new ArrayList<XQConsts.EnemiesTypes>();
			attackBonusEnemies.add(XQConsts.EnemiesTypes.enemy_skeletonking);
			attackBonusEnemies.add(XQConsts.EnemiesTypes.enemy_zombie_orc);			
			break;
		}
	}
	
	@Override
	protected void addFixedSpellsCategories() {
		// Each branch replaces spellsCategories with a single fixed category. For warrior, dwarf,
		// elf, wizard and ranger, the existing list is left untouched.
		if (heroType == XQConsts.HeroesTypes.cleric) {
			spellsCategories = new ArrayList<XQConsts.SpellCategories>();
			spellsCategories.add(XQConsts.SpellCategories.heal);
		}
		else if (heroType == XQConsts.HeroesTypes.assassin) {
			spellsCategories = new ArrayList<XQConsts.SpellCategories>();
			spellsCategories.add(XQConsts.SpellCategories.poison);
		}
		else if (heroType == XQConsts.HeroesTypes.evoker) {
			spellsCategories = new ArrayList<XQConsts.SpellCategories>();
			spellsCategories.add(XQConsts.SpellCategories.evocation);
		}		
	}		

	@Override
	protected void addFixedSpells(Context mContext) {
		// The list is created lazily so addAll has a target. Existing spells are kept, and the
		// fixed ability cards are appended after them.
		if (spells == null) {
			spells = new ArrayList<GameCardSpell>();
		}
		
		ArrayList<GameCardSpell> fixedSpells = CardsHelper.getAbilitiesCardsForHero(mContext, this);
		// The list returned by CardsHelper must not be null, since size() is called on it; an
		// empty result adds nothing.
		if (fixedSpells.size() > 0) {
			spells.addAll(fixedSpells);
		}
	}		
}
