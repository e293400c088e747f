package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /** Holds the AsyncTasks started from now on, as if their requests were still running. */
    static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Lets the held AsyncTasks run and finish; those started later run at once again. */
    static void release(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) {
            task.run();
        }
        idle();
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

    /** Taps the action of the toolbar's menu. */
    static void action(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the toolbar's navigation button: the drawer icon, or the up arrow on a detail screen. */
    static void navigate(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /**
     * Lets a second pass with the screen drawn every frame: Robolectric does not draw, and the
     * drawer moves only when drawn.
     */
    static void frames(Activity activity) {
        Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(screen));
        }
    }

    /** Opens the drawer with its icon and taps a row: 0 is its header. */
    static void drawer(MainActivity main, int row) {
        navigate(main);
        frames(main);
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
        frames(main);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The page of the shown item pager at that position. */
    static ProgrammItemsFragment.ProgrammListFragment page(MainActivity main, int position) {
        for (Fragment page : shown(main).getChildFragmentManager().getFragments()) {
            if (page instanceof ProgrammItemsFragment.ProgrammListFragment
                    && ((ProgrammItemsFragment.ProgrammListFragment) page).getPosition() == position) {
                return (ProgrammItemsFragment.ProgrammListFragment) page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The latest dialog, after a tap on OK. */
    static AlertDialog ok() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Taps the view, then types the text into the dialog that opens and taps OK. */
    static void edit(View view, String text) {
        view.performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_texteditor)).setText(text);
        ok();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void pullToRefresh(View parent) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(parent.findViewById(R.id.swipe))).onRefresh();
        idle();
    }

    /** The chooser that a share action started, after checking that its JPEG was written. */
    static Intent sharedJpeg(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(".jpg"));
        assertTrue(new File(uri.getPath()).length() > 0);
        return send;
    }

    /** Signs in and taps that row of the programme, which opens the item pager. */
    static MainActivity openProgrammRow(int row) {
        MainActivity main = signIn();
        shadowOf((ListView) main.findViewById(R.id.listviewprogramm)).performItemClick(row);
        idle();
        return main;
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
