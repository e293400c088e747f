/*
 * Drives the programme screen of MainActivity under Robolectric through helpers on App. It covers
 * the list of upcoming items, pull-to-refresh, the programme stored under Account.MY_PROGRAMM, the
 * item pager opened by a tapped row, the training turnout list with its presence switches and
 * remarks, and sharing. Most tests start from App.signIn() or App.openProgrammRow(n), each
 * returning the MainActivity under test. Tests about leaving mid-load take a list of Runnables
 * from App.hold() and pass it to App.release() only after acting, so the screen changes first.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgrammTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Looked up again on each call, since the test reads the list once more after a pull.
     */
    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listviewprogramm);
    }

    @Test
    public void listShowsTheUpcomingProgrammeAndPullFetchesAgain() throws Exception {
        MainActivity main = App.signIn();
        ListView list = list(main);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Training Lindenhof 1", ((msoProgram) list.getAdapter().getItem(0)).name);
        assertEquals("Lindenhof 1 - Riverside 1", ((msoProgram) list.getAdapter().getItem(1)).name);

        // The stored programme is overwritten with an empty array. The count is still 4 after the
        // pull, so the list shows what the pull fetched and not the stored value.
        Account.setProperty(main, Account.MY_PROGRAMM, "[]");
        App.pullToRefresh(main.findViewById(R.id.programm));
        assertEquals(4, list(main).getAdapter().getCount());
    }

    @Test
    public void leavingWhileThePullRunsOpensTheNextScreen() throws Exception {
        MainActivity main = App.signIn();
        // The pull is held while the drawer switches to entry 2 and is released only afterwards.
        // The screen shown must stay TeamsFragment.
        List<Runnable> pull = App.hold();
        App.pullToRefresh(main.findViewById(R.id.programm));
        App.drawer(main, 2);
        App.release(pull);
        assertTrue(App.shown(main) instanceof TeamsFragment);
    }

    @Test
    public void freshCacheIsShownWithoutRequest() {
        MainActivity signedIn = App.signIn();
        // A single training is stored under MY_PROGRAMM. The MainActivity built next then shows
        // only this entry, not the four that the other tests get.
        Account.setProperty(signedIn, Account.MY_PROGRAMM, "[{\"isGame\":false,\"name\":\"Cached\",\"type\":\"Training\","
                + "\"date\":\"" + AccountTest.listDate(1) + "\",\"time\":\"10:00\",\"id\":40,\"remark\":\"\"}]");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle();
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("Cached", ((msoProgram) list(main).getAdapter().getItem(0)).name);
    }

    @Test
    public void tapOpensTheItemPagerAndUpReturnsToTheList() {
        MainActivity main = App.openProgrammRow(1);
        assertTrue(App.shown(main) instanceof ProgrammItemsFragment);
        // Tapping row 1 opens the pager at page 1, and that page shows the game's home team.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Lindenhof 1", App.text(App.page(main, 1).getView(), R.id.game_hometeam));
        // DISPLAY_HOME_AS_UP is a bit flag, so it is masked out of the action bar's display
        // options to check that the up arrow is on.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Going up returns to the list fragment and restores the programme title.
        App.navigate(main);
        assertTrue(App.shown(main) instanceof ProgrammFragment);
        assertEquals(main.getString(R.string.programm), main.getSupportActionBar().getTitle());
    }

    @Test
    public void trainingShowsItsDataAndSwipingShowsTheNextItem() {
        MainActivity main = App.openProgrammRow(0);
        View page = App.page(main, 0).getView();
        // The expected date keeps the first 11 characters of AccountTest.listDate(1) and joins the
        // time 19:30:00 to them. It is then formatted with the same myUtils call the page's value
        // is compared against.
        assertEquals(myUtils.convertStringToDateStringSpecial(AccountTest.listDate(1).substring(0, 11) + "19:30:00"),
                App.text(page, R.id.training_date));
        assertEquals("19:30", App.text(page, R.id.training_time));
        assertEquals("Bring the light kit", App.text(page, R.id.training_remark));

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Passing false switches pages without a smooth scroll, and idling lets page 1 build. On
        // that game page the title is app_url.
        pager.setCurrentItem(1, false);
        App.idle();
        assertEquals("Riverside 1", App.text(App.page(main, 1).getView(), R.id.game_awayteam));
        assertEquals(main.getString(R.string.app_url), main.getSupportActionBar().getTitle());
    }

    @Test
    public void pagerMadeWithoutArgumentsShowsTheProgramme() {
        MainActivity main = App.signIn();
        // A pager made by newInstance() with no arguments still holds the programme, with the
        // training at page 0.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProgrammItemsFragment.newInstance()).commit();
        App.idle();
        assertEquals("Bring the light kit", App.text(App.page(main, 0).getView(), R.id.training_remark));
    }

    /**
     * Taps the link that loads the training's turnout, then measures and lays out the RecyclerView
     * at 480 by 800 pixels by hand. This gives its rows view holders that
     * findViewHolderForAdapterPosition can return.
     */
    private static RecyclerView turnout(View page) {
        page.findViewById(R.id.textview_gettrainingpersons).performClick();
        App.idle();
        RecyclerView recycler = (RecyclerView) page.findViewById(R.id.recyclerview_trainingturnout);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    @Test
    public void trainerSwitchesPresenceAndEditsRemark() {
        MainActivity main = App.openProgrammRow(0);
        View page = App.page(main, 0).getView();
        RecyclerView recycler = turnout(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.programmtrainingpersons_form).getVisibility());
        TrainingPresenceAdapter adapter = (TrainingPresenceAdapter) recycler.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Alex Adams", adapter.getItem(0).name);

        // The starting value is read rather than assumed. A click must flip both the adapter item
        // and the switch shown.
        boolean present = adapter.getItem(0).isPresent;
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trainingpresence_present).performClick();
        App.idle();
        assertEquals(!present, adapter.getItem(0).isPresent);
        assertEquals(!present, ((Switch) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.trainingpresence_present)).isChecked());

        // Text entered in row 1's remark reaches both the adapter item and the text view.
        App.edit(recycler.findViewHolderForAdapterPosition(1).itemView, "Comes later");
        assertEquals("Comes later", adapter.getItem(1).remark);
        assertEquals("Comes later", App.text(recycler.findViewHolderForAdapterPosition(1).itemView, R.id.trainingpresence_remark));
    }

    @Test
    public void refusedPresenceKeepsTheStoredValue() {
        MainActivity main = App.openProgrammRow(0);
        RecyclerView recycler = turnout(App.page(main, 0).getView());
        TrainingPresenceAdapter adapter = (TrainingPresenceAdapter) recycler.getAdapter();
        // With id 999 the change is refused, so the item and the switch keep their stored value. A
        // toast shows the server's message.
        adapter.getItem(2).id = 999;
        boolean present = adapter.getItem(2).isPresent;

        Switch presence = (Switch) recycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.trainingpresence_present);
        presence.performClick();
        App.idle();
        assertEquals(present, adapter.getItem(2).isPresent);
        assertEquals(present, ((Switch) recycler.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.trainingpresence_present)).isChecked());
        assertEquals("Unknown training person 999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerSeesNoTurnout() {
        MainActivity main = App.signIn();
        // Marking the account as a player hides the turnout header on the training page.
        Account.setBooleanProperty(main, Account.IS_PLAYER, true);
        shadowOf(list(main)).performItemClick(0);
        App.idle();
        assertEquals(View.GONE, App.page(main, 0).getView().findViewById(R.id.training_turnout_header).getVisibility());
    }

    @Test
    public void shareWritesTheScreenAsJpeg() {
        MainActivity main = App.signIn();
        App.action(main, R.id.action_share);
        assertEquals("image/*", App.sharedJpeg(main).getType());
    }
}
