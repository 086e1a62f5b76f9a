/*
 * Runs one dungeon level as a turn-based game. Heroes take their turns first, then the playing
 * enemies, and nextCharacterTurn moves the shared currentChar pointer along that order. Several
 * pop-up overlays (level text, help, card chooser, dice roller, character details) are each active
 * while their field is non-null. updateInput sends gestures to the first active overlay,
 * updatePhysics and updateUI animate and draw them, and finalizeLoop waits for the active overlay
 * to complete and then applies its result. That result can be a movement roll, an attack and
 * defense pair, or a spell or item effect; with no overlay open, finalizeLoop drives the enemy AI
 * or reads the human player's chosen action. initEngine must run before initNewGame or
 * initSavedGame, because it creates the gesture manager and the camera that the level uses. Sound
 * ids are queued and played later in updateSound.
 */
package com.lanleria.xquestbase.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanleria.common.common.AbnormalException;
import com.lanleria.common.ui.GesturesManager;
import com.lanleria.common.ui.GesturesManager.GestureAction;
import com.lanleria.common.ui.SoundManager;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQConsts.CardItemTypes;
import com.lanleria.xquestbase.common.XQConsts.EnemiesTypes;
import com.lanleria.xquestbase.common.XQConsts.HeroesTypes;
import com.lanleria.xquestbase.common.XQConsts.LevelItemTypes;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.ActionsHelp;
import com.lanleria.xquestbase.domain.ActionsHelp.ActionsHelpStatuses;
import com.lanleria.xquestbase.domain.CardChooser;
import com.lanleria.xquestbase.domain.CardChooser.CardChooserModes;
import com.lanleria.xquestbase.domain.CardChooser.CardChooserStatuses;
import com.lanleria.xquestbase.domain.CharDetails;
import com.lanleria.xquestbase.domain.CharDetails.CharDetailsActions;
import com.lanleria.xquestbase.domain.CharDetails.CharDetailsStatuses;
import com.lanleria.xquestbase.domain.DiceRoller;
import com.lanleria.xquestbase.domain.DiceRoller.DiceRollerStatuses;
import com.lanleria.xquestbase.domain.DiceRoller.DiceRollerTypes;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.GameCamera;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.InfoBar;
import com.lanleria.xquestbase.domain.InfoBar.ActionsResult;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.Level.ActionExit;
import com.lanleria.xquestbase.domain.Level.ActionItem;
import com.lanleria.xquestbase.domain.Level.ActionMove;
import com.lanleria.xquestbase.domain.Level.ActionShowCharacter;
import com.lanleria.xquestbase.domain.Level.LevelStatuses;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.LevelCharacter.CharStatuses;
import com.lanleria.xquestbase.domain.LevelItem;
import com.lanleria.xquestbase.domain.LevelSquare;
import com.lanleria.xquestbase.domain.LevelText;
import com.lanleria.xquestbase.domain.LevelText.LevelTextStatuses;
import com.lanleria.xquestbase.domain.LevelText.LevelTextTypes;
import com.lanleria.xquestbase.domain.NotificationInfo;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.cards.GameCardItem;
import com.lanleria.xquestbase.domain.cards.GameCardSpell;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.AIEngine.AIStatuses;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;
import com.lanleria.xquestbase.engine.handlers.AttackHandler;
import com.lanleria.xquestbase.engine.handlers.ItemHandler;
import com.lanleria.xquestbase.engine.handlers.ItemHandler.ItemHandlerResults;
import com.lanleria.xquestbase.engine.handlers.ItemSearchHandler;
import com.lanleria.xquestbase.engine.handlers.ItemSearchHandlerResult;
import com.lanleria.xquestbase.engine.handlers.SpellHandler;
import com.lanleria.xquestbase.engine.handlers.SpellHandler.SpellHandlerResults;

import java.util.ArrayList;

/**
 * status moves from Normal to LevelComplete or LevelGameOver only inside finalizeLoop, after the
 * win or loss text finishes. Once dispose has run, the disposed flag turns every update method
 * into a no-op.
 */
public class GameEngine {
	protected boolean disposed;
	protected boolean initialised;
	public Statuses status;
	protected Activity activity;
	protected View view;
	protected SoundManager soundManager;
	protected boolean musicStarted;
	/**
	 * Track id passed to MusicManager. Level tracks alternate between 2 and 3, and 4 is the track
	 * that playBossMusic starts.
	 */
	protected int playingMusic;
	/**
	 * Level track to restore in stopBossMusic. If it stays 0, stopBossMusic falls back to track 2.
	 */
	protected int playingMusicBeforeBoss;

	/**
	 * Achievement pop-up. updatePhysics disposes it and drops it once it reports IsDisposed.
	 */
	protected NotificationInfo notificationInfo;
	// Game specific
	private InfoBar infoBar;
	/**
	 * Each overlay field here is non-null only while its overlay is showing. updateInput checks
	 * them in the order initLevelText, actionsHelp, cardChooser, diceRoller, charDetails, and
	 * finalizeLoop nulls each one once its status reports completion.
	 */
	private DiceRoller diceRoller;
	private CardChooser<?> cardChooser;
	private CharDetails charDetails;
	/**
	 * Reused for the level start text, and later for the won or lost text. finalizeLoop treats a
	 * null value as the first entry into an end state.
	 */
	private LevelText initLevelText;
	private GameCamera camera;
	private GesturesManager gestureManager;
	private ActionsHelp actionsHelp;

	private Level level;
	
	/**
	 * Index into level.heroes. It is -1 before the first turn, so the first nextCharacterTurn
	 * starts from the first living hero.
	 */
	public int currentHeroTurn;
	/**
	 * Index into level.playingEnemies. It is only meaningful while isEnemyTurn is true.
	 */
	public int currentEnemyTurn;
	public boolean isEnemyTurn;
	/**
	 * The character whose turn it is. Only updateCurrentTurn assigns it, and nearly every action
	 * method reads it.
	 */
	private LevelCharacter currentChar; 

	//Handlers and effects
	
	private AttackHandler attackHandler;
	/**
	 * When this is non-null as a Defense roll completes, the defense result goes to the spell
	 * instead of the attack handler.
	 */
	private SpellHandler spellHandler;
	private ItemHandler itemHandler;
	/**
	 * FIFO of sound ids waiting for updateSound. It exists only if sound was on when initSounds
	 * ran.
	 */
	protected ArrayList<Integer> soundsStack;
	
	//Event Effects
	private LevelItem disarmingTrapItem;

	/**
	 * Only stores the activity and view. No game state exists until initEngine and then
	 * initNewGame or initSavedGame have run.
	 */
	public GameEngine(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		this.disposed = false;
		this.initialised = false;
	}

	public GameCamera getCamera() {
		return camera;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isInitialised() {
		return initialised;
	}
	
	/**
	 * Registers the sound ids 1 to 16 that playSound and the GameContext sound queues refer to.
	 * Any exception switches the global sound setting off, so later playSound calls queue nothing
	 * and the rest of the game keeps running.
	 */
	protected void initSounds() throws AbnormalException {
		try { //Avoid crashing if there are sound problems
			if(XQContext.settings.isSoundOn) {
				soundManager = new SoundManager(4);
				
				soundsStack = new ArrayList<Integer>();
				
				soundManager.initSounds(this.activity);
		
				soundManager.addSound(1, R.raw.sfx_button_click);
				soundManager.addSound(2, R.raw.sfx_card_slide);
				soundManager.addSound(4, R.raw.sfx_enemy_dead);
				soundManager.addSound(5, R.raw.sfx_enemy_hit);
				soundManager.addSound(3, R.raw.sfx_dice_rolling);
				soundManager.addSound(8, R.raw.sfx_dice_end);
				soundManager.addSound(6, R.raw.sfx_monster_scream);
				soundManager.addSound(7, R.raw.sfx_steps);
				soundManager.addSound(9, R.raw.sfx_found_item);
				soundManager.addSound(10, R.raw.sfx_trap);
				soundManager.addSound(11, R.raw.sfx_defend);
				soundManager.addSound(13, R.raw.sfx_spell);
				soundManager.addSound(12, R.raw.sfx_healing);
				soundManager.addSound(14, R.raw.sfx_coin);
				soundManager.addSound(15, R.raw.sfx_level_won);
				soundManager.addSound(16, R.raw.sfx_level_lost);
			}
		}
		catch(Exception ex) {
			XQContext.settings.isSoundOn = false;
			Log.e("GAME", "ERR_INIT_SOUNDS", ex);
		}
	}
	
	/**
	 * Loads settings only if nothing has loaded them yet. This method creates the gesture manager
	 * and the camera that onTouchEvent and the Level constructor depend on, so it must come first.
	 */
	public void initEngine() throws AbnormalException {
   	    if(XQContext.settings == null) {
	    	XQContext.settings = GameSettings.load(this.activity);
		}
		
		GameContext.init(this.activity);
		
		ScreenManager.initGame(this.activity, this.view);
		
		gestureManager = new GesturesManager(this.activity);
				
		this.camera = new GameCamera();
		
		// Releases any track still held by MusicManager, so the level music starts on its own.
		releaseMusic();
	}
	
	/**
	 * Builds the level with the shared camera and publishes it through GameContextSP.level. No
	 * turn begins here: the first nextCharacterTurn runs from finalizeLoop once the start text
	 * reports ShowComplete.
	 */
	public void initNewGame() throws Exception {
		GameContext.initNewGame(this.activity, SinglePlayerContext.getCurrentLevelToPlay());
		this.level = new Level(this, SinglePlayerContext.currentQuest, GameContext.levelNumber, this.camera);
		this.level.loadLevel();
		
		GameContextSP.level = this.level;
		
		this.status = Statuses.Normal;
		
		this.initLevelText = new LevelText(LevelTextTypes.InitLevel);
		
		// Runs before the turn indexes are reset. evokeCreature only needs the level, not
		// currentChar.
		spawnEvokerMonster();
		
		this.currentHeroTurn = -1;
		this.currentEnemyTurn = -1;
		this.isEnemyTurn = false;
		
		this.infoBar = new InfoBar();
	
		initSounds();
		
		playLevelMusic();
		
		this.initialised = true;
	}

	/**
	 * Only the first living evoker gets a minion; the break stops a second evoker from adding
	 * another. Because a hero casts it, evokeCreature marks the minion as a player monster.
	 */
	private void spawnEvokerMonster() {
		for (Hero h: this.level.heroes) {
			if(h.heroType == HeroesTypes.evoker && h.status != CharStatuses.Dead) {
				evokeCreature(h, EnemiesTypes.enemy_minion);
				break;
			}
		}
	}

	/**
	 * Relies on GameContextSP.level and on the public turn fields already holding the saved
	 * values. No start text is created, so finalizeLoop goes straight to turn handling.
	 */
	public void initSavedGame() throws Exception {
		this.level = GameContextSP.level;
		this.status = Statuses.Normal;
		
		this.infoBar = new InfoBar();
	
		initSounds();
		
		playLevelMusic();
		
		// Recomputes the camera limits and square data for the restored level before any turn uses
		// them.
		this.level.updateCameraMaxLocation();
		this.level.finalizeSquares();
		
		// The saved turn is resumed when its index points at a hero or a playing enemy (the hero
		// index is -1 during enemy turns). Otherwise no turn had started yet and the next one
		// begins.
		boolean isResumable = this.isEnemyTurn ? (this.currentEnemyTurn >= 0 && this.currentEnemyTurn < this.level.playingEnemies.size())
				: this.currentHeroTurn >= 0;
		// Example: with isEnemyTurn true, currentEnemyTurn 3 and only two playing enemies, the
		// index is out of range, so nextCharacterTurn picks the next valid character.
		if(!isResumable) {
			nextCharacterTurn();
		}
		else {
			// Resumes the saved turn without calling initCharacterTurn or beginTurn, so the
			// character's turn is not restarted.
			updateCurrentTurn();
			this.infoBar.updateAllowedActions(this.level);
		}
		
		// currentChar is set in both branches above, so the camera can always center on it.
		this.level.centerOnCharacter(this.currentChar);
		
		// Starts the enemy's AI here so that finalizeLoop finds a status to act on.
		if(this.isEnemyTurn) {
			((Enemy)this.currentChar).startAiEngine();
		}
		
		this.initialised = true;
	}
	
	/**
	 * Only hands the event to the gesture manager. The resulting gestures are read later in
	 * updateInput.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureManager.onTouch(event);
	}
	
	protected void releaseMusic() {
		com.lanleria.xquestbase.common.MusicManager.release();
	}
	
	/**
	 * Keeps boss track 4 playing if it is already on; otherwise picks the track from the level
	 * number's parity. Example: level 5 gives 5 % 2 = 1, so track 3.
	 */
	protected void playLevelMusic() {
		if(this.musicStarted == false || (this.playingMusic != 4)) {
			if(level.levelNumber % 2 == 0)
				this.playingMusic = 2;
			else 
				this.playingMusic = 3;
		
			this.musicStarted = com.lanleria.xquestbase.common.MusicManager.start(this.activity, this.playingMusic, false);	
		}
	}
	
	/**
	 * Runs only while the level is Normal and a non-boss track has stopped. A finished track
	 * switches to the other one (2 becomes 3 and back), while a paused track is restarted
	 * unchanged.
	 */
	protected void updateMusic() {
		try {
			if(XQContext.settings.isMusicOn && this.level.status == Level.LevelStatuses.Normal && this.musicStarted && (this.playingMusic != 4) &&
				com.lanleria.xquestbase.common.MusicManager.isPlaying() == false) {
				if (com.lanleria.xquestbase.common.MusicManager.isPaused() == false) {
					if(this.playingMusic == 2)
						this.playingMusic = 3;
					else
						this.playingMusic = 2;
				}
				
				this.musicStarted = com.lanleria.xquestbase.common.MusicManager.start(this.activity, this.playingMusic, false);
			}
		}
		catch(Exception ex) {
			Log.e("GAME", "Error updating music.", ex);
		}
	}
	
	/**
	 * Remembers the current level track so stopBossMusic can bring it back.
	 */
	public void playBossMusic() {
		try {
			this.playingMusicBeforeBoss = this.playingMusic;
			this.playingMusic = 4;
			
			this.musicStarted = com.lanleria.xquestbase.common.MusicManager.start(this.activity, 4, true);
		}
		catch(Exception ex) {
			Log.e("GAME", "Error playing boss music.", ex);
		}
	}
	
	/**
	 * Acts only while boss track 4 is the current one. Otherwise this call changes nothing.
	 */
	public void stopBossMusic() {
		try {
			if(XQContext.settings.isMusicOn && this.musicStarted && (this.playingMusic == 4)) {
				if(playingMusicBeforeBoss > 0)
					this.playingMusic = playingMusicBeforeBoss;
				else
					this.playingMusic = 2;
				
				this.musicStarted = com.lanleria.xquestbase.common.MusicManager.start(this.activity, this.playingMusic, false);
			}
		}
		catch(Exception ex) {
			Log.e("GAME", "Error stopping boss music.", ex);
		}
	}
	
	/**
	 * Queues the id for updateSound instead of playing at once. The ids are the ones registered in
	 * initSounds, such as 16 for sfx_level_lost.
	 */
	public void playSound(int soundId) {
		if(XQContext.settings.isSoundOn) {
			this.soundsStack.add(soundId);
		}
	}
	
	/**
	 * Gestures are routed only while the level is Normal. They are still marked consumed in every
	 * other status, so taps made during the win or loss text are discarded. Any exception is
	 * swallowed.
	 */
	public void updateInput() {
		try {
			if(!disposed) {
				if(level.status == LevelStatuses.Normal) {
					gestureManager.ensureSingleTap();
					
					ArrayList<GestureAction> gestures = gestureManager.getGestures();
					
					if(gestures.size() > 0) {
						if(this.initLevelText != null) {
							this.initLevelText.handleInput(gestures);
						}
						else if(this.actionsHelp != null) {
							this.actionsHelp.handleInput(gestures);
						}
						else if(this.cardChooser != null) {
							this.cardChooser.handleInput(gestures);
						}
						else if(this.diceRoller != null) {
							this.diceRoller.handleInput(gestures);
						}
						else if(this.charDetails != null) {
							this.charDetails.handleInput(gestures);
						}
						else {
							// With no overlay open, the camera gets the gestures first, then the
							// info bar, then the level. During enemy turns the && stops both the
							// info bar and the level from seeing player input.
							if(camera.handleInput(gestures) == false) {
								if(this.isEnemyTurn == false && this.infoBar.handleInput(gestures) == false) {
									level.handleInput(gestures);
								}
							}	
						}
					}
				}
				
				gestureManager.notifyInputConsumed();
			}
		}
		catch(Exception ex) { 
			//Ignore exception for these lightweight requests
		}
	}
	
	/**
	 * Every component gets the same timestamp in one call, so their animations advance together.
	 */
	public void updatePhysics() {
		if(!disposed) {
			long currentMS = System.currentTimeMillis();

			if(this.diceRoller != null)
				this.diceRoller.update(currentMS);
			
			if(this.cardChooser != null)
				this.cardChooser.update(currentMS);
			
			if(this.initLevelText != null)
				this.initLevelText.update(currentMS);
			
			if(this.charDetails != null)
				this.charDetails.update(currentMS);
			
			if(this.camera != null)
				this.camera.update(currentMS);
			
			if(this.level != null)
				this.level.update(currentMS);
			
			if(this.actionsHelp != null)
				this.actionsHelp.update(currentMS);

			if(this.notificationInfo != null) {
				this.notificationInfo.update(currentMS);
				
				if(this.notificationInfo.IsDisposed) {
					this.notificationInfo.dispose();
					this.notificationInfo = null;
				}
			}
		}
	}
	
	/**
	 * Drawn back to front: level, info bar, then overlays, then the notification. Each later layer
	 * covers the ones before it.
	 */
	public void updateUI(Canvas canvas) {
		if(!disposed) {
			canvas.drawColor(Color.BLACK);
			
			
			if(this.level != null)
				this.level.draw(canvas);
			
			if(this.infoBar != null)
				this.infoBar.draw(canvas);
			
			if(this.initLevelText != null)
				this.initLevelText.draw(canvas);
			
			if(this.diceRoller != null)
				this.diceRoller.draw(canvas);
				
			if(this.cardChooser != null)
				this.cardChooser.draw(canvas);
			
			if(this.charDetails != null)
				this.charDetails.draw(canvas);
			
			if(this.actionsHelp != null)
				this.actionsHelp.draw(canvas);

			if(this.notificationInfo != null)
				this.notificationInfo.draw(canvas);
		}
	}
	
	/**
	 * Plays queued sounds in FIFO order: first the local queue, then GameContext's one-shot and
	 * loop requests, then any stop-loops request. Nothing is drained while sound is off.
	 */
	public void updateSound() { 
		try {
			if(!disposed) {
				
				updateMusic();
				
				if (XQContext.settings.isSoundOn) {
					while (soundsStack.size() > 0) {
						soundManager.playSound(soundsStack.get(0));
						soundsStack.remove(0);
					}
					
					while(GameContext.soundsRequests.size() > 0) {
						soundManager.playSound(GameContext.soundsRequests.get(0));
						GameContext.soundsRequests.remove(0);
					}
					
					while(GameContext.soundsLoopsRequests.size() > 0) {
						soundManager.playSound(GameContext.soundsLoopsRequests.get(0), true);
						GameContext.soundsLoopsRequests.remove(0);
					}
					
					// Runs at most once, because the flag is cleared inside the body.
					while (GameContext.soundsStopLoopsRequest) {
						soundManager.stopLoops();
						GameContext.soundsStopLoopsRequest = false;
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e("GAME", "Error update sound.", ex);
		}
	}
	
	/**
	 * Each call checks at most one overlay, in the same priority as updateInput. It applies that
	 * overlay's result and nulls it. AI and player actions are read only when no overlay is
	 * active, so the next step of a turn waits for every pop-up to close.
	 */
	public void finalizeLoop() throws AbnormalException {
		if(!disposed) {
			if(this.level.status == LevelStatuses.Normal) {
				// When the start text finishes, the first character's turn begins.
				if(this.initLevelText != null) {
					if(this.initLevelText.getStatus() == LevelTextStatuses.ShowComplete) {
						this.initLevelText = null;
						
						nextCharacterTurn();
					}
				}
				else if(this.actionsHelp != null) {
					if(this.actionsHelp.getStatus() == ActionsHelpStatuses.Complete) {
						this.actionsHelp.dispose();
						this.actionsHelp = null;
					}
				}
				else {
					if (this.diceRoller != null) {
						if(this.diceRoller.getStatus() == DiceRollerStatuses.ShowComplete) {
							if(this.diceRoller.getRollerType() == DiceRollerTypes.Movement) {
								// Example: a roll of 4 with a movement bonus of 1 gives 5 movement
								// points.
								this.currentChar.currentMovementPoints = this.diceRoller.getResult() + this.currentChar.getMovementBonus();
								this.level.centerOnCharacter(this.currentChar);
								
								this.infoBar.setInfoMessage(GameContext.getFormattedString(R.string.gmInfoMove, this.currentChar.currentMovementPoints));
								this.diceRoller.dispose();
								this.diceRoller = null;
														
								this.level.highlightPlayerMove(this.currentChar);
								
								this.currentChar.setHasMoved();
							
								this.infoBar.updateAllowedActions(this.level);
							}
							else if(this.diceRoller.getRollerType() == DiceRollerTypes.Attack) {
								// A roll of 0 ends the attack with no defense roll. Otherwise the
								// attack value is stored and a Defense roll opens for the target.
								if(this.diceRoller.getResult() > 0) {
									this.attackHandler.setAttackValue(this.diceRoller.getResult());
															 
									this.diceRoller.dispose();
									this.diceRoller = null;
									 
									 //Roll defense dice for target char
									 this.diceRoller = new DiceRoller(DiceRollerTypes.Defense, this.attackHandler.getTargetChar(), this.attackHandler.getAttackerChar());
									 this.attackHandler.getTargetChar().setHasDefended(true);
								}
								else {
									this.diceRoller.dispose();
									this.diceRoller = null;
								}
							}
							else if(this.diceRoller.getRollerType() == DiceRollerTypes.Defense) {
								// spellHandler survives to this point only when a spell asked for
								// a defense roll (the RollDefenseDice case below). Otherwise the
								// roll belongs to the pending attack.
								if(this.spellHandler != null) {
									 this.spellHandler.handleResult(this.diceRoller.getResult());
									
									 this.spellHandler.dispose();
									 this.spellHandler = null;
								}
								else {
									this.attackHandler.handleResult(this.diceRoller.getResult());
									
									this.attackHandler.dispose();
									this.attackHandler = null;
								}
																
								this.diceRoller.dispose();
								this.diceRoller = null;
							}
							else if(this.diceRoller.getRollerType() == DiceRollerTypes.DisarmTrap) {
								handleDisarmTrap(this.diceRoller.getResult());
								
								this.diceRoller.dispose();
								this.diceRoller = null;
							}
						}
					}
					else if(this.cardChooser != null) {
						if(this.cardChooser.getStatus() == CardChooserStatuses.ChooseCardComplete) {
							// Stays true except for RollDefenseDice, where spellHandler must live
							// until the Defense roll resolves.
							boolean disposeSpell = true;
							
							if(this.cardChooser.getMode() == CardChooserModes.Spells) {
								// A negative index means no card was chosen. In that case no
								// effect is applied and no spell achievement is counted.
								if(this.cardChooser.getSelectedCardIndex() >= 0) {
									SpellHandlerResults spellHandlerResult = handleSpellEffects((GameCardSpell)this.cardChooser.getSelectedCard()); 
									if(spellHandlerResult == SpellHandlerResults.RollDefenseDice) {
										disposeSpell = false;
										
										this.diceRoller = new DiceRoller(DiceRollerTypes.Defense, this.spellHandler.getTargetChar(), this.spellHandler.getAttackerChar(), this.spellHandler.getDefenseAmount());
										this.spellHandler.getTargetChar().setHasDefended(false);
									}
									else if(spellHandlerResult == SpellHandlerResults.DisarmTrapsByDistance) {
										disarmTrapsByDistance(this.spellHandler.getTargetChar(), this.spellHandler.getDistanceAmount());
									}
									else if(spellHandlerResult == SpellHandlerResults.AddEffectToEveryHero) {
										addSpellEffectToAllHeroes((GameCardSpell)this.cardChooser.getSelectedCard());
									}
									else if(spellHandlerResult == SpellHandlerResults.EvokeEvilSprit) {
										evokeCreature(this.currentChar, EnemiesTypes.enemy_evil_spirit);
									}
									else if(spellHandlerResult == SpellHandlerResults.EvokeStoneDragon) {
										evokeCreature(this.currentChar, EnemiesTypes.enemy_dragon);
									}
									else if(spellHandlerResult == SpellHandlerResults.DamageAllUndead) {
										damageAllUndead(this.currentChar, this.spellHandler.getDamageAmount());
									}
									
									AchievementContext.SpellCasted(GameContext.ctx);
								}
								
								if(disposeSpell) {
									if(this.spellHandler != null) {
										this.spellHandler.dispose();
										this.spellHandler = null;
									}
								}
							}
							else if(this.cardChooser.getMode() == CardChooserModes.Items) {
								if(this.cardChooser.getSelectedCardIndex() >= 0) {
									handleItemEffects((GameCardItem)this.cardChooser.getSelectedCard(), true);
								}
							}
							else if(this.cardChooser.getMode() == CardChooserModes.GiveItems) {
								if(this.itemHandler != null && this.cardChooser.getSelectedCardIndex() >= 0) {
									passCardToHero(this.itemHandler.getOwnerChar(), this.itemHandler.getTargetChar(), this.cardChooser.getSelectedCardIndex());
								}
								
								// The give action ends here whether or not a card was passed.
								this.itemHandler = null;
							}
							else if(this.cardChooser.getMode() == CardChooserModes.Trap) {
								handleTrap();
							}
							else if(this.cardChooser.getMode() == CardChooserModes.FoundItem) {
								// playAfterShown marks a found item that takes effect at once.
								// isSelected is false because the card was never put in the
								// inventory.
								if(this.cardChooser.isPlayAfterShown())
									handleItemEffects((GameCardItem)this.cardChooser.getFirstCard(), false);
							}
							else if(this.cardChooser.getMode() == CardChooserModes.EnemySpell) {
								// Enemies always cast their first spell; handleEnemySpellEffects
								// removes it afterwards.
								handleEnemySpellEffects(this.currentChar, 0);
							}
							
							this.cardChooser.dispose();
							this.cardChooser = null;
						}				
					}
					else if(this.charDetails != null)  {
						if (this.charDetails.getStatus() == CharDetailsStatuses.Complete) {
							if (this.charDetails.getAction() == CharDetailsActions.Attack) {
								performAttack(this.charDetails.getDetailsChar(), false);
							}
							else if (this.charDetails.getAction() == CharDetailsActions.RangedAttack) {
								performAttack(this.charDetails.getDetailsChar(), true);
							}
							else if (this.charDetails.getAction() == CharDetailsActions.Spell) {
								performSpell(this.charDetails.getDetailsChar(), false);
							}
							else if (this.charDetails.getAction() == CharDetailsActions.GiveItems) {
								// The chooser lists the current character's items, and itemHandler
								// remembers owner and target for passCardToHero.
								this.cardChooser = new CardChooser<>(CardChooserModes.GiveItems, this.currentChar.items);
								this.itemHandler = new ItemHandler(this.currentChar, this.charDetails.getDetailsChar());
							}
							this.charDetails.dispose();
							this.charDetails = null;
						}
					}
					else if(this.isEnemyTurn) { //Computer controlled
						Enemy enemy = (Enemy)this.currentChar;
						
						if(enemy.aiEngine.status == AIEngine.AIStatuses.Complete) { //No more targets
							nextCharacterTurn();
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.RequestComplete) { 
							this.infoBar.setInfoMessage(GameContext.getString(R.string.gmInfoCPUComplete));
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.RequestMove) {
							enemy.aiEngine.status = AIStatuses.Moving;
							moveCharacter(enemy.aiEngine.getMoveTarget());
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.RequestAttack) {
							enemy.aiEngine.status = AIStatuses.Attacking;
							performAttack(enemy.aiEngine.getAttackTarget(), false);
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.Attacking) {
							enemy.aiEngine.status = AIStatuses.Ready;
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.RequestCastSpell) {
							enemy.aiEngine.status = AIStatuses.CastingSpell;
							
							enemy.setHasCastSpell();
							
							// The chooser opens only if the enemy still has a spell. The AI status
							// still moves on to CastingSpell, so an enemy without spells just
							// returns to Ready.
							if(enemy.spells.size() > 0) {
								this.cardChooser = new CardChooser<GameCardSpell>(CardChooserModes.EnemySpell, enemy.spells.get(0));								
							}
						}
						else if(enemy.aiEngine.status == AIEngine.AIStatuses.CastingSpell) {
							enemy.aiEngine.status = AIStatuses.Ready;
						}
					}
					else { //Human controlled
						// resetAction consumes the info-bar action, so each button press runs
						// once. The level action below is checked in the same call.
						ActionsResult action = this.infoBar.getAction();
						
						if(action != ActionsResult.None) {
							this.infoBar.resetAction();
							
							if(action == ActionsResult.Move) {
								this.diceRoller = new DiceRoller(DiceRollerTypes.Movement, this.currentChar, null);
							}
							else if(action == ActionsResult.Items) {
								this.cardChooser = new CardChooser<>(CardChooserModes.Items, this.currentChar.items);
							}
							else if(action == ActionsResult.HeroAbility) {
								performSpell(this.currentChar, true);
							}
							else if(action == ActionsResult.SearchSecrets) {
								searchRoomSecrets();
							}
							else if(action == ActionsResult.SearchTreasure) {
								searchRoomTreasures();
							}
							else if(action == ActionsResult.EndTurn) {
								nextCharacterTurn();
							}
							else if(action == ActionsResult.Help) {
								this.actionsHelp = new ActionsHelp(); 
							}
						}
						
						Object levelAction = this.level.getAction();
						
						if(levelAction != null) {
							if(levelAction instanceof ActionShowCharacter) {
								LevelCharacter showChar = ((ActionShowCharacter)levelAction).character;
								
								this.charDetails = new CharDetails(this.level, this.currentChar, showChar);
							}
							else if(levelAction instanceof ActionMove) {
								moveCharacter(((ActionMove)levelAction).square);
							}
							else if(levelAction instanceof ActionItem) {
								searchItem(((ActionItem)levelAction).item);
							}
							else if(levelAction instanceof ActionExit) {
								exitDungeon(((ActionExit)levelAction).item);
							}
						}
						
						// Clears the level action even when none was set, so a stale tap is never
						// replayed.
						this.level.resetAction();
					}
				}
							
				// Runs on every Normal pass, so an achievement unlocked by any action shows up on
				// the next call.
				checkAchievements();
			}
			else if(level.status == LevelStatuses.GameOver) {
				// A null initLevelText marks the first call in this state. The loss text, music
				// release and sound happen only then, and later calls wait for the text to finish
				// before changing status.
				if(this.initLevelText == null) { //First entry
					this.initLevelText = new LevelText(LevelTextTypes.LevelLost);
					
					releaseMusic();
					
					playSound(16);
				}
				else if (this.initLevelText.getStatus() == LevelTextStatuses.ShowComplete) {
					this.status = Statuses.LevelGameOver;
				}
			}
			else if(level.status == LevelStatuses.Complete) {
				// Same first-entry pattern as the loss branch. The dungeon achievement is recorded
				// once, and checkAchievements runs here because the Normal branch no longer does.
				if(this.initLevelText == null) { //First entry
					this.initLevelText = new LevelText(LevelTextTypes.LevelWon);
					
					AchievementContext.DungeonCompleted(GameContext.ctx, SinglePlayerContext.currentQuest);
					checkAchievements();
					
					releaseMusic();
					
					playSound(15);
				}
				else if (this.initLevelText.getStatus() == LevelTextStatuses.ShowComplete) {
					this.status = Statuses.LevelComplete;
				}
			}
		}
	}
	
	/**
	 * Only enemies still in Normal status take damage, and the caster is passed as the source of
	 * the lost life.
	 */
	private void damageAllUndead(LevelCharacter casterChar, int damageAmount) {
		if(level.playingEnemies != null) {
			for(Enemy enemy: level.playingEnemies) {
				if(enemy.status == CharStatuses.Normal && enemy.isUndead() == true) {
					enemy.removeLife(casterChar, damageAmount);
				}
			}
		}
	}

	//Spells
	private void evokeCreature(LevelCharacter spellChar, EnemiesTypes enemyType) {
		evokeCreature(spellChar, enemyType, 0);
	}
	
	/**
	 * A null result from spawnEnemy means nothing was spawned and no flags are set. Hero-evoked
	 * creatures are marked as player monsters, and enemy-evoked ones miss their next turn.
	 */
	private void evokeCreature(LevelCharacter spellChar, EnemiesTypes enemyType, int skipTurns) {
		Enemy newEnemy = this.level.spawnEnemy(spellChar, enemyType, skipTurns);
		
		if(newEnemy != null) {
			newEnemy.evokerCharId = spellChar.charId;
			
			if(spellChar.isHero) { 
				newEnemy.isPlayerMonster = true;
			}
			else {
				newEnemy.skipsNextTurn = true; //Skip enemy next turn so we don't have enemy extra moves
			}
			
			newEnemy.spell();
		}
	}
	
	/**
	 * The same spell object is added to every hero in Normal status, and each of them plays the
	 * spell effect.
	 */
	private void addSpellEffectToAllHeroes(GameCardSpell spell) {
		for(Hero h: level.heroes) {
			if(h.status == CharStatuses.Normal) {
				h.spellEffects.add(spell);	
				h.spell();
			}
		}
	}

	/**
	 * Scans squares in steps of 2, so distanceAmount is multiplied by 2. Example: distanceAmount 1
	 * at (10,10) checks rows and cols 8, 10 and 12, which is 9 squares. Only damage traps are
	 * removed, and the current character, not the target, gets 30 gold for each one.
	 */
	private void disarmTrapsByDistance(LevelCharacter targetChar,
			int distanceAmount) {
		int row = targetChar.row;
		int col = targetChar.col;
		
		int disarmedCount = 0;
		int distance = distanceAmount * 2;
		
		for(int i = row - distance; i <= row + distance; i += 2) {
			for(int j = col - distance; j <= col + distance; j += 2) {
				LevelItem item = this.level.getItemAtSquare(i, j);
				
				if(item != null && item.itemType == LevelItemTypes.trapDamage) {
					this.level.removeTrap(item);
					disarmedCount++;
					
					AchievementContext.TrapDisarmed(GameContext.ctx);
				}
			}
		}
		
		this.currentChar.increasePlayerGold(null, (disarmedCount * 30));
	}

	/**
	 * Only the most recent unlock is shown, and it replaces any notification already on screen.
	 * Clearing lastUnlockedAchievement stops the same one from being shown twice.
	 */
	private void checkAchievements() {
		if(AchievementContext.lastUnlockedAchievement != null) {
			this.notificationInfo = new NotificationInfo(GameContext.getString(R.string.gmUnlockedAchievement), AchievementContext.lastUnlockedAchievement.Description);
			AchievementContext.lastUnlockedAchievement = null;
		}
	}

	/**
	 * cardIndex is the chooser's position in the owner's list. An index past the end, or a null
	 * list, leaves both inventories unchanged.
	 */
	private void passCardToHero(LevelCharacter ownerChar, LevelCharacter targetChar, int cardIndex) {
		if(ownerChar.items != null && cardIndex < ownerChar.items.size()) {
			GameCardItem selItem = ownerChar.items.get(cardIndex);
			
			ownerChar.items.remove(cardIndex);
			targetChar.items.add(selItem);
			
			ownerChar.setHasAttacked(false);
			
			this.infoBar.updateAllowedActions(this.level);
			
			AchievementContext.ItemPassedToHero(GameContext.ctx);
		}
	}

	/**
	 * Opens the Attack roll, which finalizeLoop chains into a Defense roll. A ranged attack uses
	 * up its equipment card, which is removed from both the shared player list and the character.
	 */
	private void performAttack(LevelCharacter targetChar, boolean rangedAttack) {
		stopCharMoving();
		
		this.attackHandler = new AttackHandler(this.currentChar, targetChar);
		
		this.diceRoller = new DiceRoller(DiceRollerTypes.Attack, this.currentChar, targetChar);
		
		this.currentChar.setHasAttacked(true);
		
		this.infoBar.updateAllowedActions(this.level);

		if(rangedAttack) {
			GameCardEquipment card = this.currentChar.getAttackRangedEquipment();
			if(card != null) {
				GameContext.playerEquipmentCards.remove(card);
				this.currentChar.equipments.remove(card);
			}
		}
	}
	
	/**
	 * Picks ability spells, spells castable on a hero, or spells castable on an enemy. With no
	 * castable spells, no chooser or handler is created and the action does nothing.
	 */
	protected void performSpell(LevelCharacter targetChar, boolean heroAbility) {
		ArrayList<GameCardSpell> cards;
		
		if(heroAbility) {
			cards = this.currentChar.getSpellsAbilities();
		}
		else if(targetChar.isHero) {
			cards = this.currentChar.getSpellsCastableOnHero(targetChar);
		}
		else {
			cards = this.currentChar.getSpellsCastableOnEnemy(targetChar);
		}

		if(cards != null && cards.size() > 0) {
			this.cardChooser = new CardChooser<GameCardSpell>(CardChooserModes.Spells, cards);
			this.spellHandler = new SpellHandler(this.currentChar, targetChar);
		}
	}
	
	/**
	 * A null spell returns None with no side effects. A spell without keepSpellAfterUse is removed
	 * from the caster before checkRecoverSpell runs.
	 */
	private SpellHandlerResults handleSpellEffects(GameCardSpell spell) {
		SpellHandlerResults result = SpellHandlerResults.None;
		
		if (spell != null) {
			stopCharMoving();
			
			this.currentChar.setHasCastSpell();
	
			result = this.spellHandler.handleSpellEffects(spell);
	
			if (spell.keepSpellAfterUse == false) {
				this.currentChar.spells.remove(spell);
				
				this.currentChar.checkRecoverSpell(GameContext.ctx);
			}
	
			this.infoBar.updateAllowedActions(this.level);
		}
		
		return result;
	}
	
	/**
	 * The branches are exclusive, so the first matching spell flag decides the effect. Afterwards
	 * the first spell is removed, which matches the index 0 that finalizeLoop passes.
	 */
	protected void handleEnemySpellEffects(LevelCharacter monsterChar, int spellIndex) {				
		GameCardSpell spell = monsterChar.spells.get(spellIndex);
		
		if (spell.charsSameRoomSkipTurn) {
			ArrayList<LevelCharacter> chars = this.level.getCharsInEnemyRoom(monsterChar, true, false);
			
			if (chars != null && chars.size() > 0) {
				for (LevelCharacter aChar : chars) {
					aChar.spellEffects.add(spell);
					aChar.spell();
				}
			}
		} 
		else if(spell.charsSameRoomIncreaseAttackDiceCountUntilAttack > 0 || spell.charsSameRoomIncreaseDefenseDiceCountUntilDefend > 0) {
			ArrayList<LevelCharacter> chars = this.level.getCharsInEnemyRoom(monsterChar, false, true);

			if(chars != null && chars.size() > 0) {
				for (LevelCharacter aChar : chars) {
					aChar.spellEffects.add(spell);
					aChar.spell();
				}
			}
		}
		else if(spell.evokeZombie) {
			evokeCreature(monsterChar, EnemiesTypes.enemy_zombie_orc);
		}
		else if(spell.evokeTwoChaosKnight) {
			// Both knights are spawned with 2 skip turns. Since the caster is an enemy,
			// evokeCreature also sets skipsNextTurn on each.
			evokeCreature(monsterChar, EnemiesTypes.enemy_chaos_knight, 2);
			evokeCreature(monsterChar, EnemiesTypes.enemy_chaos_knight, 2);
		}

		monsterChar.spells.remove(0);
	}

	//Item effects
	private void handleItemEffects(GameCardItem itemCard, boolean isSelected) {
		ItemHandlerResults itemHandlerResult = ItemHandler.handleItemEffects(currentChar, itemCard);
		
		if (itemHandlerResult == ItemHandlerResults.SpawnEnemy) {
			this.level.spawnEnemy(this.currentChar, itemCard.spawnEnemyType, 1);
		
			GameContext.addSound(6);
		}
		else {
			GameContext.addSound(13);
		}
		
		if(isSelected) {
			currentChar.items.remove(itemCard);
		}
		
		this.infoBar.updateAllowedActions(this.level);
	}
	
	/**
	 * The trap is removed on both outcomes. Success pays 30 gold; failure ends movement and
	 * applies the trap damage through handleTrap.
	 */
	private void handleDisarmTrap(int rollResult) {
		if(rollResult > 0) {
			this.level.removeTrap(this.disarmingTrapItem);
			
			this.currentChar.increasePlayerGold(null, 30);
			
			AchievementContext.TrapDisarmed(GameContext.ctx);
		}
		else {
			this.level.removeTrap(this.disarmingTrapItem);
			stopCharMoving();
			
			if(this.currentChar.isAttackAllowed())
				this.currentChar.setHasAttacked(false);
			
			this.infoBar.updateAllowedActions(this.level);
			
			playSound(10);
			handleTrap();
		}
		
		// Cleared so that a later DisarmTrap roll cannot act on a trap that is already gone.
		this.disarmingTrapItem = null;
	}
	
	/**
	 * Each trap costs 1 life. The turn passes only if the character has left Normal status and the
	 * level check still leaves the game running.
	 */
	private void handleTrap() {
		this.currentChar.removeLife(null, 1);
		
		AchievementContext.TrapArmed(GameContext.ctx);
		
		if (this.currentChar.status != CharStatuses.Normal) {
			this.level.checkLevelComplete();

			if (this.level.status == LevelStatuses.Normal) {
				nextCharacterTurn(); //If level ended, don't pick next char
			}
		}
	}
	
	/**
	 * A room is searched only once, and only if it is searchable. setHasSearched and the action
	 * refresh run even when nothing was searched.
	 */
	private void searchRoomTreasures() {	
		stopCharMoving();
		
		if (this.level.isInRoomSearchableAndSet(this.currentChar, true)) {
			ItemSearchHandlerResult result = ItemSearchHandler.searchRoom(false, this.currentChar.getLuckFactor() + 1.0F);
			
			// Card ids start at 1000 plus the inventory size. Example: with 3 items the new card
			// gets id 1003.
			GameCardItem card = new GameCardItem(GameContext.ctx, result.cardType, result.goldAmount, 1000 + this.currentChar.items.size());
			card.increaseGold = result.goldAmount;
					
			boolean playAfterShown = true;
												
			// Inventory items are kept and empty chests do nothing. Only the remaining cards take
			// effect at once when the chooser closes.
			if(result.cardType != CardItemTypes.EmptyChest && LevelHelper.isItemAddedToInventory(result.cardType)) {
				this.currentChar.items.add(card);		
				playAfterShown = false;
			}
			else if(result.cardType == CardItemTypes.EmptyChest) {
				playAfterShown = false;
			}
			
			this.cardChooser = new CardChooser<>(CardChooserModes.FoundItem, card, playAfterShown);
			
			playSound(9);
		}
			
		this.currentChar.setHasSearched();
		
		this.infoBar.updateAllowedActions(this.level);
	}
	
	/**
	 * Secrets are searched without a room check. The call below then marks the room using the
	 * false flag.
	 */
	private void searchRoomSecrets() {	
		stopCharMoving();
		
		this.level.searchSecrets(this.currentChar);
		
		this.level.isInRoomSearchableAndSet(this.currentChar, false);
		this.currentChar.setHasSearched();
		
		this.infoBar.updateAllowedActions(this.level);
	}
	
	private void searchItem(LevelItem item) {
		if(LevelHelper.isItemTrap(item)) {
			// Characters able to pass over traps remove a damage trap, earn 10 gold and step onto
			// its square for one movement point. Movement then continues as normal.
			if(this.currentChar.canPassOverTraps() && item.itemType == LevelItemTypes.trapDamage) {
				this.level.removeTrap(item);
				this.currentChar.increasePlayerGold(null, 10);
				
				this.level.moveCharacter(this.currentChar, item.row, item.col);
				this.currentChar.currentMovementPoints--;
				
				this.currentChar.spell();
				
				continueMove();
			}
			else if(item.visibleToHeroes) { //Show roll dice
				this.diceRoller = new DiceRoller(DiceRollerTypes.DisarmTrap, this.currentChar, null);
												
				this.disarmingTrapItem = item;
			}
			else {
				CardItemTypes trapType = (item.itemType == LevelItemTypes.trapBlock ? CardItemTypes.TrapBlock : CardItemTypes.TrapDamage); 
				int row = item.row;
				int col = item.col;
									
				GameCardItem card = new GameCardItem(GameContext.ctx, trapType, 0, -1);
									
				this.cardChooser = new CardChooser<>(CardChooserModes.Trap, card);
									
				this.level.removeTrap(item);
									
				if(item.itemType == LevelItemTypes.trapDamage) {
					this.level.moveCharacter(this.currentChar, row, col);
					this.currentChar.currentMovementPoints--;
				}
									
				stopCharMoving();
									
				if(this.currentChar.isAttackAllowed())
					this.currentChar.setHasAttacked(false);
									
				this.infoBar.updateAllowedActions(this.level);
									
				playSound(10);
				
			}
		}
		else {
			// Searching an item needs a movement point, and each find costs one. Without points
			// only continueMove runs, which ends movement.
			if(this.currentChar.currentMovementPoints > 0) {
				ItemSearchHandlerResult result = ItemSearchHandler.searchItem(this.currentChar, item);
								
				if(result.equipCard != null) {
					GameContext.playerEquipmentCards.add(result.equipCard);
					this.cardChooser = new CardChooser<>(CardChooserModes.FoundItem, result.equipCard, false);
										
					this.currentChar.currentMovementPoints--;
										
					playSound(9);
				}
				else {
					GameCardItem card = new GameCardItem(GameContext.ctx, result.cardType, result.goldAmount, 1000 + this.currentChar.items.size());
										
					// A trap found by searching also ends movement, and its damage waits for the
					// Trap chooser.
					if(result.cardType == CardItemTypes.TrapDamage) {
						this.cardChooser = new CardChooser<>(CardChooserModes.Trap, card);
										
						stopCharMoving();
										
						if(this.currentChar.isAttackAllowed())
							this.currentChar.setHasAttacked(false);
										
						this.infoBar.updateAllowedActions(this.level);
										
						playSound(10);
					}
					else {			
						boolean playAfterShown = false;
										
						if(result.cardType != CardItemTypes.EmptyChest) {
							if(LevelHelper.isItemAddedToInventory(result.cardType)) {
								this.currentChar.items.add(card);
							}
							else {
								playAfterShown = true;
							}
						}
							
						this.cardChooser = new CardChooser<>(CardChooserModes.FoundItem, card, playAfterShown);
									
						this.currentChar.currentMovementPoints--;
										
						playSound(9);
					}
				}
								
				// Chests are removed from the level after the search; other items stay in place.
				if(item.itemType == LevelItemTypes.chest) {
					this.level.removeItem(item);
				}
			}
			
			continueMove();
		}
	}
	
	/**
	 * Moves the hero onto the exit before exitDungeon, then checks whether the level has ended.
	 * The turn passes only while the level is still Normal.
	 */
	private void exitDungeon(LevelItem item) {
		this.level.moveCharacter(this.currentChar, item.row, item.col);
		this.currentChar.exitDungeon();
		
		this.level.checkLevelComplete();

		if (this.level.status == LevelStatuses.Normal) {
			nextCharacterTurn(); //If level ended, don't pick next char
		}
	}
	
	/**
	 * Subtracts the points that the level reports as used for the path. continueMove runs either
	 * way and stops movement once no points are left.
	 */
	private void moveCharacter(LevelSquare square) {
		if(this.currentChar.currentMovementPoints > 0) {
			int pointsUsed = this.level.moveCharacter(this.currentChar, square);

			this.currentChar.currentMovementPoints -= pointsUsed;
						
			this.infoBar.updateAllowedActions(this.level);
		}
		
		continueMove();
	}
	
	/**
	 * Enemy moves only update the message. Squares are highlighted only on human turns, where they
	 * show where the player can move next.
	 */
	private void continueMove() {
		if(this.currentChar.currentMovementPoints > 0) {
			if(this.isEnemyTurn) {
				this.infoBar.setInfoMessage(GameContext.getFormattedString(R.string.gmInfoCPUMove, this.currentChar.currentMovementPoints));
			}
			else {
				this.infoBar.setInfoMessage(GameContext.getFormattedString(R.string.gmInfoMove, this.currentChar.currentMovementPoints));			
			
				this.level.highlightPlayerMove(this.currentChar);
			}
		}
		else {
			stopCharMoving();
		}
	}
	
	private void stopCharMoving() {
		if (this.isEnemyTurn == false) {
			this.level.clearTileHighlights();

			this.infoBar.setInfoMessage(GameContext.getString(R.string.gmInfoPlayerTurn));
		} 
		else {
			this.infoBar.setInfoMessage(GameContext.getString(R.string.gmInfoCPUTurn));
		}
	}
	
	/**
	 * Assumes the index helpers return a negative value when no character remains after the given
	 * index. Example: with two living heroes and one playing enemy, the order is hero 0, hero 1,
	 * enemy 0, then back to hero 0. When neither side has a turn left, it falls back to hero index
	 * 0.
	 */
	private void nextCharacterTurn() {
		if(this.isEnemyTurn == false) {
			this.currentHeroTurn = this.level.getNextAliveHeroIndex(this.currentHeroTurn);
			
			if(this.currentHeroTurn < 0) { //No more heroes
				this.currentEnemyTurn = -1; // Start from first enemy
				this.isEnemyTurn = true;
			}
		}
		
		if(this.isEnemyTurn == true) {
			this.currentEnemyTurn = this.level.getNextPlayingEnemyIndex(this.currentEnemyTurn);
			
			if(this.currentEnemyTurn < 0) { //No more enemies or hero turn
				this.currentHeroTurn = this.level.getNextAliveHeroIndex(-1); // Start from first hero
				this.isEnemyTurn = false;
				
				if(this.currentHeroTurn < 0) { //No more enemies or heroes
					this.currentEnemyTurn = this.level.getNextPlayingEnemyIndex(this.currentEnemyTurn);
					
					this.isEnemyTurn = true;
					
					if(this.currentEnemyTurn < 0) { // No more heroes or enemies turn, start from first hero again
						this.currentHeroTurn = this.level.getNextAliveHeroIndex(-1);
						this.isEnemyTurn = false;
						
						if(this.currentHeroTurn < 0) { //Just to make sure we select a character
							this.currentHeroTurn = 0;
						}
					}
				}
			}
		}
		
		updateCurrentTurn();
			
		// The level prepares the turn before the character begins it. beginTurn is told whether
		// any enemies are still playing.
		this.level.initCharacterTurn(this.currentChar);			
		this.currentChar.beginTurn(this.level.hasPlayingEnemies());
		
		this.infoBar.updateAllowedActions(this.level);
	}

	/**
	 * Expects the active index to be valid for its list; an out-of-range index throws from get.
	 */
	private void updateCurrentTurn() {
		if(this.isEnemyTurn) {
			this.currentChar = this.level.playingEnemies.get(this.currentEnemyTurn);
			this.infoBar.setInfoMessage(GameContext.getString(R.string.gmInfoCPUTurn));
		}
		else {
			this.currentChar = this.level.heroes.get(this.currentHeroTurn);
			this.infoBar.setInfoMessage(GameContext.getString(R.string.gmInfoPlayerTurn));
		}
		
		this.infoBar.setCurrentChar(this.currentChar);
	}
	
	public void resume() {
	}

	/**
	 * Stops sound loops and pauses music. Any error is ignored so that pausing never fails.
	 */
	public void pause() {
		try {
			if(this.soundManager != null) {
				this.soundManager.stopLoops();
			}
		}
		catch(Exception ex) {}
		
		try {
			if(com.lanleria.xquestbase.common.MusicManager.isPlaying())
				com.lanleria.xquestbase.common.MusicManager.pause(false);
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Sets disposed first, so the update methods stop immediately. The finally block drops the
	 * references even if one of the dispose calls throws.
	 */
	public void dispose() {		
		try {
			disposed = true;
			
			GameContext.dispose();
			
			if(this.infoBar != null)
				this.infoBar.dispose();
			
			if(this.diceRoller != null)
				this.diceRoller.dispose();
			
			if(this.cardChooser != null)
				this.cardChooser.dispose();
			
			if(this.charDetails != null)
				this.charDetails.dispose();
			
			if(this.level != null)
				this.level.dispose();
											
			if(this.attackHandler != null)
				this.attackHandler.dispose();
			
			if(this.spellHandler != null)
				this.spellHandler.dispose();
			
			if(this.soundManager != null) 
				this.soundManager.cleanup();
		}
		catch(Exception ex) {}
		finally {
			activity = null;
			view = null;
			this.infoBar = null;
			this.diceRoller = null;
			this.cardChooser = null;
			this.charDetails = null;
			this.initLevelText = null;
			this.level = null;
			this.currentChar = null;
			this.attackHandler = null;
			this.spellHandler = null;
			this.soundManager = null;
			this.notificationInfo = null;
		}
	}
	
	public enum Statuses {
		Normal,
		LevelComplete,
		LevelGameOver
	}
}
