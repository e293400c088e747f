package nl.velrevio.velrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;

/**
 * Starts the app as a phone would; not a test, and Surefire's name patterns leave it out. The
 * README's start command runs it. It starts the club server's stand-in, opens the manifest's
 * launcher activity, follows each activity that is handed on to, and prints what every screen
 * shows. Given -Demail and -Dpassword, it signs in with them on the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ClubServer.startOnce();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = open(Class.forName(info.activityInfo.name), launch);

        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()), next);
            if (activity instanceof LoginActivity && System.getProperty("email") != null) {
                signIn((LoginActivity) activity);
            }
        }
    }

    /**
     * Types the credentials and taps sign in, then waits until the sign-in task hands on to
     * another activity or shows a message.
     */
    private static void signIn(LoginActivity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.email)).setText(System.getProperty("email"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.sign_in_button).performClick();
        TextView message = (TextView) login.findViewById(R.id.login_message);
        for (int i = 0; i < 300 && !login.isFinishing() && message.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(login);
    }

    static Activity open(Class<?> type, Intent intent) {
        Activity activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                // as shown, so a password prints as dots
                CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                        : text.getTransformationMethod().getTransformation(text.getText(), text);
                System.out.println("   " + shown);
            } else if (text.getHint() != null) {
                System.out.println("   [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
