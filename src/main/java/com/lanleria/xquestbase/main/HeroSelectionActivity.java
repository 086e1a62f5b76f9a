/*
 * Offers every hero type not yet in the team as a list row. On a tap, the hero is either added at
 * once or its spell schools are first chosen in SpellSelectionDialog. The dialog route adds the
 * hero only if the dialog is dismissed without being cancelled, tracked through the
 * dialogCancelled flag shared by its two listeners. Adding a hero writes into
 * SinglePlayerContext.playerHeroes, sets the result and closes the screen; the screen also closes
 * at once when no slot is free.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

import java.util.ArrayList;

/**
 * Started for a result by TeamSelectionActivity on an empty slot. Lists the hero types not in the
 * team yet; the chosen hero goes into the first empty slot of SinglePlayerContext.playerHeroes and
 * the result code is 1, the code TeamSelectionActivity reloads on.
 */
public class HeroSelectionActivity extends BaseActivity {
	/**
	 * Set only when a hero was placed; leaving any other way gives the caller Android's default
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_HERO_ADDED = 1;

	private ArrayList<Hero> heroes;
	/**
	 * Set by the spell dialog's cancel listener and read by its dismiss listener, as in
	 * TeamSelectionActivity.
	 */
	private boolean dialogCancelled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.hero_selection);
			initAllFonts();
			loadHeroes();
		}
		catch (Exception ex) {
			handleError(ex, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 1);
	}

	private void loadHeroes() {
		// Nothing to fill without a free slot.
		if (SinglePlayerContext.playerHeroes == null || !SinglePlayerContext.playerHeroes.contains(null)) {
			finish();
			return;
		}

		// A type is in a team at most once, so its ordinal is a charId no other hero holds
		// (LevelCharacter.equals compares charId).
		heroes = new ArrayList<Hero>();
		// Types are offered in enum declaration order.
		for (XQConsts.HeroesTypes heroType : XQConsts.HeroesTypes.values()) {
			if (!SinglePlayerContext.playerHeroesContainsHeroType(heroType))
				heroes.add(new Hero(this, heroType, heroType.ordinal()));
		}

		ListView listView = (ListView) findViewById(R.id.hsDataList);
		// The adapter shares the heroes list, so a row's position is the index selectHero looks
		// up.
		listView.setAdapter(new HeroSelectionArrayAdapter(this, heroes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				selectHero(position);
			}
		});
	}

	protected void selectHero(int index) {
		try {
			if (index < 0 || index >= heroes.size())
				return;

			final Hero hero = heroes.get(index);
			// Elf and wizard choose spell schools; the dialog is skipped when the choice is forced.
			if (hero.spellsCategoriesAllowed > 0) {
				SpellSelectionDialog dialog = new SpellSelectionDialog(this, hero);
				// When checkAutoFill returns true, the hero is added without the dialog being
				// shown.
				if (dialog.checkAutoFill()) {
					addHero(hero);
					return;
				}

				// Reset for each dialog, since the field outlives earlier dialogs.
				dialogCancelled = false;
				// Android runs the cancel listener before the dismiss listener when a dialog is
				// cancelled, so a back press sets the flag first and the hero is not added.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!dialogCancelled)
							addHero(hero);
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialogCancelled = true;
					}
				});
				dialog.show();
			}
			else {
				addHero(hero);
			}
		}
		catch (Exception ex) {
			// Errors here go to handleError with false, unlike the true passed from onCreate.
			handleError(ex, false);
		}
	}

	private void addHero(Hero hero) {
		try {
			// indexOf(null) finds the first empty slot. loadHeroes checked that one exists; if
			// none is left by now, set gets -1 and throws into the catch below.
			SinglePlayerContext.playerHeroes.set(SinglePlayerContext.playerHeroes.indexOf(null), hero);
			setResult(RESULT_HERO_ADDED);
			finish();
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}

	/**
	 * One row per hero type offered: icon, name and description.
	 */
	public class HeroSelectionArrayAdapter extends ArrayAdapter<Hero> {
		private final Context context;
		private final ArrayList<Hero> heroes;

		public HeroSelectionArrayAdapter(Context context, ArrayList<Hero> heroes) {
			super(context, R.layout.hero_selection_item, heroes);
			this.context = context;
			this.heroes = heroes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hero hero = heroes.get(position);
			// A row is inflated only when the list gives no recycled view to refill.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hero_selection_item, parent, false);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.hsItemIcon);
			TextView nameView = (TextView) convertView.findViewById(R.id.hsItemName);
			TextView descView = (TextView) convertView.findViewById(R.id.hsItemDescription);

			// The el.ttf font is read from assets for every row drawn.
			Typeface tf = Typeface.createFromAsset(getAssets(), "el.ttf");
			nameView.setTypeface(tf);
			descView.setTypeface(tf);

			imageView.setImageResource(hero.getIconResId());
			nameView.setText(hero.name);
			descView.setText(hero.description);

			return convertView;
		}
	}
}
