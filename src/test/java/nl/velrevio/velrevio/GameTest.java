/*
 * Robolectric tests of the game pages in the programme item pager, driven through App's helpers
 * against the club server. An edit taps a label, sets the NumberPicker, SeekBar or text in the
 * dialog that opens, and taps OK. The save then runs as an AsyncTask, which App.start makes run at
 * once unless App.hold holds it back. Each test checks both what the page shows and, where it
 * matters, what Account stores, along with sections that load once, player and position editing,
 * refused saves, sharing and how scores are split for display.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Programme row 1 is the next home game, row 3 the cup game after it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Returns the child at that index in a section's container; 0 is the first row.
     */
    private static View row(View page, int section, int index) {
        return ((ViewGroup) page.findViewById(section)).getChildAt(index);
    }

    /**
     * Sets the score in the latest dialog's NumberPicker and confirms it with OK.
     */
    private static void score(View label, int value) {
        label.performClick();
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.numberpicker_score)).setValue(value);
        App.ok();
    }

    /**
     * Sets the figure in the latest dialog's SeekBar; the page shows the progress divided by ten,
     * so 75 shows as "7.5".
     */
    private static void figure(View label, int progress) {
        label.performClick();
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar_figure)).setProgress(progress);
        App.ok();
    }

    /**
     * Searches only game entries, because a training in the stored programme can share a game's
     * id.
     */
    private static msoProgram stored(MainActivity main, int id) {
        for (msoProgram item : Account.getProgrammForDisplay(main)) {
            if (item.isGame && item.id == id) {
                return item;
            }
        }
        throw new AssertionError("no game " + id);
    }

    @Test
    public void trainerEditsScoresAndRemarksOfAGame() {
        // Tapping programme row 1 opens the pager at page 1, so the pager's positions match the
        // rows.
        MainActivity main = App.openProgrammRow(1);
        View page = App.page(main, 1).getView();
        assertEquals("Lindenhof 1", App.text(page, R.id.game_hometeam));
        assertEquals("Riverside 1", App.text(page, R.id.game_awayteam));
        assertEquals("14:30", App.text(page, R.id.game_time));

        score(page.findViewById(R.id.game_homescore), 2);
        score(page.findViewById(R.id.game_awayscore), 1);
        App.edit(page.findViewById(R.id.game_remarks), "Wet field");

        assertEquals("2", App.text(page, R.id.game_homescore));
        assertEquals("1", App.text(page, R.id.game_awayscore));
        assertEquals("Wet field", App.text(page, R.id.game_remarks));
        // The two scores are stored together as "home - away", here "2 - 1".
        assertEquals("2 - 1", stored(main, 4).score);
        assertEquals("Wet field", stored(main, 4).remarks);
    }

    @Test
    public void savingSpinnerStaysOnBackUntilTheSaveReturns() {
        MainActivity main = App.openProgrammRow(1);
        View page = App.page(main, 1).getView();
        // The save is held back so the request stays in progress while the spinner is checked; the
        // spinner's fragment is found by the saving_data string as its tag.
        List<Runnable> saving = App.hold();
        App.edit(page.findViewById(R.id.game_remarks), "Wet field");
        Dialog spinner = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.saving_data))).getDialog();
        // Back must not close the spinner while a save is running.
        spinner.onBackPressed();
        assertTrue(spinner.isShowing());

        // Running the held save lets its completion close the spinner and show the new remark.
        App.release(saving);
        assertFalse(spinner.isShowing());
        assertEquals("Wet field", App.text(page, R.id.game_remarks));
    }

    @Test
    public void sectionsOpenOnceAndOfferMapsAndDialer() {
        MainActivity main = App.openProgrammRow(1);
        View page = App.page(main, 1).getView();

        // The opponent section loads its data on the first tap and becomes visible.
        page.findViewById(R.id.textview_opponent_data).performClick();
        App.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.opponent_data_form).getVisibility());
        assertEquals("FC Riverside", App.text(page, R.id.textViewClubName));
        assertEquals("Rivierweg 5, Riverton, Netherlands", App.text(page, R.id.textViewClubAddress));
        page.findViewById(R.id.textViewClubAddress).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Only the scheme is checked here; the address query itself is covered by the data
        // screen's test.
        assertEquals("geo", maps.getData().getScheme());
        page.findViewById(R.id.textViewClubPhone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020 555 0101", dial.getData().toString());

        View history = page.findViewById(R.id.textview_gamehistory);
        history.performClick();
        App.idle();
        // The first tap loads two history rows.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.lineairlayout_gamehistory)).getChildCount());
        history.performClick();
        // A second tap only hides the section (GONE).
        assertEquals(View.GONE, page.findViewById(R.id.lineairlayout_gamehistory).getVisibility());
        history.performClick();
        App.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lineairlayout_gamehistory).getVisibility());
        // A third tap shows it again with still two rows, so the rows are not loaded and added a
        // second time.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.lineairlayout_gamehistory)).getChildCount());
    }

    @Test
    public void analysisRemarkNeedsAFigureFirst() {
        MainActivity main = App.openProgrammRow(1);
        View page = App.page(main, 1).getView();
        page.findViewById(R.id.textview_gameAnalysis).performClick();
        App.idle();
        // The analysis section has three rows, with Attack first.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.lineairlayout_gameAnalysis)).getChildCount());
        View attack = row(page, R.id.lineairlayout_gameAnalysis, 0);
        assertEquals("Attack", App.text(attack, R.id.game_analysis_name));

        attack.findViewById(R.id.game_analysis_remark).performClick();
        // Tapping a remark before any figure is set shows this toast instead of an edit dialog.
        assertEquals(main.getString(R.string.enterFigureFirst), ShadowToast.getTextOfLatestToast());

        figure(attack.findViewById(R.id.game_analysis_figure), 75);
        assertEquals("7.5", App.text(attack, R.id.game_analysis_figure));
        App.edit(attack.findViewById(R.id.game_analysis_remark), "Fast wings");
        assertEquals("Fast wings", App.text(attack, R.id.game_analysis_remark));
    }

    @Test
    public void trainerEditsPlayersAndRefreshesPositions() {
        MainActivity main = App.openProgrammRow(3);
        View page = App.page(main, 3).getView();
        page.findViewById(R.id.textview_gamePlayers).performClick();
        App.idle();
        // Four rows, with the trainer first; the trainer's figure and goals are hidden but still
        // take their space (INVISIBLE).
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.lineairlayout_gamePlayers)).getChildCount());
        View trainer = row(page, R.id.lineairlayout_gamePlayers, 0);
        assertEquals("Dana Demo", App.text(trainer, R.id.gameperson_name));
        assertEquals(View.INVISIBLE, trainer.findViewById(R.id.gameperson_figure).getVisibility());
        assertEquals(View.INVISIBLE, trainer.findViewById(R.id.gameperson_scored).getVisibility());

        View player = row(page, R.id.lineairlayout_gamePlayers, 1);
        figure(player.findViewById(R.id.gameperson_figure), 80);
        App.edit(player.findViewById(R.id.gameperson_remarks), "Clean sheet");
        score(player.findViewById(R.id.gameperson_scored), 1);
        assertEquals("8.0", App.text(player, R.id.gameperson_figure));
        figure(player.findViewById(R.id.gameperson_figure), 79);
        // Figures keep one decimal: 80 shows as "8.0" and 79 as "7.9".
        assertEquals("7.9", App.text(player, R.id.gameperson_figure));
        assertEquals("Clean sheet", App.text(player, R.id.gameperson_remarks));
        assertEquals("1", App.text(player, R.id.gameperson_scored));
        assertEquals(main.getResources().getColor(R.color.ColorBlack),
                ((TextView) player.findViewById(R.id.gameperson_scored)).getCurrentTextColor());

        player.findViewById(R.id.gameperson_position).performClick();
        // Only the placeholder row is offered, because the recorded PositionsPullService start
        // never ran.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The refresh action loads the position types from the server; afterwards five options
        // appear, and option 1 is Keeper.
        App.action(main, R.id.action_refreshPositions);
        player.findViewById(R.id.gameperson_position).performClick();
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        App.idle();
        assertEquals("Keeper", App.text(player, R.id.gameperson_position));
    }

    @Test
    public void sectionsLoadAgainInARecreatedPage() {
        MainActivity main = App.openProgrammRow(3);
        App.page(main, 3).getView().findViewById(R.id.textview_gamePlayers).performClick();
        App.idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Jumping two pages away lets the pager destroy page 3, whose players section was open,
        // since by default the pager keeps only one page on each side.
        pager.setCurrentItem(1, false);
        App.idle();
        pager.setCurrentItem(3, false);
        App.idle();

        View page = App.page(main, 3).getView();
        page.findViewById(R.id.textview_gamePlayers).performClick();
        App.idle();
        // The rebuilt page loads its four player rows again when the section is opened.
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.lineairlayout_gamePlayers)).getChildCount());
    }

    @Test
    public void refusedSaveShowsTheServersTextAndKeepsTheLabel() {
        MainActivity main = App.openProgrammRow(1);
        ProgrammItemsFragment.ProgrammListFragment page = App.page(main, 1);
        String remarks = App.text(page.getView(), R.id.game_remarks);
        // The server does not know game 999, so it refuses the save and answers with its own text.
        page.mProgrammItem.id = 999;

        App.edit(page.getView().findViewById(R.id.game_remarks), "Never saved");
        assertEquals("Unknown game 999", ShadowToast.getTextOfLatestToast());
        // The server's text is shown as a toast, and the label keeps its earlier remark.
        assertEquals(remarks, App.text(page.getView(), R.id.game_remarks));
    }

    @Test
    public void itemPageSharesTheScreenAsJpeg() {
        MainActivity main = App.openProgrammRow(1);
        // The share action writes the screen to a JPEG file, which App.sharedJpeg checks through
        // the started chooser.
        App.action(main, R.id.action_share);
        App.sharedJpeg(main);
    }

    @Test
    public void scoreIsSplitWithPlaceholdersOnEditableGames() {
        MainActivity signedIn = App.signIn();
        String date = AccountTest.listDate(2);
        // Four games that differ only in their score and in whether they can be edited.
        Account.setProperty(signedIn, Account.MY_PROGRAMM, "["
                + "{\"isGame\":true,\"id\":50,\"date\":\"" + date + "\",\"remark\":\"\",\"score\":\"3 - 1\",\"isEditable\":true},"
                + "{\"isGame\":true,\"id\":51,\"date\":\"" + date + "\",\"remark\":\"\",\"score\":\"2 - \",\"isEditable\":true},"
                + "{\"isGame\":true,\"id\":52,\"date\":\"" + date + "\",\"remark\":\"\",\"score\":\"\",\"isEditable\":true},"
                + "{\"isGame\":true,\"id\":53,\"date\":\"" + date + "\",\"remark\":\"\",\"score\":\"\",\"isEditable\":false}]");
        // A new MainActivity is built so the programme list reads the replaced data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle();
        shadowOf((ListView) main.findViewById(R.id.listviewprogramm)).performItemClick(0);
        App.idle();

        // "3 - 1" splits into 3 and 1, while a missing part shows as "..." on an editable game.
        // The empty remark shows "..." as well. The game that cannot be edited shows empty text
        // everywhere.
        String[][] expected = {{"3", "1", "..."}, {"2", "...", "..."}, {"...", "...", "..."}, {"", "", ""}};
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < expected.length; i++) {
            pager.setCurrentItem(i, false);
            App.idle();
            View page = App.page(main, i).getView();
            assertEquals(expected[i][0], App.text(page, R.id.game_homescore));
            assertEquals(expected[i][1], App.text(page, R.id.game_awayscore));
            assertEquals(expected[i][2], App.text(page, R.id.game_remarks));
        }
        // The score on a game that cannot be edited has no click listener, so it cannot be
        // changed.
        assertFalse(App.page(main, 3).getView().findViewById(R.id.game_homescore).hasOnClickListeners());
        // The loop ends on page 3, the game that cannot be edited, where the refresh action is
        // hidden. Back on page 0, an editable game, it is shown again.
        assertFalse(((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_refreshPositions).isVisible());
        pager.setCurrentItem(0, false);
        App.idle();
        assertTrue(((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_refreshPositions).isVisible());
    }
}
