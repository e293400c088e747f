/*
 * Robolectric tests of signing in and out. Each test signs in through the App helpers or Account,
 * then checks which activity comes next, what the views show and what Account keeps stored.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void demoAccountSignsInAndShowsItsProfile() {
        MainActivity main = App.signIn();

        assertTrue(Account.tokenIsValid(main));
        // After a successful sign-in the stored password is expected to be empty, so only the
        // token is kept.
        assertEquals("", Account.getProperty(main, Account.MY_PWD));
        assertEquals("Dana Demo", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("Trainer", ((TextView) main.findViewById(R.id.email)).getText().toString());
        assertEquals("SV Lindenhof", ((TextView) main.findViewById(R.id.club)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnSignInWithTheServersRefusal() {
        LoginActivity login = App.signIn(App.EMAIL, "wrong");

        // No next activity and an activity that is not finishing together mean the user stays on
        // the sign-in screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // This is the same text as the error_description that ClubServer.token answers when no
        // account matches the user name and password.
        assertEquals("The user name or password is incorrect.",
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        assertFalse(Account.tokenIsValid(login));
    }

    @Test
    public void storedLoginWithoutATokenGoesToSignInWithTheMessage() {
        // The test's premise is that this stores a login without a valid token. The MainActivity
        // built next is then expected to finish and hand over to LoginActivity, which shows
        // login_required.
        Account.signIn(RuntimeEnvironment.getApplication(), App.EMAIL, App.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle();

        LoginActivity login = (LoginActivity) App.next(main);
        assertTrue(main.isFinishing());
        assertEquals(login.getString(R.string.login_required),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
    }

    @Test
    public void logOutClearsTheAccountAndShowsSignIn() {
        MainActivity main = App.signIn();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);

        // This fires the logout menu item through the toolbar's menu, with flags 0, as a tap on it
        // would.
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out is expected both to require a new login and to blank the stored token.
        assertTrue(Account.LoginRequired(main));
        assertEquals("", Account.getProperty(main, Account.MY_TOKEN));
    }
}
