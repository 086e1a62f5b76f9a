/*
 * Holds an achievement's id, with the title and description looked up for it through
 * AchievementHelper.
 */
package com.lanleria.xquestbase.engine.achievements;

import android.content.Context;

/**
 * An unlocked achievement, kept as JSON. Two achievements are equal when their ids are.
 */
public class Achievement {
    public String Id;
    public String Title;
    public String Description;

    public Achievement() {
    }

    public Achievement(Context context, String id) {
        this.Id = id;
        this.Title = AchievementHelper.GetAchievementTitle(context, id);
        this.Description = AchievementHelper.GetAchievementDescription(context, id);
    }

    @Override
    public boolean equals(Object o) {
        // Only Id counts and Title and Description are ignored; hashCode below gives 0 for a null
        // Id to stay in step with this.
        return o instanceof Achievement && Id != null && Id.equals(((Achievement) o).Id);
    }

    @Override
    public int hashCode() {
        return Id == null ? 0 : Id.hashCode();
    }
}
