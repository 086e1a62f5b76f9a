/*
 * Carries one search outcome from a handler back to its caller.
 */
package com.lanleria.xquestbase.engine.handlers;

import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;

/**
 * What a search found: an item card of cardType (gold cards with goldAmount), or an equipment card.
 */
public class ItemSearchHandlerResult {
	// A search that finds nothing leaves an empty chest.
	public XQConsts.CardItemTypes cardType = XQConsts.CardItemTypes.EmptyChest;
	/**
	 * goldAmount stays 0 and equipCard null until a handler sets them.
	 */
	public int goldAmount;
	public GameCardEquipment equipCard;

	public ItemSearchHandlerResult() {
	}
}
