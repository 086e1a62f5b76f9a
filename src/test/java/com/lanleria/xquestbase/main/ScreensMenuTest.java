/*
 * Drives the main menu under Robolectric by building real activities, clicking their views and
 * reading back what they save or start. Static helpers, also used by other test classes, open the
 * main screen, tap a view by its caption, follow the next started activity and run tasks queued on
 * the main looper. XQContext.settings is cleared before each test so no value held there carries
 * over from another test. The tests then check the sound toggle, the options screen, outgoing link
 * intents, how often the review prompt appears and the question shown on exit.
 */
package com.lanleria.xquestbase.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.controls.FacebookButtonView;
import com.lanleria.xquestbase.controls.OkCancelDialog;
import com.lanleria.xquestbase.controls.ReviewAppDialog;
import com.lanleria.xquestbase.controls.TwitterButtonView;
import com.lanleria.xquestbase.controls.WWWButtonView;
import com.lanleria.xquestbase.domain.GameOptions;
import com.lanleria.xquestbase.domain.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The main menu and the screens it opens: sound, options, credits, links out, review prompt, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensMenuTest {

	@Before
	public void setUp() {
		XQContext.settings = null;
	}

	/**
	 * Runs every task queued on the main looper. It is called after clicks whose effect is posted
	 * rather than applied at once, such as dialog buttons, so the assertions that follow see the
	 * result.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds MainActivity through create, start and resume and returns it. Each call is a fresh
	 * start of the menu, and the review-prompt test counts on that.
	 */
	public static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the view showing the given caption, as a person would. */
	public static void tapText(Activity a, int textId) {
		ArrayList<View> views = new ArrayList<View>();
		// Collects every view in the window whose text matches the caption. If no view matches,
		// get(0) throws IndexOutOfBoundsException and the test fails.
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// Only the first match is clicked, so the caption must be unique on screen for the tap to
		// hit the intended view.
		views.get(0).performClick();
		idle();
	}

	/**
	 * Reads the last intent the given activity started and asserts that it targets cls. It then
	 * builds that activity from the same intent, so any extras reach the new screen. If nothing
	 * was started, the intent is null and the test fails with a NullPointerException.
	 */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Depth-first, pre-order search. It returns v itself if v is an instance of cls, otherwise the
	 * first match among its children in child order, otherwise null.
	 */
	public static View firstOfClass(View v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstOfClass(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Returns the drawable resource id that the ImageView with this id was created from, read
	 * through Robolectric's drawable shadow, so it can be compared with R.drawable values.
	 */
	private static int shownImage(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundButtonTurnsMusicAndSoundOffAndOnAndSavesIt() {
		MainActivity main = openMain();
		// Sound and music start switched on for a fresh install.
		assertEquals(R.drawable.soundmusic_on, shownImage(main, R.id.mainBtnToggleSound));

		// One tap turns music and sound off together and stores them at once. GameSettings.load
		// sees the change without the activity being paused.
		main.findViewById(R.id.mainBtnToggleSound).performClick();
		GameSettings saved = GameSettings.load(main);
		assertFalse(saved.isMusicOn);
		assertFalse(saved.isSoundOn);
		assertEquals(R.drawable.soundmusic_off, shownImage(main, R.id.mainBtnToggleSound));

		// A new start reads the saved choice.
		assertEquals(R.drawable.soundmusic_off, shownImage(openMain(), R.id.mainBtnToggleSound));
		// A second tap on the first instance switches both back on.
		main.findViewById(R.id.mainBtnToggleSound).performClick();
		assertTrue(GameSettings.load(main).isMusicOn && GameSettings.load(main).isSoundOn);
	}

	@Test
	public void optionsAreSavedAndReadBack() {
		MainActivity main = openMain();
		tapText(main, R.string.mainSettings);
		ActivityController<GameOptionsActivity> c = follow(main, GameOptionsActivity.class);
		GameOptionsActivity options = c.get();
		assertTrue(((CheckBox) options.findViewById(R.id.goCheckMusic)).isChecked());
		// The auto-dice default is only recorded here, and the later checks compare against its
		// inverse.
		boolean autoDice = ((CheckBox) options.findViewById(R.id.goCheckAutoDice)).isChecked();
		// The medium FPS choice is labelled 25 and is the one selected by default.
		assertEquals("25", ((RadioButton) options.findViewById(R.id.goRadFpsMedium)).getText().toString());
		assertTrue(((RadioButton) options.findViewById(R.id.goRadFpsMedium)).isChecked());

		options.findViewById(R.id.goCheckSfx).performClick();
		options.findViewById(R.id.goCheckAutoDice).performClick();
		options.findViewById(R.id.goCheckHideCharStats).performClick();
		options.findViewById(R.id.goRadSizeHuge).performClick();
		((SeekBar) options.findViewById(R.id.goSldScrollSpeed)).setProgress(7);
		options.findViewById(R.id.goRadFpsHigh).performClick();
		// Sound is saved at once, the rest when the screen goes away.
		assertFalse(GameSettings.load(options).isSoundOn);
		// Pausing, stopping and destroying the screen is what writes the remaining options. A
		// check made before this would still see the old values.
		c.pause().stop().destroy();

		GameSettings saved = GameSettings.load(options);
		assertTrue(saved.isMusicOn);
		assertEquals(!autoDice, saved.gameOptions.enableAutoDice);
		assertTrue(saved.gameOptions.hideCharStats);
		assertEquals(GameOptions.TILE_COUNT_HUGE, saved.gameOptions.gameTileCount);
		assertEquals(7, saved.gameOptions.mapScrollSpeed);
		// Choosing high FPS stores a limit of 30.
		assertEquals(30, saved.gameOptions.limitFps);

		// Cleared so that the rebuilt screen loads the stored settings again.
		XQContext.settings = null;
		options = Robolectric.buildActivity(GameOptionsActivity.class).setup().get();
		assertFalse(((CheckBox) options.findViewById(R.id.goCheckSfx)).isChecked());
		assertEquals(!autoDice, ((CheckBox) options.findViewById(R.id.goCheckAutoDice)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.goRadSizeHuge)).isChecked());
		assertEquals(7, ((SeekBar) options.findViewById(R.id.goSldScrollSpeed)).getProgress());
		assertTrue(((RadioButton) options.findViewById(R.id.goRadFpsHigh)).isChecked());
	}

	/**
	 * Clicks the view and returns the intent the activity started in response, or null if none was
	 * started.
	 */
	private static Intent tapAndGetIntent(Activity a, View v) {
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void creditsLinkToFacebookTwitterAndWebSite() {
		MainActivity main = openMain();
		main.findViewById(R.id.mainBtnInfo).performClick();
		CreditsActivity credits = follow(main, CreditsActivity.class).get();
		View root = credits.getWindow().getDecorView();

		// Each link button starts an ACTION_VIEW intent, and only the host of its URI is checked.
		Intent fb = tapAndGetIntent(credits, firstOfClass(root, FacebookButtonView.class));
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("www.facebook.com", fb.getData().getHost());
		assertEquals("twitter.com", tapAndGetIntent(credits, firstOfClass(root, TwitterButtonView.class)).getData().getHost());
		assertEquals("www.studio.example", tapAndGetIntent(credits, firstOfClass(root, WWWButtonView.class)).getData().getHost());
	}

	@Test
	public void menuRatesSharesOpensFacebookAndTheFullVersion() {
		MainActivity main = openMain();
		// The version label shows XQContext.appVersion exactly.
		assertEquals(XQContext.appVersion, ((TextView) main.findViewById(R.id.mainLabelVersion)).getText().toString());

		Intent rate = tapAndGetIntent(main, main.findViewById(R.id.mainBtnRate));
		assertEquals(XQContext.rateUrl, rate.getDataString());

		// Sharing goes through a chooser. The send intent itself travels as the chooser's
		// EXTRA_INTENT and carries the app message as text and a string resource as subject.
		Intent chooser = tapAndGetIntent(main, main.findViewById(R.id.mainBtnShare));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(XQContext.shareAppMessage, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.std_share_message), share.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals("www.facebook.com", tapAndGetIntent(main, main.findViewById(R.id.mainBtnFacebook)).getData().getHost());

		// The free version shows "Get the full version", which opens the store page.
		View pro = main.findViewById(R.id.mainBtnGetPro);
		assertEquals(View.VISIBLE, pro.getVisibility());
		Intent store = tapAndGetIntent(main, pro);
		// The store link uses the market scheme, with the package name in the id query parameter.
		assertEquals("market", store.getData().getScheme());
		assertEquals("com.lanleria.xquestultimate", store.getData().getQueryParameter("id"));
	}

	/**
	 * The activity from the most recent startAndGetReviewPrompt call. It is kept so the test can
	 * read what was started after the prompt's OK button.
	 */
	private static MainActivity lastStart;

	/**
	 * Opens a new main screen and returns the review dialog it showed, or null. A dialog counts
	 * only if it differs from the latest dialog before this start, is a ReviewAppDialog and is
	 * showing, so a prompt from an earlier start is never taken for a new one.
	 */
	private static ReviewAppDialog startAndGetReviewPrompt() {
		Dialog before = ShadowDialog.getLatestDialog();
		lastStart = openMain();
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != before && latest instanceof ReviewAppDialog && latest.isShowing() ? (ReviewAppDialog) latest : null;
	}

	@Test
	public void reviewPromptEveryFifthStartUntilAnswered() {
		// Starts 1 to 4 show no prompt, and start 5 shows it.
		for (int start = 1; start <= 4; start++)
			assertNull(startAndGetReviewPrompt());
		ReviewAppDialog prompt = startAndGetReviewPrompt();
		// Choosing Later postpones the prompt: starts 6 to 9 again show nothing, and start 10
		// prompts again.
		prompt.findViewById(R.id.mrdButtonLater).performClick();
		idle();
		for (int start = 6; start <= 9; start++)
			assertNull(startAndGetReviewPrompt());

		prompt = startAndGetReviewPrompt();
		// OK closes the dialog and opens XQContext.rateUrl from the activity that showed it.
		prompt.findViewById(R.id.mrdButtonOK).performClick();
		idle();
		assertFalse(prompt.isShowing());
		assertEquals(XQContext.rateUrl, shadowOf(lastStart).getNextStartedActivity().getDataString());
		// The answer is kept: no more prompts.
		for (int start = 11; start <= 15; start++)
			assertNull(startAndGetReviewPrompt());
	}

	@Test
	public void backOnMainMenuAsksBeforeLeaving() {
		MainActivity main = openMain();
		// Back does not finish the activity at once. It shows an OkCancelDialog titled with
		// cdTitle.
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OkCancelDialog);
		assertEquals(main.getString(R.string.cdTitle), ((TextView) dialog.findViewById(R.id.cdLabelTitle)).getText().toString());
		// Cancel keeps the main activity running.
		dialog.findViewById(R.id.cdButtonCancel).performClick();
		idle();
		assertFalse(main.isFinishing());

		// Back on the question counts as yes.
		main.onBackPressed();
		// Pressing back on the dialog itself confirms, and the main activity finishes.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(main.isFinishing());
	}
}
