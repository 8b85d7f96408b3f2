/*
 * Opens the activity the manifest declares as launcher and lets it run against the test server for
 * two seconds. It then prints every visible text in its window, and in the latest dialog if one is
 * showing. The server rule starts before the test, so the app's requests go to that server's port.
 */
package br.com.lansatix.controlador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (`mvn test -Dtest=StartApp`; not part of `mvn test`): opens the
 * launcher activity from the manifest against the server stand-in and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = Fixtures.app().getPackageManager().getLaunchIntentForPackage(Fixtures.app().getPackageName());
        // The launch intent gives the class only as a string, so it is loaded by name. The
        // unchecked cast holds as long as the manifest's launcher is an Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits by wall-clock time while idling the main looper, so replies delivered there within
        // two seconds reach the screen before it is printed.
        long shown = System.currentTimeMillis() + 2000;
        Fixtures.idleUntil(() -> System.currentTimeMillis() > shown);
        System.out.println("== " + launcher.getSimpleName() + " (server stand-in on port " + server.get().getPort() + ")");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth-first and skips a view that is not VISIBLE together with all its
     * children. A TextView with empty text prints its hint in brackets, and one with neither text
     * nor hint prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
