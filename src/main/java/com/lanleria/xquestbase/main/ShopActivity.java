/*
 * Runs the shop for the current single-player quest. It lists equipment to buy or to sell, and the
 * isSellingItems flag chooses between the two modes. Every tab switch or trade rebuilds the list:
 * one inflated equip_item view per card, filled by initEquipDetailsView. The buy list comes from
 * CardsHelper and keeps only cards that some active hero may use. The sell list is the player's
 * own equipment list in SinglePlayerContext. buyOrSellEquipment changes that shared status,
 * records and saves achievement stats, then redraws the gold label and the list so the buttons
 * reflect the new gold.
 */
package com.lanleria.xquestbase.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.CardsHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

import java.util.ArrayList;

public class ShopActivity extends BaseActivity {

    /**
     * Starts false, so the screen opens in buy mode. Only the two tab handlers change it, and
     * every view method reads it.
     */
    private boolean isSellingItems;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.shop);
            initView();
            loadEquipmentList();
        } catch (Exception ex) {
            handleError(ex, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicManager.start(this, 1);
    }

    private void initView() {
        initAllFonts();
        loadCurrentGold();
        highlightSelected();
    }

    private void loadCurrentGold() {
        setTextViewValue(R.id.shGoldLabel, "" + SinglePlayerContext.currentQuestStatus.playerGold);
    }

    /**
     * The public (View) signature suits a layout onClick attribute, and the view argument is not
     * read. Each tab handler sets the mode first and then redraws, so both the highlight and the
     * list use the new value.
     */
    public void shopSelectBuy(View view) {
        isSellingItems = false;
        highlightSelected();
        loadEquipmentList();
    }

    public void shopSelectSell(View view) {
        isSellingItems = true;
        highlightSelected();
        loadEquipmentList();
    }

    /**
     * Exactly one of the two containers gets the char_highlight background, and the other has its
     * background removed.
     */
    private void highlightSelected() {
        try {
            if (isSellingItems) {
                findViewById(R.id.shBuyContainer).setBackgroundDrawable(null);
                findViewById(R.id.shSellContainer).setBackgroundResource(R.drawable.char_highlight);
            } else {
                findViewById(R.id.shBuyContainer).setBackgroundResource(R.drawable.char_highlight);
                findViewById(R.id.shSellContainer).setBackgroundDrawable(null);
            }
        } catch (Exception ex) {
        }
    }

    private void loadEquipmentList() {
        try {
            Typeface tfCustom = getDefaultFont();
            // Must run before the card views are built, because initEquipDetailsView sizes each
            // card from ScreenManager.totalScreenWidthPx.
            ScreenManager.init(this);

            ArrayList<GameCardEquipment> equipCards;
            if (isSellingItems) {
                // In sell mode this is the player's own equipment list, not a copy, so after a
                // sale the rebuild shows the list as SinglePlayerContext left it.
                equipCards = SinglePlayerContext.currentQuestStatus.playerEquipmentCards;
            } else {
                equipCards = new ArrayList<GameCardEquipment>();
                ArrayList<GameCardEquipment> availableCardsToBuy = CardsHelper.getPurchasableCards(this);

                // A card goes in once if at least one hero passes isAliveOrNormalMode and is
                // allowed to use it. The break stops the same card being added once per matching
                // hero. For example, a card two heroes can use is listed once.
                for (GameCardEquipment card : availableCardsToBuy) {
                    for (Hero hero : SinglePlayerContext.playerHeroes) {
                        if (!SinglePlayerContext.isAliveOrNormalMode(hero)) {
                            continue;
                        }

                        if (card.IsHeroAllowed(hero.heroType)) {
                            equipCards.add(card);
                            break;
                        }
                    }
                }
            }

            // A null or empty list shows the mode's message and hides the panel. It returns before
            // shList is cleared, so the old card views stay inside the hidden panel.
            if (equipCards == null || equipCards.size() <= 0) {
                if (isSellingItems) {
                    setTextViewValue(R.id.shNoDataView, getString(R.string.shNoDataToSell));
                } else {
                    setTextViewValue(R.id.shNoDataView, getString(R.string.shNoDataToBuy));
                }

                setViewVisibile(R.id.shNoDataView, true);
                setViewVisibile(R.id.shListPanel, false);
                return;
            }

            setViewVisibile(R.id.shNoDataView, false);
            setViewVisibile(R.id.shListPanel, true);

            LinearLayout llItemsList = (LinearLayout) findViewById(R.id.shList);
            // Cleared so that a rebuild replaces the previous cards instead of appending to them.
            llItemsList.removeAllViews();

            for (int i = 0; i < equipCards.size(); i++) {
                View equipView = View.inflate(this, R.layout.equip_item, null);
                initEquipDetailsView(equipView, equipCards.get(i));

                initAllFonts(equipView, tfCustom);

                llItemsList.addView(equipView);
            }
        } catch (Exception ex) {
            handleError(ex, true);
        }
    }

    /**
     * Lays out one card and fills it from the equipment and the current mode. Each card is 70% of
     * the screen width with a 10dp right margin. For example, a 1080px screen gives
     * (int)(1080/100f*70) = 756px. The card's tag holds the equipment's cardId.
     */
    public void initEquipDetailsView(View equipView, final GameCardEquipment equipment) {
        try {
            View vEquipPanel, vBuySellPanel, vItemEquippedImage,
                    vItemImage;
            TextView tvItemName, tvItemDesc, tvItemCategory,
                    tvItemCost, tvItemEquipped;

            float widthPercent = 70;
            int marginPx = ScreenManager.dpToPx(10);

            int widthPx = (int) (ScreenManager.totalScreenWidthPx / 100f * widthPercent);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, marginPx, 0);
            equipView.setLayoutParams(params);
            equipView.setTag(equipment.cardId);

            vEquipPanel = equipView.findViewById(R.id.eiEquipPanel);
            vBuySellPanel = equipView.findViewById(R.id.eiBuySellPanel);
            vItemEquippedImage = equipView.findViewById(R.id.eiItemEquippedImage);
            vItemImage = equipView.findViewById(R.id.eiItemImage);
            tvItemName = (TextView) equipView.findViewById(R.id.eiItemName);
            tvItemDesc = (TextView) equipView.findViewById(R.id.eiItemDesc);
            tvItemCategory = (TextView) equipView.findViewById(R.id.eiItemCategory);

            // The shop card always shows the buy/sell panel, never the equip panel or the equipped
            // marker.
            vEquipPanel.setVisibility(View.GONE);
            vBuySellPanel.setVisibility(View.VISIBLE);

            vItemEquippedImage.setVisibility(View.GONE);

            Button btnBuySell = (Button) equipView.findViewById(R.id.eiBtnBuySell);
            tvItemCost = (TextView) equipView.findViewById(R.id.eiItemCost);
            tvItemEquipped = (TextView) equipView.findViewById(R.id.eiItemEquipped);

            // Sell mode shows getSellCost() and whether a hero has the item equipped. Buy mode
            // shows goldCost and hides the equipped line.
            if (isSellingItems) {
                btnBuySell.setText(R.string.shSellItem);
                tvItemCost.setText("" + equipment.getSellCost());

                // check if equipped
                String equippedHeroName = null;
                // Takes the first hero whose equipments list contains this card. The check uses
                // List.contains, which compares with equals.
                for (Hero hero : SinglePlayerContext.playerHeroes) {
                    if (hero.equipments.contains(equipment)) {
                        equippedHeroName = hero.name;
                        break;
                    }
                }

                if (equippedHeroName != null) {
                    tvItemEquipped.setText(getString(R.string.eiEquipped, equippedHeroName));
                } else {
                    tvItemEquipped.setText(R.string.eiNotEquipped);
                }

                tvItemEquipped.setVisibility(View.VISIBLE);
            } else {
                btnBuySell.setText(R.string.eiBuyItem);
                tvItemCost.setText("" + equipment.goldCost);

                tvItemEquipped.setVisibility(View.GONE);
            }

            tvItemName.setText(equipment.name);
            tvItemDesc.setText(CardsHelper.getEquipmentDescription(this, equipment));
            tvItemCategory.setText(CardsHelper.getEquipmentCategoryName(equipment.equipCategory));

            vItemImage.setBackgroundResource(equipment.getImageResId());

            // In sell mode the button is off only for quest items. In buy mode it is off when gold
            // is short. For example, 150 gold against a cost of 200 hides it, and exactly 200
            // allows the purchase.
            boolean enableButton = true;
            if (isSellingItems) {
                enableButton = !equipment.isQuestItem;
            } else {
                if (SinglePlayerContext.currentQuestStatus.playerGold < equipment.goldCost) {
                    enableButton = false;
                }
            }

            if (enableButton) {
                btnBuySell.setVisibility(View.VISIBLE);
                btnBuySell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buyOrSellEquipment(equipment);
                    }
                });
            } else {
                // INVISIBLE keeps the button's space so cards stay aligned, and clearing the
                // listener means a hidden button cannot trade.
                btnBuySell.setVisibility(View.INVISIBLE);
                btnBuySell.setOnClickListener(null);
            }

            // There are four hero slots, found by the names eiHeroContainer1 to eiHeroContainer4
            // through getIdentifier in XQContext.packageName. A slot is hidden if the team has no
            // hero at that index, the hero is null, or it fails isAliveOrNormalMode. For example,
            // with 3 heroes the fourth slot is hidden.
            for (int i = 0; i < 4; i++) {
                if (i >= SinglePlayerContext.playerHeroes.size() || SinglePlayerContext.playerHeroes.get(i) == null ||
                        !SinglePlayerContext.isAliveOrNormalMode(SinglePlayerContext.playerHeroes.get(i))) {
                    View vHeroContainer = equipView.findViewById(getResources().getIdentifier(
                            "eiHeroContainer" + (i + 1), "id", XQContext.packageName));
                    vHeroContainer.setVisibility(View.GONE);

                    continue;
                }

                Hero hero = SinglePlayerContext.playerHeroes.get(i);

                View vHeroContainer = equipView.findViewById(getResources().getIdentifier(
                        "eiHeroContainer" + (i + 1), "id", XQContext.packageName));
                vHeroContainer.setVisibility(View.VISIBLE);
                vHeroContainer.setBackgroundResource(hero.getIconResId());

                boolean isHeroAllowed = equipment.IsHeroAllowed(hero.heroType);

                ImageView ivHeroAllowed = (ImageView) equipView.findViewById(getResources().getIdentifier(
                        "eiHeroAllowed" + (i + 1), "id", XQContext.packageName));
                // Marks each shown hero with the equip_ok or equip_not image, depending on whether
                // this card allows that hero's type.
                ivHeroAllowed.setImageResource(isHeroAllowed ? R.drawable.equip_ok : R.drawable.equip_not);
            }
        } catch (Exception ex) {
            Log.e("==EquipSelection==", "Error.", ex);
        }
    }

    /**
     * The buy branch does not check gold itself. Only initEquipDetailsView guards that, by
     * attaching this listener only when gold covers the cost. Selling is delegated to
     * SinglePlayerContext.sellEquipment.
     */
    public void buyOrSellEquipment(GameCardEquipment equipment) {
        try {
            if (isSellingItems) {
                SinglePlayerContext.sellEquipment(equipment);
                AchievementContext.EquipmentSold(this, equipment);
            } else {
                SinglePlayerContext.currentQuestStatus.playerEquipmentCards.add(equipment);
                SinglePlayerContext.currentQuestStatus.playerGold -= equipment.goldCost;

                AchievementContext.EquipmentPurchased(this, equipment);
            }

            // Stats are saved after both buys and sales. The last unlocked achievement is shown
            // once and then cleared, so a later trade does not show it again.
            AchievementContext.saveStats(this);

            if (AchievementContext.lastUnlockedAchievement != null) {
                ShowAchievementMessage(AchievementContext.lastUnlockedAchievement.Description);
                AchievementContext.lastUnlockedAchievement = null;
            }

            // Redraws the gold first and then the list, so each card's button is judged against
            // the updated gold.
            loadCurrentGold();
            loadEquipmentList();
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }

}
