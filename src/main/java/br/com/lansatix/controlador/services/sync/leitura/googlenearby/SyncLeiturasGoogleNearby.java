/*
 * Runs peer-to-peer reading sync over Google Nearby Connections for one reader group. start()
 * blocks the calling thread: it resets connections, begins advertising and/or discovery as the
 * mode allows, and then loops once a second until shutdown() or interruption. On a schedule it
 * rebalances discovery and advertising against the peer limit from Auxiliar. Endpoints with the
 * same group's serviceId are connected to, incoming connections are accepted automatically, and
 * every accepted connection feeds payloads into the shared Auxiliar. Boolean flags track
 * advertising and discovery state across the asynchronous Nearby tasks, and getStatus() is derived
 * from them.
 */
package br.com.lansatix.controlador.services.sync.leitura.googlenearby;

import android.content.Context;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.services.sync.leitura.AdvertisingAgent;
import br.com.lansatix.controlador.services.sync.leitura.ConnectionUteis;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;
import br.com.lansatix.controlador.util.Uteis;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.swagger.client.model.Leitura;

import java.util.HashSet;

public class SyncLeiturasGoogleNearby implements SyncLeituras {
    /**
     * start() appends the group's integer value, so only devices in the same group share a
     * serviceId.
     */
    private final String serviceIdPrefix = "br.com.lansatix.controlador-";
    private final Context context;
    private final ConnectionLifecycleCallback connectionLifecycleCallback;
    private final EndpointDiscoveryCallback endpointDiscoveryCallback;
    private String serviceId;
    /**
     * Set true only by Nearby success callbacks, and set false by the stop methods or by failures.
     * The starting flags cover the gap between a request and its callback so a second start is not
     * issued.
     */
    private boolean discovering;
    private boolean advertising;

    private boolean startingDiscovering;
    private boolean startingAdvertising;
    /**
     * Written by shutdown(), which must run on a different thread from the blocking monitoring
     * loop that reads it.
     */
    private volatile boolean keepRunning;
    private Auxiliar auxiliar;
    private int INTERVALO_ENVIO_DISCOVERY_PAYLOAD = 300;
    /**
     * Number of one-second loop turns between scheduled rebalances in monitoring().
     */
    private int LOOK_FOR_PEERS_INTERVAL = 240;

    public SyncLeiturasGoogleNearby(Context context, SyncLeituras.ModoOperacao modoOperacao) {
        this.context = context;
        auxiliar = new Auxiliar(context, modoOperacao);
        connectionLifecycleCallback =
                new ConnectionLifecycleCallback() {

                    @Override
                    public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
                        ConnectionsClient connectionsClient = Nearby.getConnectionsClient(context);
                        // Every initiated connection, whether requested here or by the other side,
                        // is accepted without checks. Each gets its own listener, but all
                        // listeners share one Auxiliar.
                        connectionsClient.acceptConnection(endpointId, new ReceiveBytesPayloadListener(context, auxiliar));

                    }

                    @Override
                    public void onConnectionResult(String endpointId, ConnectionResolution connectionResolution) {


                        int connectionStatus = connectionResolution.getStatus().getStatusCode();

                        // Only SUCCESS and ERROR change the peer set; any other status code leaves
                        // it unchanged.
                        switch (connectionStatus) {
                            // We connected to the device!
                            case CommonStatusCodes.SUCCESS:
                                auxiliar.getLeitoresConectados().add(new Auxiliar.Peer(endpointId));

                                HashSet<Auxiliar.Peer> leitoresNoupdated = new HashSet<Auxiliar.Peer>();

                                leitoresNoupdated.add(new Auxiliar.Peer(endpointId));
                                break;
                            case CommonStatusCodes.ERROR:
                                auxiliar.getLeitoresConectados().remove(new Auxiliar.Peer(endpointId));

                                break;
                        }
                    }

                    @Override
                    public void onDisconnected(String endpointId) {
                        // Losing a peer frees a slot under getMaxPeers, so discovery and
                        // advertising are re-evaluated at once.
                        auxiliar.getLeitoresConectados().remove(new Auxiliar.Peer(endpointId));
                        ajustarDiscovery();
                        ajustarAdvertising();

                    }
                };

        endpointDiscoveryCallback =
                new EndpointDiscoveryCallback() {
                    @Override
                    public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                        // Endpoints advertising another group's serviceId are ignored.
                        if (!info.getServiceId().equals(serviceId)) {
                            return;
                        }
                        // Connection requests use this device's Android id as the endpoint name,
                        // the same name used when advertising.
                        Nearby.getConnectionsClient(context)
                                .requestConnection(getUserNickname(), endpointId, connectionLifecycleCallback)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
                    }

                    @Override
                    public void onEndpointLost(String endpointId) {
                        ajustarDiscovery();
                    }
                };
    }

    @Override
    public void start(ModoOperacao modoOperacao, AdvertisingAgent.Grupo grupo, int qtdLeitoresNoGrupo) {
        auxiliar.setQtdLeitoresNoGrupo(qtdLeitoresNoGrupo);
        auxiliar.setModoOperacao(modoOperacao);
        auxiliar.setGrupo(grupo);
        serviceId = serviceIdPrefix + grupo.getIntValue();
        keepRunning = true;

        startAndWait();
    }

    private void startAndWait() {
        // Drops existing connections first. In DESATIVADO mode nothing further starts and start()
        // returns immediately.
        auxiliar.clear();
        if (auxiliar.getModoOperacao().equals(ModoOperacao.DESATIVADO)) {
            return;
        }

        // Clears the advertising and discovering flags so the start methods below are not skipped
        // because of an earlier state.
        stopDiscovery();
        stopAdvertising();

        // Aguarda um pouco para recomeçar conexão
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        if (auxiliar.getModoOperacao().isAdvertising()) {
            startAdvertising();
        }

        if (auxiliar.getModoOperacao().isDiscovery()) {
            startDiscovery();
        }

        monitoring();
    }

    private void stop() {
        stopAdvertising();
        stopDiscovery();
        auxiliar.clear();
    }

    /**
     * Polls once a second. The counter starts at 1 and is raised before the check, so the first
     * scheduled rebalance happens after 239 seconds and then every 240. While getStatus() reports
     * PARADO, the rebalance runs on every turn. However the loop exits, stop() runs from the
     * finally block.
     */
    private void monitoring() {

        try {
            int contadorExecucoes = 1;

            while (keepRunning && !Thread.interrupted()) {

                Thread.sleep(1 * 1000);
                contadorExecucoes++;

                if (contadorExecucoes % LOOK_FOR_PEERS_INTERVAL == 0 || this.getStatus().equals(Status.PARADO)) {
                    ajustarAdvertising();
                    ajustarDiscovery();
                }
            }
        } catch (InterruptedException e) {
        } finally {
            stop();
        }
    }

    @Override
    public SyncLeituras.ModoOperacao getModoOperacao() {
        return auxiliar.getModoOperacao();
    }

    @Override
    public void setQtdLeitoresNoGrupo(int qtdLeitoresNoGrupo) {
        auxiliar.setQtdLeitoresNoGrupo(qtdLeitoresNoGrupo);
        ajustarAdvertising();
        ajustarDiscovery();
    }

    @Override
    public int qtdLeitoresConectados() {
        return auxiliar.getLeitoresConectados().size();
    }

    @Override
    public int qtdLeitoresDescobertos() {
        return auxiliar.getLeitoresDescobertos().size();
    }

    @Override
    public void enviarLeitura(Leitura leitura) {
        auxiliar.enviarLeitura(leitura);
    }

    @Override
    public void shutdown() {
        // Stops Nearby work right away. The loop sees keepRunning within about a second and calls
        // stop() again from its finally block.
        stop();
        keepRunning = false;
    }

    @Override
    public int getQtdLeitoresNoGrupo() {
        return auxiliar.getQtdLeitoresNoGrupo();
    }

    @Override
    public AdvertisingAgent.Grupo getGrupo() {
        return auxiliar.getGrupo();
    }

    @Override
    public String getLastIp() {
        return ConnectionUteis.getIpString(context);
    }

    @Override
    public Status getStatus() {
        if (auxiliar.getModoOperacao().equals(ModoOperacao.DESATIVADO)) {
            return Status.PARADO;
        }

        if (auxiliar.getModoOperacao().equals(SyncLeituras.ModoOperacao.BT_SEM_LIDER)) {
            if (discovering && advertising) {
                return Status.BUSCANDO_PEERS;
            }

            if (qtdLeitoresConectados() > 0) {
                return Status.SINCRONIZANDO;
            }
        } else {
            if (advertising || startingAdvertising) {
                return Status.AGUARDANDO_SEGUIDORES;
            }

            if (discovering || startingDiscovering) {
                return Status.BUSCANDO_LIDER;
            }

            if (qtdLeitoresConectados() > 0) {
                return Status.SINCRONIZANDO;
            }
        }

        return Status.PARADO;
    }

    private String getUserNickname() {
        return LansaTixCheckin.getAndroidId();

    }

    /**
     * Does nothing when the mode does not advertise or a start is already active or pending. The
     * flag is set before the asynchronous request so overlapping calls are skipped.
     */
    private void startAdvertising() {
        if (!auxiliar.getModoOperacao().isAdvertising()) {
            return;
        }

        if (advertising || startingAdvertising) {
            return;
        }

        startingAdvertising = true;

        AdvertisingOptions advertisingOptions =
                new AdvertisingOptions.Builder()
                        .setDisruptiveUpgrade(false)
                        .setStrategy(auxiliar.getModoOperacao().getStrategy())
                        .build();

        Nearby.getConnectionsClient(context)
                .startAdvertising(getUserNickname(), serviceId, connectionLifecycleCallback, advertisingOptions)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unusedResult) {

                                // We're advertising!

                                advertising = true;
                                startingAdvertising = false;
                                Uteis.showMessage(context, "P2P STARTED ADVERTISING", true);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                Uteis.showMessage(context, "ERROR ADVERTISING", true);
                                // We were unable to start advertising.

                                startingAdvertising = false;

                                // A failure whose message starts with any code other than 8001
                                // clears the advertising flag; with 8001 the flag keeps its
                                // previous value.
                                if (auxiliar.parseErrorCode(e.getMessage()) != 8001) {
                                    advertising = false;
                                }
                            }
                        });
    }

    private void stopAdvertising() {
        Nearby.getConnectionsClient(context).stopAdvertising();
        advertising = false;
    }

    private void startDiscovery() {

        if (!auxiliar.getModoOperacao().isDiscovery()) {
            return;
        }

        if (discovering || startingDiscovering) {
            return;
        }

        startingDiscovering = true;

        DiscoveryOptions discoveryOptions =
                new DiscoveryOptions.Builder().setStrategy(auxiliar.getModoOperacao().getStrategy()).build();

        Nearby.getConnectionsClient(context)
                .startDiscovery(serviceId, endpointDiscoveryCallback, discoveryOptions)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unusedResult) {
                                // We're discovering!

                                discovering = true;
                                startingDiscovering = false;

                                Uteis.showMessage(context, "P2P STARTED DISCOVERING", true);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // We were unable to start discovering.
                                startingDiscovering = false;

                                // Same pattern as advertising: code 8002 leaves the discovering
                                // flag unchanged, and code 8034 is not shown to the user.
                                if (auxiliar.parseErrorCode(e.getMessage()) != 8002) {
                                    discovering = false;
                                }

                                if (auxiliar.parseErrorCode(e.getMessage()) != 8034) {
                                    Uteis.showMessage(context, "ERROR DISCOVERING: " + e.getMessage(), true);
                                }
                            }
                        });
    }

    private void ajustarDiscovery() {
        // For example, in BT_SEM_LIDER with a limit of 2, one connected peer keeps discovery on
        // and two turn it off.
        if (auxiliar.getLeitoresConectados().size() < auxiliar.getMaxPeers()) {
            startDiscovery();
        } else {
            stopDiscovery();
        }
    }

    /**
     * Outside BT_SEM_LIDER, advertising stops once connections reach the limit, such as 3 peers in
     * a group of 4. startAdvertising itself returns early if the mode does not advertise.
     */
    private void ajustarAdvertising() {
        // No modo sem lider o anuncio continua mesmo com o limite de peers atingido
        if (auxiliar.getLeitoresConectados().size() >= auxiliar.getMaxPeers() && !auxiliar.getModoOperacao().equals(SyncLeituras.ModoOperacao.BT_SEM_LIDER)) {
            stopAdvertising();
        } else {
            startAdvertising();
        }
    }

    private void stopDiscovery() {
        Nearby.getConnectionsClient(context).stopDiscovery();
        // The message appears only if discovery was running, but the flag is cleared either way.
        if (discovering) {
            Uteis.showMessage(context, "P2P STOP DISCOVERING", true);
        }
        discovering = false;
    }
}
