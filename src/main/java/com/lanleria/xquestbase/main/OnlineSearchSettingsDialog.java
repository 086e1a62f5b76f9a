/*
 * Shows one downloaded quest's title and the user's own rating as five stars, and lets the user
 * delete the download or send a rating through MPClient. onCreate sets the callbacks, wires the
 * panels, then paints the title and stars. Deleting swaps the delete panel for a progress panel
 * and, on success, removes the local record and dismisses. A cancel, by back press or the cancel
 * panel, fires the owner's cancel listener instead. Rating keeps the star count in ratingValue
 * until RateLevelCompleted stores it in the record and repaints.
 */
package com.lanleria.xquestbase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseDialog;
import com.lanleria.xquestbase.domain.quest.DownloadedQuest;
import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;
import com.lanleria.xquestbase.online.Entity.DeleteDownloadResult;
import com.lanleria.xquestbase.online.Entity.RateLevelResult;
import com.lanleria.xquestbase.online.MPClient;

public class OnlineSearchSettingsDialog extends BaseDialog implements MPClient.RateLevelCompletedDelegate, MPClient.DeleteDownloadCompletedDelegate {

	private MPClient mp;
	/**
	 * Local record; MyRating is changed and saved after a successful rating.
	 */
	private DownloadedQuest level;
	
	/**
	 * Star count of the pending rate request, read back by RateLevelCompleted.
	 */
	private int ratingValue;
	
	public OnlineSearchSettingsDialog(Context context, DownloadedQuest level)
	{
		super(context, R.style.OKCanceDialogStyle);
		this.level = level;
	}
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.online_search_settings_dialog);		
			initMp();
			initView();
			loadLevelData();
		} catch (Exception ex) {
			handleError(ex, false);
		}		
	}
	
	private void initView() {
		initAllFonts();
		setCancelable(true);
		
		findViewById(R.id.osdPanelDelete).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				deleteQuest();				
			}
		});
		
		findViewById(R.id.osdPanelCancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelSettings();				
			}
		});
		
		findViewById(R.id.osdRate1).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateLevel(1);				
			}
		});
		
		findViewById(R.id.osdRate2).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateLevel(2);				
			}
		});
		
		findViewById(R.id.osdRate3).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateLevel(3);				
			}
		});
		
		findViewById(R.id.osdRate4).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateLevel(4);				
			}
		});
		
		findViewById(R.id.osdRate5).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateLevel(5);				
			}
		});
		
	}
	
	private void loadLevelData() {
		TextView lblName = (TextView)findViewById(R.id.osdLblName);
		lblName.setText(level.QuestTitle);
		
		// Star i is filled when MyRating is at least i. Example: MyRating 3 fills stars 1 to 3 and
		// disables 4 and 5; 0 disables all five.
		if (level.MyRating > 0) {
			((ImageView)findViewById(R.id.osdRate1)).setImageResource(R.drawable.star);
		} else {
			((ImageView)findViewById(R.id.osdRate1)).setImageResource(R.drawable.star_disabled);
		}
		
		if (level.MyRating > 1) {
			((ImageView)findViewById(R.id.osdRate2)).setImageResource(R.drawable.star);
		} else {
			((ImageView)findViewById(R.id.osdRate2)).setImageResource(R.drawable.star_disabled);
		}
		
		if (level.MyRating > 2) {
			((ImageView)findViewById(R.id.osdRate3)).setImageResource(R.drawable.star);
		} else {
			((ImageView)findViewById(R.id.osdRate3)).setImageResource(R.drawable.star_disabled);
		}
		
		if (level.MyRating > 3) {
			((ImageView)findViewById(R.id.osdRate4)).setImageResource(R.drawable.star);
		} else {
			((ImageView)findViewById(R.id.osdRate4)).setImageResource(R.drawable.star_disabled);
		}
		
		if (level.MyRating > 4) {
			((ImageView)findViewById(R.id.osdRate5)).setImageResource(R.drawable.star);
		} else {
			((ImageView)findViewById(R.id.osdRate5)).setImageResource(R.drawable.star_disabled);
		}
	}
	
	private void initMp() {
		mp = new MPClient();
		mp.RateLevelCompleted = this;
		mp.DeleteDownloadCompleted = this;		
	}
	
	public void deleteQuest() {
		try {
			enableDeleting(true);
			mp.DeleteDownload(level.QuestId);
		} catch (Exception ex) {
			enableDeleting(false);
			handleError(ex, false);
		}
	}
	
	private void enableDeleting(boolean isEnable) {
		// Shows exactly one of the delete button and its progress panel.
		findViewById(R.id.osdPanelDeleteProgress).setVisibility(isEnable ? View.VISIBLE : View.GONE);
		findViewById(R.id.osdPanelDelete).setVisibility(isEnable ? View.GONE : View.VISIBLE);
	}
	
	private void enableRating(boolean isEnable) {
		findViewById(R.id.osdPanelSendingRate).setVisibility(isEnable ? View.VISIBLE : View.GONE);
		findViewById(R.id.osdPanelRate).setVisibility(isEnable ? View.GONE : View.VISIBLE);
	}
	
	public void cancelSettings() {
		cancel();
	}
	
	@Override
	public void DeleteDownloadCompleted(DeleteDownloadResult r) {
		try {
			if (r.IsOk) {					
				// The local record is removed before dismiss, so the owner's reload no longer
				// finds the download.
				OnlineStorageHelper.DeleteDownloadedQuest(getContext(), level);
				dismiss();
			} else {
				if (r.ErrorMessage != null && r.ErrorMessage.length() != 0) {
					Toast.makeText(getContext(), r.ErrorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), R.string.omServerError, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception ex) {
			handleError(ex, false);
		} finally {
			// Restores the delete panel on every outcome, including errors.
			enableDeleting(false);
		}
	}	
	
	public void rateLevel(int stars) {
		try {			
			enableRating(true);
			ratingValue = stars;
			// The rating is sent along with the local QuestVersion.
			mp.RateLevel(level.QuestId, ratingValue, level.QuestVersion);
		} catch (Exception ex) {
			enableRating(false);
			handleError(ex, false);
		}
	}
	
	@Override
	public void RateLevelCompleted(RateLevelResult r) {
		try {
			if (r.IsOk) {
				// The record and stars change only on IsOk with a positive pending value; failures
				// show the server message or a generic one.
				if (level != null && ratingValue > 0) {
					level.MyRating = ratingValue;
					OnlineStorageHelper.SaveDownloadedQuestOnly(getContext(), level);
					loadLevelData();
				}
			} else {
				if (r.ErrorMessage != null && r.ErrorMessage.length() != 0) {
					Toast.makeText(getContext(), r.ErrorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), R.string.omServerError, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception ex) {
			handleError(ex, false);
		} finally {
			enableRating(false);
		}
	}	
}
