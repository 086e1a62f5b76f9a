/*
 * Runs the main menu. onCreate loads the shared settings into XQContext, wires the buttons, starts
 * the ads SDK in the free version, disposes the single-player context and may ask for an app
 * review. Each resume restarts the music, disposes both game contexts and reloads achievements.
 * The menu actions start other screens. The sound toggle writes to the shared settings, and the
 * back button asks for confirmation before finishing.
 */
package com.lanleria.xquestbase.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.AndHelper;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.controls.ReviewAppDialog;
import com.lanleria.xquestbase.domain.GameSettings;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;
import com.lanleria.xquestbase.engine.achievements.AchievementContext;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity
{

	private Handler mHandler;
	private boolean progressClosed;
	
	public MainActivity()
	{
		super(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.main);
			// Initialize the context.
			initSettings();
			// Must run after initSettings, because updateButtonIcons reads
			// XQContext.settings.isMusicOn, which initSettings has just loaded.
			initView();
			// The ads SDK is initialized only when the build is not the paid version.
			initFirebase();
			// Should always call this.
			SinglePlayerContext.dispose();
			// verify review prompt.
			checkReviewPrompt();
		}
		catch (Exception ex) {
			handleError(ex, true);
		}
	}

	private void initFirebase()
	{
		if(!XQContext.isPaidAppVersion) {
			MobileAds.initialize(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this menu also drops both game contexts and reloads achievements, so
		// state from a finished or abandoned game is discarded.
		MusicManager.start(this, 0);
		// dispose context when returning.
		cleanupContext();
		// load achievements.
		loadAchievements();
	}
	
	// Load achievements.
	private void loadAchievements()
	{
		try {
			// A failure is only logged, so the menu still opens without achievements.
			AchievementContext.load(this);
		}
		catch (Exception e) {
			Log.e("MAIN", "Error loading achievements.", e);
		}
	}

	// Dispose the game contexts.
	private void cleanupContext()
	{
		GameContext.dispose();
		SinglePlayerContext.dispose();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicManager.release();
	}
	
	//============================================================================
	// Initialization
	
	/**
	 * Initialize game settings
	 */
	private void initSettings() {
		// Loads the settings into the shared XQContext field, which the other screens and the
		// methods below read and write.
		XQContext.settings = GameSettings.load(this);
		
		AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// If other audio is already playing, music and sound are turned off. This changes only the
		// loaded settings and is not saved here.
		if(audio.isMusicActive()) {
			XQContext.settings.isMusicOn = false;
			XQContext.settings.isSoundOn = false;
		}
	}

	/**
	 * Sets data values in the main view.
	 */
	private void initView()
	{
		// Initialize fonts
		initAllFonts();

        // hide PRO button.
		hideIfProVersion(R.id.mainBtnGetPro);
        // PRO version logo image.
		ImageView im = (ImageView)findViewById(R.id.mainLogoImage);
		// The logo depends on the same paid flag that controls ads initialization.
		if(XQContext.isPaidAppVersion)
            im.setImageResource(R.drawable.main_logo_ultimate);
		else
            im.setImageResource(R.drawable.main_logo);
		
		// set handlers
		findViewById(R.id.mainBtnHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});
		findViewById(R.id.mainBtnInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCredits();
			}
		});
		findViewById(R.id.mainBtnToggleSound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMusicAndSound();
			}
		});
		findViewById(R.id.mainBtnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchRate();
			}
		});
		findViewById(R.id.mainBtnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchShare();
			}
		});
		Button btnFacebook = (Button)findViewById(R.id.mainBtnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchFacebook();
			}
		});
		
        setTextViewValue(R.id.mainLabelVersion, XQContext.appVersion);
        updateButtonIcons();
	}

	//============================================================================
	// ACTIONS
	
	/**
	 * Let the user load a previously saved game.
	 */
	public void mainLoadGame(View o)
	{
        try {
            startActivity(new Intent(this, LoadGameActivity.class));
        }
        catch (Exception e) {
            handleError(e, true);
        }
	}

	public void mainNewGame(View o)
	{
        try {
        	// The first new game opens the tutorial instead of quest selection. The flag is saved
        	// before the tutorial launches, so later new games go straight to quest selection.
        	if(XQContext.settings.isTutorialShown) {
	            startActivity(new Intent(this, QuestSelectionActivity.class));
        	}
        	else {
        		try {
        			// A failure to save the flag is ignored, so the tutorial still opens. It may
        			// then show again next time.
        			XQContext.settings.setTutorialShown(this);
        		}
        		catch (Exception e) {
        		}
        		// show tutorial.
        		Intent intent = new Intent(this, HelpActivity.class);
        		intent.putExtra(HelpActivity.EXTRA_TUTORIAL, true);
        		startActivity(intent);
        	}
        }
        catch (Exception e) {
            handleError(e, true);
        }
	}

	public void mainOpenSettings(View o)
	{
        try {
            startActivity(new Intent(this, GameOptionsActivity.class));
        }
        catch (Exception e) {
            handleError(e, true);
        }
	}

	public void mainOnline(View o) {
        try {
            startActivity(new Intent(this, OnlineMainActivity.class));
        }
        catch (Exception e) {
            handleError(e, true);
        }
	}
	
	public void mainOpenPro(View o)
	{
		AndHelper.OpenUltimate(this);
	}

	public void mainOpenNexGames(View o)
	{
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			WebView webView = new WebView(this);
			webView.loadUrl("https://studio.example/promo/games.php");
			// Every link followed inside the promo page loads in the same WebView. Returning true
			// tells the WebView that the app has handled the URL.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView v, String url)
				{
					v.loadUrl(url);
					return true;
				}
			});
			alert.setView(webView);
			alert.show();
		}
		catch (Exception ex) {
			Log.e("==PROMO==", "Error showing promo dialog", ex);
		}
	}

	protected void showCredits()
	{
		try {
			startActivity(new Intent(this, CreditsActivity.class));
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}

	protected void showHelp()
	{
		try {
			startActivity(new Intent(this, HelpActivity.class));
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}

	/**
	 * Shared by exitGame and checkReviewPrompt. Each resets it to false before showing its dialog,
	 * and that dialog's cancel listener sets it.
	 */
	private boolean dialogCancelled;
	/**
	 * Cancelling the dialog also dismisses it, so the flag set on cancel stops the dismiss
	 * listener from finishing the activity.
	 */
	protected void exitGame()
	{
        dialogCancelled = false;
        final OkCancelDialog dialog = new OkCancelDialog(this, null, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if(!dialogCancelled)
                    finish();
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
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the menu straight away.
		exitGame();
	}

	protected void toggleMusicAndSound()
	{
		try {
            // Sound always follows music, so both end up on or both off. For example, music on and
            // sound off becomes music off and sound off.
            XQContext.settings.isMusicOn = !XQContext.settings.isMusicOn;
            XQContext.settings.isSoundOn = XQContext.settings.isMusicOn;
            XQContext.settings.save(this);
        	updateButtonIcons();
            // The new state is saved and the icon updated first. Then the music is started or
            // released to match.
            if(XQContext.settings.isMusicOn) {
                // start the music.
                MusicManager.start(this, 0);
            }
            else {
                // stop music.
            	MusicManager.release();
            }
		} catch (Exception e) {
        }
	}

	private void updateButtonIcons()
	{
		try {
	    	ImageView view = (ImageView)findViewById(R.id.mainBtnToggleSound);
	    	// The icon reflects the music flag only, which the toggle keeps equal to the sound
	    	// flag.
	    	view.setImageResource(XQContext.settings.isMusicOn ? R.drawable.soundmusic_on : R.drawable.soundmusic_off);
		}
		catch (Exception e) {
		}
	}
	
	//============================================================================
	// Actions

	public void setLicenseOk()
	{
        XQContext.settings.setLicenseOk(this);
	}
	
	public void displayResult(String code)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// progressClosed is set before closeProgress runs.
				progressClosed = true;
				closeProgress();
			}
		});
	}

	public void displayDialog(final boolean showRetry)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				progressClosed = true;
				closeProgress();
				// Dialog id 1 when a retry is offered, otherwise 0.
				showDialog(showRetry ? 1 : 0);
			}
		});
	}

	// Check if review prompt was agreed.
	private void checkReviewPrompt()
	{
		try {
			if(AndHelper.shouldPromptReview(this)) {
				// show review dialog
				dialogCancelled = false;
	            final ReviewAppDialog reviewDialog = new ReviewAppDialog(this);
	            reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                @Override
	                public void onDismiss(DialogInterface dialog)
	                {
	                    // An answer is recorded only when the dialog was dismissed without
	                    // cancelling and its result is No or Ok. Any other result records nothing.
	                    if(!dialogCancelled && reviewDialog != null) {
	                        if(reviewDialog.getMenuResult() == ReviewAppDialog.ReviewAppResults.No) {
	                            reviewAnswered(false);
	                        }
	                        else if(reviewDialog.getMenuResult() == ReviewAppDialog.ReviewAppResults.Ok) {
	                            reviewAnswered(true);
	                        }
	                    }
	                }
	            });
	            reviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                    dialogCancelled = true;
	                }
	            });
	            reviewDialog.show();
			}
		}
		catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
    private void reviewAnswered(boolean reviewed)
    {
        // The answer is stored first, and a yes then opens the rating action.
        AndHelper.setReviewAnswer(this, reviewed);
        if(reviewed) {
            launchRate();
        }
    }
}
