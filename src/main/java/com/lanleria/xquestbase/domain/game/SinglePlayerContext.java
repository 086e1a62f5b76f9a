/*
 * Static state for the single-player flow, from choosing a quest through team selection to level
 * results. Heroes live in playerHeroes. During team selection they are four slots that may be
 * null, and removeUnselectedHeroes then compacts them. currentQuestStatus holds the quest's
 * progress, gold and equipment, so methods that read it need setCurrentQuest to have run first.
 */
package com.lanleria.xquestbase.domain.game;

import android.content.Context;

import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.cards.GameCardItem;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;

import java.io.IOException;
import java.util.ArrayList;

public class SinglePlayerContext
{
    public static EditorQuestInfo currentQuest;
    public static QuestStatus currentQuestStatus;
    public static ArrayList<Hero> playerHeroes;
    public static int tmpSpellSelectionHeroIndex;
    
    public static void initQuestSelection()
    {
        currentQuest = null;
        currentQuestStatus = null;
        playerHeroes = new ArrayList<Hero>();
    }
    
    /**
     * Four empty slots; a slot stays null until a hero is picked for it.
     */
    public static void initTeamSelection()
    {
        playerHeroes = new ArrayList<Hero>();
        
        for (int i = 0; i < 4; i++)
            playerHeroes.add(null);
    }
    
    /**
     * Starts a fresh status: mode 0, no level beaten, no gold and no equipment.
     */
    public static void setCurrentQuest(EditorQuestInfo quest)
    {
        currentQuest = quest;
        
        /* init currentQuestStatus */
        currentQuestStatus = new QuestStatus();
    }
    
    public static void setMode(int gameMode)
    {
        currentQuestStatus.gameMode = gameMode;
    }
    
    /**
     * Builds four heroes whose index is their list position, 0 to 3. It loads settings if they are
     * missing and turns sound and music off.
     */
    public static void createTestEnvironment(Context ctx) throws IOException
    {
        if (XQContext.settings == null)
            XQContext.settings = GameSettings.load(ctx);
        
        XQContext.settings.isSoundOn = false;
        XQContext.settings.isMusicOn = false;
        
        initQuestSelection();
        
        Hero h;
        
        h = new Hero(ctx, XQConsts.HeroesTypes.assassin, playerHeroes.size());
        playerHeroes.add(h);
        
        h = new Hero(ctx, XQConsts.HeroesTypes.ranger, playerHeroes.size());
        playerHeroes.add(h);
        
        h = new Hero(ctx, XQConsts.HeroesTypes.warrior, playerHeroes.size());
        playerHeroes.add(h);
        
        h = new Hero(ctx, XQConsts.HeroesTypes.cleric, playerHeroes.size());
        h.spellsCategories.add(XQConsts.SpellCategories.poison);
        playerHeroes.add(h);
        
        GameCardItem testItem = new GameCardItem(ctx, XQConsts.CardItemTypes.GoldChest, 100, 1111);
        playerHeroes.get(0).items.add(testItem);
    }
    
    public static void dispose()
    {
        playerHeroes = null;
        currentQuest = null;
        currentQuestStatus = null;
    }
    
    public static boolean playerHeroesContainsHeroType(XQConsts.HeroesTypes heroType)
    {
        if (playerHeroes != null)
            for (Hero h : playerHeroes)
                if (h != null && h.heroType == heroType)
                    return true;
        
        return false;
    }
    
    public static int getCountSelectedHeroes()
    {
        int count = 0;
        
        if (playerHeroes != null)
            for (Hero h : playerHeroes)
                if (h != null)
                    count++;
        
        return count;
    }
    
    /**
     * Drops the empty slots and keeps the order: [a, null, c, null] becomes [a, c].
     */
    public static void removeUnselectedHeroes()
    {
        ArrayList<Hero> newList = new ArrayList<Hero>();
        
        if (playerHeroes != null)
            for (Hero h : playerHeroes)
                if (h != null)
                    newList.add(h);
        
        playerHeroes = newList;
    }
    
    /**
     * Removal matches by equals and every hero is visited, so playerHeroes must hold no nulls; the
     * sell cost is added to the quest's gold.
     */
    public static void sellEquipment(GameCardEquipment equipment)
    {
        // remove equipment from the quest inventory and from every hero
        currentQuestStatus.playerEquipmentCards.remove(equipment);
        
        for (Hero h : playerHeroes)
            h.equipments.remove(equipment);
        
        currentQuestStatus.playerGold += equipment.getSellCost();
    }
    
    public static void cleanupOnLevelComplete()
    {
        if (playerHeroes != null)
            for (Hero h : playerHeroes)
                h.cleanupOnLevelComplete();
    }
    
    public static int getCurrentLevelToPlay()
    {
        // Level numbers start at 1: with nothing beaten (0) this gives 1, and with level 3 beaten
        // it gives 4.
        int nxtLevel = currentQuestStatus.lastBeatenLevelNumber + 1;
        return nxtLevel > 0 ? nxtLevel : 1;
    }
    
    public static boolean isQuestCompleted()
    {
        // The quest is complete once the last beaten number reaches the level file count; with 5
        // files, a value of 5 is complete.
        return currentQuestStatus.lastBeatenLevelNumber >= currentQuest.LevelsFileNames.size();
    }
    
    public static boolean isAliveOrNormalMode(Hero h)
    {
        // Outside game mode 1 every hero counts; in mode 1 only heroes that are not Dead count.
        return currentQuestStatus.gameMode != 1 || h.status != LevelCharacter.CharStatuses.Dead;
    }
    
    public static void removeDeadPlayersEquipments()
    {
        // Clears only the heroes' own equipment lists; the quest's playerEquipmentCards is left as
        // it is.
        for (Hero h : playerHeroes)
            if (h.status == LevelCharacter.CharStatuses.Dead)
                h.equipments.clear();
    }
}
