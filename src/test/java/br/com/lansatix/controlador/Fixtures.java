package br.com.lansatix.controlador;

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
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.services.sync.SyncService;
import br.com.lansatix.controlador.util.Permission;
import br.com.lansatix.controlador.views.LoginActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
        SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(app()).openDatabase();
        try {
            new AnuncioConfigDAO(db).save(config);
        } finally {
            LansatixCheckinDbHelper.getInstance(app()).closeDatabase();
        }
        return config;
    }
}
