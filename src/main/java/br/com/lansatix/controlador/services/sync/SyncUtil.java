/*
 * Writes server sync data into the local database and marks uploaded readings as sent. sync opens
 * the shared database, starts one transaction and calls one helper per kind of data. Each helper
 * throws SyncException when a DAO write returns false, and the finally blocks then end the
 * uncommitted transaction and close the database. setLeiturasSynced follows the same transaction
 * pattern, while castLeituraToLeituraPostItem only converts objects.
 */
package br.com.lansatix.controlador.services.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.database.dao.GeneroDAO;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.MotivoCancelamentoDAO;
import br.com.lansatix.controlador.database.dao.SessaoDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.database.dao.TipoOpcaoDAO;
import br.com.lansatix.controlador.database.dao.TipoVendaDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;

import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Dados;
import io.swagger.client.model.Genero;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.LeitorAnuncio;
import io.swagger.client.model.Leitura;
import io.swagger.client.model.LeituraPostItem;
import io.swagger.client.model.MotivoCancelamento;
import io.swagger.client.model.Sessao;
import io.swagger.client.model.TagLeitura;
import io.swagger.client.model.TipoOpcao;
import io.swagger.client.model.TipoVenda;

import java.util.ArrayList;
import java.util.List;

public class SyncUtil {

    /**
     * Carries no message or cause; it only signals that a DAO write returned false.
     */
    public static class SyncException extends Exception {

    }

    /**
     * All marks commit together or none do: a false save throws before setTransactionSuccessful,
     * so endTransaction rolls back. A null list commits an empty transaction.
     */
    public static void setLeiturasSynced(Context context, List<Leitura> leiturasOld) throws SyncException {
        try {
            final LansatixCheckinDbHelper dbHelper = LansatixCheckinDbHelper.getInstance(context);
            final SQLiteDatabase db = dbHelper.openDatabase();
            db.beginTransaction();
            try {
                //Marca leitura como Sync
                LeituraDAO leituraDAO = new LeituraDAO(db);
                if (leiturasOld != null) {
                    for (Leitura l : leiturasOld) {
                        // The flag is set on the passed objects before saving, so they stay marked
                        // in memory even if the transaction rolls back.
                        l.setSincronizada(true);
                        if (!leituraDAO.save(l)) {
                            throw new SyncException();
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            LansatixCheckinDbHelper.getInstance(context).closeDatabase();
        }
    }

    /**
     * isSyncInicial here is what SyncService passes as syncAll, which is true once the ad has
     * sessions stored.
     */
    static public void sync(Context context, Dados dados, Boolean isSyncInicial) throws SyncException {

        try {

            final LansatixCheckinDbHelper dbHelper = LansatixCheckinDbHelper.getInstance(context);
            final SQLiteDatabase db = dbHelper.openDatabase();

            db.beginTransaction();

            try {

                Anuncio anuncio = dados.getAnuncio();

                // Only in that case does the stored ad get the server's last-sync date and, on the
                // final page, the done flag; otherwise the ad is saved with the values the server
                // sent.
                if(isSyncInicial) {
                    if(dados.getUltimaPagina()) {
                        anuncio.setSyncInicialDone(true);
                    }

                    anuncio.setDataUltimaSincronizacao(dados.getLastSync());
                }

                syncAdvertisement(anuncio, db);
                syncGenders(dados.getGenero(), db);

                if(dados.getLeitorAnuncio() != null)
                    syncApelido(dados.getLeitorAnuncio(),db);

                syncSections(dados.getSessao(), db);
                syncOptionTypes(dados.getTipoOpcao(), db);
                syncSaleTypes(dados.getTipoVenda(), db);
                syncMotivoCancelamentos(dados.getMotivoCancelamento(), db);
                syncTickets(dados.getIngresso(), db);
                syncTagLeituras(dados.getTagLeitura(), db);
                syncLeituras(dados.getLeitura(), db);
                // Reached only when every helper returned normally; any exception, checked or not,
                // leaves the transaction unmarked, so endTransaction rolls back the whole page.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } finally {
            LansatixCheckinDbHelper.getInstance(context).closeDatabase();
        }

    }


    private static void syncApelido(LeitorAnuncio leitorAnuncio, SQLiteDatabase db) throws SyncException {

        AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(db);
        AnuncioConfig anuncioConfig = anuncioConfigDAO.getByAdvertisementId(leitorAnuncio.getAnuncioId());
        // No config for the ad, or a null or empty nickname, leaves the stored nickname unchanged.
        if(anuncioConfig==null || leitorAnuncio.getApelido()==null || leitorAnuncio.getApelido().equals("")) {
            return;
        }

        // Only the nickname is replaced; the rest of the stored config is saved back as it was
        // read.
        anuncioConfig.setApelido(leitorAnuncio.getApelido());

        if(!anuncioConfigDAO.save(anuncioConfig)) {
            throw new SyncException();
        }

    }



    private static void syncMotivoCancelamentos(List<MotivoCancelamento> motivoCancelamentoList, SQLiteDatabase db) throws SyncException {

        MotivoCancelamentoDAO motivoCanDAO  = new MotivoCancelamentoDAO(db);

        /*** MOTIVO CANCELAMENTO ***/
        for (MotivoCancelamento motivoCancelamento : motivoCancelamentoList) {
            if(!motivoCanDAO.save(motivoCancelamento)){
                throw new SyncException();
            }
        }

    }

    /**
     * Builds one post item per reading, in the same order. The list must not be null, and each
     * reading needs a uuid, since toString is called on it.
     */
    public static List<LeituraPostItem> castLeituraToLeituraPostItem(List<Leitura> leiturasOld) {
        List<LeituraPostItem> leituras;
        leituras = new ArrayList<>();

        for (Leitura leituraOld : leiturasOld) {

            LeituraPostItem leitura = new LeituraPostItem();
            leitura.setU(leituraOld.getUuid().toString());
            leitura.setD(leituraOld.getDeviceId());
            leitura.setT(leituraOld.getTagLeituraId());
            leitura.setI(leituraOld.getIngressoId());
            leitura.setA(leituraOld.getApelidoLeitor());

            leituras.add(leitura);
        }

        return leituras;
    }

    private static void syncTickets(List<Ingresso> ingressos, SQLiteDatabase db) throws SyncException{
        IngressoDAO ingressoDAO = new IngressoDAO(db);

        for (Ingresso ingresso : ingressos) {
            // Tickets go through insert rather than save, and a false result aborts the whole
            // page.
            if(!ingressoDAO.insert(ingresso)){
                throw new SyncException();
            }
        }
    }

    private static void syncAdvertisement(Anuncio anuncio, SQLiteDatabase db) throws SyncException{

        /*** ADVERTISEMENT ***/
        final AnuncioDAO anuncioDAO = new AnuncioDAO(db);

        // The ad is the first thing written in the transaction, carrying any flags that sync set
        // on it.
        if(!anuncioDAO.save(anuncio)){
            throw new SyncException();
        }
    }

    private static void syncSections(List<Sessao> sectionList, SQLiteDatabase db) throws SyncException{
        final SessaoDAO sessaoDAO   = new SessaoDAO(db);

        /*** SECTION ***/
        for (Sessao sessao : sectionList) {
            if(!sessaoDAO.save(sessao)) {
                throw new SyncException();
            }
        }
    }

    private static void syncGenders(List<Genero> genders, SQLiteDatabase db) throws SyncException {
        final GeneroDAO generoDAO = new GeneroDAO(db);

        /*** GENDERS ***/
        for (Genero gender : genders) {
            if(!generoDAO.save(gender)) {
                throw new SyncException();
            }
        }
    }

    private static void syncOptionTypes(List<TipoOpcao> optionTypes, SQLiteDatabase db) throws SyncException {
        final TipoOpcaoDAO tipoOpcaoDAO = new TipoOpcaoDAO(db);

        /*** OPTION TYPES ***/
        if(optionTypes!=null) {
            for (TipoOpcao tipoOpcao : optionTypes) {
                if (!tipoOpcaoDAO.save(tipoOpcao)) {
                    throw new SyncException();
                }
            }
        }

    }

    private static void syncSaleTypes(List<TipoVenda> saleTypes,SQLiteDatabase db) throws SyncException {
        final TipoVendaDAO tipoVendaDAO = new TipoVendaDAO(db);

        /*** SALE TYPES ***/
        if(saleTypes!=null) {
            for (TipoVenda tipoVenda : saleTypes) {
                if(!tipoVendaDAO.save(tipoVenda)) {
                    throw new SyncException();
                }
            }
        }

    }

    private static void syncLeituras(List<Leitura> leituras, SQLiteDatabase db) throws SyncException {
        final LeituraDAO leituraDAO = new LeituraDAO(db);

        /*** LEITURAS ***/
        if(leituras!=null) {
            for (Leitura leitura : leituras) {
                // Readings received from the server are stored as already synced, so the
                // unsent-readings query used for uploads does not pick them up.
                leitura.setSincronizada(true);
                if(!leituraDAO.save(leitura)) {
                    throw new SyncException();
                }
            }
        }
    }

    private static void syncTagLeituras(List<TagLeitura> tagsLeitura, SQLiteDatabase db) throws SyncException {
        final TagLeituraDAO tagLeituraDAO = new TagLeituraDAO(db);

        /*** TAG LEITURAS ***/
        if(tagsLeitura!=null) {
            for (TagLeitura tagLeitura : tagsLeitura) {
                // A tag reading that fails to save aborts the whole page, as in every other
                // helper.
                if(!tagLeituraDAO.save(tagLeitura)) {
                    throw new SyncException();
                }
            }
        }

    }

}
