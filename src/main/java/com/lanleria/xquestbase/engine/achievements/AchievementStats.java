/*
 * Plain running totals behind the achievements, plus the equipment types bought; nothing here
 * changes them, so other code counts each event.
 */
package com.lanleria.xquestbase.engine.achievements;

import com.lanleria.xquestbase.common.XQConsts;

import java.util.ArrayList;

/**
 * The counters behind the achievements, kept as JSON.
 */
public class AchievementStats {
    /**
     * Counters are longs and start at 0 in a new object.
     */
    public long goblinKilled;
    public long undeadKilled;
    public long giantsKilled;
    public long evokedCreaturesKilled;
    public long creaturesKilled;
    public long diceRolled;
    public long totalGoldSpent;
    public long totalGoldFromSales;
    public long totalGoldFromSearch;
    public long trapsDiscovered;
    public long trapsArmed;
    public long trapsDisarmed;
    public long spellsCasted;
    public long itemsSearched;
    public long itemsEmptyFound;
    public long itemsPassed;
    /**
     * The distinct equipment types bought so far.
     */
    public ArrayList<XQConsts.EquipTypes> purchasedEquipments = new ArrayList<>();
}
