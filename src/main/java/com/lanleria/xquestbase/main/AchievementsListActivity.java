/*
 * Shows the player's achievement list and lets them share a progress message. onCreate sets the
 * layout, then initView applies fonts and loadAchievements fetches the items from
 * AchievementHelper into the achievements field. That field backs the nested ArrayAdapter bound to
 * the ListView, and the share handler reads it later, so sharing counts whatever list was loaded.
 * The adapter styles each row in one of three ways: trophy, achieved, or locked.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.engine.achievements.AchievementHelper;
import com.lanleria.xquestbase.engine.achievements.AchievementListItem;

import java.util.ArrayList;

public class AchievementsListActivity extends BaseActivity {

	/**
	 * Shared between the adapter and the share handler. It stays null if loading throws before the
	 * assignment.
	 */
	private ArrayList<AchievementListItem> achievements;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because loadAchievements looks up the list view by id in
		// it.
		try {
			setContentView(R.layout.achievements_list);
			initView();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	private void initView()
	{
		initAllFonts();
		loadAchievements();
	}
	
	private void loadAchievements()
	{
		try
		{
			achievements = AchievementHelper.GetAchievementsList(this);
		
			// The adapter receives this same list reference, so its rows and the share count read
			// one list.
			AchievementsListArrayAdapter adapter = new AchievementsListArrayAdapter(getBaseContext(), achievements);
	
			ListView list = (ListView) findViewById(R.id.acDataList);
			list.setAdapter(adapter);
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	/**
	 * Public with a single View parameter so it can serve as a click handler. When the list never
	 * loaded, the count falls back to 1000. Otherwise only non-trophy rows count; for example, 3
	 * trophy rows and 12 others give 12. Any exception here is swallowed with no message.
	 */
	public void achievementsListShare(View v)
	{
		try
		{
			int achCount = 1000;
			if (achievements != null)
			{
				// The trophy rows are not achievements.
				achCount = 0;
				for (AchievementListItem item : achievements)
					if (!item.IsTrophy)
						achCount++;
			}
			String message = AchievementHelper.GetAchievementShareMessage(this, achCount);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ach_share_title));
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			// A null chooser title leaves the system's default chooser heading.
			startActivity(Intent.createChooser(sendIntent, null));
		}
		catch (Exception e) { }
	}
	
	/**
	 * Inner class so it can reach the activity's getAssets. It keeps its own reference to the list
	 * for lookup by position.
	 */
	public class AchievementsListArrayAdapter extends ArrayAdapter<AchievementListItem> {

		private final ArrayList<AchievementListItem> items;
		private final Context context;

		public AchievementsListArrayAdapter(Context context, ArrayList<AchievementListItem> items) {
			super(context, R.layout.achievements_list_item, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below must set both images' visibility and the
			// title colour explicitly.
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.achievements_list_item, parent, false);
			}
			
			
			// Re-tagged on every bind so a recycled row carries its current position, not the old
			// one.
			rowView.setTag(position);
			
			
			try
			{
				AchievementListItem entry = items.get(position);

				TextView tvTitle = (TextView) rowView.findViewById(R.id.aciItemTitle);
				TextView tvDescription = (TextView) rowView.findViewById(R.id.aciItemDescription);
				ImageView ivAchieved = (ImageView) rowView.findViewById(R.id.aciItemAchieved);
				ImageView ivTrophy = (ImageView) rowView.findViewById(R.id.aciItemTrophy);

				// The font is created from assets on every getView call, once per row bound.
				Typeface customFont = Typeface.createFromAsset(getAssets(), "el.ttf");
				tvTitle.setTypeface(customFont);
				tvDescription.setTypeface(customFont);

				tvTitle.setText(entry.Title);
				tvDescription.setText(entry.Description);
				// The trophy test comes first, so a trophy row shows the trophy image even if
				// IsAchieved is also set.
				if (entry.IsTrophy)
				{
					tvTitle.setTextColor(Color.rgb(239, 219, 33));
					ivTrophy.setImageResource(entry.TrophyImageResId);
					ivTrophy.setVisibility(View.VISIBLE);
					ivAchieved.setVisibility(View.GONE);
				}
				else if (entry.IsAchieved)
				{
					tvTitle.setTextColor(Color.rgb(239, 219, 33));
					ivTrophy.setVisibility(View.GONE);
					ivAchieved.setVisibility(View.VISIBLE);
				}
				else
				{
					tvTitle.setTextColor(Color.rgb(153, 153, 153));
					ivTrophy.setVisibility(View.GONE);
					ivAchieved.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{ 
				// On failure the row is still returned, possibly showing stale data from its
				// previous use.
				Log.e("=LOAD=", "Error creating view.", e);
			}

			return rowView;
		}

	}
}
