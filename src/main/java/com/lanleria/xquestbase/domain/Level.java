/*
 * Holds one dungeon level as a grid of LevelSquare cells and runs its play logic. loadLevel builds
 * the grid from the level data, places the shared player heroes and creates enemies. It then
 * spreads multi-cell tiles and items across the grid, sizes the camera, reveals what the heroes
 * can see and sets the winning condition. A tap becomes one pending action that getAction reports
 * until resetAction clears it, while update, checkLevel and checkLevelComplete advance the
 * characters and decide between Complete and GameOver. Transient fields are lost on serialization,
 * so a deserialized level needs setParent, setCamera and restoreEnemies before use.
 */
package com.lanleria.xquestbase.domain;

import android.graphics.Canvas;
import android.util.Log;

import com.lanleria.common.ui.GesturesManager;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.quest.EditorItem;
import com.lanleria.xquestbase.domain.quest.EditorLevelInfo;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.domain.quest.MapItem;
import com.lanleria.xquestbase.engine.GameEngine;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Character and tile squares sit two indices apart, and the cell between two of them is a
 * separator that may hold an item such as a door. Only the non-transient fields are serialized:
 * status, quest identity, grid, enemies and winning condition.
 */
public class Level implements Serializable {
	private static final long serialVersionUID = -4103364115706471066L;
	public enum LevelStatuses { Normal, Complete, GameOver }
	/**
	 * Set to Normal by the constructor and loadLevel; only checkLevelComplete changes it
	 * afterwards.
	 */
	public LevelStatuses status;
	public String questFileName;
	public boolean isDownloadedQuest;
	public boolean isRandomDungeons;
	public int levelsCount;
	public int levelNumber;
	/**
	 * Each row is allocated separately. Most methods read squares[i].length per row, but
	 * updateCameraMaxLocation takes its width from row 0.
	 */
	public LevelSquare[][] squares;
	
	/**
	 * Every enemy created on this level, including dead and spawned ones. Unlike playingEnemies it
	 * is serialized, and restoreEnemies rebuilds the playing list from it.
	 */
	public ArrayList<Enemy> enemies;
	public XQConsts.LevelWinningConditions winningCondition;

	/**
	 * Pending tap actions. Each tap sets at most one of them, and getAction picks among them by a
	 * fixed priority.
	 */
	private transient ActionShowCharacter actionShowChar;
	private transient ActionMove actionMove;
	private transient ActionSquare actionSquare;
	private transient ActionItem actionItem;
	private transient ActionExit actionExit;
	
	/**
	 * Assigned in loadLevel to the same list object as GameContextSP.playerHeroes, so hero state
	 * changes are seen by both.
	 */
	public transient ArrayList<Hero> heroes;
	public transient ArrayList<Enemy> playingEnemies;
	
	private transient GameEngine parent;
	private transient GameCamera camera;
		
	public Level() {}
	/**
	 * Only records the quest identity; the grid is built later by loadLevel. levelsCount falls
	 * back to 10 when the quest has no level file list.
	 */
	public Level(GameEngine parent, EditorQuestInfo quest, int levelNumber, GameCamera camera) {
		this.parent = parent;
		this.camera = camera;
		this.questFileName = quest.FileName;
		this.isDownloadedQuest = quest.IsDownloadedQuest;
		// The quest id comparison decides which LevelHelper loader loadLevel uses.
		this.isRandomDungeons = "5".equals(quest.QuestId);
		this.levelsCount = quest.LevelsFileNames != null ? quest.LevelsFileNames.size() : 10;				
		this.levelNumber = levelNumber;
		this.status = LevelStatuses.Normal;
	}

	public void setParent(GameEngine parent) {
		this.parent = parent;
	}
	
	public void setCamera(GameCamera camera) {
		this.camera = camera;
	}
	
	/**
	 * Rebuilds all level state from disk, so calling it again restarts the level. It throws
	 * RuntimeException when the map has no rows.
	 */
	public void loadLevel() throws Exception {
		status = LevelStatuses.Normal;
		// Must be assigned before the placement loop, because hero map markers index into this
		// list.
		heroes = GameContextSP.playerHeroes;
		enemies = new ArrayList<Enemy>();
		// Must exist before checkInitialVisibility, which adds every enemy the heroes can already
		// see.
		playingEnemies = new ArrayList<Enemy>();
		
		EditorLevelInfo levelInfo;
		if (isRandomDungeons) levelInfo = LevelHelper.loadRandomLevel(GameContext.ctx, questFileName, levelNumber, levelsCount);
		else {			
			levelInfo = LevelHelper.loadLevel(GameContext.ctx, isDownloadedQuest, questFileName, levelNumber);
		}
		
		if (levelInfo.MapItems != null && levelInfo.MapItems.size() > 0) {
			//load squares
			squares = new LevelSquare[levelInfo.MapItems.size()][];
			Hero tmpHero; Enemy tmpEnemy; MapItem tmpMapItem;
			// Map enemies get ids counting up from 20 in row-major map order. Spawned enemies use
			// a separate range (see spawnEnemy).
			int enemyId = 20;
			for (int rowInd = 0; rowInd < levelInfo.MapItems.size(); rowInd++) {
				squares[rowInd] = new LevelSquare[levelInfo.MapItems.get(rowInd).size()];
				for (int colInd = 0; colInd < levelInfo.MapItems.get(rowInd).size(); colInd++) {
					tmpMapItem = levelInfo.MapItems.get(rowInd).get(colInd);
					
					// Horizontal and vertical separators share one square type; the flag only
					// decides the type, while any tile or item is still attached below.
					if (tmpMapItem.IsHSep || tmpMapItem.IsVSep) squares[rowInd][colInd] = new LevelSquare(LevelSquare.SquareTypes.Separator, rowInd, colInd);
					else squares[rowInd][colInd] = new LevelSquare(LevelSquare.SquareTypes.Normal, rowInd, colInd);
					
					//tile
					if (tmpMapItem.Tile != null)
						squares[rowInd][colInd].tile = new LevelTile(tmpMapItem, rowInd, colInd);
					
					//item or character
					if (tmpMapItem.Item != null) {
						// Items become LevelItem; every other item type is treated as a character,
						// either a hero or an enemy.
						if (tmpMapItem.Item.ItemType == EditorItem.EditorItemTypes.Item)
							squares[rowInd][colInd].item = new LevelItem(tmpMapItem, rowInd, colInd);
						else {
							// A non-negative position selects a hero by index. If the map holds
							// more hero markers than there are heroes (index 2 with two heroes),
							// that cell is left empty.
							int hPos = LevelHelper.getHeroAssetLocation(tmpMapItem.Item.Name);
							if (hPos >= 0) {
								if (hPos < heroes.size()) {
									tmpHero = heroes.get(hPos);
									tmpHero.initAsset(tmpMapItem, rowInd, colInd);
									squares[rowInd][colInd].character = tmpHero;
								}
							}
							else {
								// A negative hero position means the marker is an enemy; it is set
								// up with the camera and recorded in enemies but not yet in
								// playingEnemies.
								tmpEnemy = new Enemy(tmpMapItem, enemyId, rowInd, colInd);
								tmpEnemy.setup(camera);
								squares[rowInd][colInd].character = tmpEnemy;
								enemies.add(tmpEnemy);
								enemyId++;
							}
						}
					}
				}
			}	
			
			// Order matters: tile pointers must exist before visibility reads tiles, and enemies
			// must be placed before visibility and winning conditions scan the grid.
			finalizeSquares();
			
			updateCameraMaxLocation();
			
			checkInitialVisibility();
			
			checkWinningConditions();
		}
		else {
			throw new RuntimeException("Level map items is null or empty!");
		}
	}
		
	public void updateCameraMaxLocation() {
		// Assumes squares is non-empty and that row 0 is as wide as the rest.
		camera.updateMaxLocation(squares.length, squares[0].length);
	}
	
	/**
	 * Copies a reference to each multi-cell tile or item into every square it covers. For example,
	 * a tile at (2,4) with heightRows 2 and widthCols 3 covers k in {2,4} and l in {4,6,8}, so
	 * five cells besides the origin receive the same tile object.
	 */
	public void finalizeSquares() {
		for (int i = 0; i < squares.length; i += 2) {
			for (int j = 0; j < squares[i].length; j += 2) {
				// The origin check skips cells that only hold a copied pointer, so a large tile is
				// not expanded again from a non-origin cell.
				if (squares[i][j].tile != null && squares[i][j].tile.row == i && squares[i][j].tile.col == j && 
					(squares[i][j].tile.heightRows > 1 || squares[i][j].tile.widthCols > 1)) {
					//need to add tile pointers (only for Type == LevelSquare.SquareTypes.Normal)
					for (int k = i; k <= i + (squares[i][j].tile.heightRows - 1) * 2; k += 2) {
						for (int l = j; l <= j + (squares[i][j].tile.widthCols - 1) * 2; l += 2) {
							if (k != i || l != j) {								
								// Clips objects that would extend past the grid edge instead of
								// throwing.
								if (k < squares.length && l < squares[k].length) squares[k][l].tile = squares[i][j].tile;
							}
						}
					}
				}
				// Items follow the same expansion rule as tiles, on the same two-step grid.
				if (squares[i][j].item != null && squares[i][j].item.row == i && squares[i][j].item.col == j && 
					(squares[i][j].item.heightRows > 1 || squares[i][j].item.widthCols > 1)) {
					//need to add item pointers (only for Type == LevelSquare.SquareTypes.Normal)
					for (int k = i; k <= i + (squares[i][j].item.heightRows - 1) * 2; k += 2) {
						for (int l = j; l <= j + (squares[i][j].item.widthCols - 1) * 2; l += 2) {
							if (k != i || l != j) {								
								if (k < squares.length && l < squares[k].length) squares[k][l].item = squares[i][j].item;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Priority is show-character, then move, item, exit and finally square. An older action that
	 * is never reset keeps shadowing lower-priority ones.
	 */
	public Object getAction() {
		return actionShowChar != null ? actionShowChar : (actionMove != null ? actionMove : (actionItem != null ? actionItem : 
			   (actionExit != null ? actionExit : actionSquare)));
	}
	
	/**
	 * Callers must clear actions after handling one; otherwise the same action is reported on
	 * every later call.
	 */
	public void resetAction() {
		actionShowChar = null;
		actionMove = null;
		actionSquare = null;
		actionItem = null;
		actionExit = null;
	}
	
	/**
	 * Handles only the first tap that falls inside the camera area and returns true. Other gesture
	 * types and taps outside the view are ignored.
	 */
	public boolean handleInput(ArrayList<GesturesManager.GestureAction> actions) {
		for (GesturesManager.GestureAction action : actions) {
			if (action.gestureType == GesturesManager.GestureTypes.Tap && action.event1 != null) {
				if (camera.contains((int)action.event1.getX(), (int)action.event1.getY())) {
					handleTapInput((int)action.event1.getX(), (int)action.event1.getY());
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Chooses one action. A live character that is a hero or a playing enemy is shown; on a
	 * highlighted square an exit, an unsearched item or a move is chosen; any other square gives a
	 * square action.
	 */
	private void handleTapInput(int x, int y) {
		LevelSquare tmpSquare = getSquareAtLocation(x, y);
		if (tmpSquare != null) {
			// A character that is not a hero is cast to Enemy here.
			if (tmpSquare.character != null && tmpSquare.character.status == LevelCharacter.CharStatuses.Normal &&
				(tmpSquare.character.isHero || ((Enemy) tmpSquare.character).isPlaying)) {
				actionShowChar = new ActionShowCharacter(tmpSquare.character);
			} else if (tmpSquare.isHighlighted) {				
				if (tmpSquare.item != null) {
					if (tmpSquare.item.itemType == XQConsts.LevelItemTypes.exit) {
						// Taps on a disabled exit produce no action, and the same goes for already
						// searched items below.
						if (!tmpSquare.item.isExitDisabled()) {
							actionExit = new ActionExit(tmpSquare.item);
						}
					} else {
						if (!tmpSquare.item.hasBeenSearched) {
							actionItem = new ActionItem(tmpSquare.item);
						}
					}
				} else {
					actionMove = new ActionMove(tmpSquare);
				}
			} else {
				// A tap on a square that is not highlighted and has no showable character still
				// records a square action.
				actionSquare = new ActionSquare(tmpSquare);
			}
		}
	}
	
	/**
	 * Scans every cell, separators included, and returns the first one in row-major order whose
	 * on-screen area contains the point, or null.
	 */
	private LevelSquare getSquareAtLocation(int x, int y) {
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[i].length; j++) {
				if (camera.checkContains(squares[i][j].location, x, y)) {
					return squares[i][j];
				}
			}
		}
		return null;
	}
	
	/**
	 * Characters are updated in grid order, then deaths, exits and level completion are applied.
	 */
	public void update(long currentTimeMs) {
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[i].length; j++) {
				if (squares[i][j].character != null) squares[i][j].character.update(currentTimeMs);
			}
		}
		checkLevel();
	}
	
	public void checkLevel() {
		//check if enemies have died
		Enemy tmpEnemy;
		// Iterates backwards so that remove(i) does not shift entries that are still to be
		// visited.
		for (int i = playingEnemies.size()-1; i >= 0; i--) {
			tmpEnemy = playingEnemies.get(i);
			if (tmpEnemy.status == LevelCharacter.CharStatuses.Dead) {
				tmpEnemy.isPlaying = false;
				squares[tmpEnemy.row][tmpEnemy.col].character = null;
				playingEnemies.remove(i);
			}
		}
		//check if heroes have died or even exited
		for (Hero hero : heroes) {
			// The flag makes the grid cleanup run once per hero, so a later character standing on
			// that cell is not removed.
			if (!hero.removedFromLevel) {
				if (hero.status == LevelCharacter.CharStatuses.Dead || hero.status == LevelCharacter.CharStatuses.Exited) {
					squares[hero.row][hero.col].character = null;
					hero.removedFromLevel = true;
				}
			}
		}
		//check if level is complete
		checkLevelComplete();
	}
		
	/**
	 * Returns early while any hero is neither dead, dying, exited nor exiting. Otherwise the level
	 * is Complete if at least one hero exited or is exiting, else GameOver. An empty hero list
	 * gives GameOver.
	 */
	public void checkLevelComplete() {
		boolean someExited = false;
		for (Hero hero : heroes) {
			if (hero.status == LevelCharacter.CharStatuses.Exited || hero.status == LevelCharacter.CharStatuses.Exiting) someExited = true;
			else if (hero.status != LevelCharacter.CharStatuses.Dead && hero.status != LevelCharacter.CharStatuses.Dying) return;			
		}
		status = someExited ? LevelStatuses.Complete : LevelStatuses.GameOver;		
	}

	/**
	 * Returns the next index after heroIndex whose hero is Normal and does not skip, or -1; pass
	 * -1 to get the first one. skipTurnsAndRemove is evaluated only for Normal heroes because of
	 * the short-circuit.
	 */
	public int getNextAliveHeroIndex(int heroIndex) {
		do {
			heroIndex++;
			if (heroIndex >= heroes.size()) return -1;
		} while (heroes.get(heroIndex).status != LevelCharacter.CharStatuses.Normal || heroes.get(heroIndex).skipTurnsAndRemove());
		return heroIndex;
	}
	
	/**
	 * Same walk as getNextAliveHeroIndex, over the enemies currently playing.
	 */
	public int getNextPlayingEnemyIndex(int enemyIndex) {		
		do {		
			enemyIndex++;
			if (enemyIndex >= playingEnemies.size()) return -1;
		} while (playingEnemies.get(enemyIndex).status != LevelCharacter.CharStatuses.Normal || playingEnemies.get(enemyIndex).skipTurnsAndRemove());
		return enemyIndex;
	}
	
	/**
	 * Drawn in four passes, so items cover tiles, characters cover items and square overlays come
	 * last. Multi-cell tiles and items are drawn only from their origin cell, so the copied
	 * pointers are not drawn twice.
	 */
	public void draw(Canvas canvas) {
		if (squares != null) {
			for (int i = 0; i < squares.length; i++) {
				for (int j = 0; j < squares[i].length; j++) {
					if (squares[i][j].tile != null && squares[i][j].tile.row == i && squares[i][j].tile.col == j)
						squares[i][j].tile.draw(canvas, camera);
				}
			}
			for (int i = 0; i < squares.length; i++) {
				for (int j = 0; j < squares[i].length; j++) {
					if (squares[i][j].item != null && squares[i][j].item.row == i && squares[i][j].item.col == j)
						squares[i][j].item.draw(canvas, camera);
				}
			}
			for (int i = 0; i < squares.length; i++) {
				for (int j = 0; j < squares[i].length; j++) {
					if (squares[i][j].character != null) squares[i][j].character.draw(canvas, camera);
				}
			}
			for (int i = 0; i < squares.length; i++) {
				for (int j = 0; j < squares[i].length; j++) {
					squares[i][j].draw(canvas, camera);
				}
			}
		}
	}
	
	/**
	 * Clears earlier turn flags and highlights before moving the camera to the character.
	 */
	public void initCharacterTurn(LevelCharacter character) {
		clearCurrentCharTurn();
		clearTileHighlights();
		centerOnCharacter(character);
	}
	
	public void centerOnCharacter(LevelCharacter character) {
		camera.jumpToCharacter(character);
	}
	
	public void clearCurrentCharTurn() {
		for (LevelCharacter character : heroes) {
			character.isPlayingTurn = false;
		}
		// Walks all enemies, not only the playing ones.
		for (LevelCharacter character : enemies) {
			character.isPlayingTurn = false;
		}
	}

	public void clearTileHighlights() {
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[i].length; j++) {
				squares[i][j].isHighlighted = false;
			}
		}
	}
	
	/**
	 * Entry point. It clears old highlights and starts the search in all four directions at step
	 * 1.
	 */
	public void highlightPlayerMove(LevelCharacter character) {
		clearTileHighlights();
		highlightPlayerMove(character, character.row, character.col, true, true, true, true, 1);
	}
	
	/**
	 * Highlights every square reachable within the character's movement points. A step can pass
	 * through an allied character only by recursing onward in the same direction. For example,
	 * with 2 points and an ally two rows up, step 1 fails because that square is occupied; since 2
	 * > 1 it recurses from the ally's square with step 2, and there 2 >= 2 allows highlighting
	 * four rows up.
	 */
	public void highlightPlayerMove(LevelCharacter character, int startRow, int startCol, boolean tc, boolean bc, boolean lc, boolean rc, int stepNumber) {
		if (character.currentMovementPoints >= stepNumber) {
			//top
			if (tc) {
				// Requires startRow >= 2 so that both the separator at -1 and the target at -2 are
				// inside the grid.
				if (startRow > 1) {
					if (movementAllowed(startRow - 1, startCol, startRow - 2, startCol, character.canPassWalls())) {
						squares[startRow - 2][startCol].isHighlighted = true;
					} else if (character.currentMovementPoints > stepNumber && isAllyChar(character, startRow - 2, startCol) && 
								 (LevelHelper.isEmptyOrVisibleDoor(squares[startRow - 1][startCol].item) || character.canPassWalls())) {
						highlightPlayerMove(character, startRow - 2, startCol, true, false, false, false, stepNumber + 1);						
					}
				}
			}
			
			//bottom
			if (bc) {
				// Keeps startRow + 2 inside the grid.
				if (startRow < squares.length - 2) {
					if (movementAllowed(startRow + 1, startCol, startRow + 2, startCol, character.canPassWalls())) {
						squares[startRow + 2][startCol].isHighlighted = true;
					} else if (character.currentMovementPoints > stepNumber && isAllyChar(character, startRow + 2, startCol) && 				
								 (LevelHelper.isEmptyOrVisibleDoor(squares[startRow + 1][startCol].item) || character.canPassWalls())) {
						highlightPlayerMove(character, startRow + 2, startCol, false, true, false, false, stepNumber + 1);						
					}
				}
			}
			
			//left			
			if (lc) {
				if (startCol > 1) {
					if (movementAllowed(startRow, startCol - 1, startRow, startCol - 2, character.canPassWalls())) {
						squares[startRow][startCol - 2].isHighlighted = true;
					} else if (character.currentMovementPoints > stepNumber && isAllyChar(character, startRow, startCol - 2) && 				
								 (LevelHelper.isEmptyOrVisibleDoor(squares[startRow][startCol - 1].item) || character.canPassWalls())) {
						highlightPlayerMove(character, startRow, startCol - 2, false, false, true, false, stepNumber + 1);						
					}
				}
			}
			
			//right
			if (rc) {
				// Uses the current row's length because rows may differ in width.
				if (startCol < squares[startRow].length - 2) {
					if (movementAllowed(startRow, startCol + 1, startRow, startCol + 2, character.canPassWalls())) {
						squares[startRow][startCol + 2].isHighlighted = true;
					} else if (character.currentMovementPoints > stepNumber && isAllyChar(character, startRow, startCol + 2) && 
								 (LevelHelper.isEmptyOrVisibleDoor(squares[startRow][startCol + 1].item) || character.canPassWalls())) {
						highlightPlayerMove(character, startRow, startCol + 2, false, false, false, true, stepNumber + 1);						
					}
				}
			}
		}
	}
	
	/**
	 * True when the target cell holds a character on the same side. Heroes and player monsters
	 * form one side, and every other character the other.
	 */
	private boolean isAllyChar(LevelCharacter character, int row, int col) {
		return squares[row][col].character != null && 
			   ((character.isHero || character.isPlayerMonster) && (squares[row][col].character.isHero || squares[row][col].character.isPlayerMonster) || 
				(!character.isHero && !character.isPlayerMonster) && (!squares[row][col].character.isHero && !squares[row][col].character.isPlayerMonster));
	}
	
	/**
	 * The separator must be empty or a visible door unless walls can be passed. The target must
	 * have no character and a non-empty tile, and any item on it must allow movement.
	 */
	private boolean movementAllowed(int itemRow, int itemCol, int tileRow, int tileCol, boolean canPassWalls) {
		return (canPassWalls || LevelHelper.isEmptyOrVisibleDoor(squares[itemRow][itemCol].item)) && 
				squares[tileRow][tileCol].character == null && 
				squares[tileRow][tileCol].tile != null && 
				squares[tileRow][tileCol].tile.tileType != XQConsts.LevelTileTypes.empty &&
				(squares[tileRow][tileCol].item == null || LevelHelper.isItemMovementAllowed(squares[tileRow][tileCol].item));
	}
	
	/**
	 * Scans in row-major order and stops at the first boss, or the first special item, whichever
	 * comes first. Within one cell the boss check wins.
	 */
	private void checkWinningConditions() {
		winningCondition = XQConsts.LevelWinningConditions.Exit;
		boolean conditionFound = false;
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[i].length; j++) {
				if (squares[i][j] != null && squares[i][j].character != null && squares[i][j].character.isBoss) {
					//check if level contains Boss and set winning condition to reflect it
					winningCondition = XQConsts.LevelWinningConditions.KillBossAndExit;
					conditionFound = true;
					break;
				} else if (squares[i][j] != null && squares[i][j].item != null && squares[i][j].item.isSpecial) {
					//check if level contains Special Item and set winning condition to reflect it
					winningCondition = XQConsts.LevelWinningConditions.SearchSpecialItemAndExit;
					conditionFound = true;
					break;
				}
			}
			if (conditionFound) break;
		}
		
		// Any condition other than a plain Exit disables the exit until setBossKilled or
		// setSpecialItemSearched re-enables it.
		if (winningCondition != XQConsts.LevelWinningConditions.Exit) {
			setExitDisabled(true);
		} else {
			setExitDisabled(false);
		}
	}
	
	public void setSpecialItemSearched() {
		setExitDisabled(false);
	}
	
	public void setBossKilled() {
		// Needs parent set, which a deserialized level gets only through setParent.
		parent.stopBossMusic();
		setExitDisabled(false);
	}
	
	/**
	 * Changes only the first exit found in row-major order, then returns.
	 */
	public void setExitDisabled(boolean disabled) {
		for (int i = 0; i < squares.length; i++) {
			for (int j = 0; j < squares[i].length; j++) {
				if (squares[i][j] != null && squares[i][j].item != null && squares[i][j].item.itemType == XQConsts.LevelItemTypes.exit) {
					squares[i][j].item.setExitDisabled(disabled);
					return;
				}
			}
		}
	}
	
	/**
	 * Run once at load so enemies already in sight of any hero start playing.
	 */
	public void checkInitialVisibility() {
		for (Hero hero : heroes) {
			checkHeroesVisibility(hero);
		}
	}
	
	/**
	 * Returns coordinates the character can see. The list may hold cells outside the grid (such as
	 * -1) and duplicates, so every caller checks bounds per cell. A square without a tile sees
	 * nothing.
	 */
	public ArrayList<int[]> getCharVisibleSquares(LevelCharacter character) {
		ArrayList<int[]> visibleSquares = new ArrayList<int[]>();
		
		int row = character.row;
		int col = character.col;
		
		if (squares[row][col].tile != null) {
			if (squares[row][col].tile.tileType == XQConsts.LevelTileTypes.room) {
				// For a tile at (2,4) with heightRows 2 and widthCols 3 the rectangle spans rows 1
				// to 5 and columns 3 to 9, 35 cells including the border ring.
				LevelTile tile = squares[row][col].tile;
				
				int rowMin = tile.row - 1; //top left is position of item in top left of tile minus (-1,-1) for any possible border items
				int colMin = tile.col - 1;
				
				int rowMax = tile.row + (tile.heightRows - 1) * 2 + 1; //bottom right is position of item in bottom right of tile plus (+1,+1) for any possible border items
				int colMax = tile.col + (tile.widthCols - 1) * 2 + 1;
				
				//make a square of visible items
				for (int i = rowMin; i <= rowMax; i++) {
					for (int j = colMin; j <= colMax; j++) {
						visibleSquares.add(new int[] {i, j});
					}
				}				
			} else if (squares[row][col].tile.tileType == XQConsts.LevelTileTypes.path) { //check if this is a corridor
				LevelTile tile = squares[row][col].tile;
				
				// Both scans fill visibleSquares; a count above 2 marks the corridor as running in
				// that direction.
				boolean isVerticalCorridor = checkVerticalPathVisibility(visibleSquares, tile.row, tile.col, true, true) > 2;
				// For a long horizontal run, the rows two above and below are scanned too, but
				// only when the separator toward them has no item, and left or right only when the
				// side separator on the character's row is free.
				if (checkHorizontalPathVisibility(visibleSquares, tile.row, tile.col, true, true) > 2) {
					if (row >= 2 && hasTileAndNoItem(row - 1, col)) {
						checkHorizontalPathVisibility(visibleSquares, row - 2, col, hasTileAndNoItem(row, col - 1), hasTileAndNoItem(row, col + 1));
					}
					if (row < squares.length - 2 && hasTileAndNoItem(row + 1, col)) {
						checkHorizontalPathVisibility(visibleSquares, row + 2, col, hasTileAndNoItem(row, col - 1), hasTileAndNoItem(row, col + 1));	
					}
				}				
				if (isVerticalCorridor) {
					// col >= 2 keeps col - 1 and col - 2 in range, so the direct item check needs
					// no helper.
					if (col >= 2 && squares[row][col - 1].item == null) {
						checkVerticalPathVisibility(visibleSquares, row, col - 2, hasTileAndNoItem(row - 1, col), hasTileAndNoItem(row + 1, col));
					}
					if (col < squares[row].length - 2 && squares[row][col + 1].item == null) {
						checkVerticalPathVisibility(visibleSquares, row, col + 2, hasTileAndNoItem(row - 1, col), hasTileAndNoItem(row + 1, col));
					}
				}
			}
		}
		
		return visibleSquares;
	}
	
	/**
	 * Reveals each cell this hero can see to all heroes.
	 */
	public void checkHeroesVisibility(Hero hero) {
		ArrayList<int[]> visibleSquares = getCharVisibleSquares(hero);
		for (int[] vsq : visibleSquares) {
			setVisibleToHeroes(vsq[0], vsq[1]);
		}
	}
	
	// squares outside the map count as having no item
	private boolean hasTileAndNoItem(int row, int col) {
		// Only the item is checked, so a cell without a tile but also without an item returns
		// true.
		return !(row >= 0 && row < squares.length && col >= 0 && col < squares[row].length && 
			   squares[row][col].item != null);
	}
	
	/**
	 * Walks the column from row forward and from row - 1 backward until a wall, adding each passed
	 * cell and the side cells of normal squares. It counts normal squares, the start included. For
	 * example, from row 4 with rows 5 and 6 open and a door item at row 7, rows 4 to 7 and the
	 * sides of rows 4 and 6 are added, and it returns 2.
	 */
	private int checkVerticalPathVisibility(ArrayList<int[]> visibleSquares, int row, int col, boolean lookBackward, boolean lookForward) {
		int paths = 0;
		if (lookForward) {
			for (int i = row; i < squares.length; i++) {
				// A wall is a separator holding any item, or a normal square with no tile, an
				// empty tile or a block item. The wall cell itself is still added as visible.
				if ((squares[i][col].squareType == LevelSquare.SquareTypes.Separator && 
					 squares[i][col].item != null) ||
					(squares[i][col].squareType == LevelSquare.SquareTypes.Normal && 
					 (squares[i][col].tile == null || squares[i][col].tile.tileType == XQConsts.LevelTileTypes.empty || 
					  (squares[i][col].item != null && squares[i][col].item.itemType == XQConsts.LevelItemTypes.block)))) {
					//hit a wall (separator or tile), stop
					visibleSquares.add(new int[] { i, col });
					break;
				}
				visibleSquares.add(new int[] { i, col });
						
				// Separators are passed and added but not counted as paths.
				if (squares[i][col].squareType == LevelSquare.SquareTypes.Normal) {
					paths++;
					//left
					visibleSquares.add(new int[] { i, col - 1 });
					//right
					visibleSquares.add(new int[] { i, col + 1 });
				}
			}
		}
				
		if (lookBackward) {
			// Starts at row - 1 so the start square is not counted twice.
			for (int i = row - 1; i >= 0; i--) {
				if ((squares[i][col].squareType == LevelSquare.SquareTypes.Separator && 
						 squares[i][col].item != null) ||
						(squares[i][col].squareType == LevelSquare.SquareTypes.Normal && 
						 (squares[i][col].tile == null || squares[i][col].tile.tileType == XQConsts.LevelTileTypes.empty || 
						  (squares[i][col].item != null && squares[i][col].item.itemType == XQConsts.LevelItemTypes.block)))) {	
						//hit a wall (separator or tile), stop
						visibleSquares.add(new int[] { i, col });
						break;
					}
					visibleSquares.add(new int[] { i, col });
							
					if (squares[i][col].squareType == LevelSquare.SquareTypes.Normal) {
						paths++;
						//left
						visibleSquares.add(new int[] { i, col - 1 });
						//right
						visibleSquares.add(new int[] { i, col + 1 });
					}
			}
		}
		
		return paths;
	}
	
	/**
	 * Horizontal mirror of checkVerticalPathVisibility, adding the cells above and below each
	 * normal square.
	 */
	private int checkHorizontalPathVisibility(ArrayList<int[]> visibleSquares, int row, int col, boolean lookLeft, boolean lookRight) {
		int paths = 0;
		if (lookRight) {
			for (int j = col; j < squares[row].length; j++) {
				if ((squares[row][j].squareType == LevelSquare.SquareTypes.Separator && 
					 squares[row][j].item != null) ||
					(squares[row][j].squareType == LevelSquare.SquareTypes.Normal && 
					 (squares[row][j].tile == null || squares[row][j].tile.tileType == XQConsts.LevelTileTypes.empty || 
					  (squares[row][j].item != null && squares[row][j].item.itemType == XQConsts.LevelItemTypes.block)))) {
					//hit a wall (separator or tile), stop
					visibleSquares.add(new int[] { row, j });
					break;
				}
				
				visibleSquares.add(new int[] { row, j });
						
				if (squares[row][j].squareType == LevelSquare.SquareTypes.Normal) {
					paths++;
					//top
					visibleSquares.add(new int[] { row - 1, j });
					//bottom
					visibleSquares.add(new int[] { row + 1, j });
				}
			}
		}
		
		if (lookLeft) {	
			for (int j = col - 1; j >= 0; j--) {
				if ((squares[row][j].squareType == LevelSquare.SquareTypes.Separator && 
						 squares[row][j].item != null) ||
						(squares[row][j].squareType == LevelSquare.SquareTypes.Normal && 
						 (squares[row][j].tile == null || squares[row][j].tile.tileType == XQConsts.LevelTileTypes.empty || 
						  (squares[row][j].item != null && squares[row][j].item.itemType == XQConsts.LevelItemTypes.block)))) {						
						//hit a wall (separator or tile), stop
						visibleSquares.add(new int[] { row, j });
						break;
					}
					
					visibleSquares.add(new int[] { row, j });
							
					if (squares[row][j].squareType == LevelSquare.SquareTypes.Normal) {
						paths++;
						//top
						visibleSquares.add(new int[] { row - 1, j });
						//bottom
						visibleSquares.add(new int[] { row + 1, j });
					}
			}
		}
		
		return paths;
	}
	
	/**
	 * Ignores out-of-range coordinates and returns whether the cell existed. Traps and secret
	 * doors stay hidden here and are revealed only by searchSecrets.
	 */
	private boolean setVisibleToHeroes(int row, int col) {
		if (row >= 0 && row < squares.length && col >= 0 && col < squares[row].length) {
			squares[row][col].visibleToHeroes = true;
			if (squares[row][col].tile != null && squares[row][col].tile.tileType != XQConsts.LevelTileTypes.empty) squares[row][col].tile.setVisibleToHeroes(true);
			if (squares[row][col].item != null && !LevelHelper.isItemTrap(squares[row][col].item) && 
									              !LevelHelper.isItemSecretDoor(squares[row][col].item)) squares[row][col].item.visibleToHeroes = true;
			if (squares[row][col].character != null && !squares[row][col].character.isHero) {
				Enemy tmpEnemy = (Enemy)squares[row][col].character;
				if (tmpEnemy.status != LevelCharacter.CharStatuses.Dead) {
					// Only the first sighting adds the enemy to playingEnemies, so repeated
					// visibility checks do not add duplicates; a boss also starts the boss music
					// then.
					if (!tmpEnemy.visibleToHeroes) {
						tmpEnemy.visibleToHeroes = true;
						tmpEnemy.isPlaying = true;
						playingEnemies.add(tmpEnemy);						
						if (tmpEnemy.isBoss) {
							parent.playBossMusic();
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A spawn cell must be an in-range normal square with a tile and no item or character.
	 */
	private boolean isSquareEmptyForSpawn(int row, int col) {
		return row >= 0 && row < squares.length && col >= 0 && col < squares[row].length && 
			   squares[row][col] != null && squares[row][col].squareType == LevelSquare.SquareTypes.Normal && 
			   squares[row][col].tile != null && squares[row][col].item == null && squares[row][col].character == null;
	}
	
	/**
	 * A trap block is removed, which replaces it with a wall; any other item is revealed. A damage
	 * trap also counts toward achievements.
	 */
	private void setSecretsVisibleToHeroes(int row, int col) {
		if (row >= 0 && row < squares.length && col >= 0 && col < squares[row].length) {
			if (squares[row][col].item != null) {
				if (squares[row][col].item.itemType == XQConsts.LevelItemTypes.trapBlock) {
					removeTrap(squares[row][col].item);
				} else {
					squares[row][col].item.visibleToHeroes = true;
				}
				if (squares[row][col].item.itemType == XQConsts.LevelItemTypes.trapDamage) {
					AchievementContext.TrapDiscovered(GameContext.ctx);
				}
			}
		}
	}
	
    public int moveCharacter(LevelCharacter character, LevelSquare selectedSquare) {
    	return moveCharacter(character, selectedSquare.row, selectedSquare.col);
    }
    	
    /**
     * Returns the moves used, measured in grid steps with two indices per step: from (2,4) to
     * (6,6) gives max(4/2, 2/2) = 2. It never returns less than 1, and errors are logged rather
     * than thrown.
     */
    public int moveCharacter(LevelCharacter character, int selRow, int selCol) {
    	int charMoves = 0;
    	try {
    		charMoves = Math.max(Math.abs(character.row - selRow)/2, Math.abs(character.col - selCol)/2); 
			// The old cell must be cleared before moveToLocation changes row and col, or the
			// character would stay in its old cell.
			squares[character.row][character.col].character = null;
			character.moveToLocation(selRow, selCol);
			squares[character.row][character.col].character = character;
			if (character instanceof Enemy)
				((Enemy) character).visibleToHeroes = squares[character.row][character.col].visibleToHeroes;
			if (character instanceof Hero) {
				// Hero moves reveal newly visible squares, which may start enemies playing.
				checkHeroesVisibility((Hero)character);
			}
			
			camera.moveToCharacter(character);
			
			GameContext.addSound(7);
    	} catch (Exception exp) {
    		Log.e("Level", "Error moving character.", exp);
    	}
    	return charMoves > 0 ? charMoves : 1;
    }
    
    /**
     * Does nothing if the trap's square no longer holds an item. A trap block turns into a visible
     * one-cell block item and kills any character standing there. Dispose errors are ignored.
     */
    public void removeTrap(LevelItem trapItem) {
    	int row = trapItem.row;
    	int col = trapItem.col;
    	
    	if (squares[row][col].item != null) {
    		squares[row][col].item = null;
    		
    		if (trapItem.itemType == XQConsts.LevelItemTypes.trapBlock) {
	    		//set wall / trapBlock sprite
    			MapItem mapItem = new MapItem();

    			mapItem.Item = new EditorItem();
    			mapItem.Item.ItemType = EditorItem.EditorItemTypes.Item;
    			mapItem.Item.Name = "block01";
    			mapItem.Item.HRows = 1;
    			mapItem.Item.WCols = 1;
    			
        		LevelItem item = new LevelItem(mapItem, row, col);
        		item.visibleToHeroes = true;

        		squares[row][col].item = item;
        		
        		if (squares[row][col].character != null) {
                   	squares[row][col].character.currentLifePoints = 0;
                	squares[row][col].character.kill(null);
        		}
    		}
    		
    		try {
    			trapItem.dispose();
    		} catch (Exception ignore) {}
    	}
    }
    
    /**
     * Clears the item's square and disposes the item, ignoring dispose errors.
     */
    public void removeItem(LevelItem item) {
    	int row = item.row;
    	int col = item.col;
    	
    	if (squares[row][col].item != null) {
    		squares[row][col].item = null;
    		
    		try {
    			item.dispose();
    		} catch (Exception ignore) {}
    	}
    }
    
	/**
	 * Reveals hidden items within the character's line of sight.
	 */
	public void searchSecrets(LevelCharacter character) {
		ArrayList<int[]> visibleSquares = getCharVisibleSquares(character);
		for (int[] vsq : visibleSquares) {
			setSecretsVisibleToHeroes(vsq[0], vsq[1]);
		}
	}
	
	public boolean hasPlayingEnemies() {
		// The player's own creatures play among the enemies but are no foes.
		if (playingEnemies != null)
			for (Enemy enemy : playingEnemies)
				if (!enemy.isPlayerMonster)
					return true;
		return false;
	}
	
	/**
	 * Rooms can be searched once, squares off a room always, and a square without a tile never.
	 */
	public boolean isSearchSecretsAllowed(LevelCharacter character) {
		if (squares[character.row][character.col].tile != null) {
			if (squares[character.row][character.col].tile.tileType == XQConsts.LevelTileTypes.room) {
				return !squares[character.row][character.col].tile.hasBeenSearched; //not allowing player to search secrets twice in same room
			} else return true;
		}
		return false;
	}
	
	/**
	 * Treasure search is allowed only in a room not yet searched for treasure.
	 */
	public boolean isSearchTreasuresAllowed(LevelCharacter character) {
		if (squares[character.row][character.col].tile != null && squares[character.row][character.col].tile.tileType == XQConsts.LevelTileTypes.room) {
			return !squares[character.row][character.col].tile.hasBeenSearchedTreasures;
		}
		return false;
	}
	
	/**
	 * Test-and-set: returns true and marks the room only on its first search of the given kind.
	 */
	public boolean isInRoomSearchableAndSet(LevelCharacter character, boolean isSearchTreasures) {
		if (squares[character.row][character.col].tile != null && squares[character.row][character.col].tile.tileType == XQConsts.LevelTileTypes.room) {			
			if (isSearchTreasures) {
				if (!squares[character.row][character.col].tile.hasBeenSearchedTreasures) {
				 	squares[character.row][character.col].tile.hasBeenSearchedTreasures = true;
					return true;
				}
			} else {
				if (!squares[character.row][character.col].tile.hasBeenSearched) {
					squares[character.row][character.col].tile.hasBeenSearched = true;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Picks a random free square the evoker can see and places a new enemy there, already visible
	 * and playing. Returns null when no square is free. Unlike first sightings, no boss music is
	 * started here.
	 */
	public Enemy spawnEnemy(LevelCharacter evoker, XQConsts.EnemiesTypes spawnedEnemyType, int pointsToEvoke) {
		//get visible squares, pick a random empty square and spawn
		ArrayList<int[]> visibleSquares = getCharVisibleSquares(evoker);
		ArrayList<int[]> freeSpawnSquares = new ArrayList<int[]>();
		for (int[] vsq : visibleSquares) {
			if (isSquareEmptyForSpawn(vsq[0], vsq[1])) freeSpawnSquares.add(vsq);
		}
		if (freeSpawnSquares.size() > 0) {
			//get random square
			int[] selRandomSquare = freeSpawnSquares.get(GameContext.rnd.nextInt(freeSpawnSquares.size()));
			int r = selRandomSquare[0];
			int c = selRandomSquare[1];
			
			MapItem mapItem = new MapItem();
			mapItem.Item = new EditorItem();
			mapItem.Item.ItemType = EditorItem.EditorItemTypes.Character;
			mapItem.Item.Name = LevelHelper.getImagePathByEnemyType(spawnedEnemyType);			
			// Spawned ids are offset by 10000 from the current enemy count.
			Enemy tmpEnemy = new Enemy(mapItem, enemies.size() + 10000, r, c);
			tmpEnemy.setup(camera);
			// A positive pointsToEvoke overrides both base and current life points.
			if (pointsToEvoke > 0) {
				tmpEnemy.baseLifePoints = pointsToEvoke;
				tmpEnemy.currentLifePoints = pointsToEvoke;
			}
			squares[r][c].character = tmpEnemy;
			enemies.add(tmpEnemy);
			tmpEnemy.visibleToHeroes = true;
			tmpEnemy.isPlaying = true;
			playingEnemies.add(tmpEnemy);
			
			return tmpEnemy;
		}
		return null;
	}
		
	/**
	 * Settles Dying and Exiting to their final states; only Normal heroes are put back on the
	 * grid.
	 */
	public void restoreHeroes() {
		for (Hero hero : GameContextSP.playerHeroes) {
			if (hero.status == LevelCharacter.CharStatuses.Normal) {
				GameContextSP.level.squares[hero.row][hero.col].character = hero;
			} else if (hero.status == LevelCharacter.CharStatuses.Dying) {
				hero.status = LevelCharacter.CharStatuses.Dead;
			} else if (hero.status == LevelCharacter.CharStatuses.Exiting) {
				hero.status = LevelCharacter.CharStatuses.Exited;
			}		
		}
	}
	
	/**
	 * Rebuilds playingEnemies from the serialized enemies' isPlaying flags, re-initialising each
	 * enemy with the current camera. Dead enemies are not put back on the grid.
	 */
	public void restoreEnemies() {
		playingEnemies = new ArrayList<Enemy>();
		if (enemies != null) {
			for (Enemy enemy : enemies) {
				enemy.init();
				enemy.setup(camera);
				if (enemy.status == LevelCharacter.CharStatuses.Normal) {
					squares[enemy.row][enemy.col].character = enemy;
					if (enemy.isPlaying) {
						playingEnemies.add(enemy);					
						if (enemy.isBoss) {
							parent.playBossMusic();
						}
					}			
				} else if (enemy.status == LevelCharacter.CharStatuses.Dying) {
					enemy.status = LevelCharacter.CharStatuses.Dead;
				} else if (enemy.status == LevelCharacter.CharStatuses.Exiting) {
					enemy.status = LevelCharacter.CharStatuses.Exited;
				}
			}
		} else {
			enemies = new ArrayList<Enemy>();
		}
	}
	
	/**
	 * Returns null for out-of-range coordinates as well as for cells without an item.
	 */
	public LevelItem getItemAtSquare(int row, int col) {
		if (row >= 0 && row < squares.length && col >= 0 && col < squares[row].length) {
			return squares[row][col].item;
		}
		return null;
	}
	
	/**
	 * True if a player monster evoked by this character stands two cells away in any direction
	 * with a passable separator between them.
	 */
	public boolean isNearEvokedCreature(LevelCharacter character) {
		int row = character.row;
		int col = character.col;
		return isNearEvokedCreature(character, row + 1, col, row + 2, col) || isNearEvokedCreature(character, row - 1, col, row - 2, col) || 
			   isNearEvokedCreature(character, row, col + 1, row, col + 2) || isNearEvokedCreature(character, row, col - 1, row, col - 2);
	}
	
	public boolean isNearEvokedCreature(LevelCharacter character, int srcRow, int srcCol, int destRow, int destCol) {
		return destRow >= 0 && destRow < squares.length && srcRow >= 0 && srcRow < squares.length && 
			   destCol >= 0 && destCol < squares[destRow].length && srcCol >= 0 && srcCol < squares[srcRow].length && 
			   LevelHelper.isEmptyOrVisibleDoor(squares[srcRow][srcCol].item) && 
			   squares[destRow][destCol].character != null && squares[destRow][destCol].character.isPlayerMonster && squares[destRow][destCol].character.evokerCharId == character.charId;
	}
	
	/**
	 * Lists the selected kinds of characters in the character's room rectangle. It returns an
	 * empty list when the character is not on a room tile.
	 */
	public ArrayList<LevelCharacter> getCharsInEnemyRoom(LevelCharacter character, boolean includeHeroes, boolean includeEnemies) {
		ArrayList<LevelCharacter> ret = new ArrayList<LevelCharacter>();
		if (squares[character.row][character.col].tile != null && squares[character.row][character.col].tile.tileType == XQConsts.LevelTileTypes.room) {
			ArrayList<int[]> visibleSquares = getCharVisibleSquares(character);
			for (int[] vsq : visibleSquares) {
				if ((includeHeroes && isPlayerChar(vsq[0], vsq[1])) || (includeEnemies && isEnemy(vsq[0], vsq[1]))) {
					ret.add(squares[vsq[0]][vsq[1]].character);
				}
			}
		}		
		return ret;
	}
	
	private boolean isEnemy(int row, int col) {
		return row >= 0 && row < squares.length && col >= 0 && col < squares[row].length && squares[row][col].character != null && 
			   !squares[row][col].character.isHero && !squares[row][col].character.isPlayerMonster; 
	}
	
	private boolean isPlayerChar(int row, int col) {
		return row >= 0 && row < squares.length && col >= 0 && col < squares[row].length && squares[row][col].character != null && 
				(squares[row][col].character.isHero || squares[row][col].character.isPlayerMonster);
	}
	
	/**
	 * A room tile is what makes a square part of a room, as opposed to a path.
	 */
	public boolean isCharacterInRoom(LevelCharacter character) {
		return squares[character.row][character.col].tile != null && squares[character.row][character.col].tile.tileType == XQConsts.LevelTileTypes.room;
	}
	
	/**
	 * Errors while disposing squares are ignored, and the finally block always drops every
	 * reference. Most other methods then fail on null fields, so the level must not be used
	 * afterwards.
	 */
	public void dispose() {
		try {
			if (squares != null) {
				for (int rowInd = 0; rowInd < squares.length; rowInd++) {
					for (int colInd = 0; colInd < squares[rowInd].length; colInd++) {
						LevelSquare tmpSquare = squares[rowInd][colInd];
						if (tmpSquare != null) {
							tmpSquare.dispose();
							squares[rowInd][colInd] = null;
						}
					}
				}
			}
		} catch (Exception ignore) {
		} finally {		
			parent = null;
			camera = null;
			squares = null;
			heroes = null;
			enemies = null;
			playingEnemies = null;
		}
	}
	
	/**
	 * Pending-action holders. They are inner classes, so each instance keeps a reference to its
	 * Level.
	 */
	public class ActionShowCharacter {
		public LevelCharacter character;
		public ActionShowCharacter(LevelCharacter character) {
			this.character = character;
		}
	}
	
	public class ActionMove {
		public LevelSquare square;
		public ActionMove(LevelSquare square) {
			this.square = square;
		}		
	}
	
	public class ActionItem {
		public LevelItem item;
		public ActionItem(LevelItem item) {
			this.item = item;
		}
	}
	
	public class ActionExit {
		public LevelItem item;
		public ActionExit(LevelItem item) {
			this.item = item;
		}
	}
	
	public class ActionSquare {
		public LevelSquare square;
		public ActionSquare(LevelSquare square) {
			this.square = square;
		}
		
	}
	
}
