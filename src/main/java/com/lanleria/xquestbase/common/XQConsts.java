/*
 * Only enum types live here, and the private constructor keeps the holder from being instantiated.
 * Java serialization writes enum constants by name, so adding or reordering constants keeps saved
 * data readable, while renaming or removing one makes older saves fail to load.
 */
package com.lanleria.xquestbase.common;

/**
 * The game's types. Enemy constant names are also the map item and drawable names
 * (LevelHelper reads them with valueOf), and saves store every constant by name.
 */
public final class XQConsts {
    private XQConsts() { }

    /**
     * Only five enemies have an enemy_ability_ spell type, named after the enemy without its
     * prefix, e.g. enemy_necromancer and enemy_ability_necromancer.
     */
    public enum EnemiesTypes {
        enemy_goblin, enemy_orc, enemy_necromancer, enemy_wolfwarrior, enemy_skeletonking, enemy_zombie_orc,
        enemy_savage, enemy_daemon, enemy_evil_spirit, enemy_dragon, enemy_minion, enemy_abomination,
        enemy_chaos_knight, enemy_chaos_lord, enemy_harpy, enemy_witch, enemy_wolfshaman
    }

    public enum HeroesTypes {
        warrior, dwarf, elf, wizard, assassin, evoker, ranger, cleric
    }

    public enum LevelItemTypes {
        door, wall, chest, special, trapBlock, trapDamage, block, armory, exit, secretDoor, searchableDecoration, decoration
    }

    public enum LevelTileTypes {
        room, path, empty
    }

    public enum LevelWinningConditions {
        Exit, KillBossAndExit, SearchSpecialItemAndExit
    }

    /**
     * GameCardItem maps each constant to its image, texts and stats; Large and Minor pairs differ
     * only in amount: 2 against 1 dice, and 4 against 2 life points.
     */
    public enum CardItemTypes {
        EmptyChest, GoldChest, GoldPurse, SpawnMonster, TrapDamage, TrapBlock, DoubleAttackActions, DoubleMovementDice,
        AddLargeDefenseDice, AddMinorDefenseDice, AddLargeAttackDice, AddMinorAttackDice, AddLargeLifePoints, AddMinorLifePoints
    }

    /**
     * The four elemental schools are the ones heroes choose; the others are fixed to a hero or an enemy.
     */
    public enum SpellCategories {
        fire, water, air, earth, heal, poison, evocation, hero_ability, enemy_ability;

        /**
         * True for exactly the first four constants; a new chosen school must be added both to the
         * enum and to this test.
         */
        public boolean isElemental() {
            return this == fire || this == water || this == air || this == earth;
        }
    }

    /**
     * Chosen schools have levels 1 to 3; fixed abilities exist only for six heroes (not elf or
     * evoker) and five enemies.
     */
    public enum SpellTypes {
        fire1, fire2, fire3, water1, water2, water3, air1, air2, air3, earth1, earth2, earth3,
        heal1, heal2, heal3, poison1, poison2, poison3, evocation1, evocation2, evocation3,
        hero_ability_warrior, hero_ability_dwarf, hero_ability_wizard, hero_ability_ranger, hero_ability_cleric,
        hero_ability_assassin,
        enemy_ability_necromancer, enemy_ability_daemon, enemy_ability_wolfshaman, enemy_ability_witch,
        enemy_ability_chaos_lord
    }

    public enum EquipCategories {
        Weapon, Ranged, Shield, Armor, Helmet, Amulet, Ring, Boots
    }

    /**
     * The quest_ types are the three that GameCardEquipment marks isQuestItem.
     */
    public enum EquipTypes {
        short_sword, broad_sword, long_sword, battle_axe, great_axe, war_hammer, spear, staff, halberd,
        throwing_dagger, throwing_axe, javelin,
        buckler, round_shield, tower_shield,
        leather_armor, chain_mail, plate_armor, wizard_cloak,
        leather_cap, iron_helmet,
        amulet_of_life, amulet_of_spells,
        ring_of_fortune, ring_of_luck,
        leather_boots, boots_of_speed,
        quest_sword, quest_shield, quest_amulet
    }
}
