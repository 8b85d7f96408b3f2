/*
 * Checks how Auxiliar sends and relays readings over Nearby connections among three contexts of
 * one process. A runs Auxiliar, while B and C advertise and record each LeituraPayload they
 * receive, decoded from JSON with the swagger Gson. link connects A to both and returns their
 * endpoint ids, which the test registers as Auxiliar peers: B with device id "leitor-b", C without
 * one. unlink stops every endpoint after each test so no connection outlives it.
 */
package br.com.lansatix.controlador.services.sync.leitura.googlenearby;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Leitura;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuxiliarTest {

    /**
     * Discovery and advertising share this service id, so A finds only B and C.
     */
    private static final String SERVICE = "auxiliar-test";
    /**
     * Separate ContextWrapper instances get separate connections clients, so the three contexts
     * act as separate readers.
     */
    private final Context leitorA = new ContextWrapper(app());
    private final Context leitorB = new ContextWrapper(app());
    private final Context leitorC = new ContextWrapper(app());
    /**
     * Payloads decoded at B and at C, in arrival order.
     */
    private final List<Auxiliar.LeituraPayload> atB = new ArrayList<>();
    private final List<Auxiliar.LeituraPayload> atC = new ArrayList<>();

    @After
    public void unlink() {
        for (Context leitor : Arrays.asList(leitorA, leitorB, leitorC)) {
            Nearby.getConnectionsClient(leitor).stopAllEndpoints();
        }
    }

    @Test
    public void relaySpendsOneTtlAndSkipsDevicesThatAlreadyRelayed() {
        Auxiliar auxiliar = new Auxiliar(leitorA, SyncLeituras.ModoOperacao.BT_SEM_LIDER);
        List<String> endpoints = link();
        // The first found endpoint is taken as B and the second as C, following the order in which
        // link starts their advertising.
        Auxiliar.Peer b = new Auxiliar.Peer(endpoints.get(0));
        b.setDeviceId("leitor-b");
        auxiliar.getLeitoresConectados().add(b);
        auxiliar.getLeitoresConectados().add(new Auxiliar.Peer(endpoints.get(1)));

        // A fresh send reaches C with TTL 20, and B's copy lists A's own Android id plus
        // "leitor-b" as relayed, the ids of the sender and of each peer that has a device id.
        auxiliar.enviarLeitura(leitura());
        // Idles the main looper so the queued deliveries run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, atC.size());
        assertEquals(20, atC.get(0).getTTL());
        assertEquals(new HashSet<>(Arrays.asList(LansaTixCheckin.getAndroidId(), "leitor-b")), atB.get(0).getRelayedDeviceIds());

        // A payload with TTL 5 that "leitor-b" has already relayed.
        Auxiliar.LeituraPayload relayed = new Auxiliar.LeituraPayload();
        relayed.setLeitura(leitura());
        relayed.setTTL(5);
        relayed.addRelayedDeviceId("leitor-b");
        // B gets nothing new because its id is already in the relayed set; C gets a copy with TTL
        // 4 and A's id added.
        auxiliar.relay(relayed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, atB.size());
        assertEquals(2, atC.size());
        assertEquals(4, atC.get(1).getTTL());
        assertTrue(atC.get(1).getRelayedDeviceIds().contains(LansaTixCheckin.getAndroidId()));

        // A payload whose TTL was never set: relay sends nothing and its TTL still reads 0
        // afterwards, so a spent payload is neither forwarded nor decremented.
        Auxiliar.LeituraPayload spent = new Auxiliar.LeituraPayload();
        spent.setLeitura(leitura());
        auxiliar.relay(spent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, atC.size());
        assertEquals(0, spent.getTTL());
    }

    /**
     * A random UUID per call keeps the payloads distinct; ingresso 1001 and tag 401 are the same
     * each time.
     */
    private static Leitura leitura() {
        Leitura leitura = new Leitura();
        leitura.setUuid(UUID.randomUUID());
        leitura.setIngressoId(1001);
        leitura.setTagLeituraId(401);
        return leitura;
    }

    /** Connects A to B and C over the Nearby stand-in; returns B's and C's endpoint ids as A sees them. */
    private List<String> link() {
        advertise(leitorB, atB);
        advertise(leitorC, atC);
        List<String> found = new ArrayList<>();
        // A gets no list because in this test only B and C record payloads.
        ConnectionLifecycleCallback accept = accepting(leitorA, null);
        Nearby.getConnectionsClient(leitorA).startDiscovery(SERVICE, new EndpointDiscoveryCallback() {
            @Override
            public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                found.add(endpointId);
                // A requests a connection as soon as each endpoint is found; both sides accept
                // through accepting.
                Nearby.getConnectionsClient(leitorA).requestConnection("A", endpointId, accept);
            }

            @Override
            public void onEndpointLost(String endpointId) {
            }
        }, new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_CLUSTER).build());
        // Idles so discovery, requests and acceptance complete before found is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private static void advertise(Context leitor, List<Auxiliar.LeituraPayload> received) {
        Nearby.getConnectionsClient(leitor).startAdvertising("x", SERVICE, accepting(leitor, received),
                new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_CLUSTER).build());
    }

    /**
     * Accepts every initiated connection and appends each received payload, read as JSON bytes
     * into a LeituraPayload, to received.
     */
    private static ConnectionLifecycleCallback accepting(Context leitor, List<Auxiliar.LeituraPayload> received) {
        return new ConnectionLifecycleCallback() {
            @Override
            public void onConnectionInitiated(String endpointId, ConnectionInfo info) {
                Nearby.getConnectionsClient(leitor).acceptConnection(endpointId, new PayloadCallback() {
                    @Override
                    public void onPayloadReceived(String from, Payload payload) {
                        received.add(JsonUtil.getGson().fromJson(new String(payload.asBytes()), Auxiliar.LeituraPayload.class));
                    }

                    @Override
                    public void onPayloadTransferUpdate(String from, PayloadTransferUpdate update) {
                    }
                });
            }

            @Override
            public void onConnectionResult(String endpointId, ConnectionResolution resolution) {
            }

            @Override
            public void onDisconnected(String endpointId) {
            }
        };
    }
}
