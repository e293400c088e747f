/*
 * Checks the sign-in flow under Robolectric. A MainActivity built with no stored credentials hands
 * on to LoginActivity and marks itself finishing. Tapping sign in with an empty field sets the
 * required-field error on that field and leaves sign-in still required.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startWithoutCredentialsOpensSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutSigningIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);

        // With both fields empty, the error is expected on the email field, which is checked
        // first.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_field_required), email.getError());

        email.setText("demo@demo.example");
        login.findViewById(R.id.sign_in_button).performClick();
        // Once email has text its error is cleared, and the error moves to the still empty
        // password field.
        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_field_required), password.getError());

        // Neither click stored credentials, so login is still required afterwards.
        assertTrue(Account.LoginRequired(login));
    }
}
