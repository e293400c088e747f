/*
 * Robolectric tests of Account's stored state, where each test writes properties with
 * Account.setProperty and reads them back through Account's getters. Token validity needs both the
 * token end date and the account expiry date to lie ahead. The programme and position type lists
 * ask for a refresh when none is recorded, or when the last refresh is eight days back. The
 * displayed programme drops items from two days ago but keeps one from twelve hours ago. A saved
 * game is written into both the programme and the game list.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the date through myUtils.convertDateToString, so Account parses it exactly as it
     * parses the dates it stores itself; a negative count gives a past date, for example -8 for
     * eight days back.
     */
    static String daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return myUtils.convertDateToString(cal.getTime());
    }

    /**
     * Uses the pattern that the test writes into the programme JSON's date fields, which is
     * separate from the stored-date form that daysFromNow builds.
     */
    static String listDate(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(cal.getTime());
    }

    @Test
    public void tokenIsValidNeedsBothDatesAhead() {
        // With nothing stored yet in the test's fresh application, no token counts as valid.
        assertFalse(Account.tokenIsValid(context));

        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(1));
        Account.setProperty(context, Account.MY_EXPIREDATEACCOUNT, daysFromNow(30));
        assertTrue(Account.tokenIsValid(context));

        // A token end date one day back fails the check even though the account still has 30 days
        // left.
        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(-1));
        assertFalse(Account.tokenIsValid(context));

        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(1));
        // Here the token runs one more day but the account expired yesterday, and that alone makes
        // the token invalid.
        Account.setProperty(context, Account.MY_EXPIREDATEACCOUNT, daysFromNow(-1));
        assertFalse(Account.tokenIsValid(context));
    }

    @Test
    public void programmRefreshesAfterSevenDays() {
        // No refresh date is stored yet, so a refresh is due.
        assertTrue(Account.programmNeedsToRefresh(context));
        Account.setProgrammRefreshDate(context);
        assertFalse(Account.programmNeedsToRefresh(context));
        Account.setProperty(context, Account.MY_PROGRAMM_REFRESHDATE, daysFromNow(-8));
        assertTrue(Account.programmNeedsToRefresh(context));
    }

    @Test
    public void programmForDisplayDropsItemsOlderThanADay() {
        // Twelve hours back is inside the one-day window and stays. Item 1, two days back, is
        // dropped; item 3, three days ahead, is kept, and the order of the list is preserved.
        Calendar halfADayAgo = Calendar.getInstance();
        halfADayAgo.add(Calendar.HOUR, -12);
        String recent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(halfADayAgo.getTime());
        Account.setProperty(context, Account.MY_PROGRAMM, "[{\"id\":1,\"date\":\"" + listDate(-2) + "\"},"
                + "{\"id\":2,\"date\":\"" + recent + "\"},{\"id\":3,\"date\":\"" + listDate(3) + "\"}]");

        msoProgram[] shown = Account.getProgrammForDisplay(context);
        assertEquals(2, shown.length);
        assertEquals(2, shown[0].id);
        assertEquals(3, shown[1].id);
    }

    @Test
    public void updatedGameIsWrittenIntoBothLists() {
        // Both programme entries have id 4, but only the second is a game, so the update must
        // match on isGame as well as on id.
        Account.setProperty(context, Account.MY_PROGRAMM, "[{\"isGame\":false,\"id\":4,\"score\":\"\"},"
                + "{\"isGame\":true,\"id\":4,\"score\":\"\"}]");
        Account.setProperty(context, Account.MY_GAMELIST, "[{\"id\":4,\"score\":\"\"},{\"id\":5,\"score\":\"0 - 0\"}]");
        msoProgram game = new msoProgram();
        game.isGame = true;
        game.id = 4;
        game.score = "2 - 1";
        game.remarks = "Wet field";

        Account.updateGameInLists(context, game);
        String programm = Account.getProperty(context, Account.MY_PROGRAMM);
        // The non-game entry with the same id must stay first and keep its empty score.
        assertTrue(programm.startsWith("[{\"isGame\":false,\"id\":4,\"score\":\"\"}"));
        assertTrue(programm.contains("\"score\":\"2 - 1\""));
        // The game list gets the new score and remarks for id 4, while game 5 keeps its own score
        // of "0 - 0".
        msoSmallGame[] games = Account.getGameForDisplay(context);
        assertEquals("2 - 1", games[0].score);
        assertEquals("Wet field", games[0].remarks);
        assertEquals("0 - 0", games[1].score);
    }

    @Test
    public void positionTypesGetAnEmptyFirstRowAndRefreshAfterSevenDays() {
        // Even with no stored types, the list holds one row: an empty placeholder with id 0 and an
        // empty name, which always comes first.
        assertEquals(1, Account.getPositionTypes(context).length);
        Account.setProperty(context, Account.MY_POSITIONTYPES, "[{\"id\":1,\"name\":\"Keeper\"}]");
        msoOption[] types = Account.getPositionTypes(context);
        assertEquals(2, types.length);
        assertEquals(0, types[0].id);
        assertEquals("", types[0].name);
        assertEquals("Keeper", types[1].name);

        assertTrue(Account.positionTypeListNeedsToRefresh(context));
        Account.setPositionTypeRefreshDate(context);
        assertFalse(Account.positionTypeListNeedsToRefresh(context));
        Account.setProperty(context, Account.MY_POSITIONTYPES_REFRESHDATE, daysFromNow(-8));
        assertTrue(Account.positionTypeListNeedsToRefresh(context));
    }

    @Test
    public void storedDatesRoundTrip() {
        // Cut to whole seconds, since the test expects the string form to carry nothing finer.
        Date date = new Date((System.currentTimeMillis() / 1000) * 1000);
        assertEquals(date, myUtils.convertStringToDate(myUtils.convertDateToString(date)));
        // A string that cannot be parsed gives null instead of throwing.
        assertEquals(null, myUtils.convertStringToDate("no date"));
    }
}
