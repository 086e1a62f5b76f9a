package com.lanleria.xquestbase.engine;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.xquestbase.common.JSonHelper;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQConsts.CardItemTypes;
import com.lanleria.xquestbase.common.XQConsts.EnemiesTypes;
import com.lanleria.xquestbase.common.XQConsts.LevelItemTypes;
import com.lanleria.xquestbase.common.XQConsts.LevelTileTypes;
import com.lanleria.xquestbase.domain.LevelItem;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.quest.DownloadedQuest;
import com.lanleria.xquestbase.domain.quest.EditorItem;
import com.lanleria.xquestbase.domain.quest.EditorLevelInfo;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.engine.autogen.GeneratorEngine;
import com.lanleria.xquestbase.engine.autogen.GeneratorOptions;
import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LevelHelper {

    // gets the screen location for tileLocation
    public static Rect getSquareLocation(int tileRow, int tileCol){
        return getTileLocation(tileRow, tileCol, 1, 1);
    }

    public static Rect getTileLocation(int tileRow, int tileCol, int rowSize, int colSize){
        // Coordinates use a doubled grid: even indices are floor squares and odd ones are the
        // separators between them, so halving gives the square. For example tileRow 6 and tileCol
        // 4 give square row 3, col 2, which is x 128, y 192 with 64px tiles.
        int col = tileCol / 2;
        int row = tileRow / 2;
        int x = col * ScreenManager.tileSizePx;
        int y = row * ScreenManager.tileSizePx;
        int tileWidth = ScreenManager.tileSizePx * colSize;
        int tileHeight = ScreenManager.tileSizePx * rowSize;
        return new Rect(x, y, x + tileWidth, y + tileHeight);
    }

    public static Rect getCharacterLocation(int tileRow, int tileCol){
        Rect tileRect = getSquareLocation(tileRow, tileCol);
        // add inner margins to make the item small as a character
        int sideMargins = (tileRect.width() - ScreenManager.charSizePx) / 2;
        ShapesHelper.addInnerMargin(tileRect, sideMargins, sideMargins);
        return tileRect;
    }

    // gets the screen location for item/separator locations
    public static Rect getItemLocation(LevelItemTypes itemType, int tileRow, int tileCol, int rowSize, int colSize){
        // is it a "normal" item located in the center of a floor-block?
        if (tileCol % 2 == 0 && tileRow % 2 == 0) {
            Rect tileLocation = getTileLocation(tileRow, tileCol, rowSize, colSize);
            ShapesHelper.addInnerMargin(tileLocation, ScreenManager.itemPaddingPx, ScreenManager.itemPaddingPx);
            return tileLocation;
        }
        // is it a horizontal separator?
        else if (tileCol % 2 != 0) {
            int itemWidth = ScreenManager.sepItemHeightPx;
            int itemHeight = ScreenManager.sepItemWidthPx;
            // Rounding up places the separator on the left edge of the next square. For example
            // tileCol 3 gives col 2, the line between squares 1 and 2. Width and height are
            // swapped because this separator runs vertically on screen.
            int col = (tileCol + 1) / 2;
            int row = tileRow / 2;
            int x = col * ScreenManager.tileSizePx;
            int y = row * ScreenManager.tileSizePx;
            if (itemType==LevelItemTypes.door || itemType==LevelItemTypes.secretDoor) {
                // center the door on the separator line
                x -= (itemWidth / 2);
            }
            return new Rect(x, y, x + itemWidth, y + itemHeight);
        }
        // it must be a vertical separator
        else if (tileRow % 2 != 0) {
            int itemWidth = ScreenManager.sepItemWidthPx;
            int itemHeight = ScreenManager.sepItemHeightPx;
            int col = tileCol / 2;
            // Rounding up places the separator on the top edge of the next square. For example
            // tileRow 5 gives row 3.
            int row = (tileRow + 1) / 2;
            int x = col * ScreenManager.tileSizePx;
            int y = row * ScreenManager.tileSizePx;
            if (itemType==LevelItemTypes.door || itemType==LevelItemTypes.secretDoor) {
                // center the door on the separator line
                y -= (itemHeight / 2);
            }
            return new Rect(x, y, x + itemWidth, y + itemHeight);
        }
        // fallback: empty rectangle
        else{
            return new Rect();
        }
    }

    public static int getHeroAssetLocation(String assetName) {
        // For example "start3" gives index 2. A suffix that isn't numeric throws
        // NumberFormatException, and any other name gives -1.
        if (assetName.startsWith("start"))
            return Integer.parseInt(assetName.substring(5)) - 1;
        else
            return -1;
    }

    public static EnemiesTypes getEnemyTypeByImagePath(String imagePath) {
        // Enum valueOf throws IllegalArgumentException for a name that isn't a constant.
        return EnemiesTypes.valueOf(imagePath);
    }

    public static String getImagePathByEnemyType(EnemiesTypes enemyType) {
        return enemyType.toString();
    }

    public static LevelItemTypes getItemTypeByAsset(EditorItem ei) {
        // Order matters: "trap_block" must be tested before the broader "trap" prefix. A null name
        // falls through to plain decoration. Only decoration01 to decoration06 can be searched;
        // other decorations can't.
        if (ei.Name != null && ei.Name.startsWith("door"))
            return LevelItemTypes.door;
        else if (ei.Name != null && ei.Name.startsWith("awall_h"))
            return LevelItemTypes.wall;
        else if (ei.Name != null && ei.Name.startsWith("chest"))
            return LevelItemTypes.chest;
        else if (ei.Name != null && ei.Name.startsWith("special"))
            return LevelItemTypes.special;
        else if (ei.Name != null && ei.Name.startsWith("trap_block"))
            return LevelItemTypes.trapBlock;
        else if (ei.Name != null && ei.Name.startsWith("trap"))
            return LevelItemTypes.trapDamage;
        else if (ei.Name != null && ei.Name.startsWith("block"))
            return LevelItemTypes.block;
        else if (ei.Name != null && ei.Name.startsWith("armory"))
            return LevelItemTypes.armory;
        else if (ei.Name != null && ei.Name.startsWith("exit"))
            return LevelItemTypes.exit;
        else if (ei.Name != null && ei.Name.startsWith("secretdoor"))
            return LevelItemTypes.secretDoor;
        else if (ei.Name != null && (ei.Name.startsWith("decoration01")
                || ei.Name.startsWith("decoration02")
                || ei.Name.startsWith("decoration03")
                || ei.Name.startsWith("decoration04")
                || ei.Name.startsWith("decoration05")
                || ei.Name.startsWith("decoration06")))
            return LevelItemTypes.searchableDecoration;
        else
            return LevelItemTypes.decoration;
    }

    public static LevelTileTypes getTileTypeByAsset(EditorItem ei) {
        // A null or unknown name counts as a room tile.
        if (ei.Name != null && ei.Name.startsWith("tile00"))
            return LevelTileTypes.path;
        else if (ei.Name != null && ei.Name.startsWith("tile_empty"))
            return LevelTileTypes.empty;
        else
            return LevelTileTypes.room;
    }

    // loads the quest information based on the questId and the bool value indicating whether the quest is downloaded.
    public static EditorQuestInfo getQuestById(Context context, String questId, boolean isDownloaded) throws IOException {
        EditorQuestInfo foundQuest = null;

        if (isDownloaded) {
            ArrayList<DownloadedQuest> dqs = OnlineStorageHelper.GetDownloadedQuests(context);
            for(DownloadedQuest dq : dqs){
                if(dq.QuestId != null && dq.QuestId.equals(questId)){
                    foundQuest = getDownloadedQuest(context, dq);
                    break;
                }
            }
        }
        else {
            // main quests are identified by their number
            foundQuest = getMainQuestById(context, questId);
        }
        return foundQuest;
    }

    // gets a list of all main and downloaded quests
    public static ArrayList<EditorQuestInfo> getAllQuests(Context context)  throws IOException {
        // get the main quests
        ArrayList<EditorQuestInfo> qs = getMainQuests(context);
        // and add the found downloaded quests
        try {
            // A failure to read downloaded quests is ignored, so the main quests are still
            // returned.
            qs.addAll(getDownloadedQuests(context));
        } catch (Exception ex) {
        }
        return qs;
    }

    // gets the main quest information
    public static ArrayList<EditorQuestInfo> getMainQuests(Context context) throws IOException {
        ArrayList<EditorQuestInfo> eqis = new ArrayList<EditorQuestInfo>();
        eqis.add(loadQuest(context, "Tutorial.xqs")); // Tutorial level
        eqis.add(loadQuest(context, "La torre oscura.xqs")); // La torre oscura
        eqis.add(loadQuest(context, "A world in danger.xqs")); // A world in danger
        eqis.add(loadQuest(context, "The Lost Rune.xqs")); // The Lost Rune
        eqis.add(loadQuest(context, "The Arena.xqs")); // The Arena
        return eqis;
    }

    // get the main quest with the passed number
    public static EditorQuestInfo getMainQuestById(Context context, String qId) throws IOException {
        // These ids don't follow the order of getMainQuests: "5" is listed second there. Any other
        // id returns null.
        if ("1".equals(qId)) // Tutorial level
            return loadQuest(context, "Tutorial.xqs");
        else if ("2".equals(qId)) // A world in danger
            return loadQuest(context, "A world in danger.xqs");
        else if ("3".equals(qId)) // The Lost Rune
            return loadQuest(context, "The Lost Rune.xqs");
        else if ("4".equals(qId)) // The Arena
            return loadQuest(context, "The Arena.xqs");
        else if ("5".equals(qId)) // La torre oscura
            return loadQuest(context, "La torre oscura.xqs");

        return null;
    }

    // gets the downloaded quests information
    public static ArrayList<EditorQuestInfo> getDownloadedQuests(Context context) throws IOException {
        ArrayList<EditorQuestInfo> eqis = new ArrayList<EditorQuestInfo>();
        ArrayList<DownloadedQuest> dqs = OnlineStorageHelper.GetDownloadedQuests(context);
        if(dqs != null && dqs.size() > 0){
            EditorQuestInfo ei;
            for(DownloadedQuest dq : dqs){
                ei = getDownloadedQuest(context, dq);
                if(ei != null) {
                    eqis.add(ei);
                }
            }
        }
        return eqis;
    }

    // get the quest information of the passed downloaded quest
    public static EditorQuestInfo getDownloadedQuest(Context context, DownloadedQuest dq) throws IOException{
        // Any failure is logged and yields null, and so is an archive without aquest.aqs. Missing
        // stored contents also yield null.
        try {
            byte[] questInfoXML = OnlineStorageHelper.GetDownloadedQuestContents(context, dq);
            if (questInfoXML != null) {
                EditorQuestInfo eqi = loadQuest(new ByteArrayInputStream(questInfoXML));
                eqi.QuestId = dq.QuestId;
                eqi.IsDownloadedQuest = true;
                eqi.DownloadedInfo = dq;
                eqi.FileName = dq.LevelFileName;
                return eqi;
            }
        }
        catch(Exception e){
            Log.e("===GET DL QUEST===", "An error has occurred.", e);
        }
        return null;
    }

    // loads from the assets a xquest archive file whose filename is passed,
    // specifically it loads the quest configuration inside the contained aquest.aqs JSON file
    public static EditorQuestInfo loadQuest(Context context, String filename) throws IOException {
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            return LevelHelper.loadQuest(is);
        } finally {
            // The stream is closed even when parsing throws. Close errors are swallowed so they
            // don't hide the result or the original exception.
            if (is!=null) try {
                is.close();
            } catch (Exception ex) {
            }
        }
    }

    // load the JSON serialized quest from the xquest archive stream by unzipping and parsing it
    public static EditorQuestInfo loadQuest(InputStream questInfoStream) throws IOException {
        ZipInputStream zfile = null;
        try {
            // Closing the ZipInputStream also closes the stream passed in.
            zfile = new ZipInputStream(questInfoStream);
            ZipEntry cEntry = null;
            EditorQuestInfo qi = null;
            String cEntryName;
            while ((cEntry = zfile.getNextEntry())!=null) {
                cEntryName = cEntry.getName();
                // The entry name must match exactly, so an entry inside a folder isn't found. The
                // result is null when the archive has no aquest.aqs, and only the first match is
                // read.
                if (cEntryName!=null && cEntryName.equals("aquest.aqs")) {
                    qi = JSonHelper.deserialize(zfile, EditorQuestInfo.class);
                    break;
                }
            }
            return qi;
        } finally {
            try {
                if (zfile!=null)
                    zfile.close();
            } catch (Exception ex) {
            }
        }
    }

    public static EditorLevelInfo loadLevel(Context context, boolean isFromDownloadedQuest, String filenameOrQuestId, int levelNumber) throws IOException {
        // if true, then the content to load is in the protected storage space (downloaded quest)
        if(!isFromDownloadedQuest) { // traditional non-downloaded quest
            InputStream is = null;
            try {
                is = context.getAssets().open(filenameOrQuestId);
                return loadLevel(is, levelNumber);
            } finally {
                if (is != null) try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        } else { // else quest content is in the protected app storage
            // Here filenameOrQuestId identifies a downloaded quest instead of an asset file. The
            // result is null when no stored contents exist.
            byte[] questContents = OnlineStorageHelper.GetDownloadedQuestContents(context, filenameOrQuestId);
            if (questContents != null)
                return loadLevel(new ByteArrayInputStream(questContents), levelNumber);
        }
        return null;
    }

    // load the serialized quest object from the xquest archive and gets the requested by number deserialized level object
    public static EditorLevelInfo loadLevel(InputStream levelInfoStream, int levelNumber) throws IOException {
        ZipInputStream zfile = null;
        try {
            zfile = new ZipInputStream(levelInfoStream);
            ZipEntry cEntry = null;
            EditorLevelInfo li = null;
            String cEntryName;
            while ((cEntry = zfile.getNextEntry())!=null) {
                cEntryName = cEntry.getName();
                // For example levelNumber 3 reads "level3.aql". The result is null when that entry
                // is absent.
                if (cEntryName!=null && cEntryName.equals("level" + levelNumber + ".aql")) {
                    li = JSonHelper.deserialize(zfile, EditorLevelInfo.class);
                    break;
                }
            }
            return li;
        } finally {
            try {
                if (zfile!=null)
                    zfile.close();
            } catch (Exception ex) {
            }
        }
    }

    public static boolean isItemMovementAllowed(LevelItem item) {
        // item must not be null. An already searched chest, armory, special or decoration blocks
        // movement, and so do all other item types not handled above.
        if(item.itemType == LevelItemTypes.exit){
            // when the exit is disabled, it can not be entered
            return !item.isExitDisabled();
        }
        // can always pass over traps
        if(isItemTrap(item))
            return true;
        // can pass over not yet searched chests/item holders
        return !item.hasBeenSearched && (item.itemType==LevelItemTypes.chest || item.itemType==LevelItemTypes.armory || item.itemType==LevelItemTypes.special || item.itemType==LevelItemTypes.searchableDecoration);
    }

    public static boolean isEmptyOrVisibleDoor(LevelItem item) {
        // A null item means nothing stands on the separator. A secret door counts as passable only
        // once it is visible to the heroes.
        return item==null || item.itemType==LevelItemTypes.door || (item.itemType==LevelItemTypes.secretDoor && item.visibleToHeroes);
    }

    public static boolean isItemSecretDoor(LevelItem item) {
        return item!=null && item.itemType==LevelItemTypes.secretDoor;
    }

    public static boolean isItemTrap(LevelItem item) {
        // item must not be null here, unlike isItemSecretDoor.
        return item.itemType == LevelItemTypes.trapDamage || item.itemType == LevelItemTypes.trapBlock;
    }

    // gets a value indicating if the retrieved item is to be added to the inventory by type or substitute with the special meaning item counter
    public static boolean isItemAddedToInventory(CardItemTypes searchedItemType) {
        // Gold, empty chests, spawned monsters and traps take effect at once and are never stored
        // in the inventory.
        return !(searchedItemType == CardItemTypes.EmptyChest 
                || searchedItemType == CardItemTypes.GoldChest 
                || searchedItemType == CardItemTypes.GoldPurse 
                || searchedItemType == CardItemTypes.SpawnMonster
                || searchedItemType == CardItemTypes.TrapDamage
                || searchedItemType == CardItemTypes.TrapBlock
        );
    }

    public static EnemiesTypes getRandomSpawnEnemyType() {
        EnemiesTypes resEnemyType = EnemiesTypes.enemy_goblin;
        int rndInt = GameContext.rnd.nextInt(100);
        // The thresholds are cumulative: goblin 25%, orc 15, skeleton king 12, zombie orc 10, wolf
        // warrior 10, and then savage, chaos knight, wolf shaman and harpy 7 each, which makes
        // 100. Moving one bound changes the share of the next type.
        if(rndInt<25)
            resEnemyType = EnemiesTypes.enemy_goblin;
        else if(rndInt<40)
            resEnemyType = EnemiesTypes.enemy_orc;
        else if(rndInt<52)
            resEnemyType = EnemiesTypes.enemy_skeletonking;
        else if(rndInt<62)
            resEnemyType = EnemiesTypes.enemy_zombie_orc;
        else if(rndInt<72)
            resEnemyType = EnemiesTypes.enemy_wolfwarrior;
        else if(rndInt<79)
            resEnemyType = EnemiesTypes.enemy_savage;
        else if(rndInt<86)
            resEnemyType = EnemiesTypes.enemy_chaos_knight;
        else if(rndInt<93)
            resEnemyType = EnemiesTypes.enemy_wolfshaman;
        else if(rndInt<100)
            resEnemyType = EnemiesTypes.enemy_harpy;
        return resEnemyType;
    }

    public static EditorLevelInfo loadRandomLevel(Context ctx, String questId, int levelNumber, int totalLevels) throws IOException {
        // get the "template" of the random level, based on its origin quest
        EditorLevelInfo randEli = LevelHelper.loadLevel(ctx, false, questId, levelNumber);
        // Generate all level contents
        // Create the generator options
        GeneratorOptions genOpts = new GeneratorOptions();
        // Set max values for rows and columns based on the known level size
        genOpts.MaxRow = 59;
        genOpts.MaxCol = 59;
        // Setup the generation parameters, by randomly choosing values
        // Set difficulty level: 0=easy, 1=normal, 2=hard
        int difficultyLevel;
        float levelPosition = levelNumber;
        float levelsThird = totalLevels / 3f;
        // Difficulty comes from the level's position in thirds of the quest. For example
        // totalLevels 9 gives a third of 3: levels 0 to 2 are easy, 3 to 5 are normal and 6 or
        // more are hard.
        if(levelPosition >= 2f * levelsThird) // at least 2/3 of the total number of levels
            difficultyLevel = 2;
        else if(levelPosition >= levelsThird) // between 1/3 and 2/3 of the total number of levels
            difficultyLevel = 1;
        else // less than 1/3 of the total number of levels
            difficultyLevel = 0;
        // Set rooms count (7-13, 10-16, 14-20)
        int minRooms;
        int maxRooms;
        if(difficultyLevel == 1) {
            minRooms = 10;
            maxRooms = 16;
        }
        else if(difficultyLevel == 2) {
            minRooms = 14;
            maxRooms = 20;
        }
        else { // easy default level
            minRooms = 7;
            maxRooms = 13;
        }
        // nextInt(max + 1 - min) yields 0 to max - min inclusive. For example a normal level gets
        // 10 to 16 rooms.
        int roomsCount = minRooms + (new Random().nextInt((maxRooms + 1) - minRooms)); // randomly in range of [minRooms - maxRooms]
        // Set corridors factor
        int corridorsFactor;
        int rndCorridorsFactor = new Random().nextInt(101); // [0-100]
        // nextInt(101) yields 0 to 100. Values above 40 (60 of 101) give factor 1, values 21 to 40
        // (20 values) give 2, and 0 to 20 (21 values) give 0.
        if(rndCorridorsFactor > 40)
            corridorsFactor = 1;
        else if(rndCorridorsFactor > 20)
            corridorsFactor = 2;
        else
            corridorsFactor = 0;
        // Activate (or not) separate hero rooms
        boolean separateHeroes2 = false;
        boolean separateHeroes4 = false;
        if(difficultyLevel > 0) { // normal-hard
            int rndIntAddLevel = new Random().nextInt(101); // [0-100]
            // The two flags never both hold. Values 93 to 100 (8 of 101) give four separate hero
            // rooms, and 81 to 92 (12 of 101) give two. Easy levels keep both false.
            separateHeroes4 = rndIntAddLevel > 92;
            separateHeroes2 = (rndIntAddLevel > 80) && !separateHeroes4;
        }

        genOpts.RoomsCount = roomsCount;
        genOpts.DifficultyLevel = difficultyLevel;
        genOpts.SeparateHeroes2 = separateHeroes2;
        genOpts.SeparateHeroes4 = separateHeroes4;
        genOpts.CorridorsFactor = corridorsFactor;
        // Keep the first enemy map tile of the template level (if any) as the boss enemy
        if(randEli.MapItems != null) {
            // The scan goes row by row and keeps the first enemy found. The inner break only
            // leaves the column loop, so the check after it is needed to stop the row loop.
            for (int ri = 0; ri< randEli.MapItems.size(); ri++) {
                for (int ci = 0; ci< randEli.MapItems.get(ri).size(); ci++) {
                    if(randEli.MapItems.get(ri).get(ci).Item != null && randEli.MapItems.get(ri).get(ci).Item.Name.startsWith("enemy")) {
                        genOpts.BossEnemy = randEli.MapItems.get(ri).get(ci);
                        break;
                    }
                }
                if(genOpts.BossEnemy != null)
                    break;
            }
        }

        // Now create the generator engine
        GeneratorEngine gne = new GeneratorEngine(genOpts);
        // Use the generator engine to auto-generate the map and decorations; a map where no
        // room could take the exit is generated again
        int generateTries = 0;
        do {
            gne.AutoGenerateLevel(genOpts);
            generateTries++;
        } while (gne.ExitPoint == null && generateTries < 10);

        // Store the new random level map in the template level
        randEli.MapItems = gne.MapItems;

        return randEli;
    }
}
