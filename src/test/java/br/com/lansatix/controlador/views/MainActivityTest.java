package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;

import io.swagger.client.model.Leitura;

import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SyncServerStandIn server;

    @Before
    public void start() throws Exception {
        server = Fixtures.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void logoutIsRefusedWhileReadingsWaitThenStopsP2PAndReturnsToLogin() {
        MainActivity main = EventListFragmentTest.loggedInMain();
        ChooseOptionsAllowedActivityTest.openFestivalAndSync();
        Leitura leitura = new Leitura();
        leitura.setUuid(UUID.randomUUID());
        leitura.setIngressoId(1001);
        leitura.setTagLeituraId(401);
        leitura.setRealizadaAt(new Date());
        leitura.setSincronizada(false);
        save(leitura);

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("Existem leituras aguardando sincronização. Aguarde o sincronismo antes de sair.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(UserSettings.isAuthed(app()));
        assertFalse(main.isFinishing());

        leitura.setSincronizada(true);
        save(leitura);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(UserSettings.isAuthed(app()));
        assertEquals(SyncLeiturasService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static void save(Leitura leitura) {
        SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(app()).openDatabase();
        try {
            new LeituraDAO(db).save(leitura);
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
    }
}
