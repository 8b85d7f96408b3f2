/*
 * Checks the P2P sync mode against the Nearby permissions. While those permissions are missing,
 * SMART_LIDER reads back as DESATIVADO and starting SyncLeiturasService starts nothing. Once they
 * are granted, the saved mode comes back.
 */
package br.com.lansatix.controlador.entity;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras.ModoOperacao;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;
import br.com.lansatix.controlador.util.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void p2pModeIsDesativadoWithoutTheNearbyPermissions() {
        // Only the basic permissions are granted here, so the Nearby ones are still missing.
        Fixtures.grantPermissions();
        UserSettings.setModoOperacaoSyncP2P(app(), ModoOperacao.SMART_LIDER);
        assertEquals(ModoOperacao.DESATIVADO, UserSettings.getModoOperacaoSyncP2P(app()));
        SyncLeiturasService.start(app());
        assertNull(shadowOf(app()).getNextStartedService());

        // The mode is not saved again, so SMART_LIDER stayed stored all the while it read as
        // DESATIVADO.
        shadowOf(app()).grantPermissions(Permission.getGoogleNearByPermissions());
        assertEquals(ModoOperacao.SMART_LIDER, UserSettings.getModoOperacaoSyncP2P(app()));
    }
}
