/*
 * Covers LoginActivity's two stages with the Fixtures.Server rule active. First, an update check
 * on start blocks versions below the server's minimum and otherwise moves on to the login check.
 * Second, the login form reports each kind of failure in a dialog, or stores the session and opens
 * MainActivity. Tests change the static ApiSettings.DEFAULT_ONLINE_HOST and the process-wide
 * update-checked flag, so the order of steps within each test matters. nextDialog waits past
 * progress dialogs for the resulting message.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.entity.UserSettings;

import io.swagger.client.model.Anuncio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Before
    public void start() {
        // Runs before each test so LoginActivity starts with its permissions already granted.
        Fixtures.grantPermissions();
    }

    @Test
    public void updateCheckForcesUpdateBelowMinimumElseGoesOnToLoginCheck() {
        // An installed version below the required 1.14.0 must trigger the forced-update dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.13.9";
        // The one-element array lets the lambda hand out the activity it builds inside nextDialog.
        LoginActivity[] login = new LoginActivity[1];
        AlertDialog dialog = nextDialog(() -> login[0] = Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals("Esta versão do aplicativo não é mais aceita. Atualize para a versão 1.14.0 ou superior.",
                shadowOf(dialog).getMessage().toString());
        // The positive button opens the download address with ACTION_VIEW and finishes the login
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://controlador-sync.example/download/checkin.apk", download.getDataString());
        assertTrue(login[0].isFinishing());

        // Authed is set so that passing the version check leads straight on to MainActivity.
        UserSettings.setAuthed(app(), true);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.14.3";
        // The same outcome is required both from the default host and from a local port-9 address;
        // the host is the assertion message so a failure names it.
        for (String host : new String[]{ApiSettings.DEFAULT_ONLINE_HOST, "http://127.0.0.1:9"}) {
            ApiSettings.DEFAULT_ONLINE_HOST = host;
            // Clearing the flag on each pass makes the update check run again.
            LansaTixCheckin.setUpdatedAlreadyCheched(false);
            Robolectric.buildActivity(LoginActivity.class).setup();
            assertEquals(host, MainActivity.class.getName(), Fixtures.nextStartedActivity().getComponent().getClassName());
        }

        // Checked once a process: later screens go straight to the login check.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresSessionAndOpensMainElseShowsWhyNot() {
        // Marks the update check as done so these launches skip it and go straight to the login
        // flow.
        LansaTixCheckin.setUpdatedAlreadyCheched(true);
        // Kept so the host can be put back before the successful login.
        String standIn = ApiSettings.DEFAULT_ONLINE_HOST;

        // A wrong password yields the invalid-credentials message.
        AlertDialog shown = nextDialog(() -> Fixtures.login(Fixtures.LOGIN, "errada"));
        assertEquals("Login ou senha inválidos.", shadowOf(shown).getMessage().toString());
        // A host that cannot be resolved yields the connection message, and the local port-9 host
        // the generic login failure.
        ApiSettings.DEFAULT_ONLINE_HOST = "http://host.invalid";
        shown = nextDialog(() -> Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA));
        assertEquals("Não foi possível se conectar, verifique sua Internet.", shadowOf(shown).getMessage().toString());
        ApiSettings.DEFAULT_ONLINE_HOST = "http://127.0.0.1:9";
        shown = nextDialog(() -> Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA));
        assertEquals("Não foi possível efetuar o login.", shadowOf(shown).getMessage().toString());
        // After three failures nothing is stored and no screen is started.
        assertFalse(UserSettings.isAuthed(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());

        ApiSettings.DEFAULT_ONLINE_HOST = standIn;
        // An event saved before login must be gone afterwards, so a successful login clears the
        // local events.
        Anuncio old = new Anuncio();
        old.setId(7);
        db(db -> new AnuncioDAO(db).save(old));
        Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA);
        assertEquals(MainActivity.class.getName(), Fixtures.nextStartedActivity().getComponent().getClassName());
        assertTrue(UserSettings.isAuthed(app()));
        // The stored token is 36 characters long.
        assertEquals(36, ApiSettings.getAuthToken(app()).length());
        // Permissions are stored comma-joined under "permissoes", and the password is stored under
        // no key.
        assertEquals("supervisor,checkin", app().getSharedPreferences("user_settings", 0).getString("permissoes", null));
        assertFalse(app().getSharedPreferences("user_settings", 0).getAll().containsValue(Fixtures.SENHA));
        assertTrue(db(db -> new AnuncioDAO(db).listAll().isEmpty()));
    }

    /** Runs the action, then waits for the next alert dialog that is not a progress dialog. */
    private static AlertDialog nextDialog(Runnable action) {
        // The dialog shown before the action is captured so that a leftover dialog is not mistaken
        // for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        Fixtures.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
