/*
 * Checks JSONHttpClient under Robolectric. A client built from only a context reports that sign-in
 * is required, with the login_required text as its error. A client built with the password after
 * Account.signIn reports no error. Its Get returns an empty string and the server's text for an
 * unknown game, and a body starting with a JSON array bracket for a known one.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start from what App.start() sets up.
        App.start();
    }

    @Test
    public void withoutCredentialsLoginIsRequired() {
        JSONHttpClient client = new JSONHttpClient(context);

        assertTrue(client.isLoginRequired());
        assertEquals(context.getString(R.string.login_required), client.getErrorString());
    }

    @Test
    public void getReturnsTheBodyOrEmptyWithTheServersText() {
        Account.signIn(context, App.EMAIL, App.PASSWORD);
        JSONHttpClient client = new JSONHttpClient(context, App.PASSWORD);
        assertEquals("", client.getErrorString());
        assertFalse(client.isLoginRequired());

        // The map is reused, so putting gameID again replaces 999 with 3 for the second request
        // rather than adding a second entry.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gameID", "999");
        assertEquals("", client.Get(ServiceUrl.GAME_HISTORY, params));
        assertEquals("Unknown game 999", client.getErrorString());

        params.put("gameID", "3");
        assertTrue(client.Get(ServiceUrl.GAME_HISTORY, params).startsWith("["));
        // A successful request clears the message that the failed request before it left behind.
        assertEquals("", client.getErrorString());
    }
}
