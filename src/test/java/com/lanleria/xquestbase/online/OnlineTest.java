/*
 * Runs the online screens against a local GameServer that is constructed with 0 and started for
 * each test, with one quest published and a welcome message posted. MPContext.ServerUrl is then
 * set to the server's base URL. The screens call the server off the main thread, so every step
 * clicks a view and then waits with waitFor, which runs main-looper tasks until a condition on the
 * screen holds. The tests cover registration and login, nickname clashes and renames, listing,
 * downloading, rating and deleting a quest, update marks after a new publish, and how maintenance
 * and an unreachable server are shown.
 */
package com.lanleria.xquestbase.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.common.common.RestClient;
import com.lanleria.stubs.gameserver.GameServer;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.engine.LevelHelper;
import com.lanleria.xquestbase.engine.storage.OnlineStorageHelper;
import com.lanleria.xquestbase.main.MainActivity;
import com.lanleria.xquestbase.main.OnlineAboutActivity;
import com.lanleria.xquestbase.main.OnlineMainActivity;
import com.lanleria.xquestbase.main.OnlineSearchActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The online screens against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Folder of the quest that setUp publishes. Each test therefore starts with exactly one quest
     * on the server, listed as The Cellar.
     */
    private static final File CELLAR = new File("stubs/gameserver/quests/cellar");
    /**
     * Message posted to the server, which the main screen must show after login.
     */
    private static final String WELCOME = "Welcome to the quest server.";

    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0);
        server.start();
        server.publish(CELLAR);
        server.postMessage(WELCOME);
        // The screens read the server address from this static field, so it is set before any
        // activity is built.
        MPContext.ServerUrl = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        // The null check covers serverErrorsReachTheScreen, which stops the server itself and
        // clears the field.
        if (server != null) server.stop();
    }

    @Test
    public void registerThenLogInWithPasscodeMessageAndAbout() throws Exception {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        // Calls the menu's online handler directly with a null view, then builds the online screen
        // from the intent it started.
        menu.mainOnline(null);
        OnlineMainActivity online = Robolectric.buildActivity(OnlineMainActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        waitFor(() -> visible(online, R.id.omPanelRegister));
        EditText name = online.findViewById(R.id.omTxtEditName);
        // A fresh device sees the register panel with a suggested name: Player followed by six
        // digits.
        assertTrue(name.getText().toString().matches("Player\\d{6}"));

        name.setText("Ann");
        online.findViewById(R.id.omBtnRegister).performClick();
        // Waits for the server message as well as the main panel before reading the message.
        waitFor(() -> visible(online, R.id.omPanelMain) && !text(online, R.id.omLblServerMessage).isEmpty());
        assertEquals("Ann", text(online, R.id.omLblPlayerName));
        assertEquals(WELCOME, text(online, R.id.omLblServerMessage));
        // The completion dialog's title holds the success text on its first line and the passcode
        // on its second. Showing the passcode later must give the same code.
        String[] registered = dialogText().split("\n");
        assertEquals(online.getString(R.string.omRegisterComplete), registered[0]);
        online.findViewById(R.id.omBtnShowPasscode).performClick();
        assertEquals(online.getString(R.string.omShowPasscode) + "\n" + registered[1], dialogText());

        // the same device later: logged in at once, the message kept from the first visit
        OnlineMainActivity again = Robolectric.setupActivity(OnlineMainActivity.class);
        waitFor(() -> visible(again, R.id.omPanelMain));
        assertEquals("Ann", text(again, R.id.omLblPlayerName));
        assertEquals(WELCOME, text(again, R.id.omLblServerMessage));

        again.findViewById(R.id.omBtnHelp).performClick();
        Activity about = Robolectric.buildActivity(OnlineAboutActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(!about.isFinishing());
    }

    @Test
    public void takenNicknameThenChangeNickname() throws Exception {
        // Registers Bob from another device by calling createplayer directly, so the name is taken
        // before this device registers.
        RestClient other = new RestClient(server.getBaseUrl() + "createplayer.php");
        other.AddParam("d", "another-device");
        other.AddParam("n", "Bob");
        other.AddParam("t", "AND.15");
        other.AddParam("v", "100");
        other.Execute(RestClient.RequestMethod.GET);

        OnlineMainActivity online = Robolectric.setupActivity(OnlineMainActivity.class);
        String taken = online.getString(R.string.omErrorAlreadyExist);
        waitFor(() -> visible(online, R.id.omPanelRegister));
        ((EditText) online.findViewById(R.id.omTxtEditName)).setText("bob");
        online.findViewById(R.id.omBtnRegister).performClick();
        // Lower-case bob still counts as taken: a toast shows omErrorAlreadyExist and the register
        // panel stays.
        waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()) && visible(online, R.id.omPanelRegister));

        ((EditText) online.findViewById(R.id.omTxtEditName)).setText("Ann");
        online.findViewById(R.id.omBtnRegister).performClick();
        waitFor(() -> visible(online, R.id.omPanelMain));

        // The toast record is reset so the next wait cannot pass on the earlier toast.
        ShadowToast.reset();
        rename(online, "Bob");
        // Renaming to a taken name keeps the old nickname, Ann.
        waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()) && visible(online, R.id.omPanelMain));
        assertEquals("Ann", text(online, R.id.omLblPlayerName));

        rename(online, "Anna");
        waitFor(() -> "Anna".equals(text(online, R.id.omLblPlayerName)));
        // The new name also holds on a later screen built from stored state.
        OnlineMainActivity again = Robolectric.setupActivity(OnlineMainActivity.class);
        waitFor(() -> "Anna".equals(text(again, R.id.omLblPlayerName)));
    }

    @Test
    public void listDownloadRateAndDeleteAQuest() throws Exception {
        // registered reuses an existing login or registers Ann first.
        OnlineSearchActivity search = openSearch(registered("Ann"));
        ListView list = search.findViewById(R.id.osDataList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The Cellar", text(row(list), R.id.osItemName));
        assertEquals("en,it", text(row(list), R.id.osItemLblLanguages));
        assertEquals(View.GONE, row(list).findViewById(R.id.osItemIconDownloaded).getVisibility());

        // The first tap downloads the quest. The row gains its downloaded mark and a completion
        // dialog is shown.
        list.performItemClick(null, 0, 0);
        waitFor(() -> row(list).findViewById(R.id.osItemIconDownloaded).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.omDownloadComplete), dialogText());
        assertEquals("The Cellar", LevelHelper.getDownloadedQuests(search).get(0).GetCurrentTranslatedData().Title);

        // Tapping a quest that is already downloaded opens its settings dialog instead.
        list.performItemClick(null, 0, 0);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("The Cellar", ((TextView) settings.findViewById(R.id.osdLblName)).getText().toString());
        // Four stars: the rate panel shows again when the call finishes, and the stored copy keeps
        // a MyRating of 4.
        settings.findViewById(R.id.osdRate4).performClick();
        waitFor(() -> settings.findViewById(R.id.osdPanelRate).getVisibility() == View.VISIBLE);
        assertEquals(4, OnlineStorageHelper.GetDownloadedQuests(search).get(0).MyRating);

        // Delete closes the dialog and removes the local copy along with the row's downloaded
        // mark.
        settings.findViewById(R.id.osdPanelDelete).performClick();
        waitFor(() -> !settings.isShowing());
        assertEquals(View.GONE, row(list).findViewById(R.id.osItemIconDownloaded).getVisibility());
        assertTrue(OnlineStorageHelper.GetDownloadedQuests(search).isEmpty());

        // the server counted the download and took 4 stars as the rating
        ListView again = openSearch(registered("Ann")).findViewById(R.id.osDataList);
        assertEquals("4.0", text(row(again), R.id.osItemLblRating));
        assertEquals("1", text(row(again), R.id.osItemLblDownloads));
    }

    @Test
    public void newVersionMarkGoesAwayOnceDownloaded() throws Exception {
        OnlineMainActivity online = registered("Ann");
        ListView list = openSearch(online).findViewById(R.id.osDataList);
        list.performItemClick(null, 0, 0);
        waitFor(() -> row(list).findViewById(R.id.osItemIconDownloaded).getVisibility() == View.VISIBLE);

        // Publishing the same folder again puts version 2 on the server, so the downloaded copy is
        // out of date.
        server.publish(CELLAR);
        ListView updated = openSearch(online).findViewById(R.id.osDataList);
        assertEquals(View.VISIBLE, row(updated).findViewById(R.id.osItemIconUpdate).getVisibility());
        assertEquals("2", text(row(updated), R.id.osItemLblVersion));

        // Downloading again clears the update mark.
        updated.performItemClick(null, 0, 0);
        waitFor(() -> row(updated).findViewById(R.id.osItemIconDownloaded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(updated).findViewById(R.id.osItemIconUpdate).getVisibility());
    }

    @Test
    public void serverErrorsReachTheScreen() throws Exception {
        // In maintenance mode the screen shows the error panel with omMaintenanceError.
        server.setMaintenance(true);
        OnlineMainActivity online = Robolectric.setupActivity(OnlineMainActivity.class);
        waitFor(() -> visible(online, R.id.omPanelError));
        assertEquals(online.getString(R.string.omMaintenanceError), text(online, R.id.omLblError));

        // The server is stopped and the field cleared, so stopServer does not stop it a second
        // time. A new screen then shows omCommunicationError.
        server.stop();
        server = null;
        OnlineMainActivity offline = Robolectric.setupActivity(OnlineMainActivity.class);
        waitFor(() -> visible(offline, R.id.omPanelError));
        assertEquals(online.getString(R.string.omCommunicationError), text(offline, R.id.omLblError));
    }

    /**
     * Opens the online screen and registers the nickname only when the register panel shows. A
     * device that already has a player is used as it is.
     */
    private OnlineMainActivity registered(String nickname) throws Exception {
        OnlineMainActivity online = Robolectric.setupActivity(OnlineMainActivity.class);
        waitFor(() -> visible(online, R.id.omPanelRegister) || visible(online, R.id.omPanelMain));
        if (visible(online, R.id.omPanelRegister)) {
            ((EditText) online.findViewById(R.id.omTxtEditName)).setText(nickname);
            online.findViewById(R.id.omBtnRegister).performClick();
            waitFor(() -> visible(online, R.id.omPanelMain));
        }
        return online;
    }

    /**
     * Clicks search, builds OnlineSearchActivity from the started intent, and waits until its list
     * view is visible before returning it.
     */
    private static OnlineSearchActivity openSearch(OnlineMainActivity online) throws Exception {
        online.findViewById(R.id.omBtnSearchQuests).performClick();
        OnlineSearchActivity search = Robolectric.buildActivity(OnlineSearchActivity.class,
                shadowOf(online).getNextStartedActivity()).setup().get();
        waitFor(() -> visible(search, R.id.osDataList));
        return search;
    }

    /**
     * Opens the edit dialog, types into its EditText view and confirms with the positive button.
     * The caller waits for the outcome.
     */
    private static void rename(OnlineMainActivity online, String nickname) {
        online.findViewById(R.id.omBtnEditPlayer).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(nickname);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View row(ListView list) {
        // Builds a fresh view for row 0 from the adapter, so it reflects the adapter's current
        // data rather than a view already on screen.
        return list.getAdapter().getView(0, null, list);
    }

    private static String dialogText() {
        // Title text of the latest dialog, where the online dialogs put their message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.odLabelTitle)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the server calls run on their background threads and their results reach the screen. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds. Each pass first runs queued main-looper tasks, so that
        // results posted by background calls are applied, then tests the condition and sleeps 10
        // ms. A timeout fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }
}
