/*
 * Serializable progress of one quest: mode, last beaten level, gold and equipment; when
 * setCurrentQuest creates it, all start at zero or empty.
 */
package com.lanleria.xquestbase.domain.game;

import com.lanleria.xquestbase.domain.cards.GameCardEquipment;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestStatus implements Serializable
{
    private static final long serialVersionUID = -2523313714855583206L;
    
    public int gameMode;
    public int lastBeatenLevelNumber;
    public int playerGold;
    public ArrayList<GameCardEquipment> playerEquipmentCards = new ArrayList<GameCardEquipment>();
}
