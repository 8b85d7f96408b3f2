package br.com.lansatix.controlador.services.sync;

import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.views.EventActivity;
import br.com.lansatix.controlador.views.MainActivity;

import io.swagger.client.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventSyncTest {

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
    public void firstSyncAsksForSessionsThenPullsTicketsPageByPage() {
        Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA);
        Fixtures.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Fixtures.idleUntil(() -> anuncio() != null);

        Intent open = new Intent(app(), EventActivity.class).putExtra("advertisement", JsonUtil.getGson().toJson(anuncio()));
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class, open).setup();
        Fixtures.runStartedSyncs();
        assertEquals("Sincronismo parado. Selecione quais sessões deverão ser sincronizadas.", ShadowToast.getTextOfLatestToast());

        Fixtures.saveConfig(FESTIVAL, new Integer[]{201, 202}, new Integer[]{301, 302}, new Integer[]{401, 403});
        event.get().findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertTrue(anuncio().getSyncInicialDone());
        String shown = ((TextView) event.get().findViewById(R.id.last_sync)).getText().toString();
        assertTrue(shown, shown.startsWith("Sincronizado "));
    }

    private static io.swagger.client.model.Anuncio anuncio() {
        SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(app()).openDatabase();
        try {
            return new AnuncioDAO(db).getById(FESTIVAL);
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
    }
}
