/*
 * Checks under Robolectric that logout from the main screen is refused while a reading is stored
 * unsynchronized. Once that reading is saved as synchronized, the same menu item clears the login,
 * stops the P2P sync service, opens the login screen and finishes the activity. Fixtures.Server is
 * active for the test, and the Fixtures helpers log in and sync a festival before the reading is
 * saved through LeituraDAO.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;

import io.swagger.client.model.Leitura;

import java.util.Date;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Test
    public void logoutIsRefusedWhileReadingsWaitThenStopsP2PAndReturnsToLogin() {
        MainActivity main = Fixtures.loggedInMain();
        // Runs after login and before the reading is saved, so the festival is synced when logout
        // is tried.
        Fixtures.openFestivalAndSync();
        Leitura leitura = new Leitura();
        leitura.setUuid(UUID.randomUUID());
        leitura.setIngressoId(1001);
        leitura.setTagLeituraId(401);
        leitura.setRealizadaAt(new Date());
        // Unsynchronized on purpose: this stored reading is what makes the first logout be
        // refused.
        leitura.setSincronizada(false);
        db(db -> new LeituraDAO(db).save(leitura));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("Existem leituras aguardando sincronização. Aguarde o sincronismo antes de sair.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(UserSettings.isAuthed(app()));
        // The refusal leaves both the login and the activity as they were.
        assertFalse(main.isFinishing());

        // The same object, with the same UUID, is saved again as synchronized, and the second
        // logout is expected to go through after this save.
        leitura.setSincronizada(true);
        db(db -> new LeituraDAO(db).save(leitura));
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(UserSettings.isAuthed(app()));
        // Logout stops SyncLeiturasService as well as clearing the login.
        assertEquals(SyncLeiturasService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Exactly one activity start is expected: nothing is queued after LoginActivity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
