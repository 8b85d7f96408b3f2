/*
 * Drives event sync end to end through the screens against the test server. It covers a first sync
 * that stops until sessions are chosen, the alarm the event screen sets, pull-to-refresh on the
 * scanner, and readings exchanged with another device. Each test logs in and opens event 101,
 * whose first pass shows the stopped toast. It then saves a reader config, triggers a sync and
 * runs every started SyncService with Fixtures.runStartedSyncs.
 */
package br.com.lansatix.controlador.services.sync;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.TestLansaTixCheckin;
import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.views.CodeScannerActivity;
import br.com.lansatix.controlador.views.EventActivity;

import io.swagger.client.ApiInvoker;
import io.swagger.client.api.AtualizacoesApi;
import io.swagger.client.api.LeiturasApi;
import io.swagger.client.model.Dados;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.Leitura;
import io.swagger.client.model.LeituraPostItem;
import io.swagger.client.model.LeiturasParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventSyncTest {

    /**
     * Device id sent by the clients set up in asOtherDevice, so what they post comes back as
     * another reader's readings.
     */
    private static final String OTHER_DEVICE = "leitor-portao-2";
    /**
     * Toast text shown when a sync pass runs with no sessions configured.
     */
    private static final String STOPPED = "Sincronismo parado. Selecione quais sessões deverão ser sincronizadas.";

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /**
     * Passes null to SyncService.onUpdateListener after every test, whatever listener the test
     * left there.
     */
    @After
    public void stop() {
        SyncService.onUpdateListener(null);
    }

    @Test
    public void firstSyncAsksForSessionsThenPullsTicketsPageByPage() {
        EventActivity event = openEventAfterFirstPass();
        // With an empty session list, the pass stops with the toast and the initial sync stays
        // unfinished. Check-in is then refused with a wait message, and no activity starts.
        Fixtures.saveConfig(FESTIVAL, new Integer[]{}, TIPOS, ENTRADAS);
        ShadowToast.reset();
        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertEquals(STOPPED, ShadowToast.getTextOfLatestToast());
        assertFalse(Fixtures.anuncio(FESTIVAL).getSyncInicialDone());
        event.findViewById(R.id.btn_checkin).performClick();
        assertEquals("Aguarde a finalização da sincronização inicial.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app()).getNextStartedActivity());

        Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, ENTRADAS);
        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertTrue(Fixtures.anuncio(FESTIVAL).getSyncInicialDone());
        // With both sessions, tickets arrive in pages, shown as progress toasts of 35, 71 and 100
        // percent.
        for (String percent : new String[]{"35", "71", "100"}) {
            assertTrue(percent, ShadowToast.showedToast("Sync Inicial - " + percent + "%"));
        }
        assertLastSyncShown(event, R.id.last_sync);
    }

    @Test
    public void alarmSetByEventScreenRunsTheSyncAndIsSetAgain() throws Exception {
        EventActivity event = openEventAfterFirstPass();
        Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, ENTRADAS);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // The event screen set this alarm when it opened. Sending its PendingIntent by hand runs
        // it without waiting for the scheduled time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("EventActivity set no alarm", alarm);

        alarm.operation.send();
        // Idling delivers what the alarm sent, so the SyncService start it asks for is queued
        // before runStartedSyncs runs it.
        shadowOf(Looper.getMainLooper()).idle();
        Fixtures.runStartedSyncs();
        assertTrue(Fixtures.anuncio(FESTIVAL).getSyncInicialDone());
        assertLastSyncShown(event, R.id.last_sync);
        // After the run, another alarm is scheduled.
        assertNotNull("no next alarm", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void pullToRefreshOnScannerSyncsAndStopsTheSpinner() {
        EventActivity event = openEventAfterFirstPass();
        Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, ENTRADAS);
        UserSettings.setForcarUsoLeitorExterno(app(), true);
        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        // Time of the last sync before the scanner opens; the refresh must move it.
        String checkpoint = Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao();
        event.findViewById(R.id.btn_checkin).performClick();
        Intent scan = shadowOf(app()).getNextStartedActivity();
        ActivityController<CodeScannerActivity> scanner = Robolectric.buildActivity(CodeScannerActivity.class, scan).setup();

        SwipeRefreshLayout refresh = scanner.get().findViewById(R.id.refreshLayout);
        // Turns the spinner on as a user's pull would, then calls onRefresh directly. The sync it
        // starts must turn the spinner off again.
        refresh.setRefreshing(true);
        scanner.get().onRefresh();
        Fixtures.runStartedSyncs();
        assertNotEquals(checkpoint, Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao());
        assertFalse(refresh.isRefreshing());
        assertLastSyncShown(scanner.get(), R.id.last_sync_info);
        // Takes the scanner through the rest of its lifecycle so it ends within this test.
        scanner.pause().stop().destroy();
    }

    @Test
    public void readingsGoUpAndOtherDevicesReadingsAndTheNicknameComeDown() throws Exception {
        EventActivity event = openEventAfterFirstPass();
        AnuncioConfig config = Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, ENTRADAS);
        // The nickname is saved before the first sync, so it goes up with this reader's readings.
        config.setApelido("Portão 1");
        db(db -> new AnuncioConfigDAO(db).save(config));
        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        String checkpoint = Fixtures.anuncio(FESTIVAL).getDataUltimaSincronizacao();

        // Records one reading of tag 401 on ticket 1001 locally; it stays unsent until the next
        // sync.
        new IngressoExtendido(app(), Fixtures.ingresso(1001)).lerTag(db(db -> new TagLeituraDAO(db).getById(401)));
        // A reading as another reader would post it: a random UUID in u, the other device in d,
        // tag 403 in t, ticket 1010 in i and that reader's nickname in a.
        LeituraPostItem theirs = new LeituraPostItem();
        theirs.setU(UUID.randomUUID().toString());
        theirs.setD(OTHER_DEVICE);
        theirs.setT(403);
        theirs.setI(1010);
        theirs.setA("Portão 2");
        LeiturasParams post = new LeiturasParams();
        post.setAnuncioId(FESTIVAL);
        post.setLeituras(Collections.singletonList(theirs));
        LeiturasApi leituras = new LeiturasApi();
        asOtherDevice(leituras::addHeader, leituras::setBasePath);
        leituras.leiturasPost(post);

        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertLastSyncShown(event, R.id.last_sync);
        // The sync sent the local reading, so nothing unsent remains. It also brought down the
        // other device's reading, which marks ticket 1010 used with 403 as its last tag.
        assertTrue(db(db -> new LeituraDAO(db).listByAnuncioIdAndNotSync(FESTIVAL)).isEmpty());
        Leitura arrived = db(db -> new LeituraDAO(db).getLastByIngressoIdAndTagLeituraId(1010, 403));
        assertEquals(OTHER_DEVICE, arrived.getDeviceId());
        assertEquals("Portão 2", arrived.getApelidoLeitor());
        Ingresso changed = Fixtures.ingresso(1010);
        assertTrue(changed.getUtilizado());
        assertEquals(403, (int) changed.getUltimaTagLeituraId());

        AtualizacoesApi atualizacoes = new AtualizacoesApi();
        asOtherDevice(atualizacoes::addHeader, atualizacoes::setBasePath);
        // Asked as the other device for changes since the checkpoint, the server returns only this
        // reader's reading, with its device id and nickname.
        Dados seen = atualizacoes.atualizacoesGet(false, FESTIVAL, Arrays.asList(201, 202), checkpoint).getDados();
        assertEquals(1, seen.getLeitura().size());
        assertEquals(1001, (int) seen.getLeitura().get(0).getIngressoId());
        assertEquals(TestLansaTixCheckin.DEVICE_ID, seen.getLeitura().get(0).getDeviceId());
        assertEquals("Portão 1", seen.getLeitura().get(0).getApelidoLeitor());

        // Clears the nickname locally, then applies a full pull with SyncUtil.sync (first argument
        // true, no sessions, no date). The nickname held by the server comes back into the saved
        // config.
        config.setApelido(null);
        db(db -> new AnuncioConfigDAO(db).save(config));
        Dados first = new br.com.lansatix.controlador.api.AtualizacoesApi(app()).atualizacoesGet(true, FESTIVAL, null, null).getDados();
        SyncUtil.sync(app(), first, false);
        assertEquals("Portão 1", db(db -> new AnuncioConfigDAO(db).getByAdvertisementId(FESTIVAL)).getApelido());
    }

    /** Points an API client at the stand-in as another reader of the same user. */
    private static void asOtherDevice(BiConsumer<String, String> addHeader, Consumer<String> setBasePath) {
        // Sets both headers and the base path on the given client. It also sets event 101's sync
        // token as API key on the instance returned by ApiInvoker.getInstance().
        addHeader.accept("X-Device-ID", OTHER_DEVICE);
        addHeader.accept("X-Controlador-Auth-Token", ApiSettings.getAuthToken(app()));
        setBasePath.accept(ApiSettings.getApiOnlineHost());
        ApiInvoker.getInstance().setApiKey(Fixtures.anuncio(FESTIVAL).getSyncToken());
    }

    /** Login, the event list, the event screen and its first pass, which stops asking for sessions. */
    private static EventActivity openEventAfterFirstPass() {
        EventActivity event = Fixtures.eventAfterFirstSync();
        assertEquals(STOPPED, ShadowToast.getTextOfLatestToast());
        return event;
    }

    /**
     * Checks that the given view on the given activity shows the text for a sync that has just
     * finished.
     */
    private static void assertLastSyncShown(android.app.Activity activity, int view) {
        assertEquals("Sincronizado agora", ((TextView) activity.findViewById(view)).getText().toString());
    }
}
