/*
 * Walks the app through Robolectric the way a player taps through it. The tests check that
 * launching ends on MainActivity with its ad container shown, and that a new game reaches the game
 * screen and, once played out, the end-of-quest screen. Menu steps go through tapText() and
 * tapRow(), which click a view and pass to following(). That method opens whatever screen the
 * click started, using StartApp.waitForNext and StartApp.open, or keeps the current one after 500
 * ms. play() then reads the engine's private state by reflection through field() and makes one tap
 * per pass.
 */
package com.lanleria.xquestbase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanleria.stubs.host.HostSurfaceView;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.GameCamera;
import com.lanleria.xquestbase.domain.InfoBar;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.LevelSquare;
import com.lanleria.xquestbase.engine.GameEngine;
import com.lanleria.xquestbase.engine.pathfinder.AStarLevel;
import com.lanleria.xquestbase.engine.pathfinder.AStarPath;
import com.lanleria.xquestbase.engine.pathfinder.AStarPathFinder;
import com.lanleria.xquestbase.game.GameActivity;
import com.lanleria.xquestbase.game.GameView;
import com.lanleria.xquestbase.main.EndQuestActivity;
import com.lanleria.xquestbase.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The game from its start: the launcher reaches the main menu, and a new game played from there
 * by taps wins the tutorial's level and reaches the end-of-quest screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = HostSurfaceView.class)
public class StartTest {

	@Test
	public void startReachesTheMainMenu() throws Exception {
		Activity screen = StartApp.launch();
		assertTrue(screen instanceof MainActivity);
		// isShown is true only when the container and every ancestor are visible.
		assertTrue(screen.findViewById(R.id.viewAdContainer).isShown());
	}

	@Test
	public void newGameFromTheMenuWinsTheTutorialLevel() throws Exception {
		Activity screen = StartApp.launch();
		screen = tapText(screen, R.string.mainNewGame);         // first New Game: the tutorial help
		screen = tapText(screen, R.string.hlpContinue);         // then the quests
		screen = tapRow(screen, R.id.qsDataList, 0);            // the tutorial quest
		screen = tapText(screen, R.string.scrContinue);         // quest info
		screen = tapText(screen, R.string.msNormal);            // mode
		Activity team = screen;
		Activity heroes = tapRow(team, R.id.tsDataList, 0);     // empty slot: pick a hero
		// Tapping the first hero sets the picker's result code and intent, which the next line
		// reads.
		tapRow(heroes, R.id.hsDataList, 0);
		// The screens are built one by one, so nothing carries the picker's result back to the
		// team screen. This call hands the team screen the intent it started for a result,
		// together with the code and data that the picker set.
		shadowOf(team).receiveResult(shadowOf(team).getNextStartedActivityForResult().intent,
				shadowOf(heroes).getResultCode(), shadowOf(heroes).getResultIntent());
		screen = tapText(team, R.string.scrContinue);           // between levels
		screen = tapText(screen, R.string.liStart);
		assertTrue(screen instanceof GameActivity);

		Activity next = play((GameActivity) screen);
		assertNotNull("the level was not won", next);
		assertTrue(next instanceof EndQuestActivity);
	}

	/** Taps the view with the caption and opens the screen that it starts, if any. */
	static Activity tapText(Activity a, int textId) throws Exception {
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the caption, ignoring case, so a
		// longer caption that holds the same words can also match; the first clickable match wins.
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// When no match is clickable, nothing is clicked, and following() returns the same screen
		// after 500 ms.
		for (View v : views)
			if (v.isClickable()) {
				v.performClick();
				break;
			}
		return following(a);
	}

	static Activity tapRow(Activity a, int listId, int position) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Waits at most 100 rounds of 20 ms, about two seconds, for the list to get its adapter.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {   // lists load in the background
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A list that was never laid out has no child views; populating it gives
		// getChildAt(position) a row to pass to the click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return following(a);
	}

	static Activity following(Activity a) throws Exception {
		Intent next = StartApp.waitForNext(a, 500);
		// With no hand-over, the caller keeps working on the same screen.
		return next == null ? a : StartApp.open(next);
	}

	/**
	 * Plays the level as a person would, tapping the game surface: each hero rolls to move and
	 * walks towards the exit, and leaves through it. Returns the screen the game hands over to.
	 */
	static Activity play(GameActivity game) throws Exception {
		GameView view = (GameView) game.findViewById(R.id.gameView);
		HostSurfaceView.create(view, StartApp.WIDTH, StartApp.HEIGHT);
		GameEngine engine = view.getGameEngine();
		// After two minutes without a hand-over the loop gives up and returns null, which the test
		// reports as the level not being won.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			// Each pass waits up to 150 ms for the game to start another screen, idling the main
			// thread so the engine's posted work runs.
			Intent next = StartApp.waitForNext(game, 150);
			if (next != null)
				return StartApp.open(next);
			Level level = (Level) field(engine, "level");
			// While dice are rolling or the enemy moves there is nothing to tap, so the pass only
			// waits.
			if (level == null || field(engine, "diceRoller") != null || engine.isEnemyTurn)
				continue;
			// An intro text, a card choice or character details cover the board; one tap at the
			// centre of the screen closes them.
			if (field(engine, "initLevelText") != null || field(engine, "cardChooser") != null || field(engine, "charDetails") != null) {
				tap(view, StartApp.WIDTH / 2, StartApp.HEIGHT / 2);
				continue;
			}
			LevelCharacter hero = (LevelCharacter) field(engine, "currentChar");
			// Acts only on a hero's turn.
			if (hero == null || !hero.isHero)
				continue;
			GameCamera camera = engine.getCamera();
			LevelSquare target = towardsExit(level, hero);
			InfoBar infoBar = (InfoBar) field(engine, "infoBar");
			// Choice by priority: a free highlighted square towards the exit; else the move
			// button, when enabled, to get highlighted squares; else end turn.
			if (target != null) {
				// translateLocation maps the square's level rectangle to screen coordinates for
				// the tap.
				Rect r = camera.translateLocation(new Rect(target.location));
				tap(view, r.centerX(), r.centerY());
			} else if (field(infoBar, "moveButtonIconArea") != null && (Boolean) field(infoBar, "isMoveEnabled")) {
				Rect r = (Rect) field(infoBar, "moveButtonIconArea");
				tap(view, r.centerX(), r.centerY());
			} else {
				Rect r = (Rect) field(infoBar, "endTurnButtonIconArea");
				tap(view, r.centerX(), r.centerY());
			}
		}
		return null;
	}

	/** The highlighted square furthest along the way to the exit, or null when none is on screen. */
	static LevelSquare towardsExit(Level level, LevelCharacter hero) {
		// The exit is the last square, in row order, that holds an exit item.
		LevelSquare exit = null;
		for (LevelSquare[] row : level.squares)
			for (LevelSquare s : row)
				if (s.item != null && s.item.itemType == XQConsts.LevelItemTypes.exit)
					exit = s;
		// A level must have an exit; without one, exit is null and this line throws
		// NullPointerException. A highlighted exit is taken directly.
		if (exit.isHighlighted)
			return exit;
		// Finds a path over the level from the hero's column and row to the exit's.
		AStarPath path = new AStarPathFinder(new AStarLevel(level, false), 1000, false).findPath(hero.col, hero.row, exit.col, exit.row);
		if (path == null)
			return null;
		// Walks back from the exit end and stops above index 0. For example, with steps 0–5 and
		// squares 1–3 highlighted, it tries 5, 4 and then 3, and returns 3 if that square holds no
		// character and no item.
		for (int i = path.getStepsCount() - 1; i > 0; i--) {
			// Squares are indexed by row, then column, so Y picks the row and X the column.
			LevelSquare s = level.squares[path.getSteps().get(i).getY()][path.getSteps().get(i).getX()];
			if (s.isHighlighted && s.character == null && s.item == null)
				return s;
		}
		return null;
	}

	static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, reach the view as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class; a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
