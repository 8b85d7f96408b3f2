/*
 * Drives the operating settings screen from end to end. Its menu entry on the main screen opens it
 * and also queues a start of the P2P sync service, which the test runs by hand through
 * ServiceController and waits on until it searches for peers. An interval under 3 seconds is
 * refused with a dialog and the stored value stays put. Valid values are then saved, which stops
 * and restarts the service, and a freshly built screen must show them and catch up with the
 * service's live status. The p2p field holds the controller of the service currently run, so the
 * @After method can tear it down.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;
import br.com.lansatix.controlador.util.Permission;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OperatingSettingsActivityTest {

    /**
     * Replaced after the restart, and still null if the test fails before the first start, which
     * is why stopP2P checks it.
     */
    private ServiceController<SyncLeiturasService> p2p;

    @After
    public void stopP2P() {
        // Runs after every test, whether it passed or not, so a service left running does not
        // carry over to the next test.
        SyncLeiturasService.stop(app());
        if (p2p != null) {
            p2p.destroy();
        }
    }

    @Test
    public void savesOperatingSettingsRestartsP2PAndShowsItsLiveStatus() {
        Fixtures.grantPermissions();
        // The Nearby permissions listed by Permission are granted on top of those Fixtures grants,
        // before MainActivity is built.
        shadowOf(app()).grantPermissions(Permission.getGoogleNearByPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(OperatingSettingsActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the start that MainActivity queued, so run executes it, and the
        // test then waits until the service reports BUSCANDO_PEERS.
        p2p = run(shadowOf(app()).getNextStartedService());
        Fixtures.idleUntil(() -> SyncLeiturasService.getStatus() == SyncLeituras.Status.BUSCANDO_PEERS);

        // Built from the very intent MainActivity sent, so it gets whatever extras that intent
        // carries.
        OperatingSettingsActivity settings = Robolectric.buildActivity(OperatingSettingsActivity.class, open).setup().get();
        ((EditText) settings.findViewById(R.id.sync_interval)).setText("2");
        settings.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("O intervalo não pode ser menor que 3 segundos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(settings.isFinishing());
        // 15000 is still the stored interval after the refusal, so the rejected value was not
        // written.
        assertEquals(15000, UserSettings.getSyncInterval(app()));

        ((EditText) settings.findViewById(R.id.sync_interval)).setText("5");
        select(settings, R.id.modo_operacao_sync_p2p, "Smart - Líder");
        select(settings, R.id.grupo_sync_p2p, "Grupo 3");
        select(settings, R.id.qtd_leitores_sync_p2p, "5");
        select(settings, R.id.confirmacao_de_dados, "Nominais");
        // A click toggles each box. The reload below expects the first box unchecked and the other
        // four checked, so the first one started checked and the rest unchecked.
        for (int box : new int[]{R.id.usar_segunda_leitura_para_confirmar, R.id.forcar_uso_leitor_externo, R.id.supervisor,
                R.id.aceitar_ingressos_de_outros_formatos, R.id.modo_debug}) {
            settings.findViewById(box).performClick();
        }
        settings.findViewById(R.id.fab).performClick();
        assertTrue(settings.isFinishing());
        // Saving stops the running service. The old controller is destroyed before the start
        // queued by the save is run, so only one instance stays alive.
        assertEquals(SyncLeiturasService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        p2p.destroy();
        p2p = run(shadowOf(app()).getNextStartedService());
        // A new activity from the same intent shows that the values were persisted, not just kept
        // in the first screen.
        OperatingSettingsActivity again = Robolectric.buildActivity(OperatingSettingsActivity.class, open).setup().get();
        assertEquals("5", ((EditText) again.findViewById(R.id.sync_interval)).getText().toString());
        assertEquals("Smart - Líder", selected(again, R.id.modo_operacao_sync_p2p));
        assertEquals("Grupo 3", selected(again, R.id.grupo_sync_p2p));
        assertEquals("5", selected(again, R.id.qtd_leitores_sync_p2p));
        assertEquals("Nominais", selected(again, R.id.confirmacao_de_dados));
        assertFalse(((CheckBox) again.findViewById(R.id.usar_segunda_leitura_para_confirmar)).isChecked());
        for (int box : new int[]{R.id.forcar_uso_leitor_externo, R.id.supervisor, R.id.aceitar_ingressos_de_outros_formatos, R.id.modo_debug}) {
            assertTrue(((CheckBox) again.findViewById(box)).isChecked());
        }

        Fixtures.idleUntil(() -> SyncLeiturasService.getStatus() == SyncLeituras.Status.AGUARDANDO_SEGUIDORES);
        TextView status = again.findViewById(R.id.p2p_status_advertising);
        // The service already reports AGUARDANDO_SEGUIDORES, but the label has not caught up yet.
        assertNotEquals("Aguardando Seguidores", status.getText().toString());
        // The label only shows the new status after one second of main-looper time has passed, so
        // it is updated by work posted to the main thread, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Aguardando Seguidores", status.getText().toString());
        assertEquals("Smart - Líder", ((TextView) again.findViewById(R.id.p2p_modo_operacao)).getText().toString());
        assertEquals("Grupo 3", ((TextView) again.findViewById(R.id.p2p_grupo)).getText().toString());
    }

    /** Runs a start of the P2P service the way Android does; its worker thread blocks while it runs. */
    private static ServiceController<SyncLeiturasService> run(Intent start) {
        assertEquals(SyncLeiturasService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the first start
        // of a service would.
        return Robolectric.buildService(SyncLeiturasService.class, start).create().startCommand(0, 1);
    }

    /**
     * Selects the first adapter item whose String.valueOf equals the label. If no item matches, it
     * fails with the label as the message, so a renamed option breaks the test instead of leaving
     * the old selection in place.
     */
    private static void select(OperatingSettingsActivity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static String selected(OperatingSettingsActivity activity, int spinnerId) {
        // Uses String.valueOf just as select compares, so it gives "null" when nothing is
        // selected.
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }
}
