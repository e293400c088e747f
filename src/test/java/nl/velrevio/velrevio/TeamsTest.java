/*
 * Robolectric tests of the teams screen that drawer entry 2 opens. Its season and team spinners
 * live as action views in the toolbar menu. The teamfilter action or a pull-to-refresh loads the
 * games list for the chosen pair and stores the chosen ids in Account. The refreshfilters action
 * downloads the spinner lists again, and tapping a game opens a pager page for it. The private
 * helpers at the top find the spinners and the games list, so the tests only state what should be
 * seen.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * The spinners are action views of toolbar menu items, so they are reached through the menu
     * item with that id rather than through findViewById.
     */
    static Spinner spinner(MainActivity main, int id) {
        return (Spinner) MenuItemCompat.getActionView(((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(id));
    }

    private static ListView games(MainActivity main) {
        return (ListView) main.findViewById(R.id.ListView_seasonteam_games);
    }

    /**
     * If the spinner has no selection, getSelectedItem gives null and this throws a
     * NullPointerException.
     */
    private static String selected(MainActivity main, int id) {
        return spinner(main, id).getSelectedItem().toString();
    }

    private static MainActivity openGames() {
        // The teams screen is drawer entry 2, which the first test confirms by checking for
        // TeamsFragment.
        MainActivity main = App.signIn();
        App.drawer(main, 2);
        return main;
    }

    /** Lists the second team's games and taps its only one, which the trainer may not edit. */
    private static View openSecondTeamsGame(MainActivity main) {
        // Index 1 is the team spinner's second entry. The list only follows the new choice once
        // the teamfilter action runs next.
        spinner(main, R.id.menu_teamspinner).setSelection(1);
        App.action(main, R.id.action_teamfilter);
        // This clicks the first row, position 0, of the games list.
        shadowOf(games(main)).performItemClick(0);
        App.idle();
        return App.page(main, 0).getView();
    }

    @Test
    public void spinnersPreselectTheFlaggedEntriesAndFilterListsTheTeamsGames() throws Exception {
        MainActivity main = openGames();
        assertTrue(App.shown(main) instanceof TeamsFragment);
        assertEquals(main.getString(R.string.team_selection), main.getSupportActionBar().getTitle());
        assertEquals("2026-2027", selected(main, R.id.menu_seasonspinner));
        assertEquals("Lindenhof 1", selected(main, R.id.menu_teamspinner));
        // No games adapter is set before the filter runs, so games load only on request.
        assertNull(games(main).getAdapter());

        App.action(main, R.id.action_teamfilter);
        assertEquals(3, games(main).getAdapter().getCount());
        // The filter stores the chosen ids as strings: season 2 and team 1 for the preselected
        // entries.
        assertEquals("2", Account.getProperty(main, Account.MY_SELECTED_SEASONID));
        assertEquals("1", Account.getProperty(main, Account.MY_SELECTED_TEAMID));

        // Choosing the first season and then pulling to refresh applies the new choice without the
        // filter action, expecting 2 games and stored season id 1.
        spinner(main, R.id.menu_seasonspinner).setSelection(0);
        App.pullToRefresh(main.findViewById(R.id.container));
        assertEquals(2, games(main).getAdapter().getCount());
        assertEquals("1", Account.getProperty(main, Account.MY_SELECTED_SEASONID));
    }

    @Test
    public void whileTheListsLoadPullAsksNothingAndLeavingDropsThem() throws Exception {
        MainActivity main = App.signIn();
        // The runnables App.hold returns are released only at the end of the test. Until then the
        // test treats the spinner lists as still loading.
        List<Runnable> lists = App.hold();
        App.drawer(main, 2);
        App.pullToRefresh(main.findViewById(R.id.container));
        // While the lists are pending, a pull is expected neither to start refreshing nor to store
        // a team id.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
        assertEquals("", Account.getProperty(main, Account.MY_SELECTED_TEAMID));

        // Leaving for drawer entry 1 before the held work is released checks that lists arriving
        // late do not bring the teams screen back.
        App.drawer(main, 1);
        App.release(lists);
        assertTrue(App.shown(main) instanceof ProgrammFragment);
    }

    @Test
    public void refreshFiltersDownloadsBothListsAndKeepsTheChoice() {
        MainActivity main = openGames();
        spinner(main, R.id.menu_teamspinner).setSelection(1);
        App.action(main, R.id.action_teamfilter);
        // The stored team list is replaced by one stale entry. Two spinner entries after
        // refreshfilters can then only come from a fresh download, and the stale selected flag
        // must not override the choice already made.
        Account.setProperty(main, Account.MY_TEAMLIST, "[{\"id\":1,\"name\":\"Old\",\"selected\":true}]");

        App.action(main, R.id.action_refreshfilters);
        assertEquals(2, spinner(main, R.id.menu_teamspinner).getCount());
        assertEquals("Lindenhof 2", selected(main, R.id.menu_teamspinner));
    }

    @Test
    public void storedChoiceWinsAndAnUnknownOneFallsBackToTheFirst() {
        MainActivity main = App.signIn();
        // Season id 99 is meant to match no entry, so the season spinner falls back to its first
        // entry, 2025-2026. Team id 2 matches, so it is kept.
        Account.setProperty(main, Account.MY_SELECTED_SEASONID, "99");
        Account.setProperty(main, Account.MY_SELECTED_TEAMID, "2");
        App.drawer(main, 2);
        assertEquals("2025-2026", selected(main, R.id.menu_seasonspinner));
        assertEquals("Lindenhof 2", selected(main, R.id.menu_teamspinner));
    }

    @Test
    public void tapOpensTheGamePagerAndUpReturns() {
        MainActivity main = openGames();
        View page = openSecondTeamsGame(main);
        assertTrue(App.shown(main) instanceof ProgrammItemsFragment);
        // The tapped game of the second team shows Lindenhof 2 at home with a score of 1 to 4.
        // Navigating up must then return to TeamsFragment.
        assertEquals("Lindenhof 2", App.text(page, R.id.game_hometeam));
        assertEquals("1", App.text(page, R.id.game_homescore));
        assertEquals("4", App.text(page, R.id.game_awayscore));

        App.navigate(main);
        assertTrue(App.shown(main) instanceof TeamsFragment);
    }

    @Test
    public void gameThatIsNotEditableOffersNoEditing() {
        MainActivity main = openGames();
        View page = openSecondTeamsGame(main);
        // In ClubServer.editable, a game is editable only for a non-player member of either team
        // in that season. The game shown here is expected to come back not editable, so score and
        // remarks take no taps and refreshPositions is hidden.
        assertFalse(page.findViewById(R.id.game_homescore).hasOnClickListeners());
        assertFalse(page.findViewById(R.id.game_remarks).hasOnClickListeners());
        assertFalse(((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_refreshPositions).isVisible());
        // Opening the analysis section and idling builds its rows. Child 0 is the first row, whose
        // figure is expected hidden and whose remark is expected not to be clickable.
        page.findViewById(R.id.textview_gameAnalysis).performClick();
        App.idle();
        View attack = ((ViewGroup) page.findViewById(R.id.lineairlayout_gameAnalysis)).getChildAt(0);
        assertEquals(View.INVISIBLE, attack.findViewById(R.id.game_analysis_figure).getVisibility());
        assertFalse(attack.findViewById(R.id.game_analysis_remark).hasOnClickListeners());
    }

    @Test
    public void nextOpeningShowsTheCachedGames() {
        MainActivity main = openGames();
        App.action(main, R.id.action_teamfilter);
        // The cached game list is replaced with a single game dated by AccountTest.listDate(1).
        // Reopening the screen must then show that 1 cached entry instead of the 3 downloaded
        // earlier.
        Account.setProperty(main, Account.MY_GAMELIST, "[{\"id\":70,\"game\":\"Cached\",\"date\":\"" + AccountTest.listDate(1) + "\"}]");

        // Leaving for entry 1 and coming back reopens the screen. It must use the cache and keep
        // the season 2026-2027 that the filter stored.
        App.drawer(main, 1);
        App.drawer(main, 2);
        assertEquals(1, games(main).getAdapter().getCount());
        assertEquals("2026-2027", selected(main, R.id.menu_seasonspinner));
    }
}
