/*
 * Results starts as an empty list, so a reply with no entries can be looped over without a null
 * check.
 */
package com.lanleria.xquestbase.online.Entity;

import java.util.ArrayList;

public class ListLevelsResult extends BaseResult {
    public ArrayList<ListLevelsSingleResult> Results = new ArrayList<ListLevelsSingleResult>();
}
