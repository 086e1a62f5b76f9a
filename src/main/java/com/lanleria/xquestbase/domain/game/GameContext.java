/*
 * Holds process-wide static state for the game: the Android context, shared paints, the random
 * source, the bitmap cache and queued sound requests, plus the single-player values for the level
 * in play. init must run before anything reads these fields. initNewGame loads gold, equipment and
 * heroes from SinglePlayerContext, the level works on them, and levelComplete writes them back.
 * dispose releases the shared objects.
 */
package com.lanleria.xquestbase.domain.game;

import android.content.Context;
import android.graphics.Paint;

import com.lanleria.common.common.SerializationUtils;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.OpacityPaint;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;

import java.util.ArrayList;
import java.util.Random;

public class GameContext
{
    public static Context ctx;
    public static Paint aaPaint;
    public static Paint opacityPaint;
    public static Random rnd;
    public static BitmapCache cache;
    
    /**
     * Ids queued by addSound and addSoundLoop; init creates these lists.
     */
    public static ArrayList<Integer> soundsRequests;
    public static ArrayList<Integer> soundsLoopsRequests;
    public static boolean soundsStopLoopsRequest;
    
    /* SinglePlayer context */
    public static int levelNumber;
    public static int playerGold;
    public static ArrayList<GameCardEquipment> playerEquipmentCards;
    /* end SinglePlayer context */
    
    public static void init(Context c)
    {
        ctx = c;
        aaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        opacityPaint = new OpacityPaint();
        rnd = new Random();
        cache = new BitmapCache();
        
        soundsRequests = new ArrayList<Integer>();
        soundsLoopsRequests = new ArrayList<Integer>();
    }
    
    /**
     * The ctx parameter goes to hero and equipment init and does not replace the static ctx. Needs
     * SinglePlayerContext.currentQuestStatus and playerHeroes to be set.
     */
    public static void initNewGame(Context ctx, int levelNumber)
    {
        GameContext.levelNumber = levelNumber;
        
        // The level works on what SerializationUtils.clone returns rather than on the quest's own
        // lists, and levelComplete later stores these back.
        GameContextSP.playerHeroes = SerializationUtils.clone(SinglePlayerContext.playerHeroes);
        playerGold = SinglePlayerContext.currentQuestStatus.playerGold;
        playerEquipmentCards = SerializationUtils.clone(SinglePlayerContext.currentQuestStatus.playerEquipmentCards);
        
        GameContextSP.savesCount = 0;
        
        for (Hero curChar : GameContextSP.playerHeroes)
        {
            curChar.init(ctx);
            curChar.initForNewGame(ctx);
        }
        
        for (GameCardEquipment equipment : playerEquipmentCards)
        {
            equipment.init(ctx);
        }
    }
    
    /**
     * Leaves the sound queues, gold and equipment untouched; afterwards isInitialised returns
     * false.
     */
    public static void dispose()
    {
        GameContextSP.level = null;
        ctx = null;
        aaPaint = null;
        opacityPaint = null;
        rnd = null;
        GameContextSP.playerHeroes = null;
        
        if (cache != null)
            cache.cleanup();
        
        cache = null;
        
        GameContextSP.savesCount = 0;
    }
    
    public static boolean isInitialised()
    {
        return cache != null && aaPaint != null && opacityPaint != null
                && ctx != null && rnd != null;
    }
    
    /**
     * If formatting throws, for example when too few args are given, the unformatted string is
     * returned.
     */
    public static String getFormattedString(int resId, Object... args)
    {
        String s = GameContext.getString(resId);
        try
        {
            s = String.format(s, args);
        }
        catch (Exception ex)
        {
        }
        
        return s;
    }
    
    /**
     * Returns "???" when the lookup throws, for example with ctx null, so callers never get null.
     */
    public static String getString(int resId)
    {
        String s = null;
        try
        {
            s = ctx.getString(resId);
        }
        catch (Exception ex)
        {
        }
        
        return s == null ? "???" : s;
    }
    
    /**
     * Needs init and XQContext.settings; requests made while sound is off are dropped.
     */
    public static void addSound(int soundResId)
    {
        if (XQContext.settings.isSoundOn)
            soundsRequests.add(soundResId);
    }
    
    public static void addSoundLoop(int soundResId)
    {
        if (XQContext.settings.isSoundOn)
            soundsLoopsRequests.add(soundResId);
    }
    
    /**
     * Replaces the quest's gold, equipment list and hero list with the in-game ones; in game mode
     * 1, dead heroes then lose their equipment.
     */
    public static void levelComplete()
    {
        SinglePlayerContext.currentQuestStatus.playerGold = GameContext.playerGold;
        SinglePlayerContext.currentQuestStatus.playerEquipmentCards = GameContext.playerEquipmentCards;
        SinglePlayerContext.currentQuestStatus.lastBeatenLevelNumber = GameContext.levelNumber;
        SinglePlayerContext.playerHeroes = GameContextSP.playerHeroes;
        
        if (SinglePlayerContext.currentQuestStatus.gameMode == 1)
            SinglePlayerContext.removeDeadPlayersEquipments();
    }
}
