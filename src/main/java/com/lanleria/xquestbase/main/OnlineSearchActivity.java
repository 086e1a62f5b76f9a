/*
 * Fetches the server's quest list, marks each entry as downloaded or outdated by comparing it with
 * local downloads, and shows it filtered by the two radio buttons. Both MPClient callbacks come
 * back to this activity: ListLevelsCompleted fills allLevels, and loadLevelsData copies the
 * entries that pass the filter into levels, which backs the ListView. A tap opens the settings
 * dialog for a downloaded entry. Otherwise it starts a download, and GetLevelCompleted saves the
 * level and refilters. allLevels and levels share the same entry objects, so a flag changed on one
 * entry shows up in both.
 */
package com.lanleria.xquestbase.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanleria.common.common.Base64;
import com.lanleria.common.ui.ActivityHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.domain.quest.DownloadedQuest;
import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;
import com.lanleria.xquestbase.online.Entity.BaseResult;
import com.lanleria.xquestbase.online.Entity.GetLevelResult;
import com.lanleria.xquestbase.online.Entity.ListLevelsResult;
import com.lanleria.xquestbase.online.Entity.ListLevelsSingleResult;
import com.lanleria.xquestbase.online.MPClient;

import java.util.ArrayList;
import java.util.Date;

public class OnlineSearchActivity extends BaseActivity 
	implements MPClient.ListLevelsCompletedDelegate, MPClient.GetLevelCompletedDelegate {

	/**
	 * Client whose list and download callbacks both point at this activity, set in initMp before
	 * any request is sent.
	 */
	private MPClient mp;
	
	/**
	 * Full list from the last successful ListLevels; its IsDownloaded, IsNewVersion and
	 * DownloadDate flags are rewritten in place by checkDownloadedLevels.
	 */
	private ArrayList<ListLevelsSingleResult> allLevels;
	/**
	 * Filtered subset currently bound to the ListView; click positions index into this list, so it
	 * is replaced together with the adapter and set to null while rebuilding.
	 */
	private ArrayList<ListLevelsSingleResult> levels;
	/**
	 * Entry whose download is pending; GetLevelCompleted builds the saved record from it and
	 * updates its flags, and enableDownload(false) clears it.
	 */
	private ListLevelsSingleResult downloadingLevel;
	private boolean downloadInProgress;
	private ProgressDialog downloadProgressDialog;

	/**
	 * Set by the settings dialog's cancel listener so that the dismiss which follows a cancel
	 * skips the reload.
	 */
	private boolean dialogCancelled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initView looks up the radio button, and delegates must be
		// set before loadQuests sends the request.
		try {
		setContentView(R.layout.online_search);
		initMp();
		initView();
		loadQuests();
		} catch (Exception ex) {
			handleError(ex, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	private void initView() {
		initAllFonts();
		
		RadioButton rbShowAll = (RadioButton)findViewById(R.id.osBtnShowAll);
		// Show-all starts checked, so the first loadLevelsData keeps every entry.
		rbShowAll.setChecked(true);
	}
		
	private void initMp() {
		mp = new MPClient();
		mp.ListLevelsCompleted = this;
		mp.GetLevelCompleted = this;
	}
	
	/**
	 * Both buttons make the same call because the filter is read from the radio state at call
	 * time; refresh false leaves the download flags as they are.
	 */
	public void onlineSearchShowAll(View v) {
		loadLevelsData(false);
	}
	
	public void onlineSearchShowDownloaded(View v) {
		loadLevelsData(false);
	}
	
	private void loadQuests() {
		try {
			// Only the wait panel shows until ListLevelsCompleted replaces it.
			enablePage(false, false, false, true);
			mp.ListLevels();
		} catch (Exception ex) {
			showError(ex, XQRes2.getString(R.string.osErrorLoadingLevels));
		}
	}
	
	private boolean isShowDownloaded() {		
		RadioButton rbShowDownloaded = (RadioButton)findViewById(R.id.osBtnShowDownloaded);
		return rbShowDownloaded.isChecked();
	}
	
	/**
	 * Each flag sets the visibility of one panel, and every caller passes exactly one true; the
	 * no-data text depends on which filter is active.
	 */
	private void enablePage(boolean noData, boolean data, boolean error, boolean wait) {
		this.setViewVisibile(R.id.osDataList, data);
		this.setViewVisibile(R.id.osPanelError, error);
		this.setViewVisibile(R.id.osPanelWait, wait);
		this.setViewVisibile(R.id.osPanelNoData, noData);
		
		if (noData) {
			boolean showDownloadedOnly = isShowDownloaded();
			if (showDownloadedOnly) {
				this.setTextViewValue(R.id.osLblNoData, XQRes2.getString(R.string.osNoDataDownloaded));
			} else {
				this.setTextViewValue(R.id.osLblNoData, XQRes2.getString(R.string.osNoData));
			}
		}

	}
	
	private void showError(Exception ex, String msg) {
		handleError(ex, false);
		
		// An empty or null message falls back to the generic error text.
		if (msg != null && msg.length() > 0) {
			this.setTextViewValue(R.id.osLblError, msg);
		} else {
			this.setTextViewValue(R.id.osLblError, XQRes2.getString(R.string.omErrorGeneric));
		}
		
		enablePage(false, false, true, false);
	}
	
	private void showError(BaseResult er) {
		if (er.ErrorMessage != null && er.ErrorMessage.length() > 0) {
			this.setTextViewValue(R.id.osLblError, er.ErrorMessage);
		} else {
			this.setTextViewValue(R.id.osLblError, XQRes2.getString(R.string.omErrorGeneric));
		}
		
		enablePage(false, false, true, false);
	}
	
	@Override
	public void GetLevelCompleted(GetLevelResult r) {
		try {
			if (!r.HasError) {
				if (r.IsOk) {
					// LevelContents arrives as Base64 and is decoded to bytes before saving.
					OnlineStorageHelper.SaveDownloadedQuest(this, new DownloadedQuest(downloadingLevel), Base64.decode(r.LevelContents));
					// downloadingLevel is the same object held in allLevels, so setting flags here
					// and refiltering without refresh is enough to show the downloaded icon and
					// date.
					downloadingLevel.IsDownloaded = true;
					downloadingLevel.IsNewVersion = false;
					downloadingLevel.DownloadDate = new Date();
					showAlert(R.string.omDownloadComplete);
					loadLevelsData(false);
				} else {
					showAlert(r.ErrorMessage);
				}
			} else {
				if (r.ErrorMessage != null && r.ErrorMessage.length() > 0) {
					showAlert(r.ErrorMessage);
				} else {
					showAlert(R.string.omErrorGeneric);
				}
			}
		} catch (Exception ex) {
			handleError(ex, false);
		} finally {
			// Runs on success, failure and exception alike, so the progress dialog always closes
			// and the pending download is cleared.
			enableDownload(false);
		}
		
	}
	
	private void enableDownload(boolean isEnable) {
		if (isEnable) {
			try {
				// Non-cancelable and indeterminate; it stays up until GetLevelCompleted or a
				// failed request calls enableDownload(false).
				downloadProgressDialog = new ProgressDialog(this);
				downloadProgressDialog.setMessage(XQRes2.getString(R.string.osDownloadProgress));
				downloadProgressDialog.setIndeterminate(true);
				downloadProgressDialog.setCancelable(false);
				downloadProgressDialog.setCanceledOnTouchOutside(false);
				downloadProgressDialog.show();
				
			} catch (Exception ex) {
				handleError(ex, false);
			}
		} else {
			try {
				downloadInProgress = false;
				downloadingLevel = null;
				
				if (downloadProgressDialog != null) {
					// Errors while dismissing are swallowed so that resetting the state cannot
					// throw out of a finally block.
					downloadProgressDialog.dismiss();
				}
			} catch (Exception ex1) {
			}
		}
	}
	
	@Override
	public void ListLevelsCompleted(ListLevelsResult r) {
		try {
			// A cancelled result changes nothing and leaves the page as it was.
			if (!r.IsCancelled) {
				if (!r.HasError) {
					this.allLevels = r.Results;
									
					// refresh true re-reads local downloads because a fresh server list carries no
					// local flags.
					loadLevelsData(true);				
				} else {
					showError(r);
				}
			}
		} catch (Exception ex) {
			showError(ex, XQRes2.getString(R.string.osErrorLoadingLevels));
		}
	}

	/**
	 * Example: five entries, two with IsDownloaded; show-downloaded binds two rows and show-all
	 * binds five. An empty list or an empty filter result shows the no-data panel instead.
	 */
	private void loadLevelsData(boolean refresh) {
		try {
			// Cleared first so that, if building fails, selectQuest ignores taps rather than
			// indexing a stale list.
			levels = null;
			if (allLevels == null || allLevels.size() <= 0)
			{
				enablePage(true, false, false, false);			
				return;
			}
			
			if (refresh) {
				checkDownloadedLevels();
			}
			
			boolean showDownloadedOnly = isShowDownloaded();
			
			levels = new ArrayList<ListLevelsSingleResult>();			
			for (ListLevelsSingleResult level : allLevels) {
				if (!showDownloadedOnly || level.IsDownloaded) {
					levels.add(level);
				}
			}
			
			if (levels.size() <= 0){
				enablePage(true, false, false, false);
			} else {
				// A new adapter is built on every call instead of notifying the old one, because
				// levels is a new list each time.
				OnlineSearchArrayAdapter adapter = new OnlineSearchArrayAdapter(this, levels);
				
				ListView lv = (ListView)findViewById(R.id.osDataList);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					  @Override
					  public void onItemClick(AdapterView<?> parent, final View view,
					      int position, long id) {
					    selectQuest(position);
					  }

					});				
				
				lv.invalidateViews();
				
				enablePage(false, true, false, false);
			}
		} catch (Exception ex) {
			showError(ex, XQRes2.getString(R.string.osErrorLoadingLevels));
		}
	}
	
	/**
	 * Clears IsDownloaded and IsNewVersion on every entry, then marks it again by matching QuestId against local
	 * downloads. Example: server version 3 and local version 2 gives IsNewVersion, so a tap
	 * downloads again. Local version 3 or higher gives downloaded, with the local date.
	 */
	private void checkDownloadedLevels() {
		try {
			if (allLevels == null || allLevels.size() <= 0) {
				return;
			}
			
			// Flags are reset first so an entry whose local copy was deleted stops showing as
			// downloaded or outdated.
			for (ListLevelsSingleResult level : allLevels) {
				level.IsDownloaded = false;
				level.IsNewVersion = false;
			}
			
			ArrayList<DownloadedQuest> downloads = OnlineStorageHelper.GetDownloadedQuests(this);
			
			if (downloads == null || downloads.size() <= 0) {
				return;
			}
			
			for (int i = allLevels.size() - 1; i >= 0; i--) {
				ListLevelsSingleResult serverLevel = allLevels.get(i);
				for (DownloadedQuest download : downloads) {
					// Entries with a null QuestId never match, and only the first matching
					// download is used because of the break below.
					if (serverLevel.QuestId != null && serverLevel.QuestId.equals(download.QuestId)) {
						if (serverLevel.QuestVersion > download.QuestVersion) {
							serverLevel.IsNewVersion = true;
						} else {
							serverLevel.IsDownloaded = true;
							serverLevel.DownloadDate = download.DownloadDate;
						}
						break;
					}
				}
								
			}
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	
	/**
	 * position comes from the ListView and indexes levels; out-of-range or negative values and a
	 * null list are ignored.
	 */
	protected void selectQuest(int position) {
		try {
			if (downloadInProgress){
				return;
			}
		
			if (position < 0) return;
			if (levels == null || position >= levels.size()) return;

			ListLevelsSingleResult level = levels.get(position);		

			try {
				// Entries flagged IsNewVersion are not IsDownloaded, so a tap downloads them again
				// instead of opening settings.
				if (level.IsDownloaded) {
					showQuestSettings(level);						
				} else {
					downloadQuest(level);
				}
			} catch (Exception ex) {
				handleError(ex, false);
			}			
		} catch (Exception ex) {
			handleError(ex, false);
		}
		
	}
	
	private void showQuestSettings(ListLevelsSingleResult level) {
		try {
			DownloadedQuest quest = OnlineStorageHelper.GetDownloadedQuestById(this, level.QuestId);
			// With no local record, the tap does nothing.
			if (quest == null) return; 
			
			// The dialog's cancel (back press or cancel panel) fires the cancel listener, so the
			// dismiss that follows skips the reload. A delete ends in dismiss only, which reloads
			// with refresh so the removed download loses its flags.
			dialogCancelled = false;
			OnlineSearchSettingsDialog dlgSettings = new OnlineSearchSettingsDialog(this, quest);
			dlgSettings.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!dialogCancelled) {
						loadLevelsData(true);
					}	
				}
			});
			
			dlgSettings.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogCancelled = true;
				}
			});
			
			dlgSettings.show();
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	private void downloadQuest(ListLevelsSingleResult level) {
		try {
			// Paid-only quests are refused in the free app with an alert and no request.
			if (level.IsPaidAppOnly && !XQContext.isPaidAppVersion) {
				showAlert(XQRes2.getString(R.string.osDownloadPaidOnly));
			} else {
				enableDownload(true);
				// Set before GetLevel so the callback can find the entry. If sending throws,
				// enableDownload(false) closes the dialog and clears it.
				downloadingLevel = level;
				mp.GetLevel(level.QuestId);
			}
		} catch (Exception ex) {
			handleError(ex, false);
			enableDownload(false);
		}		
	}
		
	/**
	 * Rows are recycled through convertView, so every field that varies is set on each call or
	 * hidden by visibility.
	 */
	public class OnlineSearchArrayAdapter extends ArrayAdapter<ListLevelsSingleResult> {
		private final Context context;
		private final ArrayList<ListLevelsSingleResult> quests;
	 
		public OnlineSearchArrayAdapter(Context context, ArrayList<ListLevelsSingleResult> quests) {
			super(context, R.layout.online_search_item, quests);
			this.context = context;
			this.quests = quests;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {		
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.online_search_item, parent, false);
			}
			
			rowView.setTag(Integer.valueOf(position));
			
			try {
				ListLevelsSingleResult quest = quests.get(position);
				
				// The font is loaded from assets on each call and applied to all text in the row.
				Typeface tf = Typeface.createFromAsset(getAssets(), "el.ttf");
				ActivityHelper.initAllFonts(rowView, tf);
				
				TextView tvQuestTitle = (TextView)rowView.findViewById(R.id.osItemName);
				TextView tvAuthorName = (TextView)rowView.findViewById(R.id.osItemLblAuthor);
				TextView tvDownloaded = (TextView)rowView.findViewById(R.id.osItemLblDownloadDate);
				TextView tvDownloads = (TextView)rowView.findViewById(R.id.osItemLblDownloads);
				TextView tvLangs = (TextView)rowView.findViewById(R.id.osItemLblLanguages);
				TextView tvLevelsCount = (TextView)rowView.findViewById(R.id.osItemLblLevelsCount);
				TextView tvRating = (TextView)rowView.findViewById(R.id.osItemLblRating);
				TextView tvVersion = (TextView)rowView.findViewById(R.id.osItemLblVersion);
				TextView tvVersionDate = (TextView)rowView.findViewById(R.id.osItemLblVersionDate);
				ImageView imgNexQuest = (ImageView)rowView.findViewById(R.id.osItemIconNex);
				ImageView imgTest = (ImageView)rowView.findViewById(R.id.osItemIconTest);
				ImageView imgUpdate = (ImageView)rowView.findViewById(R.id.osItemIconUpdate);
				ImageView imgDownloaded = (ImageView)rowView.findViewById(R.id.osItemIconDownloaded);
				
				View panelDownloadInfo = rowView.findViewById(R.id.osItemPanelDownloadInfo);

				tvQuestTitle.setText(quest.QuestTitle);				
				
				tvAuthorName.setText(quest.QuestAuthor);
				
				// When the entry is not downloaded the date text is left untouched; hiding
				// panelDownloadInfo below keeps a recycled row's old date out of sight.
				if (quest.IsDownloaded && quest.DownloadDate != null) {					
					try {
						// Locale date and time formats joined by a space; if formatting fails, the
						// Date's toString is used.
						String txt = android.text.format.DateFormat.getDateFormat(getContext()).format(quest.DownloadDate) + 
								" " + android.text.format.DateFormat.getTimeFormat(getContext()).format(quest.DownloadDate);
						tvDownloaded.setText(txt);
					} catch (Exception ex) {
						tvDownloaded.setText(quest.DownloadDate.toString());
					}
				}
				
				tvDownloads.setText(String.valueOf(quest.DownloadsCount));
				tvLangs.setText(quest.QuestSupportedCultures);
				tvLevelsCount.setText(String.valueOf(quest.QuestLevelsCount));
				tvRating.setText(String.valueOf(quest.RatingsAvgValue));
				tvVersion.setText(String.valueOf(quest.QuestVersion));
				tvVersionDate.setText(quest.getQuestVersionDateLocal(getContext()));
				
				imgNexQuest.setVisibility(quest.IsNexQuest ? View.VISIBLE : View.GONE);
				imgTest.setVisibility(quest.IsTestVersion() ? View.VISIBLE : View.GONE);
				imgUpdate.setVisibility(quest.IsNewVersion ? View.VISIBLE : View.GONE);
				imgDownloaded.setVisibility(quest.IsDownloaded ? View.VISIBLE : View.GONE);
				panelDownloadInfo.setVisibility(quest.IsDownloaded ? View.VISIBLE : View.GONE);
			} catch (Exception ex) {
				// Errors are only logged, and the row is returned partly filled.
				Log.e("=QUEST SEARCH=", "Error creating view.", ex);
			}
			return rowView;
		}
	}
}
