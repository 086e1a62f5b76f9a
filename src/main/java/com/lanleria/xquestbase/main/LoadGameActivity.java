/*
 * Lists the saved games and lets the player resume or delete one. onCreate shows a wait view and
 * starts a background task, which reads the saves from storage. It keeps only saves whose quest id
 * matches a known quest and gives each one that quest's translated title. When the task ends, the
 * list is bound to an adapter and one of three views is chosen: the list, the empty message or the
 * wait view. Tapping a row opens the game screen for an in-game save, or loads a level-complete
 * save and shows the level info screen. Deleting asks for confirmation, then runs the whole load
 * again.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.domain.quest.EditorQuestTranslatedData;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.engine.storage.SavedGameFile;
import com.lanleria.xquestbase.engine.storage.StorageHelper;
import com.lanleria.xquestbase.game.GameActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * A list of games to be loaded.
 */
@SuppressWarnings("deprecation")
public class LoadGameActivity extends BaseActivity
{
    /**
     * Replaced by a new list at the start of each background load. It holds only saves that
     * matched a known quest. List-view positions index it directly, both in the adapter and in
     * loadGame.
     */
    private ArrayList<SavedGameFile> savedGames;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.load_game);
            initView();
            loadSavesList();
        }
        catch (Exception ex) {
            handleError(ex, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the music every time this screen comes to the foreground, using the same
        // argument as the main menu.
        MusicManager.start(this, 0);
    }

    //============================================================================
    // Initialization

    /**
     * Initialize the view
     */
    private void initView()
    {
        initAllFonts();
    }

    /**
     * Sets the wait view and disables controls.
     */
    @SuppressWarnings("deprecation")
    private void enableWait(boolean enable) {
        // Each branch makes exactly one of the three views visible. True shows only the wait view.
        // False chooses between the list and the no-data view from what the last load produced.
        if(enable) {
            setViewVisibile(R.id.lgWaitView, true);
            setViewVisibile(R.id.lgDataList, false);
            setViewVisibile(R.id.lgNoDataView, false);
        }
        else {
            // A null or empty list shows the no-data view, for example when there are saves but
            // none matched a known quest.
            if(savedGames != null && savedGames.size() > 0) {
                setViewVisibile(R.id.lgWaitView, false);
                setViewVisibile(R.id.lgDataList, true);
                setViewVisibile(R.id.lgNoDataView, false);
            }
            else {
                setViewVisibile(R.id.lgWaitView, false);
                setViewVisibile(R.id.lgDataList, false);
                setViewVisibile(R.id.lgNoDataView, true);
            }
        }
    }

    /**
     * Load the list of games.
     */
    private void loadSavesList()
    {
        // The wait view hides the list before the task starts, so rows from the previous load
        // can't be tapped while savedGames is being rebuilt. A confirmed delete also comes through
        // here.
        enableWait(true);
        new LoadSavesTask().execute();
    }
    
    /**
     * The task loading the list of saved games.
     */
    private class LoadSavesTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try {
                // The new list is assigned before storage is read, so savedGames is never null
                // after this point. If a later step throws, the entries added so far stay in the
                // list and are still shown, together with the error toast.
                savedGames = new ArrayList<SavedGameFile>();
                SavedGameFile[] files = StorageHelper.getSavedGamesList(getBaseContext());
                // Having no save files counts as success, so the no-data view appears without an
                // error toast.
                if(files == null || files.length <= 0) {
                    return true;
                }
                // Get the quest information by Id.
                ArrayList<EditorQuestInfo> allQuests = LevelHelper.getAllQuests(getBaseContext());
                // Keep only saves whose quest is known, with the quest title.
                for(SavedGameFile file : files) {
                    // A matched save keeps this placeholder only when its quest has no current
                    // translated data. A save with no matching quest is not added at all.
                    file.questTitle = "???";
                    for(EditorQuestInfo qi : allQuests) {
                        // The first quest with a matching id is used, and the break stops the
                        // search, so each save is added at most once.
                        if(qi.QuestId.equals(file.questId)) {
                            EditorQuestTranslatedData translatedData = qi.GetCurrentTranslatedData();
                            if(translatedData != null) {
                                file.questTitle = translatedData.Title;
                            }
                            savedGames.add(file);
                            break;
                        }
                    }
                }
                return true;
            }
            catch (Exception ex) {
                Log.e("===LOADSAVES===", "An error has occurred.", ex);
                // False makes onPostExecute show the generic error toast, whatever rows were
                // collected.
                return false;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean success)
        {
            try {
                // check if everything is ok.
                if(savedGames != null && savedGames.size() > 0) {
                    // show games
                    SavedGameArrayAdapter adapter = new SavedGameArrayAdapter(getBaseContext(), savedGames);
                    // The adapter is set only when there are rows. After an empty load the old
                    // adapter stays attached, but enableWait(false) hides the list.
                    ListView listView = (ListView)findViewById(R.id.lgDataList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Position indexes savedGames because the adapter was built from that
                            // same list.
                            loadGame(position);
                        }
                    });
                }

                if(!success)
                    Toast.makeText(getBaseContext(), R.string.std_error_message, Toast.LENGTH_LONG).show();
            }
            catch (Exception ex) {
                handleError(ex, true);
            }
            finally {
                // Runs in the finally block, so the wait view is swapped out even when binding
                // throws or the load failed.
                enableWait(false);
            }
        }
    }

    //============================================================================
    // ADAPTER

    /**
     * An adapter displaying saved game information.
     */
    public class SavedGameArrayAdapter extends ArrayAdapter<SavedGameFile>
    {
        private final Context context;
        /**
         * The same list object the activity passed in, so get(position) lines up with savedGames.
         */
        private final ArrayList<SavedGameFile> games;

        public SavedGameArrayAdapter(Context context, ArrayList<SavedGameFile> games)
        {
            super(context, R.layout.load_game_item, games);
            this.context = context;
            this.games = games;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as it is. Every field below is set again on each call, so
            // no values from its earlier position remain.
            View rowView = convertView;
            // If not reusing the old view, create a new view
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.load_game_item, parent, false);
            }
            
            rowView.setTag(position);
            try {
	            // Get the object
	            SavedGameFile game = games.get(position);
	            // Get the data views.
	            TextView lbItemType = (TextView)rowView.findViewById(R.id.lgItemSaveType);
	            TextView lbItemTypeSep = (TextView)rowView.findViewById(R.id.lgItemSaveTypeSep);
	            TextView lbItemDate = (TextView)rowView.findViewById(R.id.lgItemDate);
	            TextView lbItemLevelNumber = (TextView)rowView.findViewById(R.id.lgItemLevelNumber);
	            TextView lbItemQuestName = (TextView)rowView.findViewById(R.id.lgItemQuestName);
	            final ImageView imgItemBg = (ImageView)rowView.findViewById(R.id.lgItemBackImage);
	            Button butDelete = (Button)rowView.findViewById(R.id.lgItemButtonDelete);
	            final ImageView imgHardcore = (ImageView)rowView.findViewById(R.id.lgItemHardcore);
	            // Prepare the fonts.
	            Typeface tf = Typeface.createFromAsset(getAssets(), "el.ttf");
	            lbItemType.setTypeface(tf);
	            lbItemTypeSep.setTypeface(tf);
	            lbItemDate.setTypeface(tf);
	            lbItemLevelNumber.setTypeface(tf);
	            lbItemQuestName.setTypeface(tf);
	            // Initialize context for listener.
	            final File savedGameFile = game.file;
	            // A new listener is set on every bind, so a recycled row always deletes the file
	            // of the save it currently shows.
	            butDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteGame(v, savedGameFile);
					}
				});
	            // Fill the data.
	            lbItemQuestName.setText(game.questTitle);
	            // Shows the number after the last beaten level. For example, lastBeatenLevelNumber
	            // 4 is displayed through the format string as 5.
	            lbItemLevelNumber.setText(context.getString(R.string.lgItemLevelNumber, (game.lastBeatenLevelNumber + 1)));
	            // Only SAVE_TYPE_IN_GAME is treated as an in-game save. Any other value, null included,
	            // is shown as a level-complete save.
	            if(StorageHelper.SAVE_TYPE_IN_GAME.equals(game.saveType)) {
	                lbItemType.setText(R.string.lgItemTypeInGame);
	                imgItemBg.setImageResource(R.drawable.quest_load1_bg);
	            }
	            else {
	                lbItemType.setText(R.string.lgItemTypeLevelComplete);
	                imgItemBg.setImageResource(R.drawable.quest_load2_bg);
	            }
	            // Date and time are formatted with the device's locale settings and joined by a
	            // space.
	            lbItemDate.setText(DateFormat.getDateFormat(context).format(game.saveTime) + " " +
	                    DateFormat.getTimeFormat(context).format(game.saveTime));
                // Only mode value 1 shows the icon. Any other value uses GONE, so the icon takes
                // no space in the row.
                imgHardcore.setVisibility(game.gameMode == 1 ? View.VISIBLE : View.GONE);
            }
            catch (Exception ex) {
                // A failure is only logged, and the row is still returned, possibly partly filled.
                Log.e("=LOAD=", "Error creating view.", ex);
            }

            return rowView;
        }
    }

    //============================================================================
    // Actions
    
    // Load the game with the specified number.
    protected void loadGame(int position)
    {
        // Ignores taps outside the current list, such as a stale position after the list has been
        // rebuilt.
        if(position < 0 || savedGames == null || position >= savedGames.size())
            return;
        // Display the loaded saved game.
        try {
            SavedGameFile gameFile = savedGames.get(position);
            try {
                // This is the same test getView uses for the label, so the path taken matches the
                // type the row shows.
                if(StorageHelper.SAVE_TYPE_IN_GAME.equals(gameFile.saveType)) {
                    Intent intent = new Intent(this, GameActivity.class);
                    // An in-game save is handed over by its full name, and the game screen reads
                    // it from there.
                    intent.putExtra(GameActivity.EXTRA_LOAD_GAME, gameFile.fullName);
                    startActivity(intent);
                }
                else {
                    // A level-complete save is loaded here, before the level info screen starts.
                    StorageHelper.loadLevelCompleteSavedGame(this, gameFile);
                    // Show level complete screen.
                    startActivity(new Intent(this, LevelInfoActivity.class));
                }
                // Runs only when the load and launch succeed. On failure the list stays open and
                // shows the loading error message.
                finish();
            }
            catch (Exception ex) {
                handleError(ex, false, R.string.gmErrorLoading);
            }
        }
        catch (Exception ex) {
            handleError(ex, false);
        }
    }
    
	// Delete the specified game
	private boolean dialogCancelled;
    /**
     * The flag is reset before the dialog opens. Cancelling also dismisses the dialog, so the
     * cancel listener sets the flag and the dismiss listener reads it. Deletion happens only on a
     * dismissal that was not a cancel.
     */
    protected void deleteGame(View vw, final File file)
    {
        try {
	        // delete files.
	        dialogCancelled = false;
	        OkCancelDialog dialog = new OkCancelDialog(this, getString(R.string.lgDeleteConfirm), false);
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog)
	            {
	                try {
	                    if(!dialogCancelled) {
	                        // The file is deleted first, then the list is rebuilt from storage, so
	                        // the removed save disappears and the view is chosen again.
	                        StorageHelper.deleteGame(file);
	                        loadSavesList();
	                    }
	                }
	                catch (Exception ex) {
	                    handleError(ex, false);
	                }
	            }
	        });
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog)
	            {
	                dialogCancelled = true;
	            }
	        });
	        dialog.show();
        }
        catch (Exception ex) {
            handleError(ex, false);
        }
    }
}
