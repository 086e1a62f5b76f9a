/*
 * Runs the game engine without a device under Robolectric. Each test that plays builds a one-level
 * quest from a character map, stores it as a downloaded quest archive and starts a GameEngine on
 * it. It then steps the game loop frame by frame and feeds it synthetic touch events. State shared
 * between the engine and the tests lives in static contexts (SinglePlayerContext, GameContextSP,
 * AchievementContext), which setUp rebuilds before every test. startLevel must run before frames,
 * tap or endHeroTurn, because they all use the engine field it assigns.
 */
package com.lanleria.xquestbase.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanleria.common.common.SerializationUtils;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelTile;
import com.lanleria.xquestbase.domain.controls.GameText;
import com.lanleria.xquestbase.domain.quest.DownloadedQuest;
import com.lanleria.xquestbase.domain.quest.EditorLevelInfo;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.domain.quest.MapItem;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;
import com.lanleria.xquestbase.engine.achievements.AchievementHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementListItem;
import com.lanleria.xquestbase.engine.autogen.GeneratorEngine;
import com.lanleria.xquestbase.engine.autogen.GeneratorOptions;
import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;
import com.lanleria.xquestbase.engine.storage.SavedGameFile;
import com.lanleria.xquestbase.engine.storage.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanleria.xquestbase")
public class EngineTest {
	/**
	 * One 5x3 room split by a wall (|) with a door (D) at the bottom: the goblin (G) reaches the
	 * hero (H) only through the door.
	 */
	private static final String[] WALLED_ROOM = {
		"T....|...",
		".........",
		"G....|..H",
		".........",
		".....D...",
	};

	/**
	 * Context for the engine, storage and resources, rebuilt for each test.
	 */
	private Activity activity;
	/**
	 * Set by startLevel and replaced by the save/load test, which disposes the old engine first.
	 */
	private GameEngine engine;
	/**
	 * Backing bitmap of 400x300 pixels that every frame's updateUI draws into; the GameText test
	 * draws on it too.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() throws Exception {
		// setup() drives the Activity through create, start and resume, so it is usable as a live
		// context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Fills the static single-player state, including playerHeroes, with test data.
		SinglePlayerContext.createTestEnvironment(activity);
		// Only the hero at index 2 is kept, so every level starts with a single hero; the
		// save/load test relies on it being a warrior.
		Hero warrior = SinglePlayerContext.playerHeroes.get(2);
		SinglePlayerContext.playerHeroes.clear();
		SinglePlayerContext.playerHeroes.add(warrior);
		// Loads stored achievement progress so unlock checks start from what storage holds.
		AchievementContext.load(activity);
	}

	@Test
	public void enemyWalksAroundTheWallThroughTheDoorAndAttacks() throws Exception {
		startLevel(WALLED_ROOM);
		Enemy goblin = GameContextSP.level.enemies.get(0);
		Hero hero = GameContextSP.level.heroes.get(0);
		assertTrue(GameContextSP.level.playingEnemies.contains(goblin));

		// The goblin only acts in the enemy turn, so the hero's turn is ended first.
		endHeroTurn();
		boolean passedDoor = false;
		// The loop stops as soon as the AI has picked an attack target; 1000 frames (40 s of game
		// time) caps the wait, and the asserts below then fail if no target came.
		for (int i = 0; i < 1000 && goblin.aiEngine.getAttackTarget() == null; i++) {
			frames(1);
			// questArchive marks odd columns and odd rows as separators, so the door on column 5
			// sits between squares; (4,6) is the square just past it on the hero's side.
			passedDoor |= goblin.row == 4 && goblin.col == 6;
		}

		assertTrue(passedDoor);
		assertSame(hero, goblin.aiEngine.getAttackTarget());
		// Row 2, column 6 is the square beside the hero at (2,8), with separator column 7 between
		// them.
		assertEquals(2, goblin.row);
		assertEquals(6, goblin.col);
	}

	@Test
	public void gameSavedInEnemyTurnLoadsBackToThatTurn() throws Exception {
		startLevel(WALLED_ROOM);
		endHeroTurn();
		assertTrue(engine.isEnemyTurn);
		// Saving while isEnemyTurn is true must store the turn state along with the map.
		StorageHelper.saveGame(activity, true, engine);
		SavedGameFile[] saves = StorageHelper.getSavedGamesList(activity);
		// Exactly one save is expected, so storage must hold nothing else at this point.
		assertEquals(1, saves.length);
		int rows = GameContextSP.level.squares.length;
		int cols = GameContextSP.level.squares[0].length;

		// The engine is rebuilt in the order the game uses when loading: initEngine, then the
		// stored game is read into it, then initSavedGame.
		engine.dispose();
		engine = new GameEngine(activity, new View(activity));
		engine.initEngine();
		StorageHelper.loadInGameSavedGame(activity, saves[0].fullName, engine);
		engine.initSavedGame();

		Level level = GameContextSP.level;
		assertEquals(rows, level.squares.length);
		assertEquals(cols, level.squares[0].length);
		assertEquals(XQConsts.HeroesTypes.warrior, level.heroes.get(0).heroType);
		// The hero from the 'H' at map row 2, column 8 must be back on that square, not just in
		// the heroes list.
		assertSame(level.heroes.get(0), level.squares[2][8].character);
		assertTrue(engine.isEnemyTurn);
		assertEquals(0, engine.currentEnemyTurn);
		// The restored game resumes with the first enemy and its AI back in Thinking, so the enemy
		// turn starts over from that enemy.
		assertEquals(AIEngine.AIStatuses.Thinking, level.playingEnemies.get(0).aiEngine.status);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measured text
	public void achievementsUnlockAndAreKept() throws Exception {
		startLevel(WALLED_ROOM);
		GameContextSP.level.heroes.get(0).exitDungeon();
		// The exit is processed during the following frames, which unlock the achievement and
		// queue its notice.
		frames(5);
		assertTrue(AchievementContext.IsAchievementUnlocked("dungeoncompleted"));
		// the notice shows its two lines one under the other, inside its band
		final ArrayList<String> lines = new ArrayList<>();
		final ArrayList<Float> tops = new ArrayList<>();
		// This Canvas subclass records every drawText call and ignores bitmaps, so only the
		// notice's text positions are captured.
		engine.notificationInfo.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
				// ascent() is negative, so baseline plus ascent gives the top of the line's
				// glyphs.
				tops.add(y + paint.ascent());
			}
		});
		assertEquals(2, lines.size());
		assertEquals(activity.getString(R.string.gmUnlockedAchievement), lines.get(0));
		// Both line tops must lie within the first 60 pixels, and the second must be below the
		// first.
		assertTrue(tops.get(0) >= 0 && tops.get(1) > tops.get(0) && tops.get(1) < 60);

		Enemy goblin = new Enemy();
		goblin.enemyType = XQConsts.EnemiesTypes.enemy_goblin;
		// Kills are counted through the same entry point the game uses; 100 goblins are meant to
		// pass both goblin thresholds.
		for (int i = 0; i < 100; i++) {
			AchievementContext.EnemyKilled(activity, goblin);
		}
		// Reloading from storage checks that the progress was written out, not only held in
		// memory.
		AchievementContext.load(activity);

		ArrayList<AchievementListItem> items = AchievementHelper.GetAchievementsList(activity);
		assertEquals(30, items.size());
		// The list order is fixed: the two goblin achievements come first, then Explorer, which
		// the dungeon exit above unlocked.
		assertEquals("Goblin hunter", items.get(0).Title);
		assertEquals("Goblin slayer", items.get(1).Title);
		assertEquals("Explorer", items.get(2).Title);
		assertTrue(items.get(2).IsAchieved);
		assertFalse(items.get(3).IsAchieved);
	}

	@Test
	public void tileHiddenFromTheHeroesIsDrawnUnderFog() throws Exception {
		startLevel(WALLED_ROOM);
		// the room's tile as a saved game restores it, then hidden
		LevelTile tile = SerializationUtils.clone(GameContextSP.level.squares[0][0].tile);
		tile.init();
		tile.setVisibleToHeroes(false);
		final ArrayList<Bitmap> drawn = new ArrayList<>();
		tile.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(bitmap);
			}
		}, engine.getCamera());
		// Two bitmaps are expected: the tile itself, then the fog drawn over it, which must be the
		// tile's own fogBmp.
		assertEquals(2, drawn.size());
		assertSame(tile.fogBmp, drawn.get(1));
	}

	@Test
	public void textOfLineBreaksAloneIsDrawnAsOneEmptyLine() {
		// There are no asserts here; the test passes if drawing a text made only of a line break
		// throws nothing.
		new GameText(new Rect(0, 0, 200, 50), Color.WHITE, "\n").draw(canvas);
	}

	@Test
	public void randomLevelsHaveStartsExitAndBoss() throws Exception {
		// Only the last level's template has an enemy: the tower's lord
		for (int i = 0; i < 250; i++) {
			// n cycles 1 to 5, so each of the 5 levels is generated 50 times out of 250 runs.
			int n = i % 5 + 1;
			EditorLevelInfo level = LevelHelper.loadRandomLevel(activity, "La torre oscura.xqs", n, 5);
			int starts = 0, exits = 0, bosses = 0;
			for (ArrayList<MapItem> row : level.MapItems) {
				for (MapItem cell : row) {
					if (cell.Item == null)
						continue;
					starts += cell.Item.Name.startsWith("start") ? 1 : 0;
					exits += cell.Item.Name.startsWith("exit") ? 1 : 0;
					// A boss cell counts only if it is special, holds enemy_chaos_lord and has
					// custom attack dice set to 5.
					bosses += cell.IsSpecial && cell.Item.Name.equals("enemy_chaos_lord") && cell.CustomAttackDice == 5 ? 1 : 0;
				}
			}
			assertEquals("starts in level " + n, 4, starts);
			assertEquals("exit in level " + n, 1, exits);
			assertEquals("boss in level " + n, n == 5 ? 1 : 0, bosses);
		}

		// A level with very few rooms still gets generated
		GeneratorOptions options = new GeneratorOptions();
		options.MaxRow = 59;
		options.MaxCol = 59;
		options.RoomsCount = 1;
		for (int i = 0; i < 50; i++) {
			new GeneratorEngine(options).AutoGenerateLevel(options);
		}
	}

	@Test
	public void mainQuestArchivesLoad() throws Exception {
		ArrayList<EditorQuestInfo> quests = LevelHelper.getMainQuests(activity);
		// Five main quests are bundled, with ids 1 to 5.
		assertEquals(5, quests.size());
		for (String id : new String[] { "1", "2", "3", "4", "5" }) {
			EditorQuestInfo quest = LevelHelper.getMainQuestById(activity, id);
			assertEquals(id, quest.QuestId);
			assertNotNull(quest.GetCurrentTranslatedData().Title);
			for (int n = 1; n <= quest.LevelsFileNames.size(); n++) {
				// Quest 5's levels are generated from its templates with the level number and the
				// level count; the other quests load fixed level files.
				EditorLevelInfo level = "5".equals(id)
						? LevelHelper.loadRandomLevel(activity, quest.FileName, n, quest.LevelsFileNames.size())
						: LevelHelper.loadLevel(activity, false, quest.FileName, n);
				assertFalse(quest.FileName + " level " + n, level.MapItems.isEmpty());
			}
		}
	}

	/** Stores the map as a downloaded quest and starts its first level as the game does. */
	private void startLevel(String[] map) throws Exception {
		DownloadedQuest dq = new DownloadedQuest();
		// Any id works as long as the archive name and the lookup below use the same one.
		dq.QuestId = "900";
		dq.LevelFileName = OnlineStorageHelper.BuildQuestFileName(dq.QuestId);
		dq.DownloadDate = new Date();
		OnlineStorageHelper.SaveDownloadedQuest(activity, dq, questArchive(map));
		// The quest is read back through the normal lookup, so the archive must parse as the game
		// expects.
		SinglePlayerContext.setCurrentQuest(LevelHelper.getQuestById(activity, dq.QuestId, true));

		engine = new GameEngine(activity, new View(activity));
		engine.initEngine();
		// initEngine must run before initNewGame, which builds the level from the current quest.
		engine.initNewGame();
		// 60 frames of 40 ms give 2.4 s of game time for the level's opening to run before the
		// tap.
		frames(60);
		tap(10, 200); // closes the level's opening text
		frames(2);
	}

	private static byte[] questArchive(String[] map) throws Exception {
		// Builds level JSON with one array per map row and one cell object per character.
		StringBuilder level = new StringBuilder("{\"LevelNumber\":1,\"MapItems\":[");
		for (int r = 0; r < map.length; r++) {
			// Rows after the first are preceded by a comma.
			level.append(r > 0 ? ",[" : "[");
			for (int c = 0; c < map[r].length(); c++) {
				String item = null;
				// Only T, |, D, H and G place something; any other character, such as '.', leaves
				// an empty cell.
				switch (map[r].charAt(c)) {
					// WCols 5 and HRows 3 count squares: the 9 map columns hold 5 squares (even
					// columns) and the 5 rows hold 3 (even rows).
					case 'T': item = "\"Tile\":{\"Name\":\"tile6_01\",\"ItemType\":\"Tile\",\"WCols\":5,\"HRows\":3}"; break;
					case '|': item = "\"Item\":{\"Name\":\"awall_h_05\",\"ItemType\":\"Item\"}"; break;
					case 'D': item = "\"Item\":{\"Name\":\"door01\",\"ItemType\":\"Item\"}"; break;
					case 'H': item = "\"Item\":{\"Name\":\"start1\",\"ItemType\":\"Character\"}"; break;
					case 'G': item = "\"Item\":{\"Name\":\"enemy_goblin\",\"ItemType\":\"Character\"}"; break;
				}
				// Cell separator flags come from position: odd column gives IsHSep true, odd row
				// gives IsVSep true; 'G' at row 2, column 0 becomes
				// {"IsHSep":false,"IsVSep":false,"Item":{...}}.
				level.append(c > 0 ? "," : "").append("{\"IsHSep\":").append(c % 2 == 1).append(",\"IsVSep\":").append(r % 2 == 1)
						.append(item != null ? "," + item : "").append("}");
			}
			level.append("]");
		}
		level.append("]}");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream through try-with-resources finishes the archive, so
		// toByteArray below returns a complete zip.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The quest entry lists level1.aql as its only level; the next entry must use that
			// exact name.
			zip.putNextEntry(new ZipEntry("aquest.aqs"));
			zip.write("{\"TranslatedItems\":[{\"CultureId\":\"en\",\"Title\":\"Test\"}],\"LevelsFileNames\":[\"level1.aql\"]}".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("level1.aql"));
			zip.write(level.toString().getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** Runs game loop frames as the game thread does, 40 ms apart. */
	private void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// The engine's steps run in the same order every frame: input, physics, drawing,
			// sound, then loop end.
			engine.updateInput();
			engine.updatePhysics();
			engine.updateUI(canvas);
			engine.updateSound();
			engine.finalizeLoop();
			// Advances the main looper's clock by 40 ms and runs the tasks that are due, so timed
			// engine work progresses as in real time.
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		}
	}

	private void tap(int x, int y) {
		// A press and a release 50 ms apart at the same point make one tap.
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the info bar's end turn button. */
	private void endHeroTurn() throws Exception {
		// The end turn button's area is read from the engine's private info bar by reflection, so
		// the tap lands wherever the layout put it.
		Object infoBar = field(engine, "infoBar");
		Rect endTurn = (Rect) field(infoBar, "endTurnButtonIconArea");
		tap(endTurn.centerX(), endTurn.centerY());
		// Two frames let the engine handle the tap before the caller checks the turn.
		frames(2);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField only finds fields declared on the object's own runtime class, not
		// inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
