/*
 * Plain row data: the texts, two separate achieved flags and, for a trophy, its image resource id.
 */
package com.lanleria.xquestbase.engine.achievements;

/**
 * One row of the achievements list: an achievement, or a trophy with its image.
 */
public class AchievementListItem {
    public String Title;
    public String Description;
    public boolean IsAchieved;
    public boolean IsNotAchieved;
    public boolean IsTrophy;
    public int TrophyImageResId;
}
