package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static String daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return myUtils.convertDateToString(cal.getTime());
    }

    @Test
    public void tokenIsValidNeedsBothDatesAhead() {
        assertFalse(Account.tokenIsValid(context));

        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(1));
        Account.setProperty(context, Account.MY_EXPIREDATEACCOUNT, daysFromNow(30));
        assertTrue(Account.tokenIsValid(context));

        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(-1));
        assertFalse(Account.tokenIsValid(context));

        Account.setProperty(context, Account.MY_TOKEN_ENDDATE, daysFromNow(1));
        Account.setProperty(context, Account.MY_EXPIREDATEACCOUNT, daysFromNow(-1));
        assertFalse(Account.tokenIsValid(context));
    }

    @Test
    public void storedDatesRoundTrip() {
        Date date = new Date((System.currentTimeMillis() / 1000) * 1000);
        assertEquals(date, myUtils.convertStringToDate(myUtils.convertDateToString(date)));
        assertEquals(null, myUtils.convertStringToDate("no date"));
    }
}
