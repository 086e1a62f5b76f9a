/*
 * Reply to a level download, adding the archive text to BaseResult.
 */
package com.lanleria.xquestbase.online.Entity;

/**
 * LevelContents is the quest archive as base64 text.
 */
public class GetLevelResult extends BaseResult {
    public String LevelContents;
}
