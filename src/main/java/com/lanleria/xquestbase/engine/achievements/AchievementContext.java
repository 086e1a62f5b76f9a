package com.lanleria.xquestbase.engine.achievements;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanleria.common.common.StorageEngine;
import com.lanleria.xquestbase.common.JSonHelper;
import com.lanleria.xquestbase.common.LogHelper;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Context which contains the achievements the user unlocked.
 */
public class AchievementContext {

    /**
     * Shared static state for the whole process; load() replaces all three fields, so keep no
     * references to the old list or stats across a load.
     */
    public static ArrayList<Achievement> unlockedAchievements = new ArrayList<>();
    /**
     * Changes only when UnlockAchievement adds a new achievement. If one event unlocks several, it
     * holds the last one added.
     */
    public static Achievement lastUnlockedAchievement;
    /**
     * The event handlers below change these counters only in memory. Nothing in this class calls
     * saveStats, so progress since the last save is lost unless saveStats is called.
     */
    public static AchievementStats stats = new AchievementStats();

    /**
     * File names inside PREF_FOLDER. Changing them orphans data already saved under the old names.
     */
    private static final String PREF_ACHS_NAME = "xqacs";
    private static final String PREF_STATS_NAME = "xqast";
    private static final String SEED = "fedGxDnz";
    private static final String PREF_FOLDER = "settings";

    /**
     * Loads the achievements and the achievement stats from storage.
     * @param context Context
     */
    @SuppressWarnings("unchecked")
    public static void load(Context context) {
        // Reset before reading, so a missing or unreadable file leaves empty defaults instead of
        // data from an earlier load.
        unlockedAchievements = new ArrayList<>();
        stats = new AchievementStats();

        // Separate try blocks, so a corrupt achievements file still lets the stats file load, and
        // the other way round.
        try {
            StorageEngine stEng = new StorageEngine();
            if (stEng.fileExists(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_ACHS_NAME)) {
                byte[] data = stEng.readFile(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_ACHS_NAME);
                String jsonStrAch = new String(data, StandardCharsets.UTF_8);

                // Replaces the list as a whole; anything unlocked in memory before this call and
                // not yet saved is dropped.
                unlockedAchievements = JSonHelper.deserialize(jsonStrAch, new TypeReference<ArrayList<Achievement>>(){});
            }
        } catch (Exception e) {
            handleException(context, e);
        }

        try {
            StorageEngine stEng = new StorageEngine();
            if (stEng.fileExists(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_STATS_NAME)) {
                byte[] data = stEng.readFile(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_STATS_NAME);
                String jsonStr = new String(data, StandardCharsets.UTF_8);

                stats = JSonHelper.deserialize(jsonStr, new TypeReference<AchievementStats>(){});
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Saves the achievements to storage.
     * @param context Application context.
     */
    public static void saveAchievements(Context context) {
        try {
            // The whole list is rewritten on every save, not appended.
            String jsonStr = JSonHelper.serializeToString(unlockedAchievements);

            StorageEngine stEng = new StorageEngine();
            stEng.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", PREF_FOLDER);
            stEng.writeFile(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_ACHS_NAME, jsonStr.getBytes());
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Saves the achievement stats to storage.
     * @param context Application context.
     */
    public static void saveStats(Context context) {
        try {
            String jsonStr = JSonHelper.serializeToString(stats);

            StorageEngine stEng = new StorageEngine();
            stEng.createDirectoryIfNotExist(context, "com.lanleria.xquestbase", PREF_FOLDER);
            stEng.writeFile(context, "com.lanleria.xquestbase", PREF_FOLDER, PREF_STATS_NAME, jsonStr.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Unlocks the achievement.
     * @param context Application context.
     * @param id Achievement id.
     */
    private static void UnlockAchievement(Context context, String id) {
        try {
            // Relies on Achievement equality: nothing is added or saved if an equal entry is
            // already unlocked. That lets handlers call this on every event past a threshold.
            if(!unlockedAchievements.contains(new Achievement(context, id))) {
                lastUnlockedAchievement = new Achievement(context, id);
                unlockedAchievements.add(lastUnlockedAchievement);
                // Unlocks are saved immediately; stats are not saved here.
                saveAchievements(context);
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Indicates if the given achievement is unlocked.
     * @param id Achievement id.
     * @return True if achievement is unlocked.
     */
    public static boolean IsAchievementUnlocked(String id) {
        return unlockedAchievements.contains(new Achievement(null, id));
    }

    /**
     * Enemy killed handler. Unlocks the related achievements.
     * @param context Application context.
     * @param enemy Enemy killed.
     */
    public static void EnemyKilled(Context context, Enemy enemy) {
        try {
            // A null enemy throws here and is reported through handleException before any counter
            // changes.
            XQConsts.EnemiesTypes enemyType = enemy.enemyType;

            if(enemyType == XQConsts.EnemiesTypes.enemy_goblin) {
                stats.goblinKilled++;

                // The check uses >= on every kill, not == at the crossing. A count that is already
                // past the threshold still unlocks on the next qualifying kill.
                if(stats.goblinKilled >= 20) {
                    UnlockAchievement(context, "killedgoblow");
                }

                if(stats.goblinKilled >= 100) {
                    UnlockAchievement(context, "killedgobhigh");
                }
            } else if(enemyType == XQConsts.EnemiesTypes.enemy_zombie_orc || enemyType == XQConsts.EnemiesTypes.enemy_skeletonking) {
                stats.undeadKilled++;

                if(stats.undeadKilled >= 30) {
                    UnlockAchievement(context, "killedundlow");
                }

                if(stats.undeadKilled >= 100) {
                    UnlockAchievement(context, "killedundhigh");
                }
            } else if(enemyType == XQConsts.EnemiesTypes.enemy_abomination || enemyType == XQConsts.EnemiesTypes.enemy_daemon) {
                stats.giantsKilled++;

                if(stats.giantsKilled >= 40) {
                    UnlockAchievement(context, "killedgiants");
                }
            }

            // One kill can count in a type bucket, in the evoked count and in the total at the
            // same time.
            if(enemy.evokerCharId > 0) {
                stats.evokedCreaturesKilled++;

                if(stats.evokedCreaturesKilled >= 50) {
                    UnlockAchievement(context, "killedevoked");
                }
            }

            // Counted for every enemy, whatever its type.
            stats.creaturesKilled++;

            if(stats.creaturesKilled >= 500) {
                UnlockAchievement(context, "killedcreatlow");
            }

            if(stats.creaturesKilled >= 1000) {
                UnlockAchievement(context, "killedcreathigh");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the dice event. Unlocks the rolled dice achievements.
     * @param context Application context.
     */
    public static void DiceRolled(Context context) {
        try {
            stats.diceRolled++;

            if(stats.diceRolled >= 200) {
                UnlockAchievement(context, "diceroll");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the equipment purchase event. Unlocks the related achievements.
     * @param context Application context.
     * @param equipItem Equipment item.
     */
    public static void EquipmentPurchased(Context context, GameCardEquipment equipItem) {
        try {
            // A running sum of goldCost. With a cost of 500, the 50th purchase reaches 25000.
            stats.totalGoldSpent += equipItem.goldCost;

            if(stats.totalGoldSpent >= 25000) {
                UnlockAchievement(context, "goldspent");
            }

            // The list can be null here, so it is created on the first purchase.
            if(stats.purchasedEquipments == null) {
                stats.purchasedEquipments = new ArrayList<>();
            }

            // Only distinct equipTypes count; buying the same type again does not advance the 25
            // target.
            if(!stats.purchasedEquipments.contains(equipItem.equipType)) {
                stats.purchasedEquipments.add((equipItem.equipType));
            }

            if(stats.purchasedEquipments.size() >= 25) {
                UnlockAchievement(context, "purchequiptypes");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the equipment sold event. Unlocks the related achievements.
     * @param context Application context.
     * @param equipItem Equipment item.
     */
    public static void EquipmentSold(Context context, GameCardEquipment equipItem) {
        try {
            stats.totalGoldFromSales += equipItem.getSellCost();

            if(stats.totalGoldFromSales >= 15000) {
                UnlockAchievement(context, "goldfromsales");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the quest finished event. Unlocks the related achievements.
     * @param context Application context.
     * @param questInfo Quest info.
     * @param difficultyType Quest mode: 0 for normal, 1 for hardcore.
     * @param heroList Heroes that took part in the quest.
     */
    public static void QuestCompleted(Context context, EditorQuestInfo questInfo, int difficultyType, List<Hero> heroList) {
        try {
            // Unlock quest mode achievements
            if(!"1".equals(questInfo.QuestId) && !questInfo.IsDownloadedQuest) {
                // Difficulty values other than 0 and 1 unlock no mode achievement.
                if (difficultyType == 0) {
                    UnlockAchievement(context, "questnormal");
                } else if (difficultyType == 1) {
                    UnlockAchievement(context, "questhardcore");
                }
            }

            // Unlock quest achievement based on the quest id
            if("1".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "questtutorial");
            } else if("5".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "questrandom");
            } else if("2".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "questmain");
            } else if("3".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "questrune");
            } else if("4".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "questarena");
            } else if(questInfo.IsDownloadedQuest) {
                UnlockAchievement(context, "questdownloaded");
            }

            // Solo quest
            if (!"1".equals(questInfo.QuestId) && !questInfo.IsDownloadedQuest) {
                // Exactly one hero. A null or empty list unlocks nothing.
                if (heroList != null && heroList.size() == 1) {
                    UnlockAchievement(context, "questsolo");
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the dungeon completed event. Unlocks the related achievements.
     * @param context Application context.
     * @param questInfo Quest info.
     */
    public static void DungeonCompleted(Context context, EditorQuestInfo questInfo) {
        try {
            // Dungeons finished in the tutorial quest do not count.
            if(!"1".equals(questInfo.QuestId)) {
                UnlockAchievement(context, "dungeoncompleted");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Trap discovered handler. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void TrapDiscovered(Context context) {
        try {
            stats.trapsDiscovered++;

            if(stats.trapsDiscovered >= 200) {
                UnlockAchievement(context, "trapsdiscovered");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Trap armed handler. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void TrapArmed(Context context) {
        try {
            stats.trapsArmed++;

            if(stats.trapsArmed >= 50) {
                UnlockAchievement(context, "trapsarmed");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Trap disarmed handler. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void TrapDisarmed(Context context) {
        try {
            stats.trapsDisarmed++;

            if(stats.trapsDisarmed >= 100) {
                UnlockAchievement(context, "trapsdisarmed");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Spell casted handler. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void SpellCasted(Context context) {
        try {
            stats.spellsCasted++;

            if(stats.spellsCasted >= 200) {
                UnlockAchievement(context, "spellscasted");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Gold found event. Unlocks the related achievements.
     * @param context Application context.
     * @param value Gold amount.
     */
    public static void GoldFound(Context context, int value) {
        try {
            // The value is added as given, so a negative value lowers the total.
            stats.totalGoldFromSearch += value;

            if (stats.totalGoldFromSearch >= 10000) {
                UnlockAchievement(context, "goldfound");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Item searched event. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void ItemSearched(Context context) {
        try {
            stats.itemsSearched++;

            if (stats.itemsSearched >= 150) {
                UnlockAchievement(context, "itemsearched");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Empty item found event. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void EmptyItemFound(Context context) {
        try {
            stats.itemsEmptyFound++;

            if (stats.itemsEmptyFound >= 50) {
                UnlockAchievement(context, "itemsempty");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Item passed to hero event. Unlocks the related achievements.
     * @param context Application context.
     */
    public static void ItemPassedToHero(Context context) {
        try {
            stats.itemsPassed++;

            if (stats.itemsPassed >= 40) {
                UnlockAchievement(context, "itemspassed");
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Handles the exception
     * @param context Android context.
     * @param e Exception.
     */
    private static void handleException(Context context, Exception e) {
        try {
            // Logs the error, reports it, then shows the exception text to the user in a toast.
            Log.e("===ACHIEVEMENTS===", "An error has occurred.", e);

            LogHelper.sendException(e);

            Toast.makeText(context, "ERROR:\n" + e, Toast.LENGTH_LONG).show();
        } catch (Exception inner) {
            Log.e("===ACHIEVEMENTS===", "An error has occurred.", inner);
        }
    }
}
