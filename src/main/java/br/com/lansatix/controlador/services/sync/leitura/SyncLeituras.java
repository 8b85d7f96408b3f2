/*
 * Defines the contract for syncing Leitura readings between readers; the operating mode and group
 * are chosen at start, and counters and status are polled afterwards. ModoOperacao ties each mode
 * to a Nearby Strategy, to the implementing class that SyncLeiturasService instantiates through
 * getKlass, and to flags for enabled, discovery, advertising and peer limit. Status supplies the
 * display text for the current state.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import br.com.lansatix.controlador.services.sync.leitura.googlenearby.SyncLeiturasGoogleNearby;

import com.google.android.gms.nearby.connection.Strategy;

import io.swagger.client.model.Leitura;

public interface SyncLeituras {

    void enviarLeitura(Leitura leitura);

    /**
     * SyncLeiturasService.startAndWait passes the mode, group and reader count read from
     * UserSettings, and it swallows the InterruptedException thrown here.
     */
    void start(ModoOperacao modoOperacao, AdvertisingAgent.Grupo grupo, int qtdLeitoresNoGrupo) throws InterruptedException;

    Status getStatus();

    ModoOperacao getModoOperacao();

    void shutdown();

    AdvertisingAgent.Grupo getGrupo();

    String getLastIp();

    int getQtdLeitoresNoGrupo();

    int qtdLeitoresConectados();

    int qtdLeitoresDescobertos();

    void setQtdLeitoresNoGrupo(int qtdLeitores);

    enum Status {
        /**
         * DESCONHECIDO is what SyncLeiturasBinder reports while no implementation exists.
         */
        PARADO, ERRO, AGUARDANDO_WIFI, SINCRONIZANDO, BUSCANDO_LIDER, AGUARDANDO_SEGUIDORES, BUSCANDO_PEERS,DESCONHECIDO;

        @Override
        public String toString() {
            switch (this) {
                // PARADO and ERRO share one label, so the text alone does not tell them apart.
                case PARADO:
                case ERRO:
                    return "Parado";
                case AGUARDANDO_WIFI:
                    return "Aguardando WIFI";
                case SINCRONIZANDO:
                    return "Sincronizando";
                case BUSCANDO_LIDER:
                    return "Buscando Líder";
                case AGUARDANDO_SEGUIDORES:
                    return "Aguardando Seguidores";
                case BUSCANDO_PEERS:
                    return "Buscando Leitores";
                case DESCONHECIDO:
                    return "Desconhecido";
                default:
                    throw  new IllegalArgumentException();
            }
        }
    }

    enum  ModoOperacao {

        /**
         * Columns are intValue, Nearby Strategy, implementing class, enabled, discovery,
         * advertising and peerLimited. DESATIVADO and the two WIFI modes map to
         * SyncLeiturasDesativado with no Strategy, and DESATIVADO is the only one of the three
         * marked enabled.
         */
        DESATIVADO(0, null, SyncLeiturasDesativado.class, true, false, false, false),
        WIFI_LIDER(1, null, SyncLeiturasDesativado.class, false, false, false, false),
        WIFI_SEGUIDOR(2, null, SyncLeiturasDesativado.class, false, false, false, false),
        /**
         * BT_SEM_LIDER both discovers and advertises on a cluster strategy, while the SMART pair
         * splits the roles on a star strategy: the leader only advertises and is the only
         * peer-limited mode, and the follower only discovers.
         */
        BT_SEM_LIDER(3, Strategy.P2P_CLUSTER, SyncLeiturasGoogleNearby.class, true, true, true, false),
        SMART_LIDER(4, Strategy.P2P_STAR, SyncLeiturasGoogleNearby.class, true, false, true, true),
        SMART_SEGUIDOR(5, Strategy.P2P_STAR, SyncLeiturasGoogleNearby.class, true, true, false, false);

        private int intValue;
        private Strategy strategy;
        /**
         * SyncLeiturasService.createSyncLeituras compares this by equality to pick which
         * constructor to call.
         */
        private Class klass;
        private boolean enabled;
        private boolean discovery;
        private boolean advertising;
        private boolean peerLimited;

        ModoOperacao(int intValue, Strategy strategy, Class klass, boolean enabled, boolean discovery, boolean advertising, boolean peerLimited) {
            this.intValue = intValue;
            this.strategy = strategy;
            this.klass = klass;
            this.enabled = enabled;
            this.discovery = discovery;
            this.advertising = advertising;
            this.peerLimited = peerLimited;
        }

        public boolean isPeerLimited() {
            return peerLimited;
        }

        public boolean isAdvertising() {
            return advertising;
        }

        public boolean isDiscovery() {
            return discovery;
        }

        public Class getKlass() {
            return klass;
        }

        public int getIntValue() {
            return intValue;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Strategy getStrategy() {
            return strategy;
        }

        @Override
        public String toString() {
            switch (this) {
                case DESATIVADO:
                    return "Desativado";
                case BT_SEM_LIDER:
                    return "Bluetooth - Sem Líder";
                case SMART_LIDER:
                    return "Smart - Líder";
                case SMART_SEGUIDOR:
                    return "Smart - Seguidor";
                default:
                    throw new IllegalArgumentException();
            }
        }
    };
}
