/*
 * Robolectric tests of the signed-in main screen, run against the club server that App.start
 * launches. Each test signs in with the demo account through LoginActivity, so the account, its
 * token and its lists come from that server before anything is checked. The tests cover the
 * drawer's rows and the fragments and titles they show, the header picture, the data screen's map
 * and dialer intents, a detail screen that survives recreation, and PositionsPullService, which
 * fills the position types.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void headerAndRowsOpenTheirScreens() {
        MainActivity main = App.signIn();
        // The account's picture from the server is decoded into a bitmap for the drawer header.
        assertTrue(((ImageView) main.findViewById(R.id.circleView)).getDrawable() instanceof BitmapDrawable);
        // Drawer rows map to screens this way: 0, the header, opens settings; 1 opens the
        // programme; 2 opens teams; 3 opens the player selector.
        App.drawer(main, 2);
        assertTrue(App.shown(main) instanceof TeamsFragment);
        App.drawer(main, 3);
        assertTrue(App.shown(main) instanceof PlayerSelectorFragment);
        App.drawer(main, 1);
        assertTrue(App.shown(main) instanceof ProgrammFragment);
        assertEquals(main.getString(R.string.programm), main.getSupportActionBar().getTitle());
        App.drawer(main, 0);
        assertTrue(App.shown(main) instanceof SettingsFragment);
        assertEquals(main.getString(R.string.my_data), main.getSupportActionBar().getTitle());
    }

    @Test
    public void headerWithoutPictureShowsThePlaceholder() {
        MainActivity signedIn = App.signIn();
        // The picture is cleared after sign-in and a new MainActivity is built, because the header
        // is filled when the activity is set up.
        Account.setProperty(signedIn, Account.MY_PICTURE, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView picture = (ImageView) main.findViewById(R.id.circleView);
        assertEquals(R.drawable.ic_john_doe, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myDataShowsTheAccountAndOffersMapsAndDialer() {
        MainActivity main = App.signIn();
        App.drawer(main, 0);
        View data = App.shown(main).getView();
        assertEquals("Dana Demo", App.text(data, R.id.textViewFullName));
        assertEquals("Trainer", App.text(data, R.id.textViewPosition));
        assertEquals("SV Lindenhof", App.text(data, R.id.textViewClubName));
        assertEquals("Sportlaan 1, Lindenhof, Netherlands", App.text(data, R.id.textViewClubAddress));
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 365);
        // The demo account on the server expires 365 days from today, and the screen shows that
        // date as dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(expiry.getTime()), App.text(data, R.id.textViewAccountExpireDate));

        data.findViewById(R.id.textViewClubAddress).performClick();
        // The geo query holds only the street and town, not the country that the label shows.
        assertEquals("geo:0,0?q=Sportlaan 1, Lindenhof", shadowOf(main).getNextStartedActivity().getData().toString());
        data.findViewById(R.id.textViewClubPhone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010 555 0100", dial.getData().toString());
    }

    @Test
    public void detailScreenSurvivesRecreationWithItsUpArrow() {
        // This signs in without building the started MainActivity, so that this test's own
        // controller owns one it can recreate.
        App.signIn(App.EMAIL, App.PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App.idle();
        shadowOf((ListView) controller.get().findViewById(R.id.listviewprogramm)).performItemClick(1);
        App.idle();

        // Recreation rebuilds the activity; the restored fragment must still be the item pager,
        // and the up arrow must then lead back to the programme.
        MainActivity main = controller.recreate().get();
        App.idle();
        assertTrue(App.shown(main) instanceof ProgrammItemsFragment);
        App.navigate(main);
        assertTrue(App.shown(main) instanceof ProgrammFragment);
    }

    @Test
    public void positionTypesAreRefreshedByTheServiceEverySevenDays() throws Exception {
        MainActivity main = App.signIn();
        // Sign-in starts PositionsPullService, but Robolectric only records the start.
        // getServiceInfo shows that the service is declared in the manifest.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PositionsPullService.class.getName(), started.getComponent().getClassName());
        assertNotNull(main.getPackageManager().getServiceInfo(started.getComponent(), 0));
        // Because the recorded start has not run, the types still need a refresh.
        assertTrue(Account.positionTypeListNeedsToRefresh(main));

        PositionsPullService service = Robolectric.buildIntentService(PositionsPullService.class, started).create().get();
        service.onHandleIntent(started);
        // Five rows: the empty placeholder plus the four types that the server sends.
        assertEquals(5, Account.getPositionTypes(main).length);
        assertFalse(Account.positionTypeListNeedsToRefresh(main));

        // A new main screen built within the refresh period must not start the service again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void shortAnswerKeepsTheCachedPositionTypes() {
        MainActivity main = App.signIn();
        // The server refuses an unknown token, so the service's request fails.
        Account.setProperty(main, Account.MY_TOKEN, "unknown");
        Account.setProperty(main, Account.MY_POSITIONTYPES, "[{\"id\":9,\"name\":\"Old\"}]");

        Intent intent = new Intent(main, PositionsPullService.class);
        Robolectric.buildIntentService(PositionsPullService.class, intent).create().get().onHandleIntent(intent);
        // Index 1 is checked because index 0 is the placeholder. The old cached list stays, and no
        // refresh date is recorded.
        assertEquals("Old", Account.getPositionTypes(main)[1].name);
        assertTrue(Account.positionTypeListNeedsToRefresh(main));
    }
}
