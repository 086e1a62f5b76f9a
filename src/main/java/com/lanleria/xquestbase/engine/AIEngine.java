/*
 * Drives one enemy's turn as a timed state machine. beginTurn sets Thinking, and each update call
 * advances the status after pauses. In Ready, it runs A* from the enemy to each candidate target,
 * scores the reachable ones, and either picks a square to move to or a character to attack,
 * raising a Request status. This class never sets Moving, so the caller must set it to return to
 * Ready once the enemy stops; RequestComplete becomes Complete after a pause, and any exception
 * ends the turn through RequestComplete.
 */
package com.lanleria.xquestbase.engine;

import android.util.Log;

import com.lanleria.xquestbase.common.LogHelper;
import com.lanleria.xquestbase.domain.Enemy;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.Level;
import com.lanleria.xquestbase.domain.LevelCharacter;
import com.lanleria.xquestbase.domain.LevelCharacter.CharStatuses;
import com.lanleria.xquestbase.domain.LevelSquare;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.engine.pathfinder.AStarLevel;
import com.lanleria.xquestbase.engine.pathfinder.AStarPath;
import com.lanleria.xquestbase.engine.pathfinder.AStarPath.Step;
import com.lanleria.xquestbase.engine.pathfinder.AStarPathFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AIEngine {
	/**
	 * Pauses in milliseconds: thinking time before the first choice, the minimum gap before
	 * rechecking movement, and the delay before the turn is marked Complete.
	 */
	private static final int WAIT_INITIAL_THINKING_TIME_MS=800;
	private static final int WAIT_FOR_COMPLETE_TIME_MS=1500;
	private static final int WAIT_BETWEEN_MOVES_TIME_MS=150;
	private LevelSquare moveTarget;
	private LevelCharacter attackTarget;
	private Enemy enemy;
	private long lastTimeMs;
	private static final int MAX_TURNS_TO_REACH_TARGET=3;
	
	public AIStatuses status;
	
	public AIEngine(Enemy enemy) {
		this.enemy=enemy;
		this.status=AIStatuses.None;
	}
	
	public LevelSquare getMoveTarget(){
		return moveTarget;
	}
	
	public LevelCharacter getAttackTarget(){
		return attackTarget;
	}
	
	/**
	 * The target chosen on an earlier Ready pass. beginTurn does not clear it, so it persists
	 * across passes and turns and lets calculateBestTarget favour staying on the same target.
	 */
	private LevelCharacter currentPathTarget;
	
	public void beginTurn(){
		status=AIStatuses.Thinking;
		attackTarget=null;
		moveTarget=null;
		lastTimeMs=0;
	}
	
	/**
	 * Each call performs at most one state step, reading the level from GameContextSP.
	 */
	public void update(long currentTimeMs){
		try {
			Level level=GameContextSP.level;
			if(status==AIStatuses.None || status==AIStatuses.Complete)
				return;
			if(level==null)
				return;
			// The first call after beginTurn only records the time, so the thinking pause is
			// measured from that call; a lastTimeMs of 0 marks this case.
			if(lastTimeMs==0){
				lastTimeMs=currentTimeMs;
			} else 
			if(status==AIStatuses.Thinking){
				if(currentTimeMs-lastTimeMs>WAIT_INITIAL_THINKING_TIME_MS){ //Thinking over...
					status=AIStatuses.Ready;
				}
			} else if(status==AIStatuses.Ready){ //Pick the action
				// Resetting the clock here makes the Moving and RequestComplete waits count from
				// the moment of this decision.
				lastTimeMs=currentTimeMs;
				boolean isFallbackTarget=false;
				
				// With no attack or search actions left, the enemy neither moves nor attacks, and
				// the turn ends.
				if(enemy.currentAttackOrSearchActions>0){
					AStarLevel mapLevel=new AStarLevel(level, false);
					
					AStarPathFinder aStar=new AStarPathFinder(mapLevel,enemy.baseMovementDiceCount*6,false);
					List<TargetPath> possibleTargets=new ArrayList<TargetPath>();
					AStarPath path=null;
					
					// Self-castable spells take priority for enemies that are not player monsters,
					// provided they either have no room-only spells or stand inside a room.
					if(enemy.hasSpellsCastableOnSelf() 
							&& (!enemy.hasSpellsCastableInsideRoom() || level.isCharacterInRoom(enemy))
							&& !enemy.isPlayerMonster
							){ //Cast spells on self first
						status=AIStatuses.RequestCastSpell;
						return; 
					}
					
					// Ordinary enemies target heroes in Normal status and enemies flagged as
					// player monsters.
					if(!enemy.isPlayerMonster){ //NORMAL MODE
						
						for(Hero h:level.heroes){
							if(h.status!=CharStatuses.Normal)
								continue;
							
							path=aStar.findPath(enemy.col, enemy.row, h.col, h.row);
							if(path!=null && path.getStepsCount()>2)
								possibleTargets.add(new TargetPath(h, path));
						}
						
						for(int ie=0;ie<level.playingEnemies.size();ie++){
							if(!level.playingEnemies.get(ie).isPlayerMonster)
								continue;
							
							if(level.playingEnemies.get(ie).status!=CharStatuses.Normal)
								continue;
							
							Enemy targetEnemy=level.playingEnemies.get(ie);
							path=aStar.findPath(this.enemy.col, this.enemy.row, targetEnemy.col, targetEnemy.row);
							if(path!=null && path.getStepsCount()>2)
								possibleTargets.add(new TargetPath(targetEnemy, path));
						}
						
					} else { //PLAYER MONSTER MODE
						
						for(int ie=0;ie<level.playingEnemies.size();ie++){
							if(level.playingEnemies.get(ie).isPlayerMonster)
								continue;
							
							if(level.playingEnemies.get(ie).status!=CharStatuses.Normal)
								continue;
							
							Enemy targetEnemy=level.playingEnemies.get(ie);
							path=aStar.findPath(this.enemy.col, this.enemy.row, targetEnemy.col, targetEnemy.row);
							if(path!=null && path.getStepsCount()>2)
								possibleTargets.add(new TargetPath(targetEnemy, path));
						}
						
						// A player monster with no reachable hostile enemy falls back to the hero
						// whose charId equals evokerCharId. The loop stops at that hero even when
						// no path is found, and isFallbackTarget stays set, so this target is
						// approached but never attacked.
						if(possibleTargets.size()==0){
							for(Hero h:level.heroes){
								if(h.charId!=this.enemy.evokerCharId || h.status!=CharStatuses.Normal)
									continue;
								
								path=aStar.findPath(this.enemy.col, this.enemy.row, h.col, h.row);
								if(path!=null && path.getStepsCount()>2)
									possibleTargets.add(new TargetPath(h, path));
								break;
							}
							isFallbackTarget=true;
						}
						
						// If even the evoker is unreachable, any Normal hero becomes a candidate,
						// still under the fallback flag.
						if(possibleTargets.size()==0){
							for(Hero h:level.heroes){
								if(h.status!=CharStatuses.Normal)
									continue;
								
								path=aStar.findPath(this.enemy.col, this.enemy.row, h.col, h.row);
								if(path!=null && path.getStepsCount()>2)
									possibleTargets.add(new TargetPath(h, path));
							}
						}
						
					} //end of normal mode vs character mode
					
					if(possibleTargets.size()>0){ //Found a path target
						TargetPath pathTarget = calculateBestTarget(possibleTargets);
						currentPathTarget=pathTarget.character;
						
						//The next step can be just occupied by the character we want to attack (last step), 
						//so there isn't a free square to move
						Step nextStep=getNextStep(pathTarget);
						
						// Moving needs both movement points and a free step. When getNextStep
						// finds no square, a non-fallback target is attacked instead; every other
						// case ends the turn.
						if(enemy.currentMovementPoints>0 && nextStep!=null){
							// squares is indexed by row then column, hence Y before X.
							moveTarget=level.squares[nextStep.getY()][nextStep.getX()];
							status=AIStatuses.RequestMove;
						} else {
							if(nextStep==null && isFallbackTarget==false){ //Couldn't move closer so attack
								attackTarget=pathTarget.character;
								status=AIStatuses.RequestAttack;
							} else {
								status=AIStatuses.RequestComplete;
							}
						}
					} else {
						status=AIStatuses.RequestComplete;
					}
				
				} else {
					status=AIStatuses.RequestComplete;
				}
			} else if(status==AIStatuses.Moving){
				// Waits at least the move gap, then returns to Ready only once the enemy has
				// stopped, so the next step is chosen from its new position.
				if(currentTimeMs-lastTimeMs>WAIT_BETWEEN_MOVES_TIME_MS) //Check if there is more moves
					if(this.enemy.isMoving()==false){
						status=AIStatuses.Ready;
					}
			} else if(status==AIStatuses.RequestComplete){
				if(currentTimeMs-lastTimeMs>WAIT_FOR_COMPLETE_TIME_MS) //Complete
					status=AIStatuses.Complete;
			}
		} catch (Exception e) {
			// Errors end the turn instead of leaving the enemy stuck; a failure while reporting
			// the error is ignored.
			Log.e("==AI ENGINE==", "Error updating AI Engine",e);
			try {
				LogHelper.sendException(e);
			} catch (Exception e2) { }
			status=AIStatuses.RequestComplete;
		}
	}
	
	/**
	 * Checks every second step from index 2 and returns the first one that is neither the enemy's
	 * square nor the target's, or null if there is none. For example, a path with steps 0 to 4
	 * checks indices 2 and 4.
	 */
	private Step getNextStep(TargetPath pathTarget){
		Step finalStep=null;
		ArrayList<Step> steps=pathTarget.path.getSteps();
		for(int i=2;i<steps.size();i+=2){
			if((steps.get(i).getX()!=this.enemy.col || steps.get(i).getY()!=this.enemy.row) 
					&& (steps.get(i).getX()!=pathTarget.character.col || steps.get(i).getY()!=pathTarget.character.row)){ //Avoiding the square where we currently are and the square of the target char
				finalStep=steps.get(i);
				break;
			}
		}
		return finalStep;
	}
	
	/**
	 * Scores each candidate, lower being better: minus 20 for the still-Normal previous target,
	 * plus 30 per turn of travel, plus its life points, plus 5 per die of mismatch between attack
	 * and defense in each direction. For example, a 9-step path with 2 movement dice gives
	 * (9/2-1)/2 = 1 turn, which adds 30. The caller guarantees a non-empty list.
	 */
	private TargetPath calculateBestTarget(List<TargetPath> possibleTargets){
		if(possibleTargets.size()>1){
			boolean isCurrentFound=false;
			
			for(TargetPath pt:possibleTargets){
				pt.sortValue=0;
				
				if(currentPathTarget!=null && currentPathTarget.status==CharStatuses.Normal && pt.character.charId==currentPathTarget.charId){
					pt.sortValue-=20;
					isCurrentFound=true;
				}
				
				//Steps: 1-2 for the first move; 2-4 for the second; 4-6 for the third...
				int turnsCount=Math.max(0, (pt.path.getStepsCount()/2)-1)/this.enemy.baseMovementDiceCount;
				
				pt.sortValue+=turnsCount*30;
				pt.sortValue+=pt.character.currentLifePoints;
				pt.sortValue+=Math.abs(this.enemy.getCurrentAttackDiceCount()-pt.character.getCurrentDefenseDiceCount())*5;
				pt.sortValue+=Math.abs(this.enemy.getCurrentDefenseDiceCount()-pt.character.getCurrentAttackDiceCount())*5;
			}
			
			// When the previous target is among the candidates, the lowest score is always taken.
			// Otherwise a random candidate is picked when rand lands in 91 to 100, which is 10 of
			// 101 outcomes.
			Collections.sort(possibleTargets);
			if(!isCurrentFound){
				int rand=GameContext.rnd.nextInt(101);
				if(rand>90)
					return possibleTargets.get(GameContext.rnd.nextInt(possibleTargets.size()));
				else
					return possibleTargets.get(0);
			} else {
				return possibleTargets.get(0);
			}
			
		} else {
			return possibleTargets.get(0);
		}
	}
	
	/**
	 * Releases the enemy and target references that are held between updates.
	 */
	public void dispose(){
		this.enemy=null;
		this.attackTarget=null;
		this.moveTarget=null;
		this.currentPathTarget=null;
	}
	
	/**
	 * Pairs a candidate with its path and the score filled in by calculateBestTarget. compareTo
	 * orders by ascending score so sorting puts the preferred target first, and it treats null as
	 * equal.
	 */
	private class TargetPath implements Comparable<TargetPath> {
		public LevelCharacter character;
		public AStarPath path;
		public int sortValue;
		
		public TargetPath(LevelCharacter character, AStarPath path) {
			this.character = character;
			this.path = path;
			this.sortValue=0;
		}

		@Override
		public int compareTo(TargetPath o) {
			if(o==null)
				return 0;
			if(this.sortValue<o.sortValue){
				return -1;
			} else if(this.sortValue>o.sortValue){
				return 1;
			} 
			
			return 0;
		}
		
	}
	
	/**
	 * The Request values are set here for the caller to carry out, and update does nothing on
	 * Attacking, CastingSpell or any Request value except RequestComplete until the caller changes
	 * the status.
	 */
	public static enum AIStatuses{
		None,
		Thinking,
		Ready,
		RequestMove,
		Moving,
		RequestAttack,
		Attacking,
		RequestComplete,
		Complete,
		RequestCastSpell,
		CastingSpell
	}

}
