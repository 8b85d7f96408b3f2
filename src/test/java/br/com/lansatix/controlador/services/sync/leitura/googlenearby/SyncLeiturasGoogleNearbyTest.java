/*
 * Drives several SyncLeiturasGoogleNearby readers, built through SyncLeiturasServiceTest.reader,
 * to check which Status each ModoOperacao reaches and how a SMART_LIDER reader reacts as a
 * follower joins its group, leaves it and is replaced. Every reader is kept in readers and shut
 * down after the test.
 */
package br.com.lansatix.controlador.services.sync.leitura.googlenearby;

import static org.junit.Assert.assertEquals;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.services.sync.leitura.AdvertisingAgent.Grupo;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras.ModoOperacao;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras.Status;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasServiceTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncLeiturasGoogleNearbyTest {

    private final List<SyncLeiturasGoogleNearby> readers = new ArrayList<>();

    @After
    public void shutdown() {
        readers.forEach(SyncLeiturasGoogleNearby::shutdown);
    }

    @Test
    public void statusFollowsTheModeAndTheLeaderStopsAndResumesAdvertisingAtItsGroupSize() {
        // The four readers use different groups, so only the GRUPO_4 followers created later
        // connect to the leader.
        SyncLeiturasGoogleNearby desativado = reader(ModoOperacao.DESATIVADO, Grupo.GRUPO_6);
        SyncLeiturasGoogleNearby semLider = reader(ModoOperacao.BT_SEM_LIDER, Grupo.GRUPO_5);
        SyncLeiturasGoogleNearby lider = reader(ModoOperacao.SMART_LIDER, Grupo.GRUPO_4);
        SyncLeiturasGoogleNearby seguidor = reader(ModoOperacao.SMART_SEGUIDOR, Grupo.GRUPO_3);
        Fixtures.idleUntil(() -> seguidor.getStatus() == Status.BUSCANDO_LIDER && lider.getStatus() == Status.AGUARDANDO_SEGUIDORES);
        assertEquals(Status.PARADO, desativado.getStatus());
        Fixtures.idleUntil(() -> semLider.getStatus() == Status.BUSCANDO_PEERS);

        SyncLeiturasGoogleNearby primeiro = reader(ModoOperacao.SMART_SEGUIDOR, Grupo.GRUPO_4);
        Fixtures.idleUntil(() -> lider.qtdLeitoresConectados() == 1);
        // With group size 2 and one follower connected, the leader reports SINCRONIZANDO.
        lider.setQtdLeitoresNoGrupo(2);
        assertEquals(Status.SINCRONIZANDO, lider.getStatus());

        // Losing its follower sends the leader back to AGUARDANDO_SEGUIDORES, and a new GRUPO_4
        // follower can connect again.
        primeiro.shutdown();
        Fixtures.idleUntil(() -> lider.qtdLeitoresConectados() == 0);
        assertEquals(Status.AGUARDANDO_SEGUIDORES, lider.getStatus());
        reader(ModoOperacao.SMART_SEGUIDOR, Grupo.GRUPO_4);
        Fixtures.idleUntil(() -> lider.qtdLeitoresConectados() == 1);
    }

    /**
     * Every reader here is started with qtd 2.
     */
    private SyncLeiturasGoogleNearby reader(ModoOperacao modo, Grupo grupo) {
        return SyncLeiturasServiceTest.reader(readers, modo, grupo, 2);
    }
}
