/*
 * Drives the event list's lock feature through the UI under Robolectric, with the Fixtures.Server
 * rule active. The test logs in, long-presses rows to mark events, then opens the lock/unlock menu
 * item and answers its password dialog. The helpers force a fixed-size layout before reading the
 * RecyclerView's children. The single test depends on call order: locking needs at least one
 * marked event and a password of at least four digits, and unlocking through the neutral button
 * needs the same password that locked it.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.entity.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {

    /**
     * Titles of the two listed events; row() matches them against each row's event_title text.
     */
    private static final String FESTIVAL = "Festival de Verão 2027";
    private static final String ACUSTICO = "Show Acústico - Teatro Municipal";

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Test
    public void longPressMarksEventsAndLockShowsOnlyMarkedUntilTheRightPassword() {
        MainActivity main = Fixtures.loggedInMain();
        RecyclerView list = main.findViewById(R.id.list);
        // Rows load asynchronously, so the test waits until both events are laid out before
        // touching the menu.
        Fixtures.idleUntil(() -> rows(list) == 2);

        // With nothing marked yet, the lock action answers with a message dialog instead of
        // locking.
        shadowOf(main).clickMenuItem(R.id.action_lock_unlock);
        assertEquals("Pelo menos um evento deve estar marcado. Mantenha precionado o evento que deseja marcar.", message());

        // Long-press toggles the mark: Festival is pressed once and Acústico twice, so only
        // Festival stays marked, which is why one row remains after locking.
        row(list, FESTIVAL).performLongClick();
        row(list, ACUSTICO).performLongClick();
        row(list, ACUSTICO).performLongClick();

        // Two digits is below the four-digit minimum, so locking is refused and the stored lock
        // flag stays false.
        answer(main, "12", DialogInterface.BUTTON_POSITIVE);
        assertEquals("A senha deve ser de no mínimo 4 digitos.", message());
        assertFalse(UserSettings.isEventLocked(app()));

        // The positive button locks: the list shrinks to the marked event and the msg_locked view
        // becomes visible.
        answer(main, "1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Aplicativo bloqueado.", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSettings.isEventLocked(app()));
        assertEquals(1, rows(list));
        assertTrue(row(list, FESTIVAL) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_locked).getVisibility());

        // The neutral button is the unlock path; a password other than the one used to lock is
        // rejected and the lock stays on.
        answer(main, "4321", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Código inválido.", message());
        assertTrue(UserSettings.isEventLocked(app()));

        answer(main, "1234", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Aplicativo desbloqueado.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));
    }

    /**
     * Reads the newest alert dialog's message, which is how the validation errors and the
     * no-marked-event notice are observed.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the lock action and answers its password dialog. */
    private static void answer(MainActivity main, String password, int button) {
        // Each call opens the dialog again from the menu, so the latest dialog is the one being
        // answered.
        shadowOf(main).clickMenuItem(R.id.action_lock_unlock);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's toast, settings change and list refresh run
        // before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int rows(RecyclerView list) {
        // getChildCount only counts views a layout pass has attached, so a fixed 1000x5000 pass
        // runs first.
        layout(list);
        return list.getChildCount();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /**
     * Returns null when no attached row carries the title, which the presence check after locking
     * relies on.
     */
    private static View row(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.event_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
