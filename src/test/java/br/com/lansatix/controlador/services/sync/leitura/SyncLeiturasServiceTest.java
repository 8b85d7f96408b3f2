/*
 * Runs the peer-to-peer reading sync end to end in one process: MainActivity starts
 * SyncLeiturasService, two more SyncLeiturasGoogleNearby readers join the same group, and a
 * reading recorded on this device must come back into the database through the receive path and
 * show its TTL in toasts. The Fixtures.Server rule serves the event sync, and stop tears down the
 * service, its controller and every extra reader after each test. reader builds those extra
 * readers and is also used by SyncLeiturasGoogleNearbyTest.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.services.sync.leitura.googlenearby.SyncLeiturasGoogleNearby;
import br.com.lansatix.controlador.util.Permission;
import br.com.lansatix.controlador.views.EventActivity;
import br.com.lansatix.controlador.views.MainActivity;

import io.swagger.client.model.Leitura;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncLeiturasServiceTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /**
     * Service controller kept so stop can destroy it; it stays null if the test fails before the
     * service is built.
     */
    private ServiceController<SyncLeiturasService> p2p;
    /**
     * Every extra reader started by reader lands here so stop can shut each one down.
     */
    private final List<SyncLeiturasGoogleNearby> others = new ArrayList<>();

    @After
    public void stop() {
        SyncLeiturasService.stop(app());
        if (p2p != null) {
            p2p.destroy();
        }
        others.forEach(SyncLeiturasGoogleNearby::shutdown);
    }

    @Test
    public void aReadingOnOneReaderIsSavedOnTheOthersAndRelayedWithItsTtl() {
        // Event synced, reader config saved and the started syncs run, so ingresso 1001 and tag
        // 401 exist locally before any reading is made.
        EventActivity event = Fixtures.eventAfterFirstSync();
        Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, ENTRADAS);
        event.findViewById(R.id.btn_sync).performClick();
        Fixtures.runStartedSyncs();

        // Permissions, group and debug mode are set before MainActivity is created, because its
        // setup is what starts the service asserted next.
        shadowOf(app()).grantPermissions(Permission.getGoogleNearByPermissions());
        UserSettings.setGrupoSyncP2P(app(), AdvertisingAgent.Grupo.GRUPO_2);
        UserSettings.setModoDebug(app(), true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SyncLeiturasService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and started by hand
        // from the captured intent.
        p2p = Robolectric.buildService(SyncLeiturasService.class, started).create();
        p2p.startCommand(0, 1);
        // Both extra readers use BT_SEM_LIDER and GRUPO_2 like the service, with 0 passed for qtd.
        SyncLeiturasGoogleNearby second = reader(others, SyncLeituras.ModoOperacao.BT_SEM_LIDER, AdvertisingAgent.Grupo.GRUPO_2, 0);
        SyncLeiturasGoogleNearby third = reader(others, SyncLeituras.ModoOperacao.BT_SEM_LIDER, AdvertisingAgent.Grupo.GRUPO_2, 0);
        // Waits until each of the three readers sees the other two, so the reading goes out over a
        // complete mesh.
        Fixtures.idleUntil(() -> SyncLeiturasService.qtdLeitoresConectados() == 2
                && second.qtdLeitoresConectados() == 2 && third.qtdLeitoresConectados() == 2);

        db(db -> {
            // Reading tag 401 on ingresso 1001 writes a leitura row and sends it to the connected
            // readers.
            new IngressoExtendido(app(), new IngressoDAO(db).getById(1001)).lerTag(new TagLeituraDAO(db).getById(401));
            return null;
        });
        // The uuid identifies this leitura in the toasts and in the row that comes back.
        String uuid = db(db -> new LeituraDAO(db).getLastByIngressoIdAndTagLeituraId(1001, 401).getUuid().toString());
        // One DB stands for every reader: undo the sender's own write so only the receive path can restore it.
        db(db -> {
            // Both the leitura row and the ingresso's last-tag columns are cleared, so the checks
            // after receipt each have something to prove.
            db.delete("leitura", "uuid = ?", new String[]{uuid});
            ContentValues none = new ContentValues();
            none.putNull("ultima_tag_leitura_id");
            none.putNull("ultima_tag_leitura_at");
            return db.update("ingresso", none, "id = ?", new String[]{"1001"});
        });

        // Receipt runs on other threads, so this waits for the toast of a copy that has spent one
        // hop from the TTL 20 asserted below.
        Fixtures.idleUntil(() -> ShadowToast.showedToast("P2P LEITURA: " + uuid + " TTL:19"));
        Leitura received = db(db -> new LeituraDAO(db).getLastByIngressoIdAndTagLeituraId(1001, 401));
        assertEquals(uuid, received.getUuid().toString());
        // The receive path also restores the ingresso's last tag, not only the leitura row.
        assertEquals(401, (int) Fixtures.ingresso(1001).getUltimaTagLeituraId());
        assertTrue(ShadowToast.showedToast("P2P LEITURA: " + uuid + " TTL:20"));
    }

    /** Another reader of this process: its own Context, so the Nearby stand-in gives it its own client. */
    public static SyncLeiturasGoogleNearby reader(List<SyncLeiturasGoogleNearby> readers, SyncLeituras.ModoOperacao modo, AdvertisingAgent.Grupo grupo, int qtd) {
        SyncLeiturasGoogleNearby reader = new SyncLeiturasGoogleNearby(new ContextWrapper(app()), modo);
        readers.add(reader);
        // start runs on its own thread so the caller is not blocked; callers poll with
        // Fixtures.idleUntil for its results.
        new Thread(() -> reader.start(modo, grupo, qtd)).start();
        return reader;
    }
}
