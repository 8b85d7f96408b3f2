package br.com.lansatix.controlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.services.sync.SyncService;
import br.com.lansatix.controlador.util.Permission;
import br.com.lansatix.controlador.views.EventActivity;
import br.com.lansatix.controlador.views.LoginActivity;
import br.com.lansatix.controlador.views.MainActivity;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.SyncServerStandIn;

/**
 * What the tests share: the server stand-in, the looper, the login and the sync as the app runs
 * them. Seed data: stubs/server/seed.json.
 */
public final class Fixtures {

    public static final String LOGIN = "portaria";
    public static final String SENHA = "lansatix2027";
    public static final int FESTIVAL = 101;
    /** The reader setup the tests save for event 101: sessions, ticket types and entry tags. */
    public static final Integer[] SESSOES = {201, 202};
    public static final Integer[] TIPOS = {301, 302};
    public static final Integer[] ENTRADAS = {401, 403};

    private Fixtures() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in on a free port and points the app at it. */
    public static SyncServerStandIn startServer() throws Exception {
        SyncServerStandIn server = SyncServerStandIn.start(0);
        ApiSettings.DEFAULT_ONLINE_HOST = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    /** The server stand-in as a rule: started and pointed at before each test, stopped after it. */
    public static class Server extends ExternalResource {

        private SyncServerStandIn server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public SyncServerStandIn get() {
            return server;
        }
    }

    /** Idles the main looper, where Volley delivers, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app has started an activity and takes the intent it started it with. */
    public static Intent nextStartedActivity() {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The user's "Allow" on the permissions the app asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Permission.getBasicPermissions());
    }

    /** Logs in through the login screen, as a user does. */
    public static LoginActivity login(String login, String senha) {
        grantPermissions();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.field_login)).setText(login);
        ((EditText) activity.findViewById(R.id.field_password)).setText(senha);
        activity.findViewById(R.id.btn_access).performClick();
        return activity;
    }

    /** Logs in, builds the MainActivity the login starts and waits until it has stored the server's events. */
    public static MainActivity loggedInMain() {
        login(LOGIN, SENHA);
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleUntil(() -> anuncio(FESTIVAL) != null);
        return activity;
    }

    /** Login, the event list, then EventActivity's first sync pass, which brings the event's metadata. */
    public static EventActivity eventAfterFirstSync() {
        loggedInMain();
        return openFestivalAndSync();
    }

    public static EventActivity openFestivalAndSync() {
        Intent open = new Intent(app(), EventActivity.class).putExtra("advertisement", JsonUtil.getGson().toJson(anuncio(FESTIVAL)));
        EventActivity event = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        runStartedSyncs();
        return event;
    }

    /** Logs in, saves this reader's config for event 101 and syncs the event fully through SyncService. */
    public static Anuncio syncFestival(Integer[] sessoes, Integer[] tiposOpcao, Integer[] tags) {
        loggedInMain();
        saveConfig(FESTIVAL, sessoes, tiposOpcao, tags);
        SyncService.startSyncWithBroadcast(app(), anuncio(FESTIVAL));
        runStartedSyncs();
        assertTrue(anuncio(FESTIVAL).getSyncInicialDone());
        return anuncio(FESTIVAL);
    }

    /**
     * Runs each SyncService start the app asked for the way Android does: onStartCommand, then
     * onHandleIntent on the IntentService's worker thread, while the main looper is idled.
     */
    public static void runStartedSyncs() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, intent).create();
            service.startCommand(0, 1);
            idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    /** Saves a reader configuration for the event, as ChooseOptionsAllowedActivity does. */
    public static AnuncioConfig saveConfig(int anuncioId, Integer[] sessoes, Integer[] tiposOpcao, Integer[] tags) {
        AnuncioConfig config = new AnuncioConfig();
        config.setAdvertisementId(anuncioId);
        config.setSectionsIds(Arrays.asList(sessoes));
        config.setTicketTypesIds(Arrays.asList(tiposOpcao));
        config.setTagsIds(Arrays.asList(tags));
        config.setGendersIds(Arrays.asList(1, 2, 3));
        config.setSaleTypesIds(Arrays.asList(1, 2, 3));
        config.setFormats(Arrays.asList(1, 2));
        db(db -> new AnuncioConfigDAO(db).save(config));
        return config;
    }

    /** Does the work on the app's database, opened for it and closed after. */
    public static <T> T db(Function<SQLiteDatabase, T> work) {
        SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(app()).openDatabase();
        try {
            return work.apply(db);
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
    }

    public static Anuncio anuncio(int id) {
        return db(db -> new AnuncioDAO(db).getById(id));
    }

    public static Ingresso ingresso(int id) {
        return db(db -> new IngressoDAO(db).getById(id));
    }
}
