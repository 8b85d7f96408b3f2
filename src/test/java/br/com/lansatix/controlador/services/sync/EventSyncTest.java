package br.com.lansatix.controlador.services.sync;

import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.TestLansaTixCheckin;
import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.views.CodeScannerActivity;
import br.com.lansatix.controlador.views.EventActivity;
import br.com.lansatix.controlador.views.MainActivity;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventSyncTest {

    private static final String OTHER_DEVICE = "leitor-portao-2";
    private static final String STOPPED = "Sincronismo parado. Selecione quais sessões deverão ser sincronizadas.";

    private SyncServerStandIn server;

    @Before
    public void start() throws Exception {
        server = Fixtures.startServer();
    }

    @After
    public void stop() {
        SyncService.onUpdateListener(null);
        server.stop();
    }

    @Test
    public void firstSyncAsksForSessionsThenPullsTicketsPageByPage() {
        ActivityController<EventActivity> event = openEventAfterFirstPass();
        Fixtures.saveConfig(FESTIVAL, new Integer[]{}, new Integer[]{301, 302}, new Integer[]{401, 403});
        ShadowToast.reset();
        event.get().findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertEquals(STOPPED, ShadowToast.getTextOfLatestToast());
        assertFalse(anuncio().getSyncInicialDone());

        Fixtures.saveConfig(FESTIVAL, new Integer[]{201, 202}, new Integer[]{301, 302}, new Integer[]{401, 403});
        event.get().findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertTrue(anuncio().getSyncInicialDone());
        for (String percent : new String[]{"35", "71", "100"}) {
            assertTrue(percent, ShadowToast.showedToast("Sync Inicial - " + percent + "%"));
        }
        assertLastSyncShown(event.get(), R.id.last_sync);
    }

    @Test
    public void alarmSetByEventScreenRunsTheSyncAndIsSetAgain() throws Exception {
        ActivityController<EventActivity> event = openEventAfterFirstPass();
        Fixtures.saveConfig(FESTIVAL, new Integer[]{201, 202}, new Integer[]{301, 302}, new Integer[]{401, 403});
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("EventActivity set no alarm", alarm);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Fixtures.runStartedSyncs();
        assertTrue(anuncio().getSyncInicialDone());
        assertLastSyncShown(event.get(), R.id.last_sync);
        assertNotNull("no next alarm", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void pullToRefreshOnScannerSyncsAndStopsTheSpinner() {
        ActivityController<EventActivity> event = openEventAfterFirstPass();
        Fixtures.saveConfig(FESTIVAL, new Integer[]{201, 202}, new Integer[]{301, 302}, new Integer[]{401, 403});
        UserSettings.setForcarUsoLeitorExterno(app(), true);
        event.get().findViewById(R.id.btn_checkin).performClick();
        Intent scan = shadowOf(app()).getNextStartedActivity();
        ActivityController<CodeScannerActivity> scanner = Robolectric.buildActivity(CodeScannerActivity.class, scan).setup();

        SwipeRefreshLayout refresh = scanner.get().findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        scanner.get().onRefresh();
        Fixtures.runStartedSyncs();
        assertTrue(anuncio().getSyncInicialDone());
        assertFalse(refresh.isRefreshing());
        assertLastSyncShown(scanner.get(), R.id.last_sync_info);
        scanner.pause().stop().destroy();
    }

    @Test
    public void readingsGoUpAndOtherDevicesReadingsAndTheNicknameComeDown() throws Exception {
        ActivityController<EventActivity> event = openEventAfterFirstPass();
        AnuncioConfig config = Fixtures.saveConfig(FESTIVAL, new Integer[]{201, 202}, new Integer[]{301, 302}, new Integer[]{401, 403});
        config.setApelido("Portão 1");
        db(db -> new AnuncioConfigDAO(db).save(config));
        event.get().findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        String checkpoint = anuncio().getDataUltimaSincronizacao();

        new IngressoExtendido(app(), db(db -> new IngressoDAO(db).getById(1001))).lerTag(db(db -> new TagLeituraDAO(db).getById(401)));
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

        event.get().findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();
        assertTrue(db(db -> new LeituraDAO(db).listByAnuncioIdAndNotSync(FESTIVAL)).isEmpty());
        Leitura arrived = db(db -> new LeituraDAO(db).getLastByIngressoIdAndTagLeituraId(1010, 403));
        assertEquals(OTHER_DEVICE, arrived.getDeviceId());
        assertEquals("Portão 2", arrived.getApelidoLeitor());
        Ingresso changed = db(db -> new IngressoDAO(db).getById(1010));
        assertTrue(changed.getUtilizado());
        assertEquals(403, (int) changed.getUltimaTagLeituraId());

        AtualizacoesApi atualizacoes = new AtualizacoesApi();
        asOtherDevice(atualizacoes::addHeader, atualizacoes::setBasePath);
        Dados seen = atualizacoes.atualizacoesGet(false, FESTIVAL, Arrays.asList(201, 202), checkpoint).getDados();
        assertEquals(1, seen.getLeitura().size());
        assertEquals(1001, (int) seen.getLeitura().get(0).getIngressoId());
        assertEquals(TestLansaTixCheckin.DEVICE_ID, seen.getLeitura().get(0).getDeviceId());
        assertEquals("Portão 1", seen.getLeitura().get(0).getApelidoLeitor());

        config.setApelido(null);
        db(db -> new AnuncioConfigDAO(db).save(config));
        Dados first = new br.com.lansatix.controlador.api.AtualizacoesApi(app()).atualizacoesGet(true, FESTIVAL, null, null).getDados();
        SyncUtil.sync(app(), first, false);
        assertEquals("Portão 1", db(db -> new AnuncioConfigDAO(db).getByAdvertisementId(FESTIVAL)).getApelido());
    }

    /** Points an API client at the stand-in as another reader of the same user. */
    private static void asOtherDevice(BiConsumer<String, String> addHeader, Consumer<String> setBasePath) {
        addHeader.accept("X-Device-ID", OTHER_DEVICE);
        addHeader.accept("X-Controlador-Auth-Token", ApiSettings.getAuthToken(app()));
        setBasePath.accept(ApiSettings.getApiOnlineHost());
        ApiInvoker.getInstance().setApiKey(anuncio().getSyncToken());
    }

    /** Login, the event list, the event screen and its first pass, which stops asking for sessions. */
    private static ActivityController<EventActivity> openEventAfterFirstPass() {
        Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA);
        Fixtures.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Fixtures.idleUntil(() -> anuncio() != null);

        Intent open = new Intent(app(), EventActivity.class).putExtra("advertisement", JsonUtil.getGson().toJson(anuncio()));
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class, open).setup();
        Fixtures.runStartedSyncs();
        assertEquals(STOPPED, ShadowToast.getTextOfLatestToast());
        return event;
    }

    private static void assertLastSyncShown(android.app.Activity activity, int view) {
        String shown = ((TextView) activity.findViewById(view)).getText().toString();
        assertTrue(shown, shown.startsWith("Sincronizado "));
    }

    private static <T> T db(java.util.function.Function<SQLiteDatabase, T> work) {
        try {
            return work.apply(LansatixCheckinDbHelper.getInstance(app()).openDatabase());
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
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
