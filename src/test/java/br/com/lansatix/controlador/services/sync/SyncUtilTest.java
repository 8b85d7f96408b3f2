/*
 * Checks SyncUtil.sync against the local database in two ways. First, a batch whose second
 * ingresso references sessao 999, which the batch does not contain, must throw
 * SyncUtil.SyncException and leave no anuncio, sessao, tipo_opcao or ingresso rows behind, and a
 * valid batch must then still save. Second, an initial batch is pulled from the test server
 * through AtualizacoesApi, and incremental pages are then requested, each using the stored
 * last-sync value as its checkpoint. count reads table sizes through Fixtures.db.
 */
package br.com.lansatix.controlador.services.sync;

import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.api.AtualizacoesApi;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Dados;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilTest {

    /**
     * Format template for one ingresso object; its four %d slots are, in order, id, numero, the
     * digits after S in segredo, and sessao_id, while anuncio 101 and tipo_opcao 301 match what
     * BATCH declares.
     */
    private static final String TICKET = "{\"id\": %d, \"numero\": %d, \"segredo\": \"S%d\", \"status\": 1, \"utilizado\": false, \"formato\": 1,"
            + " \"bloqueado\": false, \"nominal\": false, \"anuncio_id\": 101, \"sessao_id\": %d, \"tipo_opcao_id\": 301}";
    /**
     * Wraps anuncio 101 with one genero, sessao 201 and tipo_opcao 301; the %s slot takes the
     * comma-joined ingresso objects built from TICKET.
     */
    private static final String BATCH = "{\"anuncio\": {\"id\": 101, \"descricao\": \"Festa\"},"
            + " \"genero\": [{\"id\": 1, \"descricao\": \"Masculino\"}], \"motivo_cancelamento\": [],"
            + " \"sessao\": [{\"id\": 201, \"descricao\": \"Sábado\", \"anuncio_id\": 101}],"
            + " \"tipo_opcao\": [{\"id\": 301, \"descricao\": \"Pista\", \"anuncio_id\": 101}], \"ingresso\": [%s]}";

    @Test
    public void aFailedSaveRollsTheWholeBatchBack() throws Exception {
        // Empty tables first, so the zero-count assertion below measures only what this sync left.
        LansatixCheckinDbHelper.truncateAllTables(app());
        // Ingresso 1 uses sessao 201 from the batch, ingresso 2 uses sessao 999, so the batch
        // mixes one valid row with one that cannot be saved.
        Dados broken = JsonUtil.getGson().fromJson(String.format(BATCH,
                String.format(TICKET, 1, 1, 1, 201) + "," + String.format(TICKET, 2, 2, 2, 999)), Dados.class);
        assertThrows(SyncUtil.SyncException.class, () -> SyncUtil.sync(app(), broken, false));
        // Neither the anuncio nor the valid rows survive, which shows the whole batch is undone
        // rather than kept up to the bad row.
        assertNull(Fixtures.anuncio(FESTIVAL));
        assertEquals(0L, count("sessao") + count("tipo_opcao") + count("ingresso"));

        // The same batch without the bad ingresso saves, so the failed attempt left nothing that
        // blocks a retry.
        SyncUtil.sync(app(), JsonUtil.getGson().fromJson(String.format(BATCH, String.format(TICKET, 1, 1, 1, 201)), Dados.class), false);
        assertEquals(1L, count("ingresso"));
    }

    @Test
    public void pagesAdvanceTheCheckpointAndOnlyTheLastEndsTheInitialSync() throws Exception {
        SyncServerStandIn server = Fixtures.startServer();
        try {
            Fixtures.loggedInMain();
            ApiInvoker.getInstance().setApiKey(Fixtures.anuncio(FESTIVAL).getSyncToken());
            AtualizacoesApi api = new AtualizacoesApi(app());
            // First request passes true and null for the sessões and the checkpoint; after syncing
            // it, no last-sync value is stored yet.
            SyncUtil.sync(app(), api.atualizacoesGet(true, FESTIVAL, null, null).getDados(), false);
            assertNull(Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao());

            int pages = 0;
            // Each pass asks for sessões 201 and 202 from the stored checkpoint; pages counts
            // passes, and the loop ends after the page reporting ultimaPagina.
            for (boolean last = false; !last; pages++) {
                String before = Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao();
                Dados page = api.atualizacoesGet(false, FESTIVAL, Arrays.asList(201, 202), before).getDados();
                SyncUtil.sync(app(), page, true);
                last = page.getUltimaPagina();
                String after = Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao();
                // The stored checkpoint must equal the page's lastSync and be strictly later than
                // the previous one when both are parsed with ApiInvoker.DATE_TIME_FORMAT; before
                // is null only on the first page.
                assertEquals(page.getLastSync(), after);
                assertTrue(before + " -> " + after, before == null
                        || ApiInvoker.DATE_TIME_FORMAT.parse(after).after(ApiInvoker.DATE_TIME_FORMAT.parse(before)));
                // syncInicialDone must stay false on every earlier page and become true on the
                // last one.
                assertEquals(last, Fixtures.anuncio(FESTIVAL).getSyncInicialDone());
            }
            assertEquals(3, pages);
            assertEquals(14L, count("ingresso"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    /**
     * DatabaseUtils.queryNumEntries returns the row count of the named table inside the
     * Fixtures.db callback.
     */
    private static long count(String table) {
        return db(db -> DatabaseUtils.queryNumEntries(db, table));
    }
}
