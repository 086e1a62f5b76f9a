/*
 * A dialog where one hero picks elemental spell schools that no team member already holds, up to
 * the hero's spellsCategoriesAllowed. On creation it clears the hero's choices and works out the
 * free schools with getAllowedSpells. It then shows a tappable item for each free school among
 * fire, water, air and earth. Each tap toggles that school in the hero's list and moves its
 * selection marker. The dialog closes itself once the count reaches the allowed number.
 * checkAutoFill lets a caller skip the dialog when the free schools exactly match that number.
 * Every change is made directly on the Hero object passed in.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseDialog;
import com.lanleria.xquestbase.common.XQConsts.SpellCategories;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

import java.util.ArrayList;

public class SpellSelectionDialog extends BaseDialog {

    /**
     * The hero whose spellsCategories list this dialog edits in place.
     */
    private Hero hero;

    public SpellSelectionDialog(Context context, Hero hero) {
        super(context, R.style.OKCanceDialogStyle);
        this.hero = hero;
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel(), so a cancel listener set by the caller runs. The dismiss()
        // used when the selection completes does not trigger it.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.spell_selection_dialog);

            initView();
            loadSpells();
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }

    private void initView() {
        initAllFonts();
        setCancelable(true);
    }

    /**
     * Adds every free school at once when their count equals the allowed count, and returns true
     * so no choice is needed. For example, with 2 allowed and only water and air free, both are
     * added. It adds without clearing, and it returns false on any other count.
     */
    public boolean checkAutoFill() {
        ArrayList<SpellCategories> allowedSpells = getAllowedSpells();

        if (hero.spellsCategoriesAllowed == allowedSpells.size()) {
            hero.spellsCategories.addAll(allowedSpells);
            return true;
        }

        return false;
    }

    private void loadSpells() {
        try {
            // Cleared before getAllowedSpells runs, so if this hero is in playerHeroes its earlier
            // picks are offered again instead of counting as taken.
            hero.spellsCategories.clear();

            ArrayList<SpellCategories> allowedSpells = getAllowedSpells();
            // With no free school, the method returns before the subtitle is set and before any
            // item is shown or hidden.
            if (allowedSpells.size() == 0) {
                return;
            }

            // Any count above 1 uses the plural subtitle, and 1 or less uses the singular one.
            // Both format the count in.
            if (hero.spellsCategoriesAllowed > 1) {
                setTextViewValue(R.id.subtitleLabel, String.format(getString(R.string.ssSubTitlePlural),
                        hero.spellsCategoriesAllowed));
            } else {
                setTextViewValue(R.id.subtitleLabel, String.format(getString(R.string.ssSubTitleSingular),
                        hero.spellsCategoriesAllowed));
            }

            // Every marker starts hidden, to match the hero's list that was just cleared.
            setViewVisibile(R.id.ssFireSelected, false);
            setViewVisibile(R.id.ssEarthSelected, false);
            setViewVisibile(R.id.ssAirSelected, false);
            setViewVisibile(R.id.ssWaterSelected, false);

            // Each of the four schools is handled the same way. If it is free, its item is shown
            // and wired to selectSpell; if not, the item is hidden.
            if (allowedSpells.contains(SpellCategories.fire)) {
                setViewVisibile(R.id.ssFireItem, true);
                findViewById(R.id.ssFireItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpell(SpellCategories.fire);
                    }
                });
            } else {
                setViewVisibile(R.id.ssFireItem, false);
            }

            if (allowedSpells.contains(SpellCategories.water)) {
                setViewVisibile(R.id.ssWaterItem, true);
                findViewById(R.id.ssWaterItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpell(SpellCategories.water);
                    }
                });
            } else {
                setViewVisibile(R.id.ssWaterItem, false);
            }

            if (allowedSpells.contains(SpellCategories.air)) {
                setViewVisibile(R.id.ssAirItem, true);
                findViewById(R.id.ssAirItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpell(SpellCategories.air);
                    }
                });
            } else {
                setViewVisibile(R.id.ssAirItem, false);
            }

            if (allowedSpells.contains(SpellCategories.earth)) {
                setViewVisibile(R.id.ssEarthItem, true);
                findViewById(R.id.ssEarthItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpell(SpellCategories.earth);
                    }
                });
            } else {
                setViewVisibile(R.id.ssEarthItem, false);
            }
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }

    /**
     * Goes through the schools in enum order. A school is free only if it is elemental and no
     * non-null team hero holds it. For example, if a teammate holds fire, fire is left out. On an
     * error it returns whatever it had collected so far.
     */
    private ArrayList<SpellCategories> getAllowedSpells() {
        ArrayList<SpellCategories> result = new ArrayList<SpellCategories>();

        try {
            for (SpellCategories spellCategory : SpellCategories.values()) {
                // Only the elemental schools are chosen; the others belong to a hero or enemy type.
                if (!spellCategory.isElemental()) {
                    continue;
                }
                boolean allowed = true;

                for (Hero teamHero : SinglePlayerContext.playerHeroes) {
                    if (teamHero == null) {
                        continue;
                    }

                    if (teamHero.spellsCategories.contains(spellCategory)) {
                        allowed = false;
                        break;
                    }
                }

                if (allowed) {
                    result.add(spellCategory);
                }
            }
        } catch (Exception ex) {
            handleError(ex, false);
        }

        return result;
    }

    /**
     * Tapping a school that is already chosen removes it. The marker visibility follows the new
     * state.
     */
    protected void selectSpell(SpellCategories spellCategory) {
        try {
            boolean isSelected;

            if (hero.spellsCategories.contains(spellCategory)) {
                hero.spellsCategories.remove(spellCategory);
                isSelected = false;
            } else {
                hero.spellsCategories.add(spellCategory);
                isSelected = true;
            }

            if (spellCategory == SpellCategories.fire) {
                setViewVisibile(R.id.ssFireSelected, isSelected);
            } else if (spellCategory == SpellCategories.earth) {
                setViewVisibile(R.id.ssEarthSelected, isSelected);
            } else if (spellCategory == SpellCategories.air) {
                setViewVisibile(R.id.ssAirSelected, isSelected);
            } else if (spellCategory == SpellCategories.water) {
                setViewVisibile(R.id.ssWaterSelected, isSelected);
            }

            // The limit is checked only after an addition, because a removal can never complete
            // the selection.
            if (isSelected) {
                checkSpellsCount();
            }
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }

    private void checkSpellsCount() {
        try {
            // Needs an exact match, so with one allowed school the first tap closes the dialog.
            if (hero.spellsCategoriesAllowed == hero.spellsCategories.size()) {
                dismiss();
            }
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }
}
