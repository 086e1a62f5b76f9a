/*
 * Base Activity that opens windows fullscreen with the volume keys set to music, shows ads when
 * the app is not the paid version, and keeps background music going across screen changes.
 * continueMusic is set whenever this activity starts another one or a non-main activity finishes.
 * onPause pauses music only when that flag is false, and onResume resets it. setContentView is
 * overridden so the banner is added once the layout exists. It also offers view setters that
 * tolerate missing ids, font loading, launch intents, a handler-driven progress dialog, and error
 * reporting.
 */
package com.lanleria.xquestbase.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lanleria.common.ui.ActivityHelper;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.controls.OkDialog;
import com.lanleria.xquestbase.domain.GameSettings;

public class BaseActivity extends Activity {
	/**
	 * When true, finishing or backing out never sets continueMusic, so leaving this activity
	 * pauses the music.
	 */
	protected boolean isMainActivity=false;
	protected AdView adView=null;
	protected ProgressDialog progressDlg=null;
	protected Handler progressHandler=null;
    /**
     * When true, the next onPause leaves the music playing; the navigation overrides set it and
     * onResume clears it.
     */
    protected boolean continueMusic=false;
    /**
     * One-shot flag that keeps continueMusic through a single onResume, which then clears the
     * flag.
     */
    protected boolean skipResetContinueMusic=false;

	/**
	 * Set only by the interstitial load callback; stays null until an ad has loaded.
	 */
	protected InterstitialAd interstitialView=null;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// INITIALIZATION ///////////////////////////////////////////////////
    public BaseActivity() {
		this.isMainActivity=false;
	}

    public BaseActivity(boolean isMainActivity) {
        this.isMainActivity=isMainActivity;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Settings load once into the shared static and are reused by every later activity.
        if(XQContext.settings==null) XQContext.settings=GameSettings.load(this);
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
        // initAds must run after inflation because it looks up viewAdContainer; a layout without
        // that id gets no banner.
        initAds();
    }

	protected void setKeepScreenOn(){
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////// ERROR HANDLING /////////////////////////////////////////////
	public void handleError(Exception ex, boolean finishActivity) {
		handleError(ex,finishActivity,R.string.std_error_message);
	}
    /**
     * messageText is a string resource id for the toast. Logging and toast failures are swallowed
     * so the optional finish still runs.
     */
    public void handleError(Exception ex, boolean finishActivity, int messageText) {
        try {
            Log.e("===ACTIVITY===", "An error has occurred.", ex);
            LogHelper.sendException(ex);
            Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        if (finishActivity) {
            try {
                finish();
            } catch (Exception ignored) {
            }
        }
    }

	protected void initAds() {
		try {
			// In the paid version no AdView is made, adView stays null, and the lifecycle methods
			// skip their ad calls.
			if (!XQContext.isPaidAppVersion) {
				ViewGroup adContainer = (ViewGroup) findViewById(R.id.viewAdContainer);
				if (adContainer != null) {
					// Create an ad.
					adView = new AdView(this);
					adView.setAdSize(AdSize.BANNER);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

					// Add the AdView to the view hierarchy. The view will have no size
					// until the ad is loaded.
					adContainer.addView(adView);

					// Initialize the Mobile Ads SDK.
					MobileAds.initialize(this, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							Log.i("ADS","STATUS: " + initializationStatus);
							}
						}
					);

					// Create an ad request.
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			}
		} catch (Exception ex) {
			Log.e("ADS", "Error loading ADS.", ex);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// LIFECYCLE //////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
		// Example: when A starts B, A.startActivity sets continueMusic, so A.onPause leaves the
		// music playing into B. Pressing Home gives no navigation call, so the flag is false and
		// the music pauses.
		if (!continueMusic) MusicManager.pause(true);
		try {
			if (adView != null) adView.pause();
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning to this activity the flag resets to false, so a later trip to the
        // background pauses music. With skipResetContinueMusic set, the reset is skipped once and
        // the skip flag clears itself.
        if (!this.skipResetContinueMusic) {
			continueMusic = false;
		} else {
			this.skipResetContinueMusic=false;
		}
		try {
        	if (adView != null) adView.resume();
        } catch (Throwable e) {
            // ignore
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Backing out of a non-main activity keeps the music for the activity underneath; for the
        // main activity the flag is left as it is.
        if (!this.isMainActivity) this.continueMusic=true;
	}


    @Override
    public void finish() {
        // Set before super.finish so the flag is already in place when the pause that follows
        // runs.
        if (!this.isMainActivity) this.continueMusic=true;
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch, including the browser and share intents below, goes through here, so music
        // keeps playing while this activity pauses.
        this.continueMusic=true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        this.continueMusic=true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
	protected void onDestroy() {
		try {
			if (adView != null) {
				// The banner is detached from its container before it is destroyed.
				ViewGroup adContainer = (ViewGroup) findViewById(R.id.viewAdContainer);
				if (adContainer != null) adContainer.removeView(adView);
			}
		} catch (Throwable e) {
			// ignore
		}
		try {
        	if (adView != null) adView.destroy();
        } catch (Throwable e) {
            // ignore
        }
		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// GENERIC //////////////////////////////////////////////
	protected void initFont(Typeface font, int controlId) {
		// Ids that are missing, or that name views other than text views, are skipped.
		View cont = findViewById(controlId);
		if (cont!=null) {
			if (cont instanceof TextView) {
				((TextView) cont).setTypeface(font);
			} else if (cont instanceof RadioButton) {
				((RadioButton) cont).setTypeface(font);
			}
		}
	}

	protected Typeface getDefaultFont() {
		// Builds a new Typeface from the asset on every call; a missing el.ttf throws, and
		// initAllFonts catches that.
		return Typeface.createFromAsset(getAssets(), "el.ttf");
	}

	protected void initAllFonts() {
		try {
			Typeface genericTypeface = getDefaultFont();
			// The content root holds only the layout set through setContentView, so dialogs and
			// the window decor are not included.
			View contentView = findViewById(android.R.id.content);
			initAllFonts(contentView,genericTypeface);
		} catch (Exception ignored) {
		}
	}

	protected void initAllFonts(View parentView, Typeface genericTypeface) {
		ActivityHelper.initAllFonts(parentView,genericTypeface);
	}

	protected void setTextViewValue(int controlId, int value) {
		setTextViewValue(controlId, String.valueOf(value));
	}
	/**
	 * Quietly does nothing when the id is absent, but casting a view that is not a TextView throws
	 * ClassCastException; the CheckBox and RadioButton setters below behave the same way.
	 */
	protected void setTextViewValue(int controlId, String value) {
		TextView tv = (TextView) findViewById(controlId);
		if (tv!=null) tv.setText(value);
	}
	protected void setViewEnabled(int controlId, boolean enabled) {
		View view = findViewById(controlId);
		if (view!=null) view.setEnabled(enabled);
	}
    protected void setViewVisibile(int controlId, boolean visible) {
        View view = findViewById(controlId);
        // GONE also frees the view's space in the layout, so it is more than just hidden.
        if (view!=null) view.setVisibility(visible?View.VISIBLE:View.GONE);
    }
	protected void setCheckboxChecked(int controlId, boolean checked) {
		CheckBox cb = (CheckBox) findViewById(controlId);
		if (cb!=null) cb.setChecked(checked);
	}
    protected void setRadioChecked(int controlId, boolean checked) {
        RadioButton rb = (RadioButton) findViewById(controlId);
        if (rb!=null) rb.setChecked(checked);
    }

    protected void hideIfProVersion(int controlId) {
        try {
            if (XQContext.isPaidAppVersion) setViewVisibile(controlId, false);
        } catch (Exception ignored) {
        }
    }

	//////////////////////////// LAUNCH //////////////////////////////////////////////
	protected void launchTwitter() {
		try {
			Uri uri = Uri.parse("https://twitter.com/ExampleStudio");
			// Goes through the overridden startActivity, so music continues; when no app can open
			// the link, the failure is ignored.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch(Exception ignored) {
		}
	}
	protected void launchWebSite() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example"));
			startActivity(browser);
		} catch(Exception ignored) {
		}

	}
	protected void launchFacebook() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Game/000000000000000"));
			startActivity(browser);
		} catch(Exception ignored) {
		}
	}
	protected void launchShare() {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.std_share_message));
			// The body text comes from the shared static XQContext.shareAppMessage; the chooser is
			// given no title.
			share.putExtra(Intent.EXTRA_TEXT, XQContext.shareAppMessage);
			startActivity(Intent.createChooser(share, null));
		} catch(Exception ignored) {
		}
	}
	protected void launchRate() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(XQContext.rateUrl));
			startActivity(i);
		} catch(Exception ignored) {
		}
	}

    //////////////////////////////////////// PROGRESS DIALOG /////////////////////////////////////
    protected void openProgress(String msg) {
        try{
            // The handler is created once, on the first call. The no-argument Handler binds to the
            // calling thread's looper, so openProgress must run on a looper thread such as the UI
            // thread. updateProgress and closeProgress only post messages to it.
            if (this.progressHandler==null) {
                this.progressHandler=new Handler( ) {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            // Reads the field when the message is handled, so each message acts on
                            // whatever dialog is open at that moment.
                            final ProgressDialog pd= progressDlg;
                            if (pd!=null) {
                                // Messages are told apart by bundle key: if "stop" is present the
                                // dialog is dismissed and cleared, and otherwise the "msg" text
                                // replaces the message.
                                if (msg.getData().containsKey("stop")) {
                                    pd.dismiss();
                                    progressDlg=null;
                                } else {
                                    pd.setMessage(msg.getData().getString("msg"));

                                }
                            }
                        } catch (Exception ignored) {
                            // On any failure the dialog is dismissed and cleared, because
                            // setCancelable(false) means the user cannot close it.
                            if (progressDlg!=null) progressDlg.dismiss();
                            progressDlg = null;
                        }
                    }

                };
            }
            this.progressDlg = new ProgressDialog(this);
            // Not cancelable: only a stop message from closeProgress, or a handler failure,
            // removes it.
            progressDlg.setCancelable(false);
            progressDlg.setMessage(msg);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.show();
        } catch (Exception ignored) {
        }
    }

    protected void updateProgress(String msg) {
        try {
            // Before the first openProgress there is no handler, so the update is dropped.
            if (this.progressHandler!=null) {
                Message m=new Message();
                Bundle data=new Bundle();
                data.putString("msg", msg);
                m.setData(data);
                this.progressHandler.sendMessage(m);
            }
        }catch (Exception ignored) {
        }
    }

    protected void closeProgress() {
        try {
            if (this.progressHandler!=null) {
                Message m=new Message();
                Bundle data=new Bundle();
                // Only the presence of the "stop" key is checked; the value is never read.
                data.putString("stop", "yes");
                m.setData(data);
                this.progressHandler.sendMessage(m);
            }
        } catch (Exception ignored) {
        }
    }

    /////////////////////////////// MESSAGES ////////////////////////////////////////
	protected void showAlert(int message) {
		showAlert(getString(message));
	}
	protected void showAlert(String message) {
		final OkDialog dlg = new OkDialog(this, message);
		dlg.show();
	}

    protected void ShowAchievementMessage(String achievementName) {
        Toast.makeText(this,getString(R.string.gmUnlockedAchievement)+"\n"+achievementName, Toast.LENGTH_LONG).show();
    }

    //////////////////////////// INTEREST ///////////////////////////////////////////
    protected void createAndShowInterstitial() {
        try {
            if (!XQContext.isPaidAppVersion) {
                AdRequest adRequest = new AdRequest.Builder().build();

                // Loading is asynchronous. On success the ad is stored and shown at once; on
                // failure the callback does nothing and interstitialView keeps its earlier value.
                InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialView = interstitialAd;
                        displayInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("ADS", "Error loading Interstitial.", ex);
        }
    }
	protected void displayInterstitial() {
        try {
            if (!XQContext.isPaidAppVersion) {
                // Shows the last stored ad; when none has loaded, nothing happens.
                if (this.interstitialView != null) this.interstitialView.show(this);
            }
        } catch (Exception ex) {
            Log.e("ADS", "Error showing Interstitial.", ex);
        }
    }

    ////////////////////////////// EVENTS
    protected void logEvent(String eventId, String eventDetails) {
    }
}
