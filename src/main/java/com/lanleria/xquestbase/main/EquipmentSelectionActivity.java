/*
 * Lets the player assign equipment cards from the quest's pool to heroes. loadHeroes picks the
 * first hero for whom isAliveOrNormalMode holds and shows up to four hero icons, then highlights
 * that hero and builds its equipment list. Picking another hero or toggling an item rebuilds the
 * list. selectEquipment edits each hero's equipments list in SinglePlayerContext directly. Its
 * look-ups use a probe object carrying only cardId, so contains, remove and indexOf match only as
 * far as GameCardEquipment.equals compares that id.
 */
package com.lanleria.xquestbase.main;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.common.common.SerializationUtils;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.cards.GameCardEquipment;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.CardsHelper;

import java.util.ArrayList;

public class EquipmentSelectionActivity extends BaseActivity
{
	/**
	 * Index into SinglePlayerContext.playerHeroes. The view ids use index plus one, so index 0
	 * maps to esHeroContainer1.
	 */
	private int selectedHeroIdx;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.equip_selection);
			initView();
			loadHeroes();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 1);
	}
	
	private void initView()
	{
		initAllFonts();
	}
	
	private void loadHeroes()
	{
		try
		{
			// With no heroes there is nothing to equip, so the screen closes. The return keeps the
			// code below from indexing an empty list.
			if (SinglePlayerContext.playerHeroes == null || SinglePlayerContext.playerHeroes.size() <= 0)
			{
				finish();
				return;
			}
			
			// Defaults to 0 when no hero qualifies. For example, heroes [dead, alive] select index
			// 1, while all dead leaves 0.
			selectedHeroIdx = 0;
			for (int i = 0; i < SinglePlayerContext.playerHeroes.size(); i++)
			{
				Hero h = SinglePlayerContext.playerHeroes.get(i);
				if (SinglePlayerContext.isAliveOrNormalMode(h))
				{
					selectedHeroIdx = i; 
					break;
				}
			}
			// Four fixed icon slots. With three heroes, slot index 3 is hidden, and heroes past
			// the fourth are never shown.
			for (int i = 0; i < 4; i++)
			{
				if (i < SinglePlayerContext.playerHeroes.size() && SinglePlayerContext.playerHeroes.get(i) != null && SinglePlayerContext.isAliveOrNormalMode(SinglePlayerContext.playerHeroes.get(i)))
					loadHeroIcon(i, SinglePlayerContext.playerHeroes.get(i));
				else
					hideHeroIcon(i);
			}
		
			highlightSelectedHero();
			loadSelectedHeroEquipment();
		}
		catch (Exception e)
		{
			handleError(e, true);
		}
	}
	
	private void loadSelectedHeroEquipment()
	{
		try
		{
			Typeface defaultFont = getDefaultFont();
			
			// Must run before initEquipDetailsView, which sizes each card from
			// ScreenManager.totalScreenWidthPx.
			ScreenManager.init(this);
					
			ArrayList<GameCardEquipment> equip = SinglePlayerContext.currentQuestStatus.playerEquipmentCards;
			Hero hero = SinglePlayerContext.playerHeroes.get(selectedHeroIdx);
			
			ArrayList<GameCardEquipment> heroEquipment = new ArrayList<GameCardEquipment>();
			
			// Only cards whose IsHeroAllowed accepts this hero's type are listed.
			for (GameCardEquipment eq : equip)
			{
				if (eq.IsHeroAllowed(hero.heroType))
					heroEquipment.add(eq);
			}
			
			if (heroEquipment.size() > 0)
			{
				setViewVisibile(R.id.esNoDataView, false);
				setViewVisibile(R.id.esEquipListPanel, true);
				
				LinearLayout panel = (LinearLayout)findViewById(R.id.esEquipList);
		
				// Cleared first because this method runs again after every hero switch and equip
				// toggle.
				panel.removeAllViews();
				
				for (int i = 0; i < heroEquipment.size(); i++)
				{
					// Copied to a final local so the click listener captures this card's id, not
					// the loop variable.
					final int cardId = heroEquipment.get(i).cardId;
					
					View itemView = View.inflate(this, R.layout.equip_item, null);
					
					initEquipDetailsView(itemView, hero, heroEquipment.get(i));
					initAllFonts(itemView, defaultFont);
					
					// Both the whole card and its equip button (set in initEquipDetailsView) call
					// selectEquipment with the same id.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							selectEquipment(view, cardId);
						}
					});
					
					
					panel.addView(itemView);
				}
			}
			else
			{
				setViewVisibile(R.id.esNoDataView, true);
				setViewVisibile(R.id.esEquipListPanel, false);
			}
		}
		catch (Exception e)
		{
			handleError(e, true);
		}
	}
	
	private void hideHeroIcon(int order)
	{
		// Ids are resolved by name at runtime. For example, order 2 looks up esHeroContainer3.
		View container = findViewById(getResources().getIdentifier("esHeroContainer" + (order + 1), "id", XQContext.packageName));
		container.setVisibility(View.GONE);
	}
	
	private void loadHeroIcon(final int order, Hero hero)
	{
		Resources resources = getResources();
		View container = findViewById(resources.getIdentifier("esHeroContainer" + (order + 1), "id", XQContext.packageName));
		container.setVisibility(View.VISIBLE);
		
		ImageView img = (ImageView)findViewById(getResources().getIdentifier("esHeroImage" + (order + 1), "id", XQContext.packageName));
		img.setVisibility(View.VISIBLE);
		img.setImageResource(hero.getIconResId());
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectHero(order);
			}
		});
	}
	
	private void highlightSelectedHero()
	{
		try
		{
			for (int idx = 0; idx < 4; idx++)
			{
				View container = findViewById(getResources().getIdentifier("esHeroContainer" + (idx + 1), "id", XQContext.packageName));
				// Clears the background of every other container so only one hero stays
				// highlighted.
				if (idx == selectedHeroIdx)
					container.setBackgroundResource(R.drawable.char_highlight);
				else
					container.setBackgroundDrawable(null);
			}
		}
		catch (Exception e) { }
	}
	
	protected void selectHero(int heroIdx) {
		try
		{
			// Tapping the already selected hero does nothing, which avoids a needless rebuild.
			if (selectedHeroIdx != heroIdx)
			{
				selectedHeroIdx = heroIdx;
				highlightSelectedHero();
				loadSelectedHeroEquipment();
			}
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	protected void selectEquipment(View view, int cardId)
	{
		try
		{
			Hero hero = SinglePlayerContext.playerHeroes.get(selectedHeroIdx);
	
			GameCardEquipment eq = new GameCardEquipment();
			eq.cardId = cardId;
			
			// Toggle: an item this hero already holds is simply unequipped.
			if (hero.equipments.contains(eq))
			{
				hero.equipments.remove(eq);
			}
			else
			{
				// A card missing from the quest pool (idx -1) leaves the equipment unchanged.
				int idx = SinglePlayerContext.currentQuestStatus.playerEquipmentCards.indexOf(eq);
				if (idx >= 0)
				{	
					// The hero gets its own cloned copy, initialised for this context, rather than
					// the pool instance.
					GameCardEquipment newEq = SerializationUtils.clone(SinglePlayerContext.currentQuestStatus.playerEquipmentCards.get(idx));
					newEq.init(this);
					
					// remove from all heroes first:
					for (Hero h : SinglePlayerContext.playerHeroes)
						h.equipments.remove(eq);
					
					// remove existing of that type
					for (int i = hero.equipments.size() - 1; i >= 0; i--)
					{
						if (hero.equipments.get(i).equipCategory == newEq.equipCategory)
							hero.equipments.remove(i);
					}
					// cannot use shield
					if (newEq.forbidShield)
					{
						for (int i = hero.equipments.size() - 1; i >= 0; i--)
						{
							if (hero.equipments.get(i).equipCategory == XQConsts.EquipCategories.Shield)
								hero.equipments.remove(i);
						}
					}
					// if I want to use a shield, remove all equipment that forbids a shield
					if (newEq.equipCategory == XQConsts.EquipCategories.Shield)
					{
						for (int i = hero.equipments.size() - 1; i >= 0; i--)
						{
							if (hero.equipments.get(i).forbidShield)
								hero.equipments.remove(i);
						}
					}

					// Added only after conflicts are cleared, leaving one item per category on the
					// hero.
					hero.equipments.add(newEq);
				}
			}
			
			// Rebuilt so the equipped marks, button texts and equipped-by labels reflect the
			// change.
			loadSelectedHeroEquipment();
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	public void initEquipDetailsView(View equipView, Hero selectedHero, GameCardEquipment eq)
	{
		try
		{
			// Each card is 70% of the screen width. For example, 1080 px gives 1080 / 100 * 70 =
			// 756 px.
			int width = (int)(ScreenManager.totalScreenWidthPx / 100f * 70f);
			int margin = ScreenManager.dpToPx(10);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			lparams.setMargins(0, 0, margin, 0);
			equipView.setLayoutParams(lparams);
		
			final View equipPanel = equipView.findViewById(R.id.eiEquipPanel);
			final View heroesPanel = equipView.findViewById(R.id.eiHeroesPanel);
			View buyPanel = equipView.findViewById(R.id.eiBuySellPanel);
			
			View itemImage = equipView.findViewById(R.id.eiItemImage);
			TextView itemName = (TextView)equipView.findViewById(R.id.eiItemName);
			TextView itemDesc = (TextView)equipView.findViewById(R.id.eiItemDesc);
			TextView itemCategory = (TextView)equipView.findViewById(R.id.eiItemCategory);
			final View itemEquipped = equipView.findViewById(R.id.eiItemEquippedImage);
			TextView itemEquippedBy = (TextView)equipView.findViewById(R.id.eiItemEquipped);
			Button btnEquipItem = (Button)equipView.findViewById(R.id.eiBtnEquip);
			
			equipPanel.setVisibility(View.VISIBLE);
			buyPanel.setVisibility(View.GONE);
			heroesPanel.setVisibility(View.GONE);
			
			itemName.setText(eq.name);
			itemDesc.setText(CardsHelper.getEquipmentDescription(this, eq));
			itemCategory.setText(CardsHelper.getEquipmentCategoryName(eq.equipCategory));
			itemImage.setBackgroundResource(eq.getImageResId());

			// Names the first hero in list order holding this card, since selectEquipment keeps
			// each card on at most one hero.
			String heroName = null;
			for (Hero h : SinglePlayerContext.playerHeroes)
			{
				if (h.equipments.contains(eq))
				{
					heroName = h.name;
					break;
				}
			}
			if (heroName != null)
				itemEquippedBy.setText(getString(R.string.eiEquipped, heroName));
			else
				itemEquippedBy.setText(R.string.eiNotEquipped);
			
			// The button text follows whether the selected hero holds the card, so the same click
			// handler equips or unequips.
			if (selectedHero.equipments != null && selectedHero.equipments.contains(eq))
			{
				itemEquipped.setVisibility(View.VISIBLE);
				btnEquipItem.setText(R.string.eiUnequipItem);
			}
			else
			{
				itemEquipped.setVisibility(View.GONE);
				btnEquipItem.setText(R.string.eiEquipItem);
			}
				
			final int cardId = eq.cardId;
			
			btnEquipItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectEquipment(view, cardId);
				}
			});
			
		}
		catch (Exception e)
		{
			// Errors are only logged, and the card is still added by the caller.
			Log.e("==EquipSelection==", "Error.", e);
		}
	}
}
