package com.lanleria.xquestbase.engine.achievements;

import android.content.Context;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQContext;

import java.util.ArrayList;

public class AchievementHelper {

    /**
     * Builds the achievements list.
     * @param context Android context.
     * @return Achievement items with the achieved ones on top and the trophy items inserted.
     */
    public static ArrayList<AchievementListItem> GetAchievementsList(Context context) {
        // The order of adds is the display order before achieved items are moved up. Each id must
        // also match a case in GetAchievementValues for progress to show.
        ArrayList<AchievementListItem> achItems = new ArrayList<>();

        achItems.add(GetAchievementItem(context, "killedgoblow"));
        achItems.add(GetAchievementItem(context, "killedgobhigh"));
        achItems.add(GetAchievementItem(context, "killedundlow"));
        achItems.add(GetAchievementItem(context, "killedundhigh"));
        achItems.add(GetAchievementItem(context, "killedgiants"));
        achItems.add(GetAchievementItem(context, "killedevoked"));
        achItems.add(GetAchievementItem(context, "killedcreatlow"));
        achItems.add(GetAchievementItem(context, "killedcreathigh"));
        achItems.add(GetAchievementItem(context, "diceroll"));
        achItems.add(GetAchievementItem(context, "goldspent"));
        achItems.add(GetAchievementItem(context, "goldfromsales"));

        achItems.add(GetAchievementItem(context, "dungeoncompleted"));

        achItems.add(GetAchievementItem(context, "questtutorial"));
        achItems.add(GetAchievementItem(context, "questrandom"));
        achItems.add(GetAchievementItem(context, "questmain"));
        achItems.add(GetAchievementItem(context, "questrune"));
        achItems.add(GetAchievementItem(context, "questarena"));
        achItems.add(GetAchievementItem(context, "questdownloaded"));

        achItems.add(GetAchievementItem(context, "questnormal"));
        achItems.add(GetAchievementItem(context, "questhardcore"));
        achItems.add(GetAchievementItem(context, "questsolo"));

        achItems.add(GetAchievementItem(context, "trapsdiscovered"));
        achItems.add(GetAchievementItem(context, "trapsarmed"));
        achItems.add(GetAchievementItem(context, "trapsdisarmed"));
        achItems.add(GetAchievementItem(context, "spellscasted"));

        achItems.add(GetAchievementItem(context, "goldfound"));
        achItems.add(GetAchievementItem(context, "itemsearched"));
        achItems.add(GetAchievementItem(context, "itemsempty"));
        achItems.add(GetAchievementItem(context, "itemspassed"));

        achItems.add(GetAchievementItem(context, "purchequiptypes"));

        // Sort items by putting the achieved ones on top
        int achievedCount = 0;
        for(int i=0; i < achItems.size(); i++) {
            if(achItems.get(i).IsAchieved) {
                AchievementListItem itemToMove = achItems.get(i);
                achItems.remove(i);
                // Inserting at the running count keeps achieved items in their original relative
                // order. The items between shift one index later, so index i now holds one already read
                // and the next pass reads the next new one.
                achItems.add(achievedCount, itemToMove);
                achievedCount++;
            }
        }

        // The top trophy goes at the very end, with the full list size as its count.
        if(achievedCount >= achItems.size()) {
            achItems.add(GetTrophyItem(context, 4, achItems.size()));
        }

        // Add achievement trophies
        if(achievedCount >= 25) {
            achItems.add(25, GetTrophyItem(context, 3, 25));
        }
        if(achievedCount >= 15) {
            achItems.add(15, GetTrophyItem(context, 2, 15));
        }
        if(achievedCount >= 5) {
            achItems.add(5, GetTrophyItem(context, 1, 5));
        }

        return  achItems;
    }

    /**
     * Creates a trophy item.
     * @param context Context.
     * @param trophyIndex Trophy level.
     * @param achCount Number of unlocked achievements.
     * @return AchievementListItem
     */
    private static AchievementListItem GetTrophyItem(Context context, int trophyIndex, int achCount) {
        AchievementListItem trophyItem = new AchievementListItem();
        trophyItem.IsTrophy = true;

        // A trophyIndex outside 1..4 leaves Title unset.
        if(trophyIndex == 1) {
            trophyItem.Title = context.getString(R.string.achTrophy1Title);
        } else if(trophyIndex == 2) {
            trophyItem.Title = context.getString(R.string.achTrophy2Title);
        } else if(trophyIndex == 3) {
            trophyItem.Title = context.getString(R.string.achTrophy3Title);
        } else if(trophyIndex == 4) {
            trophyItem.Title = context.getString(R.string.achTrophy4Title);
        }

        // The description is formatted with the achievement count for this trophy, for example 15
        // for trophy 2.
        trophyItem.Description = getFormattedString(context.getString(R.string.achTrophiesDescription), achCount);

        try {
            // getIdentifier returns 0 when no drawable named ach_trophy_<index> exists.
            trophyItem.TrophyImageResId = context.getResources().getIdentifier("ach_trophy_" + trophyIndex, "drawable", XQContext.packageName);
        } catch (Exception ignored) {
        }

        return trophyItem;
    }

    /**
     * Creates an achievement item.
     * @param context Android context.
     * @param id Achievement id.
     * @return AchievementListItem
     */
    private static AchievementListItem GetAchievementItem(Context context, String id) {
        AchievementListItem achItem = new AchievementListItem();

        Achievement achievement = new Achievement(context, id);
        achItem.Title = achievement.Title;
        achItem.Description = achievement.Description;

        if(AchievementContext.IsAchievementUnlocked(id)) {
            achItem.IsAchieved = true;
        } else {
            achItem.IsNotAchieved = true;

            try {
                long[] stats = GetAchievementValues(id);

                // A target of 0 means the achievement has no counter, as with quest achievements,
                // so no suffix is added. Progress is capped at the target: 130 goblins against 100
                // shows "(100/100)".
                if (stats[1] > 0) {
                    achItem.Description += " (" + (stats[0] > stats[1] ? stats[1] : stats[0]) + "/" + stats[1] + ")";
                }
            } catch (Exception ignored) {
            }
        }

        return  achItem;
    }

    /**
     * Gets the achievement title.
     * @param context Android context.
     * @param id Achievement id.
     * @return The title, or the id between asterisks if no title is found.
     */
    public static String GetAchievementTitle(Context context, String id) {
        String title = "";

        try {
            // If the resource is missing, getIdentifier gives 0 and getString throws. The
            // exception is swallowed so the fallback below applies.
            title = context.getString(context.getResources().getIdentifier("ach_" + id + "_title", "string", XQContext.packageName));
        } catch (Exception ignored) {
        }

        // Missing titles show as the id between asterisks, for example "*diceroll*".
        if (title == null || title.length() == 0) {
            title = "*" + id + "*";
        }

        return title;
    }

    /**
     * Gets the achievement description.
     * @param context Android context.
     * @param id Achievement id.
     * @return The description formatted with the target value.
     */
    public static String GetAchievementDescription(Context context, String id) {
        String desc = "";

        try {
            desc = context.getString(context.getResources().getIdentifier("ach_" + id + "_description", "string", XQContext.packageName));
        } catch (Exception ignored) {
        }

        // An empty or missing description is returned as it is, with no fallback text.
        if(desc != null && desc.length() > 0) {
            try {
                long[] stats = GetAchievementValues(id);

                if (stats[1] > 0) {
                    // The target fills the format argument, for example "Roll %d dice" becomes
                    // "Roll 200 dice".
                    desc = getFormattedString(desc, stats[1]);
                }
            } catch (Exception ignored) {
            }
        }

        return desc;
    }

    /**
     * Gets the achievement stats.
     * @param id Achievement id.
     * @return  The first value of the array contains the current progress while the second value contains the target value.
     */
    public static long[] GetAchievementValues(String id) {
        // Unknown ids and achievements without a counter return {0, 0}.
        long value = 0;
        long target = 0;

        // These targets must equal the thresholds in AchievementContext. Otherwise the progress
        // text and the actual unlock point disagree.
        if("killedgoblow".equals(id)) {
            value = AchievementContext.stats.goblinKilled;
            target = 20;
        } else if("killedgobhigh".equals(id)) {
            value = AchievementContext.stats.goblinKilled;
            target = 100;
        } else if("killedundlow".equals(id)) {
            value = AchievementContext.stats.undeadKilled;
            target = 30;
        } else if("killedundhigh".equals(id)) {
            value = AchievementContext.stats.undeadKilled;
            target = 100;
        } else if("killedgiants".equals(id)) {
            value = AchievementContext.stats.giantsKilled;
            target = 40;
        } else if("killedevoked".equals(id)) {
            value = AchievementContext.stats.evokedCreaturesKilled;
            target = 50;
        } else if("killedcreatlow".equals(id)) {
            value = AchievementContext.stats.creaturesKilled;
            target = 500;
        } else if("killedcreathigh".equals(id)) {
            value = AchievementContext.stats.creaturesKilled;
            target = 1000;
        } else if("diceroll".equals(id)) {
            value = AchievementContext.stats.diceRolled;
            target = 200;
        } else if("goldspent".equals(id)) {
            value = AchievementContext.stats.totalGoldSpent;
            target = 25000;
        } else if("goldfromsales".equals(id)) {
            value = AchievementContext.stats.totalGoldFromSales;
            target = 15000;
        } else if("trapsdiscovered".equals(id)) {
            value = AchievementContext.stats.trapsDiscovered;
            target = 200;
        } else if("trapsarmed".equals(id)) {
            value = AchievementContext.stats.trapsArmed;
            target = 50;
        } else if("trapsdisarmed".equals(id)) {
            value = AchievementContext.stats.trapsDisarmed;
            target = 100;
        } else if("spellscasted".equals(id)) {
            value = AchievementContext.stats.spellsCasted;
            target = 200;
        } else if("goldfound".equals(id)) {
            value = AchievementContext.stats.totalGoldFromSearch;
            target = 10000;
        } else if("itemsearched".equals(id)) {
            value = AchievementContext.stats.itemsSearched;
            target = 150;
        } else if("itemsempty".equals(id)) {
            value = AchievementContext.stats.itemsEmptyFound;
            target = 50;
        } else if("itemspassed".equals(id)) {
            value = AchievementContext.stats.itemsPassed;
            target = 40;
        } else if("purchequiptypes".equals(id)) {
            // A null list counts as 0 purchased types.
            value = AchievementContext.stats.purchasedEquipments == null ? 0 : AchievementContext.stats.purchasedEquipments.size();
            target = 25;
        }

        return new long[] { value, target  };
    }

    /**
     * Gets the achievement share message.
     * @param context  Context.
     * @param totalAchCount  Total achievements count.
     * @return The share message with the reached trophy and the unlocked achievements count.
     */
    public static String GetAchievementShareMessage(Context context, int totalAchCount) {
        // Holds the number of unlocked achievements; a null list counts as 0.
        int unlockedCount = AchievementContext.unlockedAchievements != null ? AchievementContext.unlockedAchievements.size() : 0;

        String trophy = null;

        // Checked from the highest trophy down, so only one is chosen. The thresholds match the
        // trophy positions in GetAchievementsList.
        if(unlockedCount >= totalAchCount) {
            trophy = context.getString(R.string.achTrophy4Title);
        } else if(unlockedCount >= 25) {
            trophy = context.getString(R.string.achTrophy3Title);
        } else if(unlockedCount >= 15) {
            trophy = context.getString(R.string.achTrophy2Title);
        } else if(unlockedCount >= 5) {
            trophy = context.getString(R.string.achTrophy1Title);
        }

        // The trophy line is included only from 5 unlocked achievements upward; the count line is
        // always present.
        return (trophy != null ? getFormattedString(context.getString(R.string.ach_share_trophy), trophy) + "\n" : "")
                + getFormattedString(context.getString(R.string.ach_share_description), unlockedCount);
    }

    // helper methods
    public static String getFormattedString(String value, Object... params) {
        // On a malformed format or mismatched arguments, the string is returned unformatted
        // instead of throwing.
        try {
            return String.format(value, params);
        } catch (Exception ignored) {
        }

        return value;
    }
}
