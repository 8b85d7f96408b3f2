/*
 * A no-op SyncLeituras used for DESATIVADO and the two WIFI modes: start only records the mode and
 * group, the status is always PARADO, the counts are zero and readings are dropped.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import android.content.Context;

import io.swagger.client.model.Leitura;

public class SyncLeiturasDesativado implements SyncLeituras {

    /**
     * These stay null until start runs, and the getters return them as they are.
     */
    private ModoOperacao modoOperacao;
    private AdvertisingAgent.Grupo grupo;

    public SyncLeiturasDesativado(Context context) {

    }

    @Override
    public void start(ModoOperacao modoOperacao, AdvertisingAgent.Grupo grupo, int qtdLeitoresNoGrupo) throws InterruptedException {
        this.modoOperacao = modoOperacao;
        this.grupo = grupo;
    }

    @Override
    public Status getStatus() {
        return Status.PARADO;
    }

    @Override
    public ModoOperacao getModoOperacao() {
        return modoOperacao;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public AdvertisingAgent.Grupo getGrupo() {
        return grupo;
    }

    @Override
    public String getLastIp() {
        return "Desconhecido";
    }

    @Override
    public int getQtdLeitoresNoGrupo() {
        return 0;
    }

    @Override
    public void enviarLeitura(Leitura leitura) {

    }

    @Override
    public int qtdLeitoresConectados() {
        return 0;
    }

    @Override
    public int qtdLeitoresDescobertos() {
        return 0;
    }

    @Override
    public void setQtdLeitoresNoGrupo(int qtdLeitores) {

    }
}
