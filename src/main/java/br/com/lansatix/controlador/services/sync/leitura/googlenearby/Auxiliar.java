/*
 * Holds the shared peer-to-peer state for syncing ticket readings over Nearby Connections, and
 * moves readings between devices. An outgoing reading is wrapped in a LeituraPayload that carries
 * a hop count and the set of device ids that already have it, then serialized to JSON and sent to
 * connected endpoints. ReceiveBytesPayloadListener decodes incoming payloads and passes them here.
 * Each one is stored in the local database and used to learn peer and device ids, and in two modes
 * it is forwarded with its hop count lowered. The connected and discovered sets are changed both
 * here and by the connection callbacks in SyncLeiturasGoogleNearby.
 */
package br.com.lansatix.controlador.services.sync.leitura.googlenearby;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.services.sync.leitura.AdvertisingAgent;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;
import br.com.lansatix.controlador.util.Uteis;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.Payload;
import com.google.gson.annotations.SerializedName;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.Leitura;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Auxiliar {

    private final Context context;
    private AdvertisingAgent.Grupo grupo;
    private SyncLeituras.ModoOperacao modoOperacao;
    private int qtdLeitoresNoGrupo;
    /**
     * Connected endpoints. Peer equality uses only endpointId, so removing new Peer(endpointId)
     * drops the matching entry whatever deviceId it has learned.
     */
    private HashSet<Peer> leitoresConectados = new HashSet<>();

    /**
     * Every other device id seen in incoming relay lists, with repeats removed because Device
     * equality is on deviceId. clear() does not empty this set.
     */
    private HashSet<Device> leitoresDescobertos = new HashSet<>();
    /**
     * Hop budget given to each reading sent from this device. relay() refuses once the count
     * reaches zero, so a reading is forwarded at most this many times.
     */
    private int MAX_TTL = 20;

    public Auxiliar(Context context, SyncLeituras.ModoOperacao modoOperacao) {
        this.context = context;
        this.modoOperacao = modoOperacao;
    }

    public void setGrupo(AdvertisingAgent.Grupo grupo) {
        this.grupo = grupo;
    }

    public SyncLeituras.ModoOperacao getModoOperacao() {
        return modoOperacao;
    }

    public HashSet<Peer> getLeitoresConectados() {
        return leitoresConectados;
    }

    public void setLeitoresConectados(HashSet<Peer> leitoresConectados) {
        this.leitoresConectados = leitoresConectados;
    }

    public HashSet<Device> getLeitoresDescobertos() {
        return leitoresDescobertos;
    }

    public void setLeitoresDescobertos(HashSet<Device> leitoresDescobertos) {
        this.leitoresDescobertos = leitoresDescobertos;
    }

    public Context getContext() {
        return context;
    }

    public void setQtdLeitoresNoGrupo(int qtdLeitoresNoGrupo) {
        this.qtdLeitoresNoGrupo = qtdLeitoresNoGrupo;
    }

    /**
     * Sends a reading made on this device to all connected peers. The relay list starts with this
     * device's id plus each connected peer's learned device id, so receivers do not send it back
     * to them. Peers whose deviceId is still null receive the reading but are not listed.
     */
    public void enviarLeitura(Leitura leitura) {
        final LeituraPayload leituraPayload = new LeituraPayload();
        leituraPayload.setTTL(MAX_TTL);
        leituraPayload.setLeitura(leitura);
        leituraPayload.addRelayedDeviceId(LansaTixCheckin.getAndroidId());

        for (Auxiliar.Peer peer : leitoresConectados) {
            if (peer.getDeviceId() != null) {
                leituraPayload.addRelayedDeviceId(peer.getDeviceId());
            }
        }
        broadcastPayload(leituraPayload, leitoresConectados);
    }

    /**
     * Forwards a received payload. A TTL of zero or less drops it; otherwise the TTL goes down by
     * one, this device joins the relay list, and the payload goes to the remaining peers. Example:
     * a reading sent with TTL 20 is forwarded with 19 by the first receiver, and the receiver that
     * gets TTL 0 stops the chain. The payload object is changed in place.
     */
    void relay(LeituraPayload leituraPayload) {

        if (leituraPayload.getTTL() <= 0) {
            return;
        }

        leituraPayload.decreaseTTL();

        leituraPayload.addRelayedDeviceId(LansaTixCheckin.getAndroidId());

        // Send only to connected peers whose device has not relayed this payload yet.
        HashSet<Peer> filteredPeers = new HashSet<>();
        for (Peer peer : leitoresConectados) {
            if (!leituraPayload.getRelayedDeviceIds().contains(peer.getDeviceId())) {
                filteredPeers.add(peer);
            }
        }

        broadcastPayload(leituraPayload, filteredPeers);
    }

    /**
     * Handles a payload from endpointId. It stores the reading and, in the same transaction,
     * updates the ticket's last-read tag, then learns ids and may relay. Database errors are
     * caught and shown as messages, so id learning and relaying still run after a failed save.
     */
    public void processarLeituraPayload(LeituraPayload leituraPayload, String endpointId) {
        try {
            try {

                SQLiteDatabase database = LansatixCheckinDbHelper.getInstance(context).openDatabase();
                Leitura leitura = leituraPayload.getLeitura();

                try {
                    // Both saves commit together only if setTransactionSuccessful is reached; an
                    // exception skips that call and endTransaction rolls back.
                    database.beginTransaction();

                    LeituraDAO leituraDAO = new LeituraDAO(database);
                    leituraDAO.save(leitura);


                    IngressoDAO ingressoDAO = new IngressoDAO(database);
                    Ingresso ingresso = ingressoDAO.getById(leitura.getIngressoId());
                    // Only a newer reading moves the ticket's last tag forward. An older relayed
                    // reading that arrives after a newer local one therefore does not overwrite
                    // it.
                    if (ingresso.getUltimaTagLeituraAt() == null || ingresso.getUltimaTagLeituraAt().before(leitura.getRealizadaAt())) {
                        ingresso.setUltimaTagLeituraId(leitura.getTagLeituraId());
                        ingresso.setUltimaTagLeituraAt(leitura.getRealizadaAt());

                        ingressoDAO.save(ingresso);
                    }

                    database.setTransactionSuccessful();
                    Uteis.showMessage(context, "P2P LEITURA: " + leitura.getUuid() + " TTL:" + leituraPayload.getTTL(), true);

                } finally {
                    database.endTransaction();
                }

            } finally {
                // Runs even when the transaction fails, pairing each openDatabase with a
                // closeDatabase on the shared helper.
                LansatixCheckinDbHelper.getInstance(context).closeDatabase();
            }
        } catch (Exception e) {
            Uteis.showMessage(context, "P2P LEITURA: ERRO AO SALVAR LEITURA.", false);
            Uteis.showMessage(context, "P2P LEITURA:" + e.getMessage(), true);
        }

        // The sending endpoint is tagged with the deviceId carried in the reading. enviarLeitura
        // and relay later use that id to list or filter the peer by device.
        for (Auxiliar.Peer peer : leitoresConectados) {
            if (peer.getEndpointId().equals(endpointId)) {
                peer.setDeviceId(leituraPayload.getLeitura().getDeviceId());
            }
        }

        // Every id in the relay list except this device's own is recorded as discovered; the set
        // ignores repeats.
        for (String relayeddeviceId : leituraPayload.getRelayedDeviceIds()) {

            if (relayeddeviceId.equals(LansaTixCheckin.getAndroidId())) {
                continue;
            }
            leitoresDescobertos.add(new Device(relayeddeviceId));
        }

        // Only these two modes forward readings; in the others a received reading stops here.
        if (getModoOperacao() == SyncLeituras.ModoOperacao.BT_SEM_LIDER || getModoOperacao() == SyncLeituras.ModoOperacao.SMART_LIDER) {
            relay(leituraPayload);
        }
    }

    /**
     * Serializes the payload to JSON with the shared Gson. ReceiveBytesPayloadListener decodes
     * with the same Gson and the platform default charset, which matches getBytes() here.
     */
    private void broadcastPayload(final LeituraPayload leituraPayload, Set<Peer> peers) {
        broadcastPayload(Payload.fromBytes(JsonUtil.getGson().toJson(leituraPayload).getBytes()), peers);
    }

    private void broadcastPayload(Payload payload, Set<Peer> peers) {

        if (payload == null) {
            return;
        }

        for (Auxiliar.Peer peer : peers) {
            ConnectionsClient connectionsClient = Nearby.getConnectionsClient(context);

            // Nothing is sent when the mode has no Nearby strategy; the loop still runs over the
            // peers but does no work.
            if (modoOperacao.getStrategy() != null) {
                connectionsClient.sendPayload(peer.getEndpointId(), payload);
            }
        }
    }

    /**
     * Disconnects every endpoint and forgets connected peers, but keeps discovered devices.
     */
    public void clear() {
        Nearby.getConnectionsClient(context).stopAllEndpoints();
        leitoresConectados.clear();
    }

    /**
     * Connection limit that SyncLeiturasGoogleNearby uses to decide whether to keep discovering
     * and advertising. It is fixed at 2 in BT_SEM_LIDER; otherwise it is group size minus one, so
     * 4 readers in the group give 3.
     */
    int getMaxPeers() {

        if (modoOperacao.equals(SyncLeituras.ModoOperacao.BT_SEM_LIDER)) {
            return 2;
        } else {
            return getQtdLeitoresNoGrupo() - 1;
        }
    }

    /**
     * Reads the first four characters of an error message as a number, so "8002: ..." gives 8002.
     * A null, shorter or non-numeric message gives -1.
     */
    public Integer parseErrorCode(String message) {
        try {
            return Integer.valueOf(message.substring(0, 4));
        } catch (Exception e) {
            return -1;
        }
    }

    public int getQtdLeitoresNoGrupo() {
        return qtdLeitoresNoGrupo;
    }

    public void setModoOperacao(SyncLeituras.ModoOperacao modoOperacao) {
        this.modoOperacao = modoOperacao;
    }

    public AdvertisingAgent.Grupo getGrupo() {
        return grupo;
    }

    /**
     * Wire format exchanged between devices; sender and receiver must use the same SerializedName
     * keys.
     */
    static class LeituraPayload implements Serializable {
        @SerializedName("leitura")
        private Leitura leitura;

        @SerializedName("ttl")
        private int ttl;

        /**
         * Device ids that already hold this reading; relay() uses them to avoid sending the
         * reading back.
         */
        @SerializedName("relayedDeviceIds")
        private HashSet<String> relayedDeviceIds = new HashSet<>();


        public Leitura getLeitura() {
            return leitura;
        }

        public void setLeitura(Leitura leitura) {
            this.leitura = leitura;
        }

        public void addRelayedDeviceId(String deviceId) {
            this.relayedDeviceIds.add(deviceId);
        }

        public HashSet<String> getRelayedDeviceIds() {
            return relayedDeviceIds;
        }

        public void removeRelayedDeviceId(String deviceId) {
            this.relayedDeviceIds.remove(deviceId);
        }

        public int getTTL() {
            return ttl;
        }

        public void decreaseTTL() {
            ttl--;
        }

        public void setTTL(int ttl) {
            this.ttl = ttl;
        }
    }

    /**
     * A connected endpoint; its deviceId stays null until a payload arrives from that endpoint.
     */
    public static class Peer {
        private String endpointId;

        private String deviceId;

        public Peer(String endpointId) {
            this.endpointId = endpointId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Peer peer = (Peer) o;
            return Objects.equals(endpointId, peer.endpointId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(endpointId);
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getEndpointId() {
            return endpointId;
        }

        public void setEndpointId(String endpointId) {
            this.endpointId = endpointId;
        }
    }

    /**
     * A device known only by id and compared by deviceId alone; used in the discovered set.
     */
    public static class Device {
        private String deviceId;

        public Device(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Device device = (Device) o;
            return Objects.equals(deviceId, device.deviceId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceId);
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

}
