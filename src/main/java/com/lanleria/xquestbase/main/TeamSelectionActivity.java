/*
 * Lets the player fill the team slots held in the static SinglePlayerContext.playerHeroes for the
 * current quest. Each list row is either a hero or a null slot shown as an "add hero" label.
 * Tapping an empty slot opens HeroSelectionActivity; tapping a filled one removes that hero and
 * shifts later heroes up. After every change loadHeroes builds a new adapter over the same shared
 * list and refreshes the Continue button. Continue leads to LevelInfoActivity, first warning when
 * fewer than SuggestedTeamSize heroes are chosen. Back asks before closing.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQConsts;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.Hero;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

import java.util.ArrayList;

public class TeamSelectionActivity extends BaseActivity {
	private static final int REQ_HERO_SELECTION = 1;
	/**
	 * Shared by the warning and exit dialogs. It is reset to false before each dialog is shown and
	 * set to true by the cancel listener. The dismiss listener then goes ahead only if the dialog
	 * was not cancelled.
	 */
	private boolean dialogCancelled;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.team_selection);
			initView();	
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
	
	@Override
	public void onBackPressed() {
	    // Back does not close the screen at once; it opens the exit confirmation.
	    exitGame();
	}
	
	private void initView() {
		initAllFonts();
		
		// Without a current quest the screen closes itself and Continue gets no listener. finish()
		// only schedules the close, so onCreate still goes on to loadHeroes.
		if(SinglePlayerContext.currentQuest != null) {
			// Runs before loadHeroes in onCreate, so the shared hero list is prepared before the
			// adapter reads it.
			SinglePlayerContext.initTeamSelection();
			setTextViewValue(R.id.subtitleLabel, getString(R.string.tsSubTitleNew, SinglePlayerContext.currentQuest.SuggestedTeamSize));
			
			Button btnContinue = (Button) findViewById(R.id.tsBtnContinue);
			btnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					continueGame();
				}
			});
		}
		else {
			finish();
		}
	}
	
	protected void continueGame() {
		// Does nothing when the hero list is null or empty. Otherwise, with 2 heroes selected and
		// SuggestedTeamSize 3 it shows the warning; with 3 or more it continues directly.
		if(SinglePlayerContext.playerHeroes != null && SinglePlayerContext.playerHeroes.size() > 0) {
			if(SinglePlayerContext.getCountSelectedHeroes() < SinglePlayerContext.currentQuest.SuggestedTeamSize)
				showWarningDialog();
			else
				doContinueGame();
		}
	}
	
	private void showWarningDialog() {
		try {
			// Reset first, so a cancel from an earlier dialog cannot block this one.
			dialogCancelled = false;
			
			String message = getString(R.string.tsWarningTeamSize, SinglePlayerContext.currentQuest.SuggestedTeamSize);
			OkCancelDialog dialog = new OkCancelDialog(this, message, false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reached for both confirm and cancel. Only a cancel sets the flag, so only a
					// confirm continues with the smaller team.
					if(!dialogCancelled)
						doContinueGame();
				}
			});
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    	dialogCancelled = true;
			    }
			});
			dialog.show();
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	private void doContinueGame() {
		try {
			// Prunes the shared hero list before the next screen starts. finish() then takes this
			// screen off the back stack, so Back from LevelInfoActivity does not return here.
			SinglePlayerContext.removeUnselectedHeroes();
			
			Intent intent = new Intent(this, LevelInfoActivity.class);			
			startActivity(intent);
			finish();
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	// Continue is enabled once at least one hero is selected
	private void enableContinue() {
		boolean hasHero = false;
		
		try {
			// Null entries are empty slots. The scan stops at the first non-null hero, so one hero
			// anywhere in the list enables Continue.
			if(SinglePlayerContext.playerHeroes != null) {
				for (Hero h:SinglePlayerContext.playerHeroes) {
					if(h != null) {
						hasHero = true;
						break;
					}
				}
			}
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
		finally {
			// Set in finally, so the button state is written even when the scan throws; in that
			// case hasHero stays false and Continue is disabled.
			setViewEnabled(R.id.tsBtnContinue, hasHero);
		}
	}
	
	private void loadHeroes() {
		try {
			// The adapter wraps the shared list object itself, so slot changes made through set()
			// in deleteHero show up on this reload.
			TeamSelectionArrayAdapter adapter = new TeamSelectionArrayAdapter(this, SinglePlayerContext.playerHeroes);
			
		    ListView listView = (ListView) findViewById(R.id.tsDataList);
	    	listView.setAdapter(adapter);
	    	
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     // item click listener
	    		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    			selectHero(position);
	    		}
	    	});
		}
		catch (Exception ex) {
			handleError(ex, true);
		}
		finally {
			// In finally, so the Continue button follows the list even when building the adapter
			// fails.
			enableContinue();
		}
	}
	
	public void deleteHero(int index) {
		try {
			// An out-of-range index changes nothing, but the list is still reloaded below.
			if (index >= 0 && index < SinglePlayerContext.playerHeroes.size()) {
				// The slot is emptied rather than removed, so the list keeps its size. The loop
				// below then shifts later entries left, for example [A,B,C,null] with index 1
				// becomes [A,null,C,null] and then [A,C,null,null].
				SinglePlayerContext.playerHeroes.set(index, null);
				
				for (int i = 0; i < SinglePlayerContext.playerHeroes.size(); i++) {
					if (SinglePlayerContext.playerHeroes.get(i) == null)
						for (int j = i + 1; j < SinglePlayerContext.playerHeroes.size(); j++) {
							SinglePlayerContext.playerHeroes.set(j - 1, SinglePlayerContext.playerHeroes.get(j));
							SinglePlayerContext.playerHeroes.set(j, null);
						}
				}
			}
			
			loadHeroes();
			
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}
		
	protected void selectHero(int index) {
		try {
			// Row positions equal list indices because the adapter is backed directly by
			// playerHeroes.
			if (index >= 0 && index < SinglePlayerContext.playerHeroes.size()) {
				Hero existingHero = SinglePlayerContext.playerHeroes.get(index);
				// An empty slot starts a hero pick; a filled slot is deleted at once, without
				// confirmation.
				if (existingHero == null) {
					Intent intent = new Intent(this, HeroSelectionActivity.class);			
					startActivityForResult(intent, REQ_HERO_SELECTION);
				}
				else {
					deleteHero(index);
				}
			}
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Only RESULT_HERO_ADDED reloads the list; any other result leaves the rows as they are.
		// The new hero is never read from data, only from SinglePlayerContext through loadHeroes.
		if (requestCode == REQ_HERO_SELECTION && resultCode == HeroSelectionActivity.RESULT_HERO_ADDED) {
			try {				
				loadHeroes();
			}
			catch (Exception ex) {
				handleError(ex, false);
			}				
		}
	}
	
	protected void exitGame() {	
		try {
			// Shares the flag with the warning dialog; resetting it here keeps an earlier cancel
			// from stopping this exit.
			dialogCancelled = false;
			
			OkCancelDialog dialog = new OkCancelDialog(this, getString(R.string.liExitConfirm), true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closes this screen only when the dialog was confirmed rather than cancelled.
					if(!dialogCancelled)
						finish();
				}
			});
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    	dialogCancelled = true;
			    }
			});
			dialog.show();
		}
		catch (Exception ex) {
			handleError(ex, false);
		}		
	}
	
	/**
	 * Draws each slot of the shared hero list. A hero row shows the hero's icon, its name in the
	 * el.ttf font, and one icon per spell category it has. A null slot shows only the "add hero"
	 * label.
	 */
	public class TeamSelectionArrayAdapter extends ArrayAdapter<Hero> {
		  private final Context context;
		  private final ArrayList<Hero> heroes;

		  public TeamSelectionArrayAdapter(Context context, ArrayList<Hero> heroes) {
		    super(context, R.layout.team_selection_item, heroes);
		    this.context = context;
		    this.heroes = heroes;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    Hero hero = heroes.get(position);
		    // Recycled rows are reused as they are. Every child's visibility is set again below,
		    // so state left from an earlier position is overwritten.
		    if (convertView == null) {	
		      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      
		      // Get rowView from inflater             
		      convertView = inflater.inflate(R.layout.team_selection_item, parent, false);
		    }
		    
		    convertView.setTag(position);
		    ImageView imageView = (ImageView) convertView.findViewById(R.id.tsItemIcon);
		    TextView textView = (TextView) convertView.findViewById(R.id.tsItemName);
		    ImageView fireIcon = (ImageView) convertView.findViewById(R.id.tsItemSpellFireIcon);
		    ImageView waterIcon = (ImageView) convertView.findViewById(R.id.tsItemSpellWaterIcon);
		    ImageView airIcon = (ImageView) convertView.findViewById(R.id.tsItemSpellAirIcon);
		    ImageView earthIcon = (ImageView) convertView.findViewById(R.id.tsItemSpellEarthIcon);
		    TextView addHeroLabel = (TextView) convertView.findViewById(R.id.tsItemAddHero);
		    
		    // All four spell icons are hidden first, so a recycled row cannot keep the icons of
		    // its previous hero. The loop below then shows only the categories this hero has.
		    fireIcon.setVisibility(View.GONE);
		    waterIcon.setVisibility(View.GONE);
		    airIcon.setVisibility(View.GONE);
		    earthIcon.setVisibility(View.GONE);
		    
		    // The typeface is loaded from assets on every getView call, for hero rows and empty
		    // rows alike.
		    Typeface tf = Typeface.createFromAsset(getAssets(), "el.ttf");
		    
		    if(hero != null) {
		    	addHeroLabel.setVisibility(View.GONE);
		    	
		    	imageView.setVisibility(View.VISIBLE);
			    textView.setVisibility(View.VISIBLE);
			    	
			    textView.setTypeface(tf);
			    	
			    textView.setText(hero.name);
			    	
			    imageView.setImageResource(hero.getIconResId());
			    
			    // A hero with null spellsCategories keeps all four spell icons hidden.
			    if(hero.spellsCategories != null) {
			    	for (XQConsts.SpellCategories sc : hero.spellsCategories) {
			    		if(sc == XQConsts.SpellCategories.fire)
			    			fireIcon.setVisibility(View.VISIBLE);
			    		else if(sc == XQConsts.SpellCategories.water)
			    			waterIcon.setVisibility(View.VISIBLE);
			    		else if(sc == XQConsts.SpellCategories.air)
			    			airIcon.setVisibility(View.VISIBLE);
			    		else if(sc == XQConsts.SpellCategories.earth)
			    			earthIcon.setVisibility(View.VISIBLE);
			    	}
			    }
		    }
		    else {
		    	addHeroLabel.setVisibility(View.VISIBLE);
		    	imageView.setVisibility(View.GONE);
			    textView.setVisibility(View.GONE);
			    	
			    addHeroLabel.setTypeface(tf);
		    }
		    
		    return convertView;
		  }
	}
}
