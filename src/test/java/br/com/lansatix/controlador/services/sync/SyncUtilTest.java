package br.com.lansatix.controlador.services.sync;

import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.api.AtualizacoesApi;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.views.MainActivity;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Dados;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilTest {

    private static final String TICKET = "{\"id\": %d, \"numero\": %d, \"segredo\": \"S%d\", \"status\": 1, \"utilizado\": false, \"formato\": 1,"
            + " \"bloqueado\": false, \"nominal\": false, \"anuncio_id\": 101, \"sessao_id\": %d, \"tipo_opcao_id\": 301}";
    private static final String BATCH = "{\"anuncio\": {\"id\": 101, \"descricao\": \"Festa\"},"
            + " \"genero\": [{\"id\": 1, \"descricao\": \"Masculino\"}], \"motivo_cancelamento\": [],"
            + " \"sessao\": [{\"id\": 201, \"descricao\": \"Sábado\", \"anuncio_id\": 101}],"
            + " \"tipo_opcao\": [{\"id\": 301, \"descricao\": \"Pista\", \"anuncio_id\": 101}], \"ingresso\": [%s]}";

    @Test
    public void aFailedSaveRollsTheWholeBatchBack() throws Exception {
        LansatixCheckinDbHelper.truncateAllTables(app());
        Dados broken = JsonUtil.getGson().fromJson(String.format(BATCH,
                String.format(TICKET, 1, 1, 1, 201) + "," + String.format(TICKET, 2, 2, 2, 999)), Dados.class);
        assertThrows(SyncUtil.SyncException.class, () -> SyncUtil.sync(app(), broken, false));
        assertNull(anuncio());
        assertEquals(0L, count("sessao") + count("tipo_opcao") + count("ingresso"));

        SyncUtil.sync(app(), JsonUtil.getGson().fromJson(String.format(BATCH, String.format(TICKET, 1, 1, 1, 201)), Dados.class), false);
        assertEquals(1L, count("ingresso"));
    }

    @Test
    public void pagesAdvanceTheCheckpointAndOnlyTheLastEndsTheInitialSync() throws Exception {
        SyncServerStandIn server = Fixtures.startServer();
        try {
            Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA);
            Fixtures.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
            Fixtures.idleUntil(() -> anuncio() != null);
            ApiInvoker.getInstance().setApiKey(anuncio().getSyncToken());
            AtualizacoesApi api = new AtualizacoesApi(app());
            SyncUtil.sync(app(), api.atualizacoesGet(true, FESTIVAL, null, null).getDados(), false);
            assertNull(anuncio().getDataUltimaSincronizacao());

            int pages = 0;
            for (boolean last = false; !last; pages++) {
                String before = anuncio().getDataUltimaSincronizacao();
                Dados page = api.atualizacoesGet(false, FESTIVAL, Arrays.asList(201, 202), before).getDados();
                SyncUtil.sync(app(), page, true);
                last = page.getUltimaPagina();
                String after = anuncio().getDataUltimaSincronizacao();
                assertEquals(page.getLastSync(), after);
                assertTrue(before + " -> " + after, before == null
                        || ApiInvoker.DATE_TIME_FORMAT.parse(after).after(ApiInvoker.DATE_TIME_FORMAT.parse(before)));
                assertEquals(last, anuncio().getSyncInicialDone());
            }
            assertEquals(3, pages);
            assertEquals(14L, count("ingresso"));
        } finally {
            server.stop();
        }
    }

    private static long count(String table) {
        return db(db -> DatabaseUtils.queryNumEntries(db, table));
    }

    private static Anuncio anuncio() {
        return db(db -> new AnuncioDAO(db).getById(FESTIVAL));
    }

    private static <T> T db(Function<SQLiteDatabase, T> work) {
        try {
            return work.apply(LansatixCheckinDbHelper.getInstance(app()).openDatabase());
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
    }
}
