/*
 * Shows the quests the player can start and hands the chosen one to the single-player flow.
 * loadQuests shows a wait view and starts LoadQuestsTask, which runs in the background and puts
 * the main quests, then the downloaded quests, into the shared quests field. onPostExecute then
 * binds that list to the ListView through QuestSelectionArrayAdapter and swaps the wait view back
 * for the list. A row tap calls selectQuest with the same position the adapter used. A paid-only
 * quest in the free app opens the upgrade screen. Any other quest is stored in SinglePlayerContext
 * and the activity moves on to QuestInfoActivity and finishes.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lanleria.xquestbase.common.AndHelper;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.domain.quest.EditorQuestInfo;
import com.lanleria.xquestbase.engine.LevelHelper;

import java.util.ArrayList;

public class QuestSelectionActivity extends BaseActivity {

    /**
     * Each load assigns a new list here. It stays null until the first load starts, and
     * selectQuest checks for that. Row positions match indexes in this list because the adapter is
     * built from this same list.
     */
    private ArrayList<EditorQuestInfo> quests;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.quest_selection);
            initView();
            loadQuests();
        } catch (Exception ex) {
            handleError(ex, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate, so coming back to this screen from
        // another activity reaches MusicManager again.
        MusicManager.start(this, 0);
    }

    private void initView() {
        initAllFonts();

        hideIfProVersion(R.id.qsBtnGetPro);

        // Runs before loadQuests starts, so it always comes before any setCurrentQuest call made
        // from selectQuest.
        SinglePlayerContext.initQuestSelection();

        Button btnGetUltimate = (Button) findViewById(R.id.qsBtnGetPro);
        btnGetUltimate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openUltimateEdition();
            }
        });
    }

    protected void openUltimateEdition() {
        AndHelper.OpenUltimate(this);
    }

    /**
     * The wait view and the list are never visible together. true shows the wait view and hides
     * the list, and false does the reverse.
     */
    private void enableWait(boolean enable) {
        setViewVisibile(R.id.qsWaitView, enable);
        setViewVisibile(R.id.qsDataList, !enable);
    }

    /**
     * Every call starts a new task, and that task replaces the quests field. Calling it again
     * reloads the list rather than adding to it.
     */
    public void loadQuests() {
        enableWait(true);
        new LoadQuestsTask().execute();
    }

    private void continueGame() {
        Intent changeScreenIntent = new Intent(this, QuestInfoActivity.class);
        startActivity(changeScreenIntent);
        // finish() takes this activity off the back stack, so leaving QuestInfoActivity does not
        // come back to this list.
        this.finish();
    }

    protected void selectQuest(int position) {
        // Ignores taps that arrive before any load has started and positions outside the list. For
        // example, with 3 quests, position 3 returns at once.
        if (position < 0 || quests == null || position >= quests.size()) {
            return;
        }

        try {
            EditorQuestInfo quest = quests.get(position);

            // A paid-only quest never becomes current in the free app. The same condition greys
            // out the row in getView, so the disabled look and the upgrade redirect always agree.
            if (quest.IsPaidAppOnly && !XQContext.isPaidAppVersion) {
                openUltimateEdition();
            } else {
                SinglePlayerContext.setCurrentQuest(quest);

                // Only the quest whose ID string is "1" gets this gold value. It is written after
                // setCurrentQuest, so it lands on the status that belongs to the quest just made
                // current.
                if ("1".equals(quest.QuestId)) {
                    SinglePlayerContext.currentQuestStatus.playerGold = 2000;
                }

                continueGame();
            }
        } catch (Exception ex) {
            handleError(ex, false);
        }
    }

    /*
    *
    * LOAD QUESTS
    *
    * */

    private class LoadQuestsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loads main quests first and downloaded quests second, so main quests always take the
         * first positions. Each source has its own try, so one failing does not block the other.
         * For example, if the main quests fail and the downloads succeed, the list holds only the
         * downloads and the result is false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // A new list on every run keeps repeated loads from duplicating entries.
            quests = new ArrayList<EditorQuestInfo>();
            boolean result = false;
            boolean mainLoaded;

            try {
                ArrayList<EditorQuestInfo> mainQuests = LevelHelper.getMainQuests(getBaseContext());
                quests.addAll(mainQuests);
                mainLoaded = true;
            } catch (Exception ex) {
                Log.e("===LOADQUEST===", "An error has occurred.", ex);
                mainLoaded = false;
            }

            // success only if both the main and the downloaded quests were loaded
            try {
                ArrayList<EditorQuestInfo> downloadedQuests = LevelHelper.getDownloadedQuests(getBaseContext());
                quests.addAll(downloadedQuests);
                // This line is reached only if the downloaded quests loaded, so the result is true
                // only when both sources succeeded.
                result = mainLoaded;
            } catch (Exception ex) {
                Log.e("===LOADQUEST===", "An error has occurred.", ex);
            }

            return result;
        }

        /**
         * Runs on the UI thread. The adapter and the click listener are set even when the load
         * partly failed, so whatever loaded can still be played, and the toast only reports the
         * failure.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                QuestSelectionArrayAdapter adapter = new QuestSelectionArrayAdapter(getBaseContext(), quests);
                ListView lv = (ListView) findViewById(R.id.qsDataList);

                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        selectQuest(position);
                    }
                });

                if (!result) {
                    Toast.makeText(getBaseContext(), R.string.std_error_message,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                handleError(ex, true);
            } finally {
                // In finally so the wait view is always hidden, even when binding the list throws.
                enableWait(false);
            }
        }
    }

    /*
     *
     * ADAPTER
     *
     * */

    public class QuestSelectionArrayAdapter extends ArrayAdapter<EditorQuestInfo> {
        private final Context context;
        /**
         * The same list object that was passed to super, so getView indexes exactly what the
         * ArrayAdapter counts.
         */
        private final ArrayList<EditorQuestInfo> quests;

        public QuestSelectionArrayAdapter(Context context, ArrayList<EditorQuestInfo> quests) {
            super(context, R.layout.quest_selection_item, quests);
            this.context = context;
            this.quests = quests;
        }

        /**
         * Reuses convertView when Android supplies one and inflates a new row only when it is
         * null. Every colour and visibility is set in both branches below, so a recycled row never
         * keeps state from the quest it showed before. If anything throws, the error is logged and
         * the partly filled row is still returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.quest_selection_item, parent, false);
            }

            convertView.setTag(position);

            try {
                EditorQuestInfo quest = quests.get(position);

                // setup datalist
                TextView tvItemName = (TextView) convertView.findViewById(R.id.qsItemName);
                TextView tvSuggestedPlayers = (TextView) convertView.findViewById(R.id.qsItemSuggestedPlayers);
                TextView tvDifficulty = (TextView) convertView.findViewById(R.id.qsItemDifficulty);
                TextView tvLevelsCount = (TextView) convertView.findViewById(R.id.qsItemLevelsCount);
                TextView tvDisabled = (TextView) convertView.findViewById(R.id.qsItemDisabled);
                TextView tvSuggestedPlayersLabel = (TextView) convertView.findViewById(R.id.qsItemSuggestedPlayersLabel);
                TextView tvLevelsCountLabel = (TextView) convertView.findViewById(R.id.qsItemLevelsCountLabel);

                // Loaded from assets on every getView call and applied to all seven text views of
                // the row.
                Typeface tf = Typeface.createFromAsset(QuestSelectionActivity.this.getAssets(), "el.ttf");
                tvItemName.setTypeface(tf);
                tvDisabled.setTypeface(tf);
                tvSuggestedPlayers.setTypeface(tf);
                tvLevelsCount.setTypeface(tf);
                tvSuggestedPlayersLabel.setTypeface(tf);
                tvLevelsCountLabel.setTypeface(tf);
                tvDifficulty.setTypeface(tf);

                tvItemName.setText(quest.GetCurrentTranslatedData().Title);
                tvSuggestedPlayers.setText("" + quest.SuggestedTeamSize);
                // The level count shown is the number of entries in LevelsFileNames.
                tvLevelsCount.setText("" + quest.LevelsFileNames.size());

                String difficultyText;
                // 1 maps to easy and 3 maps to hard. Any other value, such as 2 or 0, falls
                // through to normal.
                if (quest.Difficulty == 1) {
                    difficultyText = getString(R.string.gmDifficultyEasy);
                } else if (quest.Difficulty == 3) {
                    difficultyText = getString(R.string.gmDifficultyHard);
                } else {
                    difficultyText = getString(R.string.gmDifficultyNormal);
                }
                tvDifficulty.setText(difficultyText);

                // Locked rows grey out every text and show the disabled label. Unlocked rows give
                // the name its own colour and the rest white, and make the label INVISIBLE, which
                // keeps its space in the layout.
                if (quest.IsPaidAppOnly && !XQContext.isPaidAppVersion) {
                    int color = Color.GRAY;

                    tvItemName.setTextColor(color);
                    tvSuggestedPlayers.setTextColor(color);
                    tvDifficulty.setTextColor(color);
                    tvLevelsCount.setTextColor(color);
                    tvSuggestedPlayersLabel.setTextColor(color);
                    tvLevelsCountLabel.setTextColor(color);

                    tvDisabled.setVisibility(View.VISIBLE);
                } else {
                    int color = Color.WHITE;

                    tvItemName.setTextColor(Color.parseColor("#EFDB21"));

                    tvSuggestedPlayers.setTextColor(color);
                    tvDifficulty.setTextColor(color);
                    tvLevelsCount.setTextColor(color);
                    tvSuggestedPlayersLabel.setTextColor(color);
                    tvLevelsCountLabel.setTextColor(color);

                    tvDisabled.setVisibility(View.INVISIBLE);
                }

                ImageView ivDownloaded = (ImageView) convertView.findViewById(R.id.qsItemIconDownloaded);
                // GONE rather than INVISIBLE, so quests that were not downloaded leave no empty
                // gap where the icon would be.
                ivDownloaded.setVisibility(quest.IsDownloadedQuest ? View.VISIBLE : View.GONE);

                ImageView ivNew = (ImageView) convertView.findViewById(R.id.qsItemIconNew);
                // The "new" icon appears only for the quest whose ID string is "5".
                ivNew.setVisibility("5".equals(quest.QuestId) ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                Log.e("=LOAD=", "Error creating view.", ex);
            }

            return convertView;
        }
    }

}
