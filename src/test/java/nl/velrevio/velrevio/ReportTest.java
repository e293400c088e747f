/*
 * Drives the player report part of MainActivity under Robolectric. Drawer entry 3 opens a player
 * selector that searches either by a typed name or by season and team spinners, switched from its
 * menu. A tapped person opens a pager of reports, and a player sees their own report built from
 * stored account data. The tests read Account.MY_REPORT_PERSONLIST as empty after a refused or
 * early search. Tests about leaving mid-load pass the list from App.hold() to App.release() only
 * after acting.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    private static EditText filter(MainActivity main) {
        // The filter field is the action view of the player-filter item on the toolbar's menu,
        // reached through MenuItemCompat.
        return (EditText) MenuItemCompat.getActionView(((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_playerfilter));
    }

    private static ListView persons(MainActivity main) {
        return (ListView) main.findViewById(R.id.ListView_report_persons);
    }

    /** The view of the shown report pager's page at that position. */
    private static View report(MainActivity main, int position) {
        // Pages are matched by the num argument each child fragment carries, not by their order in
        // the list. Each child fragment must have arguments for this loop to run.
        for (Fragment page : App.shown(main).getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("num") == position) {
                return page.getView();
            }
        }
        // Reached when no child fragment has that position.
        throw new AssertionError("no report " + position);
    }

    private static MainActivity openSelection() {
        MainActivity main = App.signIn();
        App.drawer(main, 3);
        return main;
    }

    private static boolean visible(MainActivity main, int id) {
        // Menu item visibility shows which search mode is active.
        return ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void textSearchNeedsFourCharactersThenFindsByName() {
        MainActivity main = openSelection();
        assertTrue(App.shown(main) instanceof PlayerSelectorFragment);
        assertEquals(main.getString(R.string.select_player), main.getSupportActionBar().getTitle());

        // Three letters are refused with a toast, and nothing is stored. Four lower-case letters,
        // adam, then find Alex Adams, so matching ignores case.
        filter(main).setText("Ada");
        App.action(main, R.id.action_playerselectionfilter);
        assertEquals(main.getString(R.string.enter_searchfilter), ShadowToast.getTextOfLatestToast());
        assertEquals("", Account.getProperty(main, Account.MY_REPORT_PERSONLIST));

        filter(main).setText("adam");
        App.action(main, R.id.action_playerselectionfilter);
        assertEquals(1, persons(main).getAdapter().getCount());
        assertEquals("Alex Adams", ((msoPerson) persons(main).getAdapter().getItem(0)).name);
    }

    @Test
    public void seasonTeamModeIsRememberedAndRefreshReloadsTheSpinners() {
        MainActivity main = openSelection();
        // The switch turns on spinner mode and stores true under MY_PLAYERSELECTOR_SPINNERS. A
        // search in that mode lists 3 persons.
        App.action(main, R.id.action_switchselectionfilter);
        assertTrue(visible(main, R.id.menu_teamspinner));
        assertTrue(Account.getBooleanProperty(main, Account.MY_PLAYERSELECTOR_SPINNERS));
        App.action(main, R.id.action_playerselectionfilter);
        assertEquals(3, persons(main).getAdapter().getCount());

        // A one-team list is stored, yet refresh still gives two spinner entries, so refresh
        // reloads the teams instead of reading this stored list.
        Account.setProperty(main, Account.MY_TEAMLIST, "[{\"id\":1,\"name\":\"Old\",\"selected\":true}]");
        App.action(main, R.id.action_refreshfilters);
        assertEquals(2, TeamsTest.spinner(main, R.id.menu_teamspinner).getCount());

        // After leaving and coming back through the drawer, spinner mode and the last 3 results
        // are restored, while the name filter stays hidden.
        App.drawer(main, 1);
        App.drawer(main, 3);
        assertTrue(visible(main, R.id.menu_seasonspinner));
        assertFalse(visible(main, R.id.menu_playerfilter));
        assertEquals(3, persons(main).getAdapter().getCount());
    }

    @Test
    public void searchWaitsForTheSpinnersLists() {
        MainActivity main = App.signIn();
        // The spinners' lists are held while the mode is switched and a search is asked for. That
        // search stores nothing; the one after release lists 3.
        List<Runnable> lists = App.hold();
        App.drawer(main, 3);
        App.action(main, R.id.action_switchselectionfilter);
        App.action(main, R.id.action_playerselectionfilter);
        App.release(lists);
        assertEquals("", Account.getProperty(main, Account.MY_REPORT_PERSONLIST));

        App.action(main, R.id.action_playerselectionfilter);
        assertEquals(3, persons(main).getAdapter().getCount());
    }

    @Test
    public void tapOpensThatPersonsReportWithPhoneFallbackAndSwipes() {
        MainActivity main = openSelection();
        App.action(main, R.id.action_switchselectionfilter);
        App.action(main, R.id.action_playerselectionfilter);
        // Row 1 opens the pager at page 1, on that person's report.
        shadowOf(persons(main)).performItemClick(1);
        App.idle();

        assertTrue(App.shown(main) instanceof MyReportFragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_sportreport);
        assertEquals(1, pager.getCurrentItem());
        View page = report(main, 1);
        assertEquals("Bo Berg", App.text(page, R.id.report_name));
        assertEquals("Defender", App.text(page, R.id.report_position));
        assertEquals("06 3333 0003", App.text(page, R.id.report_phone));
        // The phone field shows a number while the cellphone field is INVISIBLE, which keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.report_cellphone).getVisibility());
        assertEquals("Dorpsweg 4, Lindenhof", App.text(page, R.id.report_address));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.linear_listview)).getChildCount());

        page.findViewById(R.id.report_phone).performClick();
        // The tel: URI keeps the number's spaces as shown.
        assertEquals("tel:06 3333 0003", shadowOf(main).getNextStartedActivity().getData().toString());
        page.findViewById(R.id.report_address).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address goes into a geo:0,0 query percent-encoded, with each space as %20 and the
        // comma as %2C.
        assertEquals("geo:0,0?q=Dorpsweg%204%2C%20Lindenhof", maps.getData().toString());

        pager.setCurrentItem(2, false);
        App.idle();
        assertEquals("Dirk Dekker", App.text(report(main, 2), R.id.report_name));

        // Up from the report returns to the selector.
        App.navigate(main);
        assertTrue(App.shown(main) instanceof PlayerSelectorFragment);
    }

    @Test
    public void seasonWithoutFigureOrAttendanceStillHasItsRow() {
        MainActivity main = openSelection();
        filter(main).setText("claes");
        App.action(main, R.id.action_playerselectionfilter);
        shadowOf(persons(main)).performItemClick(0);
        App.idle();

        // The 2026-2027 season has no game figure and no attendance. Both views are INVISIBLE, yet
        // the row is there and points scored shows 0.
        ViewGroup seasons = (ViewGroup) report(main, 0).findViewById(R.id.linear_listview);
        assertEquals(2, seasons.getChildCount());
        assertEquals(View.VISIBLE, seasons.getChildAt(0).findViewById(R.id.report_season_gamefigure).getVisibility());
        View newSeason = seasons.getChildAt(1);
        assertEquals("2026-2027", App.text(newSeason, R.id.report_season_name));
        assertEquals(View.INVISIBLE, newSeason.findViewById(R.id.report_season_gamefigure).getVisibility());
        assertEquals(View.INVISIBLE, newSeason.findViewById(R.id.report_season_trainingattendance).getVisibility());
        assertEquals("0", App.text(newSeason, R.id.report_season_points_scored));
    }

    @Test
    public void playersOwnReportComesFromStoredDataAndRefreshStoresIt() {
        MainActivity signedIn = App.signIn();
        // The account is set up as player 2 with attendance 87.5 and an empty phone and address
        // before a new MainActivity is built, so the report starts from stored values.
        Account.setBooleanProperty(signedIn, Account.IS_PLAYER, true);
        Account.setIntProperty(signedIn, Account.MY_PERSONID, 2);
        Account.setFloatProperty(signedIn, Account.MY_AVG_TRAININGATTENDANCE, 87.5f);
        Account.setProperty(signedIn, Account.MY_PERSONPHONE, "");
        Account.setProperty(signedIn, Account.MY_PERSONADDRESS, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle();
        App.drawer(main, 3);

        View page = report(main, 0);
        assertEquals("Dana Demo", App.text(page, R.id.report_name));
        // The 87.5 stored is shown rounded to 88%.
        assertEquals("88%", App.text(page, R.id.report_trainingattendance));
        // Although MY_PERSONPHONE and MY_PERSONADDRESS were stored empty, the page still shows a
        // number and a place.
        assertEquals("06 1234 5678", App.text(page, R.id.report_phone));
        assertEquals("Lindenhof", App.text(page, R.id.report_address));

        // Refresh fetches the report again. The page name becomes Alex Adams, the same name is
        // stored as MY_NAME, and two season rows are shown.
        App.action(main, R.id.action_refreshreport);
        assertEquals("Alex Adams", App.text(page, R.id.report_name));
        assertEquals("Alex Adams", Account.getProperty(main, Account.MY_NAME));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.linear_listview)).getChildCount());
    }

    @Test
    public void leavingWhileTheReportLoadsShowsTheSelection() {
        MainActivity main = openSelection();
        filter(main).setText("adam");
        App.action(main, R.id.action_playerselectionfilter);
        // The report's work is held while the test navigates up. After release the selector must
        // stay shown.
        List<Runnable> report = App.hold();
        shadowOf(persons(main)).performItemClick(0);
        App.idle();
        App.navigate(main);
        App.release(report);
        assertTrue(App.shown(main) instanceof PlayerSelectorFragment);
    }

    @Test
    public void reportSharesTheScreenAsJpeg() {
        MainActivity main = openSelection();
        filter(main).setText("adam");
        App.action(main, R.id.action_playerselectionfilter);
        shadowOf(persons(main)).performItemClick(0);
        App.idle();
        App.action(main, R.id.action_share);
        // No assert follows, so the test passes as long as the share action and App.sharedJpeg
        // complete without throwing.
        App.sharedJpeg(main);
    }
}
