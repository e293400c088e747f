package nl.velrevio.velrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import clubserver.ClubServer;

/**
 * Test helper: runs the stand-in server, runs AsyncTasks at once, and goes through the app's own
 * screens as a user would.
 */
final class App {
    static final String EMAIL = "demo@demo.example";
    static final String PASSWORD = "club-demo-2026";

    static void start() throws Exception {
        ClubServer.startOnce();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        idle();
        return login;
    }

    /** Signs in with the demo account and opens the activity that sign in hands on to. */
    static MainActivity signIn() {
        return (MainActivity) next(signIn(EMAIL, PASSWORD));
    }

    static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
