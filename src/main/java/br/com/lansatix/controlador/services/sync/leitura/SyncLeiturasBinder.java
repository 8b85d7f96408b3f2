/*
 * Forwards each call to the static SyncLeiturasService.syncLeituras. While no implementation
 * exists, each method instead returns a fixed default (0, DESCONHECIDO, DESATIVADO, GRUPO_1 or
 * "Desconhecido") or does nothing. SyncLeiturasService keeps one static instance and uses it for
 * its own static helpers, so callers get an answer even when the service is not running.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import android.os.Binder;

import io.swagger.client.model.Leitura;

public class SyncLeiturasBinder extends Binder {

    int qtdLeitoresConectados() {

        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.qtdLeitoresConectados();
        }

        return 0;
    }

    int qtdLeitoresDescobertos() {

        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.qtdLeitoresDescobertos();
        }

        return 0;
    }

    SyncLeituras.Status getStatus() {

        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.getStatus();
        }

        return SyncLeituras.Status.DESCONHECIDO;
    }

    void setQtdLeitoresNoGrupo(int qtdLeitores) {
        if (SyncLeiturasService.syncLeituras != null) {
            SyncLeiturasService.syncLeituras.setQtdLeitoresNoGrupo(qtdLeitores);
        }
    }

    int getLeitoresNoGrupo() {
        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.getQtdLeitoresNoGrupo();
        }
        return 0;
    }

    SyncLeituras.ModoOperacao getModoOperacao() {

        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.getModoOperacao();
        }

        return SyncLeituras.ModoOperacao.DESATIVADO;
    }

    void enviarLeitura(Leitura leitura) {
        if (SyncLeiturasService.syncLeituras != null) {
            SyncLeiturasService.syncLeituras.enviarLeitura(leitura);
        }
    }

    public AdvertisingAgent.Grupo getGrupo() {
        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.getGrupo();
        }
        // GRUPO_1 is the fixed fallback when no implementation is active; it is not read from the
        // stored settings.
        return AdvertisingAgent.Grupo.GRUPO_1;
    }

    /**
     * Returns the implementation's getLastIp text under a different name.
     */
    public String getCurrentIp() {

        if (SyncLeiturasService.syncLeituras != null) {
            return SyncLeiturasService.syncLeituras.getLastIp();
        }

        return "Desconhecido";
    }

    public void shutdown() {

        if (SyncLeiturasService.syncLeituras != null) {
            SyncLeiturasService.syncLeituras.shutdown();
        }

    }
}
