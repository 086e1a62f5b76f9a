/*
 * Runs the online hub screen. On create, this activity registers itself as the listener for all
 * four MPClient callbacks, saves the device id, app version and OS version in MPContext, shows the
 * wait panel and starts a login. A successful login fills MPContext with the player id, passcode
 * and name, then shows the main panel and a server info message; a login that is not ok shows the
 * register panel instead. Registration and name updates are sent through MPClient and come back to
 * the matching callback, and a successful registration runs the login path again. Every enablePage
 * call here passes exactly one true, so only one of the four panels is visible at a time.
 */
package com.lanleria.xquestbase.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanleria.common.common.DeviceUDIDFactory;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.BaseResult;
import com.lanleria.xquestbase.online.Entity.InfoMessage;
import com.lanleria.xquestbase.online.Entity.InfoMessagesResult;
import com.lanleria.xquestbase.online.Entity.InfoMessagesStorage;
import com.lanleria.xquestbase.online.Entity.LoginResult;
import com.lanleria.xquestbase.online.Entity.RegisterResult;
import com.lanleria.xquestbase.online.Entity.UpdatePlayerResult;
import com.lanleria.xquestbase.online.MPClient;
import com.lanleria.xquestbase.online.MPContext;

import java.util.Random;

public class OnlineMainActivity extends BaseActivity
		implements MPClient.LoginCompletedDelegate,
		MPClient.InfoMessagesCompletedDelegate,
		MPClient.RegisterCompletedDelegate,
		MPClient.UpdatePlayerCompletedDelegate {
	
	/**
	 * All of this client's completion callbacks come back to this activity. It is created in
	 * initMp before any request is sent.
	 */
	private MPClient mp;
	/**
	 * A successful registration sets this flag, so the next successful login shows the new
	 * passcode once and then clears it.
	 */
	private boolean showRegisterMessage;
	/**
	 * Makes sure the server is asked for info messages at most once per activity instance, even
	 * when a registration runs the login again.
	 */
	private boolean messagesLoaded;
	/**
	 * Holds the name sent in the latest register or update request. UpdatePlayerCompleted copies
	 * it into MPContext.PlayerName only when the server reports success.
	 */
	private String editingPlayerName;

    // attività
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.online_main);
			// XQRes2 must point at this activity before the XQRes2.getString calls made in the
			// callbacks below.
			XQRes2.ctx = this;
			initMp();
			// initMp closes the screen when the device id can't be read.
			if (isFinishing()) return;
			setKeepScreenOn();
			messagesLoaded = false;
			initView();
		} catch (Exception ex) {
			handleError(ex, true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 0);
	}

	// Algoritmo
	private void initView() {
		initAllFonts();
		// Only the wait panel is shown while the login runs; LoginCompleted then replaces it with
		// the main, register or error panel.
		enablePage(false, false, false, true);
		mp.Login();
	}
	
	private void initMp() {
		mp = new MPClient();
		mp.LoginCompleted = this;
		mp.InfoMessagesCompleted = this;
		mp.RegisterCompleted = this;
		mp.UpdatePlayerCompleted = this;
		
		try {
			// If the device id cannot be read, finish() is called; the two assignments below still
			// run, and onCreate then checks isFinishing to stop.
			MPContext.DeviceId = new DeviceUDIDFactory(this).getDeviceUuid().toString();
		} catch (Exception ex) {
			Toast.makeText(this, "Cannot retrieve device UDID, cannot continue.", Toast.LENGTH_LONG)
				.show();
			finish();
		}
		MPContext.AppVersion = XQContext.appVersionNumber;
		MPContext.OsVersion = "AND." + Build.VERSION.RELEASE;
	}
	
	/**
	 * The parameters are in the order register, main, error, wait, which differs from the order in
	 * which the panels are set below.
	 */
	private void enablePage(boolean register, boolean main, boolean error, boolean wait) {
		setViewVisibile(R.id.omPanelMain, main);
		setViewVisibile(R.id.omPanelError, error);
		setViewVisibile(R.id.omPanelWait, wait);
		setViewVisibile(R.id.omPanelRegister, register);
	}
	
	
	
	private void showError(Exception ex) {
		handleError(ex, false);
		setTextViewValue(R.id.omLblError, XQRes2.getString(R.string.omErrorGeneric));
		enablePage(false, false, true, false);
	}
	/**
	 * The server's message is preferred; a null or empty ErrorMessage falls back to the generic
	 * text.
	 */
	private void showError(BaseResult res) {
		if (res.ErrorMessage != null && res.ErrorMessage.length() > 0)
			setTextViewValue(R.id.omLblError, res.ErrorMessage);
		else
			setTextViewValue(R.id.omLblError, XQRes2.getString(R.string.omErrorGeneric));
		enablePage(false, false, true, false);
	}
	
	// ok per login
	@Override
	public void LoginCompleted(LoginResult res) {
		try {
			// A cancelled login changes nothing, so the wait panel stays on screen.
			if (res.IsCancelled)
				return;
			if (res.HasError) {
				showError(res);
				return;
			}
			// A result that is neither an error nor ok means no player exists for this device yet,
			// so the register panel is shown.
			if (res.IsOk) {
				MPContext.PlayerId = res.PlayerId;
				MPContext.Passcode = res.Passcode;
				MPContext.PlayerName = res.PlayerName;
				// This is true only when the login follows a successful registration, so the new
				// passcode is shown to the player exactly once.
				if (showRegisterMessage) {
					showRegisterMessage = false;
					showAlert(XQRes2.getString(R.string.omRegisterComplete) +
							"\n" + MPContext.Passcode);
				}
				showPlayer();
				loadInfoMessages();
			} else {
				// richiede registrazione
				showRegister();
			}
		} catch (Exception ex) {
			showError(ex);
		}
	}

	private void loadInfoMessages() {
		// carica l'ultimo messaggio salvato
		InfoMessage info = InfoMessagesStorage.getLastMessage(this);
		// A cached message with a positive number is shown at once. Its number, or 0 when nothing
		// is stored, is then passed to GetInfoMessages.
		if (info != null && info.MessageNum > 0)
			loadInfoMessage(info.MessageText);
		// richiede nuovi messaggi
		if (!messagesLoaded) {
			messagesLoaded = true;
			if (mp != null)
				mp.GetInfoMessages(info != null ? info.MessageNum : 0);
		}
	}
	
	private void loadInfoMessage(String text) {
		if (text != null && text.length() > 0)
			setTextViewValue(R.id.omLblServerMessage, text);
	}
	
	// ok info message
	@Override
	public void InfoMessagesCompleted(InfoMessagesResult res) {
		try {
			// A failed request only replaces the message label text; the main panel stays visible.
			if (res.HasError) {
				loadInfoMessage(XQRes2.getString(R.string.omErrorLoadingMessages));
			} else {
				// When the result has no data or is not ok, the cached message stays on screen. A
				// new message is stored so the next visit can show it at once.
				if (!res.HasNoData) {
					if (res.IsOk) {
						// salva il messaggio e lo visualizza
						InfoMessage info = new InfoMessage();
						info.MessageNum = res.MessageNum;
						info.MessageText = res.MessageText;
						InfoMessagesStorage.storeMessage(this, info);
						loadInfoMessage(info.MessageText);
					}
				}
			}
		} catch (Exception ex) {
			loadInfoMessage(XQRes2.getString(R.string.omErrorLoadingMessages));
		}
	}
	
	// registrazione
	protected void registerPlayer() {
		try {
			// checkData shows a toast for a blank name and returns false, so neither the wait
			// panel nor a request happens in that case.
			if (!checkData()) return;
			enablePage(false, false, false, true);
			EditText txtEditName = (EditText) findViewById(R.id.omTxtEditName);
			editingPlayerName = txtEditName.getText().toString().trim();
			mp.Register(editingPlayerName);
		} catch (Exception ex) {
			showError(ex);
		}
	}
	
	// ok Registration
	@Override
	public void RegisterCompleted(RegisterResult res) {
		try {
			if (res.IsCancelled)
				return;
			if (!res.HasError) {
				// If the name is taken, the screen goes back to the register panel and the typed
				// name stays in the field.
				if (res.AlreadyExists) {
					enablePage(true, false, false, false);
					Toast.makeText(this, XQRes2.getString(R.string.omErrorAlreadyExist), Toast.LENGTH_LONG)
						.show();
				} else if (res.IsOk) {
					showRegisterMessage = true;
					// initView shows the wait panel and logs in again. Because showRegisterMessage
					// is now set, LoginCompleted will display the passcode.
					initView();
				}
			} else {
				showError(res);
			}
		} catch (Exception ex) {
			showError(ex);
		}
	}
	
	private boolean checkData() {
		EditText txtEditName = (EditText) findViewById(R.id.omTxtEditName);
		// A missing name and a name made only of spaces are both rejected.
		if (txtEditName.getText() == null || txtEditName.getText().toString().trim().length() == 0) {
			Toast.makeText(this, XQRes2.getString(R.string.omWrnSelectNickname), Toast.LENGTH_LONG)
				.show();
			return false;
		}
		return true;
	}

	private void showRegister() {
		
		// name
		EditText txtEditName = (EditText) findViewById(R.id.omTxtEditName);
		// A default is filled in only when the field is blank, so a name already in the field is
		// kept.
		if ((txtEditName.getText() == null || txtEditName.getText().toString().trim().length() == 0)) {
			Random r = new Random();
			// nextInt(899999) gives a value from 0 to 899998; adding 100000 gives 100000 to
			// 999998, so the default name always has six digits, from Player100000 to
			// Player999998.
			int rand = r.nextInt(899999);
			rand += 100000;
			txtEditName.setText("Player" + rand);
		}
		
		enablePage(true, false, false, false);
	}
	
	private void showPlayer() {
		setTextViewValue(R.id.omLblPlayerName, MPContext.PlayerName);
		enablePage(false, true, false, false);
	}

	// edita il nome del giocatore
	protected void editName() {
		
		try {
			final EditText input = new EditText(this);
			input.setText(MPContext.PlayerName);
			input.setSingleLine(true);
			// Input is capped at 25 characters, and the ok button trims the text before sending
			// it.
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
			new AlertDialog.Builder(this)
		    .setTitle(XQRes2.getString(R.string.omEditTitle))
		    .setMessage(XQRes2.getString(R.string.omEditNickname))
		    .setView(input)
		    .setPositiveButton(R.string.std_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            updatePlayerName(input.getText().toString().trim());
		        }
		    }).setNegativeButton(R.string.std_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Canceled.
		        }
		    }).show();
		
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}

	private void updatePlayerName(String name) {
		try {
			// A name that is empty after trimming sends nothing, and the main panel stays visible.
			if (name == null || name.length() <= 0) return;
			enablePage(false, false, false, true);
			editingPlayerName = name;
			// The name is remembered so the callback can commit it only if the update succeeds.
			mp.UpdatePlayer(MPContext.PlayerId, name);
		} catch (Exception ex) {
			handleError(ex, false);
			// The wait panel was shown above, so a failure to send the request brings the main
			// panel back.
			showPlayer();
		}
	}
	
	@Override
	public void UpdatePlayerCompleted(UpdatePlayerResult res) {
		try {
			if (res.IsCancelled)
				return;
			if (res.HasError) {
				// The server's ErrorMessage is added to the generic error text; the finally block
				// still restores the main panel.
				Toast.makeText(this, XQRes2.getString(R.string.std_error_message) + "\n" + res.ErrorMessage, Toast.LENGTH_LONG).show();
				return;
			}
			if (res.AlreadyExists)
				Toast.makeText(this, XQRes2.getString(R.string.omErrorAlreadyExist), Toast.LENGTH_LONG).show();
			else if (res.IsOk)
				MPContext.PlayerName = editingPlayerName;
		} catch (Exception ex) {
			handleError(ex, false);
		} finally {
			// This runs on every path, including both early returns, so a cancelled update also
			// goes back to the main panel, unlike a cancelled login.
			showPlayer();
		}
	}
	
	private void showPasscode() {
		try {
			showAlert(XQRes2.getString(R.string.omShowPasscode) + "\n" + MPContext.Passcode);
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}

	// eventi
	
	public void onlineMainEditPlayer(View view) {
		editName();
	}

	public void onlineMainShowPasscode(View view) {
		showPasscode();
	}
	
	public void onlineMainSearchQuests(View view) {
		try {
			// The inherited continueMusic flag is set before starting the search screen, as the
			// other two navigation handlers also do.
			continueMusic = true;
			startActivity(new Intent(this, OnlineSearchActivity.class));
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	public void onlineMainHelp(View view) {
		try {
			continueMusic = true;
			startActivity(new Intent(this, OnlineAboutActivity.class));
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
	
	public void onlineMainRegister(View view) {
		registerPlayer();
	}
	
	public void onlineMainAchievements(View view) {
		try {
			continueMusic = true;
			startActivity(new Intent(this, AchievementsListActivity.class));
		} catch (Exception ex) {
			handleError(ex, false);
		}
	}
}
