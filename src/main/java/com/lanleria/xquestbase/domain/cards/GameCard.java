/*
 * Subclasses supply the image resource and compute name and description from their own type
 * fields. name and description are transient, so after deserialization or clone they are null
 * until the subclass's init runs again.
 */
package com.lanleria.xquestbase.domain.cards;

import android.content.Context;

import java.io.Serializable;

/**
 * A card shown in the game: a spell, an item or a piece of equipment. Only cardId and the
 * subclass type fields are meant to survive serialization; init rebuilds the texts.
 */
public abstract class GameCard implements Serializable {
    private static final long serialVersionUID = 4719020315587264377L;

    public int cardId;
    public transient String name;
    public transient String description;

    public abstract int getImageResId();

    protected abstract String getCardName(Context ctx);

    protected abstract String getCardDescription(Context ctx);
}
